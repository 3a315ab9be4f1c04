/*
 * Fits a cubic spline through ten fixed points with CubicSplineFunction.fit, then prints sampled
 * values and the written function so a person can inspect them. Nothing is asserted, so the test
 * fails only if fitting, evaluating or writing throws.
 */
package test.math;

import java.io.IOException;

import junit.framework.JUnit4TestAdapter;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import meltatro.math.function.CubicSplineFunction;

import org.junit.Test;

public class CubicSplineTest extends TestCase
{
	protected void setUp()
	{}
	
	@Test
	public void test() throws IOException
	{
		double[] xvals = new double[] {
				50.00000000,
				63.00879105,
				102.9495641,
				129.1539861,
				241.2830525,
				278.1593495,
				337.3448964,
				390.2889882,
				390.2889882,
				2000.000000				
		};
		
		double[] yvals = new double[] {					
				3.000000000,	
				-4.724811005,
				-12.05549970,
				-17.31640627,
				-25.29208534,
				-27.10868200,
				-30.92298933,
				-30.69226800,
				-30.69226800,
				-34.00000000
		};
		
	
		System.out.println("????");
		
		CubicSplineFunction function = CubicSplineFunction.fit(xvals, yvals);

		// Samples every 10 units from 50 up to 1000, which stays inside the fitted x range of 50
		// to 2000.
		for(double x=50.0; x<=1000.0; x +=10){
			System.out.println(x + "\t" + function.getY(x));
		}
		
		function.write(System.out);
	}

	public static void main(String[] args) {
		TestRunner.run(new JUnit4TestAdapter(CubicSplineTest.class));
	}

}
