package meltatro.massspectrometry;

import java.util.Collections;
import java.util.Vector;

/**
 * A background ion (lock mass): a mass that recurs in a large share of the scans of a run. As an
 * IPeak it has the mean mass, mean intensity and mean relative intensity of its peaks.
 */
public class LockMass extends BasePeak
{
	public LockMass(Vector<Peak> peaks)
	{
		this.peaks = peaks;
		this.mass = getMeanMass();
		for (Peak peak : peaks)
		{
			// Each term is divided by the count, which sums to the mean. An empty vector leaves
			// both intensities at 0.
			this.intensity += peak.getIntensity() / peaks.size();
			this.relativeintensity += peak.getRelativeIntensity() / peaks.size();
		}
	}

	/**
	 * Find the background ions of the run: the clusters of masses within ppm (see
	 * LCMS.findClustersByMassFilter) with peaks in at least threshold percent of the scans.
	 */
	public static Vector<LockMass> findLockMasses(LCMS lcms, double ppm, double threshold)
	{
		Vector<LockMass> lockmasses = new Vector<LockMass>();
		// The percentage becomes a minimum number of scans, rounded up: threshold 50 with 301
		// scans needs 151.
		for (Vector<Peak> cluster : lcms.findClustersByMassFilter(ppm, (int)Math.ceil(threshold / 100.0 * lcms.getNrScans())))
			lockmasses.add(new LockMass(cluster));
		return lockmasses;
	}

	/**
	 * The peaks (the live vector).
	 */
	public Vector<Peak> getPeaks()
	{
		return this.peaks;
	}

	public double getMeanMass()
	{
		return getMeanMass(peaks);
	}

	public double getMedianMass()
	{
		Vector<Double> masses = new Vector<Double>();
		for (Peak peak : peaks)
			masses.add(peak.getMass());
		return median(masses);
	}

	public double getMeanRelativeIntensity()
	{
		return this.relativeintensity;
	}

	public double getMedianRelativeIntensity()
	{
		Vector<Double> intensities = new Vector<Double>();
		for (Peak peak : peaks)
			intensities.add(peak.getRelativeIntensity());
		return median(intensities);
	}

	/**
	 * The mass of the given kind.
	 */
	public double getMass(Mass type)
	{
		// The type is not read; every call gives the intensity weighted mean. Masses 100 and 101
		// with intensities 3 and 1 give 100.25. A zero total intensity gives NaN.
		double sum = 0, weights = 0;
		for (Peak peak : peaks)
		{
			sum += peak.getMass() * peak.getIntensity();
			weights += peak.getIntensity();
		}
		return sum / weights;
	}

	protected static double median(Vector<Double> values)
	{
		// Sorts the given vector in place. At least one value is needed, since n = 0 reads index
		// -1.
		Collections.sort(values);
		int n = values.size();
		// For 4 values this is the mean of the 2nd and 3rd smallest.
		return n % 2 == 1 ? values.get(n / 2) : (values.get(n / 2 - 1) + values.get(n / 2)) / 2;
	}

	// Member fields
	protected Vector<Peak> peaks;
}
