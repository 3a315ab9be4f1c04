package meltatro.massspectrometry;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import meltatro.util.PeriodicTable;

/**
 * Interface of everything a Spectrum can hold: a single peak or a group of peaks (mass
 * chromatogram, background ion, total ion count, matched set). Masses are neutral masses; -1 marks
 * an unknown scan, pattern or spectrum id.
 */
public interface IPeak
{
	/**
	 * Compares the distance of two peaks of different spectra, smaller is better. A negative
	 * distance or Double.MAX_VALUE means the two may not be matched.
	 */
	public interface MatchCompare<T extends IPeak>
	{
		public double distance(T peak1, T peak2);
	}

	public double getMass();

	public void setMass(double mass);

	public double getIntensity();

	public double getRelativeIntensity();

	public void setRelativeIntensity(double relativeintensity);

	public int getScanID();

	public int getPatternID();

	public void setPatternID(int id);

	public int getSpectrumID();

	public void setSpectrumID(int id);

	/**
	 * The name, null when not set.
	 */
	public String getName();

	public void setName(String name);

	/**
	 * The annotations by label, null when there are none.
	 */
	public HashMap<String, Annotation> getAnnotations();

	/**
	 * Add (or replace) the annotation with the given label.
	 */
	public void addAnnotation(String label, String value);

	public static final Comparator<IPeak> sort_mass_ascending = new Comparator<IPeak>()
	{
		public int compare(IPeak a, IPeak b)
		{
			return Double.compare(a.getMass(), b.getMass());
		}
	};

	public static final Comparator<IPeak> sort_intensity_ascending = new Comparator<IPeak>()
	{
		public int compare(IPeak a, IPeak b)
		{
			return Double.compare(a.getIntensity(), b.getIntensity());
		}
	};

	public static final Comparator<IPeak> sort_intensity_descending = new Comparator<IPeak>()
	{
		public int compare(IPeak a, IPeak b)
		{
			return Double.compare(b.getIntensity(), a.getIntensity());
		}
	};

	public static final Comparator<IPeak> sort_scanid_ascending = new Comparator<IPeak>()
	{
		public int compare(IPeak a, IPeak b)
		{
			return Integer.compare(a.getScanID(), b.getScanID());
		}
	};

	public static final Comparator<IPeak> sort_spectrum_ascending = new Comparator<IPeak>()
	{
		public int compare(IPeak a, IPeak b)
		{
			return Integer.compare(a.getSpectrumID(), b.getSpectrumID());
		}
	};

	/**
	 * Match the peaks of the spectra on mass; the closest mass in each other spectrum wins.
	 */
	public static <T extends IPeak> Vector<IPeakSet<T>> match(Vector<Spectrum<T>> spectra, double ppm)
	{
		return match(spectra, ppm, null);
	}

	/**
	 * Match the peaks of the spectra on mass. The most intense peak not yet matched is the seed;
	 * from every other spectrum the peak within ppm of the seed's mass with the smallest distance
	 * (or the closest mass when compare is null) joins it. Each set holds at most one peak per
	 * spectrum, in the order of the spectra, and every peak ends up in exactly one set.
	 */
	public static <T extends IPeak> Vector<IPeakSet<T>> match(Vector<Spectrum<T>> spectra, double ppm, MatchCompare<T> compare)
	{
		Vector<T> seeds = new Vector<T>();
		// The spectrum of each peak, so the seed is placed at its own spectrum's position in the
		// set.
		HashMap<T, Spectrum<T>> owner = new HashMap<T, Spectrum<T>>();
		for (Spectrum<T> spectrum : spectra)
			for (T peak : spectrum)
			{
				seeds.add(peak);
				owner.put(peak, spectrum);
			}
		// The sort is stable, so peaks of equal intensity stay in spectrum order and the earlier
		// spectrum seeds first.
		seeds.sort(sort_intensity_descending);

		HashSet<T> used = new HashSet<T>();
		Vector<IPeakSet<T>> sets = new Vector<IPeakSet<T>>();
		for (T seed : seeds)
		{
			// A peak already taken as a member of an earlier set does not seed again. Otherwise
			// the seed is marked used here.
			if (!used.add(seed))
				continue;
			double delta = PeriodicTable.PPM(seed.getMass(), ppm);

			Vector<T> members = new Vector<T>();
			for (Spectrum<T> spectrum : spectra)
			{
				// The seed's own spectrum contributes only the seed. This keeps a set at no more
				// than one peak per spectrum.
				if (owner.get(seed) == spectrum)
				{
					members.add(seed);
					continue;
				}
				T best = null;
				// Only read once best is set, so its start value does not matter.
				double bestdistance = 0;
				for (T peak : spectrum.getPeaks(seed.getMass(), delta))
				{
					double distance = compare == null ? Math.abs(peak.getMass() - seed.getMass()) : compare.distance(seed, peak);
					// On equal distance the first candidate from getPeaks is kept. Peaks already
					// used can never join a second set.
					if (used.contains(peak) || distance < 0 || distance == Double.MAX_VALUE || (best != null && distance >= bestdistance))
						continue;
					best = peak;
					bestdistance = distance;
				}
				if (best != null)
				{
					used.add(best);
					members.add(best);
				}
			}
			// Every set holds at least its seed, so no set is empty.
			sets.add(new IPeakSet<T>(members));
		}
		return sets;
	}
}
