package meltatro.math.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import jaolho.data.lma.LMA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import meltatro.io.FunctionParser;

import org.junit.Test;

public class FunctionTest
{
	/** Values at known points; LogNormal takes (scale, mean, variance) but gives scale, variance, mean. */
	@Test
	public void values()
	{
		assertEquals(11, new LinearFunction(new double[] { 2, 3 }).getY(4), 0);
		assertEquals(3, new PolynomialFunction(1, -2, 3).getY(2), 0);
		assertEquals(-5, new PolynomialFunction(2).getY(-2, new double[] { 1, 0, -9 }), 0);
		NormalFunction normal = new NormalFunction(0.75, 0, 0.3);
		assertEquals(0.99735570, normal.getY(0), 1e-8);
		assertEquals(0.60492681, normal.getY(-0.3), 1e-8);
		LogNormalFunction lognormal = new LogNormalFunction(2, 1, 0.5);
		assertArrayEquals(new double[] { 2, 0.5, 1 }, lognormal.getParameters(), 0);
		assertEquals(0.58705065, lognormal.getY(Math.E), 1e-8);
		assertEquals(0, lognormal.getY(0), 0);
	}

	/**
	 * LMA, as LCMS calls it, and the fits recover the parameters of a function from its own points.
	 */
	@Test
	public void fits()
	{
		double[] x = new double[30], line = new double[30], normal = new double[30], lognormal = new double[30];
		for (int i=0; i<30; i++)
		{
			x[i] = 100 + 30*i;
			line[i] = 2e-6 * x[i] - 0.003;
		}
		LinearFunction function = new LinearFunction();
		LMA lma = new LMA(function, new double[] { 0.1, 10 }, new double[][] { x, line });
		lma.fit();
		assertArrayEquals(new double[] { 2e-6, -0.003 }, lma.parameters, 1e-12);

		for (int i=0; i<30; i++)
		{
			x[i] = 1 + i/3.0;
			normal[i] = new NormalFunction(20, 5, 1.5).getY(x[i]);
			lognormal[i] = new LogNormalFunction(1, 1.8, 0.4).getY(x[i]);
		}
		assertArrayEquals(new double[] { 20, 1.5, 5 }, NormalFunction.fit(x, normal).getParameters(), 1e-6);
		assertArrayEquals(new double[] { 1, 0.4, 1.8 }, LogNormalFunction.fit(x, lognormal).getParameters(), 1e-6);
	}

	/**
	 * The spline goes through its points, a repeated x among them; through points on a line it is
	 * that line, also beyond the ends. FunctionParser reads back what write writes.
	 */
	@Test
	public void cubicSpline() throws Exception
	{
		double[] x = { 50, 63, 103, 390.3, 390.3, 2000 };
		double[] y = { 3, -4.7, -12.1, -30.7, -30.7, -34 };
		CubicSplineFunction spline = CubicSplineFunction.fit(x, y);
		for (int i=0; i<x.length; i++)
			assertEquals(y[i], spline.getY(x[i]), 1e-9);

		for (int i=0; i<x.length; i++)
			y[i] = 2*x[i] + 1;
		spline = CubicSplineFunction.fit(x, y);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		spline.write(out);
		Function parsed = FunctionParser.parse(new ByteArrayInputStream(out.toByteArray()));
		for (double v : new double[] { 20, 50, 77.7, 390.3, 1000, 2500 })
			assertEquals(2*v + 1, parsed.getY(v), 1e-6);
	}
}
