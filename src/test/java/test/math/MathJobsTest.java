package test.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import testutil.Jobs;

/** The JUnit 3 style programs of package test.math: their runner reports success, and what they print is the fit. */
public class MathJobsTest
{
	static String run(String main) throws Exception
	{
		return Jobs.run(new File("testjobs/math"), main).out;
	}

	/** The one-sided t-test p of 0.056 holds; ties get the mean of their ranks. */
	@Test
	public void statisticalTest() throws Exception
	{
		String out = run("test.math.StatisticalTest");
		assertTrue(out, out.contains("\nOK (2 tests)"));
		assertTrue(out, out.contains("1.0\t4.0\t2.5\t2.5\n") && out.contains("\n1.5\t5.5\t3.0\t7.0\t8.0\t4.0\t1.5\t5.5\n"));
	}

	/** The spline goes through its points, the repeated x included, and is written as XML. */
	@Test
	public void cubicSplineTest() throws Exception
	{
		String out = run("test.math.CubicSplineTest");
		assertTrue(out, out.contains("\nOK (1 test)") && out.contains("\n50.0\t3.0\n") && out.contains("<cubicspline>"));
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of matches, even when a match ends the output. The point is written twice, once
		// for each of the two equal x.
		assertEquals(2, out.split("<value x=\"390.2889882\" y=\"-30.692268\"/>", -1).length - 1);
		// Counted the same way as the points above: two sets of nine function elements.
		assertEquals(2 * 9, out.split("<function a=", -1).length - 1);
		// Only lines starting with a whole-number x followed by a tab are taken as printed x, y
		// pairs.
		for (String line : out.split("\n"))
			if (line.matches("\\d+\\.0\t.*"))
				assertTrue(line, Double.parseDouble(line.split("\t")[1]) <= 3.0 && Double.parseDouble(line.split("\t")[1]) > -32);
	}

	/** The normal curve fitted to 13 points peaks near x 7 at about the points' height. */
	@Test
	public void lmaFunctions() throws Exception
	{
		String out = run("test.math.LMAFunctions");
		assertTrue(out, out.contains("\nOK (1 test)"));
		// The maximum starts at 0, so only positive heights count. If no line matches, xmax stays
		// 0 and the assertion on 7 fails.
		double max = 0, xmax = 0;
		for (String line : out.split("\n"))
			if (line.matches("\\d+\\.0\t.*") && Double.parseDouble(line.split("\t")[1]) > max)
			{
				max = Double.parseDouble(line.split("\t")[1]);
				xmax = Double.parseDouble(line.split("\t")[0]);
			}
		assertEquals(7.0, xmax, 0);
		assertEquals(6.9, max, 0.2);
	}
}
