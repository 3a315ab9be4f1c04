package meltatro.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatisticalTest
{
	/** The one-tailed pooled-variance t-test, the same either way round (Excel TTEST(a,b,1,2) = 0.0564). */
	@Test
	public void ttest()
	{
		double[] a = { 150, 100, 210, 300, 200, 210, 300 };
		double[] b = { 120, 125, 160, 130, 200, 170, 200 };
		assertEquals(0.0564, Statistical.ttest(a, b), 1e-4);
		assertEquals(0.0564, Statistical.ttest(b, a), 1e-4);
	}
}
