package meltatro.massspectrometry;

import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Meta information of an LC/MS run or of a single scan.
 */
public class Information
{
	/** ionisation mode */
	public Spectrum.Ionisation mode = Spectrum.Ionisation.NEUTRAL;
	/** MS level (1 for MS1 scans) */
	public int msn = -1;
	/** time range */
	public double starttime = 0, endtime = 0;
	/** precursor mass of an MS^n scan */
	public double precursormass = 0;
	/** processing of the masses */
	public Spectrum.Processing processing = Spectrum.Processing.NONE;
	/** run meta information */
	public String operator, datasetid, instrumentid;
	/**
	 * Starts empty; comments are added, not set.
	 */
	public Vector<String> comments = new Vector<String>();
	/**
	 * null until set.
	 */
	public GregorianCalendar acquisitiondate;
}
