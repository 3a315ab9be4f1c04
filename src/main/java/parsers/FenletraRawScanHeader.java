/*
 * Holds one scan's header fields for FenletraRawParser, mostly as the raw string after '='. The
 * parser makes a fresh instance for every scan header label, and fields whose labels are absent
 * keep their defaults.
 */
package parsers;

/**
 * Container for the .raw scan header info
 * @ingroup parsers
 * @see FenletraRawParser
 */
public class FenletraRawScanHeader {
	public String position = null;
	public String start_mass = null;
	public String end_mass = null;
	public String start_time = null;
	public String end_time = null;
	public String packet_type = null;
	public String num_readings = null;
	public String integ_intens = null;
	public String data_packet_pos = null;
	public String uscancount = null;
	public String peakintensity = null;
	public String peakmass = null;
	public String scan_segment = null;
	public String scan_event = null;

	/**
	 * Taken from the last word of the label rather than from a value.
	 */
	public String precursor_mass = null;
	public String collision_energy = null;
	public String isolation_width = null;

	/**
	 * Taken from the second word of the polarity label.
	 */
	public String polarity = null;
	public String full_scan_type = null;
	public String sourcefragmentation_any = null;
	public String type_ramp = null;
	public String values = null;
	public String mass_ranges = null;
	public String turbo_scan_off = null;
	public String ionizationmode_electrospray = null;
	public String corona_any = null;
	public String detector_any = null;
	public String value = null;
	public String scantypeindex = null;
	/**
	 * Stays -1 unless an "ms scan", "ms2 scan" or "ms3 scan" label sets it to 1, 2 or 3.
	 */
	public int ms_scan=-1;
	/**
	 * Becomes true when a "centroid data" label is present, whatever its value.
	 */
	public boolean centroid_data = false;
};
