/*
 * Checks Statistical.ttest against an expected p-value, then prints Statistical.rank results for a
 * matrix and a vector so the ranking can be read by eye.
 */
package test.math;

import junit.framework.Assert;
import junit.framework.JUnit4TestAdapter;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import meltatro.math.Statistical;
import meltatro.util.DataTypes;

import org.junit.Test;

public class StatisticalTest extends TestCase{

	@Override
	protected void setUp()
	{}
	
	@Test
	public void testTTest()
	{
		double[] a = new double[]{
				150	,
				100	,
				210	,
				300	,
				200	,
				210	,
				300
		};

		double[] b = new double[]{
				120	,
				125	,
				160	,
				130	,
				200	,
				170	,
				200	
		};
		
		double pvalue = Statistical.ttest(a, b);
		// The p-value for the two seven-element samples passes anywhere from 0.046 to 0.066, that
		// is, within 0.01 of 0.056.
		Assert.assertEquals(0.056,pvalue, 0.01);
	
		
	}
	
	@Test
	public void testRank()
	{
		// The last two rows are identical, and rows repeat values within themselves, so the
		// printout shows how rank handles ties.
		double[][] data = new double[][]{
				{2,5,8,1},
				{6,7,9,4},
				{1,5,3,3},
				{1,5,3,3}
		};
		
		System.out.println(DataTypes.toString(data));
		System.out.println(DataTypes.toString(Statistical.rank(data, false, 1)));	
	
		// The values 1 and 5 each appear twice, giving tied entries to rank.
		double[] vector = new double[]{1,5,2,8,9,3,1,5};	
		System.out.println(DataTypes.toString(vector));
		System.out.println(DataTypes.toString(Statistical.rank(vector, false)));		
	}
	

	public static void main(String[] args) {
		TestRunner.run(new JUnit4TestAdapter(StatisticalTest.class));
	}

}
