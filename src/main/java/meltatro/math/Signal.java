package meltatro.math;

import java.awt.image.BufferedImage;
import java.util.TreeSet;
import java.util.Vector;

import meltatro.math.function.LinearFunction;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/** A sampled signal: parallel arrays of x values (ascending) and y values. */
public class Signal
{
	/**
	 * Keeps the given arrays themselves.
	 */
	public Signal(double[] x, double[] y)
	{
		this.x = x;
		this.y = y;
	}

	/** Replaces the arrays by new ones of the given size, filled with 0. */
	public void Init(int size)
	{
		x = new double[size];
		y = new double[size];
	}

	/** Returns the internal array itself. */
	public double[] getX()
	{
		return x;
	}

	/** Returns the internal array itself. */
	public double[] getY()
	{
		return y;
	}

	public int getSize()
	{
		return x.length;
	}

	/** Divides y by its maximum, in place. */
	public void normalize()
	{
		double max = 0;
		for (double v : y)
			max = Math.max(max, v);
		for (int i=0; i<y.length; i++)
			y[i] /= max;
	}

	/**
	 * The x values of the points whose y is the lowest within windowsize points on either side.
	 */
	public Vector<Double> getLocalMinima(int windowsize)
	{
		Vector<Double> minima = new Vector<Double>();
		for (int i=0; i<y.length; i++)
		{
			boolean minimum = true;
			// The window is clipped at the ends, and ties count as minima, so every point of a
			// flat run is a minimum.
			for (int j=Math.max(0, i-windowsize); j<=Math.min(y.length-1, i+windowsize); j++)
				minimum &= y[i] <= y[j];
			if (minimum)
				minima.add(x[i]);
		}
		return minima;
	}

	/**
	 * The least-squares line through the local minima (see getLocalMinima); with fewer than two
	 * minima, the flat line at the lowest y.
	 */
	public LinearFunction getBaseLine(int windowsize)
	{
		Vector<Double> minima = getLocalMinima(windowsize);
		double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0, min = Double.MAX_VALUE;
		for (int i=0; i<y.length; i++)
		{
			min = Math.min(min, y[i]);
			// Points are matched to the minima by their x value, using Double.equals.
			if (!minima.contains(x[i]))
				continue;
			n++;
			sx += x[i];
			sy += y[i];
			sxx += x[i]*x[i];
			sxy += x[i]*y[i];
		}
		// d is n times the sum of squared deviations of x, so it is 0 when all minima share one x.
		double d = n*sxx - sx*sx;
		if (n < 2 || d == 0)
			return new LinearFunction(new double[] { 0, min });
		// Example: minima (0,1) and (2,3) give n=2, sx=2, sy=4, sxx=4, sxy=6, d=4, a=1 and b=1, so
		// y = x + 1.
		double a = (n*sxy - sx*sy) / d;
		return new LinearFunction(new double[] { a, (sy - a*sx) / n });
	}

	/**
	 * A new signal with each y replaced by the mean over width points centred on it (fewer at the
	 * ends).
	 */
	public Signal getSmoothSignal(int width)
	{
		double[] smooth = new double[y.length];
		for (int i=0; i<y.length; i++)
		{
			// width/2 is integer division, so widths 4 and 5 both average i-2 to i+2.
			int from = Math.max(0, i-width/2), to = Math.min(y.length-1, i+width/2);
			for (int j=from; j<=to; j++)
				smooth[i] += y[j] / (to-from+1);
		}
		// x is cloned, so the two signals share no arrays.
		return new Signal(x.clone(), smooth);
	}

	/**
	 * The difference in shape with the other signal, 0 when the same: the root mean square
	 * difference of both signals divided by their maxima, interpolated linearly at every x of either
	 * (0 outside a signal's range).
	 */
	public double compareTo(Signal other)
	{
		// The TreeSet merges equal x values of both signals and iterates them in ascending order.
		TreeSet<Double> xs = new TreeSet<Double>();
		for (double v : x)
			xs.add(v);
		for (double v : other.x)
			xs.add(v);
		double max = 0, othermax = 0, sum = 0;
		for (double v : xs)
		{
			max = Math.max(max, at(v));
			othermax = Math.max(othermax, other.at(v));
		}
		// This is a second pass because both maxima must be known before scaling.
		for (double v : xs)
			sum += Math.pow(at(v)/max - other.at(v)/othermax, 2);
		return Math.sqrt(sum / xs.size());
	}

	/** A line chart of the signal. */
	public BufferedImage createGraphImage(String title, String xlabel, String ylabel, int width, int height)
	{
		XYSeries series = new XYSeries(title);
		for (int i=0; i<x.length; i++)
			series.add(x[i], y[i]);
		return ChartFactory.createXYLineChart(title, xlabel, ylabel, new XYSeriesCollection(series),
				PlotOrientation.VERTICAL, false, false, false).createBufferedImage(width, height);
	}

	/** y linearly interpolated at v, 0 outside the range of x. */
	private double at(double v)
	{
		// x must be ascending; an exact match returns y itself.
		for (int i=0; i<x.length; i++)
			if (x[i] == v)
				return y[i];
			else if (x[i] > v)
				return i == 0 ? 0 : y[i-1] + (y[i]-y[i-1]) * (v-x[i-1]) / (x[i]-x[i-1]);
		return 0;
	}

	protected double[] x;
	protected double[] y;
}
