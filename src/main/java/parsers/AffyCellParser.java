/*
 * Reads a CEL text file line by line as a small state machine driven by bracketed section lines,
 * and pushes what it finds to registered listeners instead of returning anything. A [CEL] section
 * yields its Version number through cell(), a [HEADER] section fills one AffyCellHeader that is
 * handed out when the next section line arrives, and an [INTENSITY] section reads a CellHeader
 * label row and then reports each later data row as a map from label to text. Listeners must be
 * added before parse is called, and they run on the calling thread.
 */
package parsers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses Affymetrix Cel files
 * @ingroup parsers
 */
public class AffyCellParser {
	/**
	 * Parser states; UNKNOWN skips every line until the next bracketed section line, and
	 * INTENSITY_VALUES is entered only after the CellHeader label row has been read.
	 */
	protected static enum CellHeader {
		CELLHEADER_UNKNOWN,
		CELLHEADER_CEL,
		CELLHEADER_HEADER,
		CELLHEADER_INTENSITY,
		CELLHEADER_INTENSITY_VALUES,
		CELLHEADER_MASKS,
		CELLHEADER_OUTLIERS,
		CELLHEADER_MODIFIED
	};

	/**
	 * Reads to the end of the stream; a malformed line aborts the whole parse with an unchecked
	 * exception, after earlier events were already delivered.
	 */
	public void parse(InputStream input) throws NullPointerException,IOException {
		if (input==null) throw new NullPointerException("AffyCellParser needs a valid InputStream");
		BufferedReader in = new BufferedReader( new InputStreamReader(input) );
		int line_nr = 0;

		AffyCellHeader      header     = null;
		Vector<String>      labels     = null;
		HashMap<String,String> intensity = null;

		CellHeader status = CellHeader.CELLHEADER_UNKNOWN;

		String line;
		StringTokenizer tokenizer;
		while (  (line = in.readLine() ) != null ) {
			++line_nr;
			line = line.trim();
			if (line.equals("")) continue;

			if ( line.charAt(0) == '[' ) {
				// The header is delivered only here, when the next section line is reached, so
				// listeners see it after all of its keys have been read.
				if ( status == CellHeader.CELLHEADER_HEADER && header!=null) {
					for (AffyCellParserListener listener : listeners) listener.header(header);
					header = null;
				}
				if ( status == CellHeader.CELLHEADER_INTENSITY_VALUES && intensity!=null) {
					intensity = null;
				}
				// Section names must match exactly after trimming; any other bracketed line
				// switches to UNKNOWN so that section's contents are skipped.
				if ( line.equals("[CEL]") ) status = CellHeader.CELLHEADER_CEL;
				else
				if ( line.equals("[HEADER]") ) {
					header = new AffyCellHeader();
					status = CellHeader.CELLHEADER_HEADER;
				}
				else
				if ( line.equals("[INTENSITY]") ) {
					status = CellHeader.CELLHEADER_INTENSITY;
				}
				else {
					status = CellHeader.CELLHEADER_UNKNOWN;
				}
			}
			else
			if (status==CellHeader.CELLHEADER_CEL) {
				// Only the text before the first '=' and the next non-empty token are used; a key
				// with nothing after '=' makes nextToken throw NoSuchElementException.
				tokenizer = new StringTokenizer(line,"=");
				String name  = tokenizer.nextToken();
				String value = tokenizer.nextToken();
				if (name.equals("Version")) {
					// A non-numeric Version makes parseInt throw NumberFormatException.
					for (AffyCellParserListener listener : listeners) listener.cell( Integer.parseInt(value) );
				}
			}
			else
			if (status==CellHeader.CELLHEADER_HEADER) {
				if (header==null) throw new RuntimeException("");

				tokenizer = new StringTokenizer(line,"=");
				String name  = tokenizer.nextToken();
				String value = tokenizer.nextToken();

				// Keys other than these six are ignored; each value must be a plain integer, e.g.
				// Cols=712 sets columns to 712.
				if (name.equals("Cols"))        header.columns = Integer.parseInt(value);
				else
				if (name.equals("Rows"))        header.rows    = Integer.parseInt(value);
				else
				if (name.equals("TotalX"))      header.totalx  = Integer.parseInt(value);
				else
				if (name.equals("TotalY"))      header.totaly  = Integer.parseInt(value);
				else
				if (name.equals("OffsetX"))     header.offsetx = Integer.parseInt(value);
				else
				if (name.equals("OffsetY"))     header.offsety = Integer.parseInt(value);
			}
			else
			if (status==CellHeader.CELLHEADER_INTENSITY) {
				tokenizer = new StringTokenizer(line,"=");
				String name  = tokenizer.nextToken();
				String value = tokenizer.nextToken();

				// Only the CellHeader key leaves this state; other keys of the section are read
				// and dropped.
				if (name.equals("CellHeader")) {
					labels    = new Vector<String>();
					intensity = new HashMap<String,String>();
					// Labels are split on spaces and tabs, e.g. the value "X Y MEAN" gives three
					// labels, and every later row must then have exactly three fields.
					tokenizer = new StringTokenizer(value," \t");
					while ( tokenizer.hasMoreTokens() ) labels.add( tokenizer.nextToken() );

					status = CellHeader.CELLHEADER_INTENSITY_VALUES;
				}
			}
			else
			if (status==CellHeader.CELLHEADER_INTENSITY_VALUES) {
				tokenizer = new StringTokenizer(line," \t");
				if ( tokenizer.countTokens() != labels.size() ) {
					throw new RuntimeException("Header has a different number of elements than line: "+line_nr);
				}
				// With those labels, row "0 0 123.0" puts X=0, Y=0 and MEAN=123.0; the same map
				// object is refilled for every row, so a listener that keeps it must copy it.
				for (int i=0; i<labels.size(); ++i) intensity.put( labels.get(i), tokenizer.nextToken() );
				for (AffyCellParserListener listener : listeners) listener.intensityValue(intensity);
			}
		}
	}

	/**
	 * Listeners are stored once each, compared with equals, and notified in the order they were
	 * added.
	 */
	public void addListener(AffyCellParserListener listener) throws NullPointerException {
		if (listener==null) throw new NullPointerException("addListener needs a valid pointer");
		if ( ! listeners.contains(listener) ) listeners.add( listener );
	}

	public void removeListener(AffyCellParserListener listener) throws NullPointerException {
		if (listener==null) throw new NullPointerException("removeListener needs a valid pointer");
		if ( listeners.contains(listener) ) listeners.remove( listener );
	}

	Vector<AffyCellParserListener> listeners = new Vector<AffyCellParserListener>();
};
