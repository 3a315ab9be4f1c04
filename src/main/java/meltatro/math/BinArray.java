package meltatro.math;

/** Counts of values in equal bins between a minimum and a maximum. */
public class BinArray
{
	public BinArray(int nrbins, double min, double max)
	{
		this.bins = new int[nrbins];
		this.min = min;
		// Example: 10 bins from 0 to 5 give a width of 0.5.
		this.width = (max - min) / nrbins;
	}

	/** Counts the value in its bin; values outside [min, max) are not counted. */
	public void plusplus(double value)
	{
		// Math.floor rather than an int cast, so a value just below min gives bin -1 and is
		// dropped instead of landing in bin 0.
		int bin = (int) Math.floor((value - min) / width);
		if (bin >= 0 && bin < bins.length)
			bins[bin]++;
	}

	public int size()
	{
		return bins.length;
	}

	/** The lower edge of bin i. */
	public double getIndexLabel(int i)
	{
		return min + i*width;
	}

	/** The count of bin i. */
	public int getIndex(int i)
	{
		return bins[i];
	}

	protected int[] bins;
	protected double min;
	protected double width;
}
