package meltatro.math.function;

/** A polynomial with its coefficients by descending power: c[0]*x^n + ... + c[n-1]*x + c[n]. */
public class PolynomialFunction extends Function
{
	/** A polynomial of the given degree, so degree+1 coefficients, all 0. */
	public PolynomialFunction(int degree)
	{
		super(new double[degree+1]);
	}

	public PolynomialFunction(double... coefficients)
	{
		super(coefficients);
	}

	public double getY(double x, double[] a)
	{
		double y = 0;
		// Horner's rule: {2, 0, 1} at x = 3 gives (2*3 + 0)*3 + 1 = 19. No coefficients give 0.
		for (double c : a)
			y = y*x + c;
		return y;
	}
}
