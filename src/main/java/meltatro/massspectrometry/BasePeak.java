package meltatro.massspectrometry;

import java.util.HashMap;
import java.util.List;

/**
 * The values every IPeak keeps. Groups of peaks set the mass, intensities and scan id from their
 * members when they are built.
 */
abstract class BasePeak implements IPeak
{
	public double getMass()
	{
		return this.mass;
	}

	public void setMass(double mass)
	{
		this.mass = mass;
	}

	public double getIntensity()
	{
		return this.intensity;
	}

	public double getRelativeIntensity()
	{
		return this.relativeintensity;
	}

	public void setRelativeIntensity(double relativeintensity)
	{
		this.relativeintensity = relativeintensity;
	}

	public int getScanID()
	{
		return this.scanid;
	}

	public int getPatternID()
	{
		return this.patternid;
	}

	public void setPatternID(int id)
	{
		this.patternid = id;
	}

	public int getSpectrumID()
	{
		return this.spectrumid;
	}

	public void setSpectrumID(int id)
	{
		this.spectrumid = id;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * null until the first addAnnotation; the map itself is returned, not a copy.
	 */
	public HashMap<String, Annotation> getAnnotations()
	{
		return this.annotations;
	}

	public void addAnnotation(String label, String value)
	{
		if (this.annotations == null)
			this.annotations = new HashMap<String, Annotation>();
		// A label added twice keeps only the last value.
		this.annotations.put(label, new Annotation(label, value));
	}

	/**
	 * The mean mass of the peaks (of a group).
	 */
	protected static double getMeanMass(List<? extends IPeak> peaks)
	{
		// Peaks of 100.0 and 100.2 give 100.1; an empty list gives 0/0, which is NaN.
		double mass = 0;
		for (IPeak peak : peaks)
			mass += peak.getMass();
		return mass / peaks.size();
	}

	// Member fields
	protected double mass = 0, intensity = 0, relativeintensity = 0;
	/**
	 * -1 marks an id that was never set.
	 */
	protected int scanid = -1, patternid = -1, spectrumid = -1;
	protected String name = null;
	protected HashMap<String, Annotation> annotations = null;
}
