package meltatro.massspectrometry;

/**
 * The kinds of mass a group of peaks can give (see LockMass.getMass).
 */
public enum Mass
{
	/** the mean of the masses, weighted by the intensities */
	INTENSITY_WEIGHTED_MEAN;
}
