package meltatro.massspectrometry;

/**
 * A scan by mass-bin matrix of a run: each cell holds the summed relative intensity of the peaks
 * of that scan in that mass bin.
 */
public class Chromatogram
{
	/**
	 * All the scans over the mass range of the run.
	 */
	public Chromatogram(LCMS lcms, double binsize)
	{
		// Scans 0 up to getNrScans(), so every scan of the run gets a row.
		this(lcms, 0, lcms.getNrScans(), lcms.getLowMass(), lcms.getHighMass(), binsize);
	}

	/**
	 * The scans minscan up to (not including) maxscan, over minmass..maxmass in bins of binsize.
	 * Peaks outside the mass range are left out.
	 */
	public Chromatogram(LCMS lcms, int minscan, int maxscan, double minmass, double maxmass, double binsize)
	{
		// the small margin keeps rounding noise from adding a bin
		this.height = (int)Math.ceil((maxmass - minmass) / binsize - 1e-9);
		// Row x is scan minscan + x. A maxscan below minscan makes a negative array size and
		// throws.
		this.matrix = new double[maxscan - minscan][height];
		for (int x = 0; x < matrix.length; x++)
			for (Peak peak : lcms.getScan(minscan + x).getPeaksInRange(minmass, maxmass))
			{
				// With minmass 100, maxmass 110 and binsize 1 the height is 10. A peak at exactly
				// 110 gives y = 10 and is left out instead of running past the row.
				int y = (int)((peak.getMass() - minmass) / binsize);
				if (y < height)
					this.matrix[x][y] += peak.getRelativeIntensity();
			}
	}

	public int getWidth()
	{
		return this.matrix.length;
	}

	public int getHeight()
	{
		return this.height;
	}

	/**
	 * The matrix indexed [scan][mass bin] (the live array).
	 */
	public double[][] getMatrix()
	{
		return this.matrix;
	}

	public double get(int x, int y)
	{
		return this.matrix[x][y];
	}

	// Member fields
	protected double[][] matrix;
	protected int height;
}
