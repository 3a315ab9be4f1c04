package meltatro.math.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FunctionTest
{
	/** Values at known points; LogNormal takes (scale, mean, variance) but gives scale, variance, mean. */
	@Test
	public void values()
	{
		// 11 is 2 * 4 + 3.
		assertEquals(11, new LinearFunction(new double[] { 2, 3 }).getY(4), 0);
		// Highest power first: 1 * 2^2 - 2 * 2 + 3 = 3.
		assertEquals(3, new PolynomialFunction(1, -2, 3).getY(2), 0);
		// The degree alone is fixed here and the coefficients come with the call: 1 * 4 + 0 - 9 =
		// -5.
		assertEquals(-5, new PolynomialFunction(2).getY(-2, new double[] { 1, 0, -9 }), 0);
		NormalFunction normal = new NormalFunction(0.75, 0, 0.3);
		// 0.99736 is 0.75 / (0.3 * sqrt(2 pi)), so the third argument acts as the standard
		// deviation.
		assertEquals(0.99735570, normal.getY(0), 1e-8);
		// At -0.3, one standard deviation from the mean, the peak value falls by exp(-0.5).
		assertEquals(0.60492681, normal.getY(-0.3), 1e-8);
		LogNormalFunction lognormal = new LogNormalFunction(2, 1, 0.5);
		assertArrayEquals(new double[] { 2, 0.5, 1 }, lognormal.getParameters(), 0);
		// At x = e the log equals the mean 1, leaving 2 / (e * 0.5 * sqrt(2 pi)) = 0.58705.
		assertEquals(0.58705065, lognormal.getY(Math.E), 1e-8);
		// Exactly 0 at x 0 rather than the NaN the log would give.
		assertEquals(0, lognormal.getY(0), 0);
	}

	/** The log-normal fit recovers the parameters of a curve from its own points. */
	@Test
	public void fits()
	{
		double[] x = new double[30], lognormal = new double[30];
		for (int i=0; i<30; i++)
		{
			x[i] = 1 + i/3.0;
			lognormal[i] = new LogNormalFunction(1, 1.8, 0.4).getY(x[i]);
		}
		// The fit returns the getParameters order (scale, 0.4, mean 1.8), fitted over x from 1 to
		// about 10.67.
		assertArrayEquals(new double[] { 1, 0.4, 1.8 }, LogNormalFunction.fit(x, lognormal).getParameters(), 1e-6);
	}
}
