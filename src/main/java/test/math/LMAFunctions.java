/*
 * Fits a NormalFunction to thirteen sampled points with NormalFunction.fit and prints the fitted y
 * for each whole x from 0 to 49. Nothing is asserted, so only an exception makes it fail.
 */
package test.math;

import junit.framework.JUnit4TestAdapter;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import meltatro.math.function.NormalFunction;

import org.junit.Test;

public class LMAFunctions extends TestCase{

	protected void setUp()
	{}
	
	@Test
	public void testLogNormal()
	{
		double[] xvals = new double[] {
				1,
				2,
				2.5,
				3.0,
				3.5,
				4,
				4.5,
				5,
				5.5,
				6,
				7,
				8,
				9				
		};

		double[] yvals = new double[] {					
				0.009018964,
				0.047349381,
				0.658781034,
				1.266893338,
				3.440368122,
				3.459987847,	
				3.294231368,	
				4.160478885,
				6.828502331,
				6.510530225,		
				6.363298003,			
				6.008917583,	
				5.465066689
		};

		NormalFunction function = NormalFunction.fit(xvals, yvals);

		// The sampled range goes far past the largest data x of 9, so most printed values show the
		// fit's extrapolation.
		for(double x=0.0; x<50.0; x += 1){
			System.out.println(x + "\t" + function.getY(x));
		}
	}
	
	/**
	 * Wraps the JUnit 4 annotated class in an adapter so the JUnit 3 text runner can run it.
	 */
	public static void main(String[] args) {
		TestRunner.run(new JUnit4TestAdapter(LMAFunctions.class));
	}

}
