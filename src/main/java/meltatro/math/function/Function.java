package meltatro.math.function;

import jaolho.data.lma.LMAFunction;

/** A function y(x) with its own parameters, which LMA can also fit. */
public abstract class Function extends LMAFunction
{
	protected Function(double[] parameters)
	{
		// The array is kept itself; fit replaces it with the fitted one.
		this.parameters = parameters;
	}

	/** The value at x for this function's own parameters. */
	public double getY(double x)
	{
		// LMA calls getY(x, a) with trial parameters; this one uses the stored parameters.
		return getY(x, parameters);
	}

	/**
	 * Returns the internal array itself.
	 */
	public double[] getParameters()
	{
		return parameters;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	protected double[] parameters;
	protected String description = "";
}
