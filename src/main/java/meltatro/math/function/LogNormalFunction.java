package meltatro.math.function;

import jaolho.data.lma.LMA;

/**
 * The log-normal curve scale/(x*s*sqrt(2*pi))*exp(-(ln(x)-mean)^2/(2*s^2)) for x > 0, and 0 elsewhere.
 * The parameters are {scale, s, mean}, where s is called the variance in the files.
 */
public class LogNormalFunction extends Function
{
	/** The standard log-normal density: scale 1, variance 1, mean 0. */
	public LogNormalFunction()
	{
		this(1, 0, 1);
	}

	/** Note the order: getParameters() gives scale, variance, mean. */
	public LogNormalFunction(double scale, double mean, double variance)
	{
		// This order matches a[0], a[1], a[2] in getY, not the order of the constructor arguments.
		super(new double[] { scale, variance, mean });
	}

	public double getY(double x, double[] a)
	{
		if (x <= 0)
			return 0;
		double z = (Math.log(x) - a[2]) / a[1];
		return a[0] * Math.exp(-z*z/2) / (x * a[1] * Math.sqrt(2*Math.PI));
	}

	/**
	 * Least-squares fit to the points (x > 0, ascending), started from the moments of ln(x).
	 */
	public static LogNormalFunction fit(double[] x, double[] y)
	{
		double[] logx = new double[x.length];
		for (int i=0; i<x.length; i++)
			logx[i] = Math.log(x[i]);
		// The moments of ln(x) give the start spread and mean in log space.
		double[] start = NormalFunction.moments(logx, y);
		// The area is taken over x itself, since scale is the area of the curve over x.
		start[0] = NormalFunction.moments(x, y)[0];
		// start is {area, spread, mean}, while the constructor takes (scale, mean, variance).
		LogNormalFunction function = new LogNormalFunction(start[0], start[2], start[1]);
		LMA lma = new LMA(function, start, new double[][] { x, y });
		lma.fit();
		// The fitted parameters replace those of the start function.
		function.parameters = lma.parameters;
		return function;
	}
}
