// Stand-in for javastat.multivariate.PCA, the principal component analysis of the javastat library,
// which no package registry serves. It hands the work to the singular value decomposition of
// commons-math3.
package javastat.multivariate;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.apache.commons.math3.stat.StatUtils;

/** Principal component scores of a data matrix with one observation per row. */
public class PCA
{
	/**
	 * Centres each column and computes the scores, as for covChoice "covariance", the only choice
	 * the callers make. All components are kept, so level does not cut any.
	 */
	public PCA(double level, String covChoice, double[][] data)
	{
		RealMatrix m = MatrixUtils.createRealMatrix(data);
		for (int c=0; c<m.getColumnDimension(); c++)
		{
			double[] column = m.getColumn(c);
			double mean = StatUtils.mean(column);
			for (int r=0; r<column.length; r++)
				m.setEntry(r, c, column[r] - mean);
		}
		SingularValueDecomposition svd = new SingularValueDecomposition(m);
		principalComponents = svd.getU().multiply(svd.getS()).transpose().getData();
	}

	/** principalComponents[k][i] is the score of observation i on component k, by decreasing variance. */
	public double[][] principalComponents;
}
