package meltatro.math.function;

import domsax.XmlAttribute;
import domsax.XmlWriter;
import domsax.XmlWriter.Tag;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

/**
 * A parametric natural cubic spline through points with ascending x: piece i runs from point i to
 * point i+1 as x = xfunctions[i](t), y = yfunctions[i](t) for t from 0 to 1. Because t follows the
 * point index, a point may repeat an x value. Beyond the end points the spline goes on as a line.
 */
public class CubicSplineFunction extends Function
{
	public CubicSplineFunction(double[] xvals, double[] yvals, PolynomialFunction[] xfunctions, PolynomialFunction[] yfunctions)
	{
		// There are no fit parameters; getY(x) passes the null array, which getY does not read.
		super(null);
		this.xvals = xvals;
		this.yvals = yvals;
		this.xfunctions = xfunctions;
		this.yfunctions = yfunctions;
	}

	/**
	 * The spline through the points, which need at least three.
	 */
	public static CubicSplineFunction fit(double[] x, double[] y)
	{
		// t is the point index 0, 1, 2, ..., so x and y are each a spline in t and a repeated x
		// keeps its own t.
		double[] t = new double[x.length];
		for (int i=0; i<t.length; i++)
			t[i] = i;
		return new CubicSplineFunction(x, y, pieces(t, x), pieces(t, y));
	}

	/** The spline has no parameters, so a is not used. */
	public double getY(double x, double[] a)
	{
		// the last piece of non-zero length that starts at or below x, else the first one
		int i = -1;
		// A repeated x gives a piece of zero length, which is skipped so its empty x range is
		// never chosen.
		for (int j=0; j<xvals.length-1; j++)
			if (xvals[j] != xvals[j+1] && (i == -1 || xvals[j] <= x))
				i = j;
		PolynomialFunction xf = xfunctions[i], yf = yfunctions[i];
		if (x < xvals[i] || x > xvals[i+1])
		{
			// Beyond the ends the tangent at t = 0 or t = 1 is followed, with slope dy/dx =
			// y'(t)/x'(t).
			double t = x < xvals[i] ? 0 : 1;
			return yf.getY(t) + (x - xf.getY(t)) * slope(yf, t) / slope(xf, t);
		}
		// the first t where the piece reaches x, as x(t) may turn back within a piece
		double low = 0, high = 0;
		// Steps of 0.01 find the first interval where x(t) reaches x, so a piece that turns back
		// gives its earliest crossing.
		while (high < 1 && xf.getY(high) < x)
		{
			low = high;
			high = Math.min(1, high + 0.01);
		}
		// 60 halvings shrink the 0.01 interval to about 1e-20, below the precision of a double
		// near 1.
		for (int k=0; k<60; k++)
		{
			double t = (low + high) / 2;
			if (xf.getY(t) < x)
				low = t;
			else
				high = t;
		}
		return yf.getY((low + high) / 2);
	}

	/**
	 * Writes the XML that meltatro.io.FunctionParser reads. The stream is flushed but stays open.
	 */
	public void write(OutputStream out) throws IOException
	{
		XmlWriter xml = new XmlWriter(out, null);
		xml.writeTag("function", Tag.OPEN);
		xml.writeElement("description", description);
		xml.writeTag("cubicspline", Tag.OPEN);
		for (int i=0; i<xvals.length; i++)
			xml.writeElement("value", null, new XmlAttribute("x", xvals[i]+""), new XmlAttribute("y", yvals[i]+""));
		for (String name : new String[] { "xfunctions", "yfunctions" })
		{
			xml.writeTag(name, Tag.OPEN);
			for (PolynomialFunction f : name.equals("xfunctions") ? xfunctions : yfunctions)
			{
				// Every piece has four coefficients, highest power first, as pieces builds them.
				double[] c = f.getParameters();
				xml.writeElement("function", null, new XmlAttribute("a", c[0]+""), new XmlAttribute("b", c[1]+""),
						new XmlAttribute("c", c[2]+""), new XmlAttribute("d", c[3]+""));
			}
			xml.writeTag(name, Tag.CLOSE);
		}
		xml.writeTag("cubicspline", Tag.CLOSE);
		xml.writeTag("function", Tag.CLOSE);
		xml.flush();
	}

	/** The cubic pieces of the natural spline v(t), each over t from 0 to 1. */
	private static PolynomialFunction[] pieces(double[] t, double[] v)
	{
		PolynomialSplineFunction spline = new SplineInterpolator().interpolate(t, v);
		PolynomialFunction[] pieces = new PolynomialFunction[t.length-1];
		for (int i=0; i<pieces.length; i++)
		{
			// Commons Math gives coefficients by ascending power in t minus the knot, which is 0
			// to 1 here because the knots are whole numbers; it may give fewer than four, so they
			// are padded with 0 and then reversed.
			double[] c = Arrays.copyOf(spline.getPolynomials()[i].getCoefficients(), 4);
			pieces[i] = new PolynomialFunction(c[3], c[2], c[1], c[0]);
		}
		return pieces;
	}

	/** The derivative of the cubic f at t. */
	private static double slope(PolynomialFunction f, double t)
	{
		double[] c = f.getParameters();
		// The derivative 3a*t^2 + 2b*t + c in Horner form.
		return (3*c[0]*t + 2*c[1])*t + c[2];
	}

	protected double[] xvals;
	protected double[] yvals;
	protected PolynomialFunction[] xfunctions;
	protected PolynomialFunction[] yfunctions;
}
