/*
 * Reads a text dump of a mass-spectrometry run and streams it to listeners as one run header, then
 * per scan a scan header and its data peaks. Each line is cut into comma-separated pieces and each
 * piece into a lowercased label and a value at '='; section labels switch the state field, and all
 * other labels fill the object that belongs to the current state. Delivery is deferred: the run
 * header goes out when the first scan header label appears, a scan header when its data peaks
 * label appears, and a peak when the next packet or scan begins, with the last peak and end() sent
 * once input runs out. The state field lives on the instance, so it carries over into a later
 * parse call.
 */
package parsers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Parses a Thermo Fenletra .raw file
 * @ingroup parsers
 */
public class FenletraRawParser {

	/**
	 * States of the reader; each decides which object the plain label/value pieces are written
	 * into, and NONE ignores them.
	 */
	protected static enum State {
		NONE,
		RUN_HEADER_INFO,
		SCAN_HEADER,
		DATA_PEAKS
	};

	public void parse(InputStream input) throws IOException {
		if (input==null) throw new NullPointerException("FenletraRawParser needs a valid InputStream");
		DataPeak datapeak = null;
		FenletraRawRunHeader  header_run  = null;
		FenletraRawScanHeader header_scan = null;
		String line = null;

		BufferedReader in = new BufferedReader( new InputStreamReader(input) );
		while ( ( line = in.readLine() )!=null ){
			line=line.trim();
			if (line.equals("")) continue;

			// One input line may hold several label=value pieces, so each comma-separated piece is
			// handled on its own against the current state.
			String lines[] = StringTools.split(line,',');
			for (String currentline : lines) {
				String[] lblval = StringTools.split(currentline,'=');
				if (lblval.length<1) continue;
				// A piece without '=' becomes a label with an empty value, so flag-like labels
				// such as "centroid data" still match below.
				if (lblval.length==1) lblval = new String[]{ lblval[0],"" };

				// Labels are trimmed and lowercased so matching ignores case; values are only
				// trimmed, and only the part after the first '=' is used.
				lblval[0] = lblval[0].trim().toLowerCase();
				for (int j=1; j<lblval.length; ++j) lblval[j] = lblval[j].trim();

				if ( lblval[0].equals("runheaderinfo") ) {
					state = State.RUN_HEADER_INFO;
					header_run = new FenletraRawRunHeader();
				}
				else if ( lblval[0].startsWith("scanheader") ) {
					// The run header is sent only while still in its own state, i.e. at the first
					// scan header after runheaderinfo.
					if (state==State.RUN_HEADER_INFO) {
						for (FenletraRawParserListener listener : listeners) listener.runHeader(header_run);
					}
					// The last peak of the previous scan is still pending and must be sent before
					// the new scan header starts.
					if (datapeak!=null) {
						for (FenletraRawParserListener listener : listeners) listener.dataPeak( datapeak.number, datapeak.mass, datapeak.intensity );
					}
					state = State.SCAN_HEADER;
					// Clearing the peak makes the next packet create a fresh DataPeak rather than
					// resend this scan's last one.
					datapeak = null;
					header_scan = new FenletraRawScanHeader();
				}
				else if ( lblval[0].equals("datapeaks") ) {
					// Sent here, so every scan header is fully filled before its peaks are
					// reported.
					if (state==State.SCAN_HEADER) {
						for (FenletraRawParserListener listener : listeners) listener.scanHeader(header_scan);
					}
					state = State.DATA_PEAKS;
				}
				else if (state==State.RUN_HEADER_INFO) {
					// Run header values are stored as raw strings; labels not listed here are
					// ignored.
					if      ( lblval[0].equals("dataset_id") ) header_run.dataset_id = lblval[1];
					else if ( lblval[0].equals("instrument_id") ) header_run.instrument_id = lblval[1];
					else if ( lblval[0].equals("first_scan") ) header_run.first_scan = lblval[1];
					else if ( lblval[0].equals("last_scan") ) header_run.last_scan = lblval[1];
					else if ( lblval[0].equals("start_time") ) header_run.start_time = lblval[1];
					else if ( lblval[0].equals("end_time") ) header_run.end_time = lblval[1];
					else if ( lblval[0].equals("low_mass") ) header_run.low_mass = lblval[1];
					else if ( lblval[0].equals("high_mass") ) header_run.high_mass = lblval[1];
					else if ( lblval[0].equals("max_integ_intensity") ) header_run.max_integ_intensity = lblval[1];
					else if ( lblval[0].equals("sample_volume") ) header_run.sample_volume = lblval[1];
					else if ( lblval[0].equals("sample_amount") ) header_run.sample_amount = lblval[1];
					else if ( lblval[0].equals("injected_volume") ) header_run.injected_volume = lblval[1];
					else if ( lblval[0].equals("vial") ) header_run.vial = lblval[1];
					else if ( lblval[0].equals("inlet") ) header_run.inlet = lblval[1];
					else if ( lblval[0].equals("err_flags") ) header_run.err_flags = lblval[1];
					else if ( lblval[0].equals("sw_rev") ) header_run.sw_rev = lblval[1];
					else if ( lblval[0].equals("operator") ) header_run.operator = lblval[1];
					else if ( lblval[0].equals("acq date") ) header_run.acq_date = lblval[1];
					else if ( lblval[0].equals("comment1") ) header_run.comment1 = lblval[1];
					else if ( lblval[0].equals("comment2") ) header_run.comment2 = lblval[1];
					else if ( lblval[0].equals("acqui_file") ) header_run.acqui_file = lblval[1];
					else if ( lblval[0].equals("inst_desc") ) header_run.inst_desc = lblval[1];
					else if ( lblval[0].equals("sample volume units") ) header_run.sample_volume_units = lblval[1];
					else if ( lblval[0].equals("sample amount units") ) header_run.sample_amount_units = lblval[1];
					else if ( lblval[0].equals("injected volume units") ) header_run.injected_volume_units = lblval[1];
					else if ( lblval[0].equals("packet position") ) header_run.packet_position = lblval[1];
					else if ( lblval[0].equals("spectrum position") ) header_run.spectrum_position = lblval[1];
				}
				else if (state==State.SCAN_HEADER) {
					if      ( lblval[0].equals("position") ) header_scan.position = lblval[1];
					else if ( lblval[0].equals("start_mass") ) header_scan.start_mass = lblval[1];
					else if ( lblval[0].equals("end_mass") ) header_scan.end_mass = lblval[1];
					else if ( lblval[0].equals("start_time") ) header_scan.start_time = lblval[1];
					else if ( lblval[0].equals("end_time") ) header_scan.end_time = lblval[1];
					else if ( lblval[0].equals("packet_type") ) header_scan.packet_type = lblval[1];
					else if ( lblval[0].equals("num_readings") ) header_scan.num_readings = lblval[1];
					else if ( lblval[0].equals("integ_intens") ) header_scan.integ_intens = lblval[1];
					else if ( lblval[0].equals("data packet pos") ) header_scan.data_packet_pos = lblval[1];
					else if ( lblval[0].equals("uscancount") ) header_scan.uscancount = lblval[1];
					else if ( lblval[0].equals("peakintensity") ) header_scan.peakintensity = lblval[1];
					else if ( lblval[0].equals("peakmass") ) header_scan.peakmass = lblval[1];
					else if ( lblval[0].equals("scan segment") ) header_scan.scan_segment = lblval[1];
					else if ( lblval[0].equals("scan event") ) header_scan.scan_event = lblval[1];
					else if ( lblval[0].startsWith("precursor mass") && !lblval[0].equals("precursor mass") ) {
						// The precursor mass is read from the label's last word, not from the
						// value, e.g. "precursor mass 445.12" stores "445.12".
						int start = lblval[0].lastIndexOf(' ') + 1;
						header_scan.precursor_mass = lblval[0].substring(start);
					}
					else if ( lblval[0].equals("collision energy") );
					else if ( lblval[0].equals("isolation width") );
					else if ( lblval[0].startsWith("polarity") ) {
						// The polarity is the label's second word, e.g. "polarity +" stores "+".
						String[] pair = StringTools.split(lblval[0],' ');
						header_scan.polarity  = pair[1];
					}
					else if ( lblval[0].equals("centroid data") ) header_scan.centroid_data = true;
					else if ( lblval[0].equals("full scan type") );
					else if ( lblval[0].startsWith("sourcefragmentation") );
					else if ( lblval[0].equals("type ramp") );
					else if ( lblval[0].equals("values") ) header_scan.values = lblval[1];
					else if ( lblval[0].equals("mass ranges") ) header_scan.mass_ranges = lblval[1];
					else if ( lblval[0].equals("turbo scan off") );
					else if ( lblval[0].equals("ionizationmode electrospray") );
					else if ( lblval[0].equals("detector any") );
					else if ( lblval[0].equals("corona any") );
					else if ( lblval[0].equals("value") ) header_scan.value = lblval[1];
					else if ( lblval[0].equals("scantypeindex") ) header_scan.scantypeindex = lblval[1];
					else if ( lblval[0].startsWith("profile data") );
					else if ( lblval[0].startsWith("precursor mass") );
					else if ( lblval[0].startsWith("collision energy") );
					else if ( lblval[0].startsWith("isolation width") );
					else if ( lblval[0].equals("ms scan") ) header_scan.ms_scan = 1;
					else if ( lblval[0].equals("ms2 scan") ) header_scan.ms_scan = 2;
					else if ( lblval[0].equals("ms3 scan") ) header_scan.ms_scan = 3;
				}
				else if (state==State.DATA_PEAKS) {
					// A packet label such as "packet # 12" gives number 12 from the text after
					// '#'.
					if ( lblval[0].startsWith("packet #") ) {
						// Within a scan the same DataPeak is sent and then reused, so a field
						// missing from a packet keeps the previous packet's value.
						if (datapeak!=null) {
							for (FenletraRawParserListener listener : listeners) listener.dataPeak( datapeak.number, datapeak.mass, datapeak.intensity );
						} else {
							datapeak = new DataPeak();
						}
						datapeak.number = Integer.parseInt( lblval[0].substring( lblval[0].indexOf('#')+1).trim() );
					}
					else if ( lblval[0].equals("intensity") ) datapeak.intensity = Double.parseDouble( lblval[1] );
					else if ( lblval[0].equals("mass/position") ) datapeak.mass = Double.parseDouble( lblval[1] );
					else if ( lblval[0].equals("saturated") ) datapeak.saturated = !lblval[1].equals("0");
					else if ( lblval[0].equals("fragmented") ) datapeak.fragmented = !lblval[1].equals("0");
					else if ( lblval[0].equals("merged") ) datapeak.merged = !lblval[1].equals("0");
				}
			}
		}

		// The final packet has no following packet or scan to trigger it, so it is sent here.
		if (datapeak!=null) {
			for (FenletraRawParserListener listener : listeners) listener.dataPeak( datapeak.number, datapeak.mass, datapeak.intensity );
		}

		// end() is reached only when the whole stream was read without an exception.
		for (FenletraRawParserListener listener : listeners) listener.end();
	}

	/**
	 * A listener already present, compared with equals, is not added twice; listeners are called
	 * in the order added.
	 */
	public void addListener(FenletraRawParserListener listener) {
		if ( ! listeners.contains(listener) ) listeners.add(listener);
	}

	/**
	 * Holds the packet being read until the next packet, next scan or end of input sends it.
	 */
	protected class DataPeak {
		public int number;
		public double intensity;
		public double mass;
		public boolean saturated;
		public boolean fragmented;
		public boolean merged;
	};

	/**
	 * Kept on the instance, so a second parse starts in whatever state the first one ended in.
	 */
	protected State state = State.NONE;
	protected Vector<FenletraRawParserListener>  listeners = new Vector<FenletraRawParserListener>();
};
