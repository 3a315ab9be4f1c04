package meltatro.massspectrometry;

import meltatro.math.Signal;

/**
 * The total mass count of a run: the summed relative intensity per mass bin, over the bin index.
 */
public class TotalMassCount extends Signal
{
	public TotalMassCount(double[] tmc)
	{
		// x starts as zeros of the same length and is then filled with the bin index.
		super(new double[tmc.length], tmc);
		for (int i = 0; i < x.length; i++)
			x[i] = i;
	}
}
