/*
 * Holds the run-level fields of a raw dump as unparsed strings, filled by FenletraRawParser while
 * it is in its run-header state and handed to listeners when the first scan header begins. Every
 * field starts as null and stays null when its label does not appear.
 */
package parsers;

/**
 * Container for the .raw run header info
 * @ingroup parsers
 * @see FenletraRawParser
 */
public class FenletraRawRunHeader {
	public String dataset_id = null;
	public String instrument_id = null;
	public String first_scan = null;
	public String last_scan = null;
	public String start_time = null;
	public String end_time = null;
	public String low_mass = null;
	public String high_mass = null;
	public String max_integ_intensity = null;
	public String sample_volume = null;
	public String sample_amount = null;
	public String injected_volume = null;
	public String vial = null;
	public String inlet = null;
	public String err_flags = null;
	public String sw_rev = null;
	public String operator = null;
	/**
	 * Filled from the label "acq date", which is matched with a space.
	 */
	public String acq_date = null;
	public String comment1 = null;
	public String comment2 = null;
	public String acqui_file = null;
	public String inst_desc = null;
	/**
	 * The three unit fields come from labels written with spaces, e.g. "sample volume units".
	 */
	public String sample_volume_units = null;
	public String sample_amount_units = null;
	public String injected_volume_units = null;
	public String packet_position = null;
	public String spectrum_position = null;
};
