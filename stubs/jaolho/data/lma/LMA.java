// Stand-in for jaolho.data.lma.LMA, the Levenberg-Marquardt fitter of the jaolho library, which no
// package registry serves. It hands the fit to the Levenberg-Marquardt fitter of commons-math3.
package jaolho.data.lma;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.ParametricUnivariateFunction;
import org.apache.commons.math3.fitting.SimpleCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoint;

/** Least-squares fit of an LMAFunction's parameters to data points. */
public class LMA
{
	/**
	 * dataPoints[0] holds the x values and dataPoints[1] the y values; parameters are the start values.
	 */
	public LMA(LMAFunction function, double[] parameters, double[][] dataPoints)
	{
		this.function = function;
		this.parameters = parameters;
		this.dataPoints = dataPoints;
	}

	/**
	 * Fits the parameters; the result is left in parameters. Failing to converge throws the runtime
	 * exception of commons-math3.
	 */
	public void fit()
	{
		ParametricUnivariateFunction f = new ParametricUnivariateFunction() {
			public double value(double x, double... a)
			{
				return function.getY(x, a);
			}

			// central differences, as the functions give no derivatives
			public double[] gradient(double x, double... a)
			{
				double[] gradient = new double[a.length];
				for (int i=0; i<a.length; i++)
				{
					double ai = a[i], h = 1e-6 * Math.max(Math.abs(ai), 1e-6);
					a[i] = ai + h;
					double up = function.getY(x, a);
					a[i] = ai - h;
					gradient[i] = (up - function.getY(x, a)) / (2 * h);
					a[i] = ai;
				}
				return gradient;
			}
		};
		List<WeightedObservedPoint> points = new ArrayList<WeightedObservedPoint>();
		for (int i=0; i<dataPoints[0].length; i++)
			points.add(new WeightedObservedPoint(1, dataPoints[0][i], dataPoints[1][i]));
		parameters = SimpleCurveFitter.create(f, parameters).withMaxIterations(1000).fit(points);
	}

	/** The start values, and the fitted values after fit(). */
	public double[] parameters;

	protected LMAFunction function;
	protected double[][] dataPoints;
}
