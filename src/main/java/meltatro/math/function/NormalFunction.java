package meltatro.math.function;

import jaolho.data.lma.LMA;

/**
 * The normal curve scale*exp(-(x-mean)^2/(2*s^2))/(s*sqrt(2*pi)), so scale is its area. The
 * parameters are {scale, s, mean}.
 */
public class NormalFunction extends Function
{
	public NormalFunction(double scale, double mean, double s)
	{
		super(new double[] { scale, s, mean });
	}

	public double getY(double x, double[] a)
	{
		double z = (x - a[2]) / a[1];
		return a[0] * Math.exp(-z*z/2) / (a[1] * Math.sqrt(2*Math.PI));
	}

	/**
	 * Least-squares fit to the points, started from their area, weighted mean and spread.
	 */
	public static NormalFunction fit(double[] x, double[] y)
	{
		double[] start = moments(x, y);
		// start is {area, spread, mean}, while the constructor takes (scale, mean, s).
		NormalFunction function = new NormalFunction(start[0], start[2], start[1]);
		LMA lma = new LMA(function, start, new double[][] { x, y });
		lma.fit();
		function.parameters = lma.parameters;
		return function;
	}

	/**
	 * Returns {area, spread, mean} of the points (x ascending), taking y as weights.
	 */
	static double[] moments(double[] x, double[] y)
	{
		double area = 0, sum = 0, mean = 0, var = 0;
		for (int i=1; i<x.length; i++)
			area += (x[i] - x[i-1]) * (y[i] + y[i-1]) / 2;
		for (int i=0; i<x.length; i++)
		{
			sum += y[i];
			mean += y[i] * x[i];
		}
		// When all weights are 0 the mean and spread are NaN.
		mean /= sum;
		for (int i=0; i<x.length; i++)
			var += y[i] * (x[i] - mean) * (x[i] - mean);
		// The spread divides by the sum of the weights, not by that sum minus one.
		return new double[] { area, Math.sqrt(var / sum), mean };
	}
}
