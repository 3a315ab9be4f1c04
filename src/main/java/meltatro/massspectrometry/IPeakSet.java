package meltatro.massspectrometry;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A set of peaks that belong together (e.g. one compound matched over several spectra). As an
 * IPeak it has the mean mass of its members and the intensities and scan of the most intense one.
 */
public class IPeakSet<T extends IPeak> extends BasePeak implements Iterable<T>
{
	/**
	 * A set of (a copy of the list of) the given peaks.
	 */
	public IPeakSet(List<T> peaks)
	{
		// A new vector, so later changes to the given list do not touch the set; the peaks
		// themselves are shared.
		this.peaks = new Vector<T>(peaks);
		this.mass = getMeanMass();
		T top = null;
		// On equal intensity the first peak wins. An empty list leaves intensity, relative
		// intensity and scan at the BasePeak defaults.
		for (T peak : peaks)
			if (top == null || peak.getIntensity() > top.getIntensity())
				top = peak;
		if (top != null)
		{
			this.intensity = top.getIntensity();
			this.relativeintensity = top.getRelativeIntensity();
			this.scanid = top.getScanID();
		}
	}

	public int size()
	{
		return this.peaks.size();
	}

	public T get(int index)
	{
		return this.peaks.get(index);
	}

	public Iterator<T> iterator()
	{
		return this.peaks.iterator();
	}

	/**
	 * The members (the live vector).
	 */
	public Vector<T> getPeaks()
	{
		return this.peaks;
	}

	/**
	 * The members within delta of the mass.
	 */
	public Vector<T> getPeaks(double mass, double delta)
	{
		Vector<T> neighbourhood = new Vector<T>();
		for (T peak : peaks)
			if (Math.abs(peak.getMass() - mass) <= delta)
				neighbourhood.add(peak);
		return neighbourhood;
	}

	public double getMeanMass()
	{
		return getMeanMass(peaks);
	}

	/**
	 * The standard deviation of the member masses.
	 */
	public double getMassStdDev()
	{
		double mean = getMeanMass(), sum = 0;
		for (T peak : peaks)
			sum += Math.pow(peak.getMass() - mean, 2);
		// Divides by n, not n - 1: masses 100 and 102 give mean 101 and deviation 1. An empty set
		// gives 0/0 = NaN.
		return Math.sqrt(sum / peaks.size());
	}

	// Member fields
	protected Vector<T> peaks;
}
