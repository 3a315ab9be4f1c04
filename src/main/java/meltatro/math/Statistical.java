package meltatro.math;

import org.apache.commons.math3.stat.inference.TTest;
import org.apache.commons.math3.stat.ranking.NaNStrategy;
import org.apache.commons.math3.stat.ranking.NaturalRanking;
import org.apache.commons.math3.stat.ranking.TiesStrategy;

/** Statistical tests and ranks. */
public class Statistical
{
	/**
	 * The one-tailed p-value of Student's t-test of two samples with equal variances (as Excel's
	 * TTEST(a, b, 1, 2)).
	 */
	public static double ttest(double[] a, double[] b)
	{
		// homoscedasticTTest gives the two-tailed p-value, so halving it gives the one-tailed one.
		return new TTest().homoscedasticTTest(a, b) / 2;
	}

	/**
	 * The ranks of the values, 1 for the smallest (the largest when descending); ties get their
	 * average rank.
	 */
	public static double[] rank(double[] values, boolean descending)
	{
		double[] v = values.clone();
		if (descending)
			for (int i=0; i<v.length; i++)
				v[i] = -v[i];
		// FIXED leaves NaN values in place and ranks the other values.
		return new NaturalRanking(NaNStrategy.FIXED, TiesStrategy.AVERAGE).rank(v);
	}

	/**
	 * Ranks within each row (dim 1) or within each column (dim 2), as rank(double[], boolean).
	 */
	public static double[][] rank(double[][] data, boolean descending, int dim)
	{
		double[][] ranks = new double[data.length][];
		for (int r=0; r<data.length; r++)
			ranks[r] = dim == 1 ? rank(data[r], descending) : new double[data[r].length];
		// Any dim other than 1 ranks columns; the column count is taken from row 0.
		for (int c=0; dim != 1 && c<data[0].length; c++)
		{
			double[] column = new double[data.length];
			for (int r=0; r<data.length; r++)
				column[r] = data[r][c];
			column = rank(column, descending);
			for (int r=0; r<data.length; r++)
				ranks[r][c] = column[r];
		}
		return ranks;
	}
}
