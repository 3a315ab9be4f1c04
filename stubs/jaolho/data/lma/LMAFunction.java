// Stand-in for jaolho.data.lma.LMAFunction, the function base class of the jaolho Levenberg-Marquardt
// library, which no package registry serves. Only the member the project calls is here.
package jaolho.data.lma;

/** A function y(x) with parameters a, as fitted by LMA. */
public abstract class LMAFunction
{
	/** The value at x for the parameters a. */
	public abstract double getY(double x, double[] a);
}
