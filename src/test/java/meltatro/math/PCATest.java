package meltatro.math;

import static org.junit.Assert.assertArrayEquals;

import javastat.multivariate.PCA;

import org.junit.Test;

public class PCATest
{
	/**
	 * Eight samples (rows) on four uncorrelated peaks of falling spread, shifted by an offset per
	 * peak: after centring, the scores on component k are the values of peak k (up to sign).
	 * IPeakToCovarianceMatrix reads components 2 and 3 this way.
	 */
	@Test
	public void scores() throws Exception
	{
		double[][] centred = { { 4, 0, 0, 0 }, { -4, 0, 0, 0 }, { 0, 3, 0, 0 }, { 0, -3, 0, 0 },
				{ 0, 0, 2, 0 }, { 0, 0, -2, 0 }, { 0, 0, 0, 1 }, { 0, 0, 0, -1 } };
		double[][] data = new double[8][4];
		for (int i=0; i<8; i++)
			for (int k=0; k<4; k++)
				data[i][k] = centred[i][k] + 10*k + 5;
		double[][] pc = new PCA(0.95, "covariance", data).principalComponents;
		for (int k=0; k<4; k++)
		{
			double[] expected = new double[8];
			for (int i=0; i<8; i++)
				expected[i] = centred[i][k] * Math.signum(pc[k][2*k]) * Math.signum(centred[2*k][k]);
			assertArrayEquals(expected, pc[k], 1e-9);
		}
	}
}
