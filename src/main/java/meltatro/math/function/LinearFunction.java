package meltatro.math.function;

/** The line y = a*x + b, with parameters {a, b}. */
public class LinearFunction extends Function
{
	public LinearFunction()
	{
		this(new double[2]);
	}

	public LinearFunction(double[] parameters)
	{
		super(parameters);
	}

	public double getY(double x, double[] a)
	{
		// The slope comes first: {2, 1} gives y(3) = 7.
		return a[0]*x + a[1];
	}
}
