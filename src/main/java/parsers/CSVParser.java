/*
 * Reads text line by line, drops blank lines, and sorts the rest for listeners: a line starting
 * with '#' goes to comment(), any other line goes to line() with any trailing part from its first
 * '#' split off as the comment. Fields are not split on commas here; that is left to the listener.
 */
package parsers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Parses Comma Separated Values
 * @ingroup parsers
 */
public class CSVParser {

	public void parse(InputStream input) throws IOException {
		if (input==null) throw new NullPointerException("AffyCellParser needs a valid InputStream");
		BufferedReader in = new BufferedReader( new InputStreamReader(input) );

		String line;
		while (  (line = in.readLine() ) != null ) {
			line = line.trim();
			if (line.equals("")) continue;

			// A whole-line comment reaches comment() without its leading '#', e.g. "# note" gives
			// " note".
			if ( line.charAt(0) == '#' ) {
				String comment = line.substring(1);
				for (CSVParserListener listener : listeners) listener.comment(comment);
			} else {
				// An inline comment keeps its '#' and the data part keeps any space before it:
				// "1,2 # x" gives line "1,2 " and comment "# x"; without a '#' the comment is
				// empty, not null.
				int indx_comment = line.indexOf('#');
				String comment;
				if (indx_comment!=-1) {
					comment = line.substring(indx_comment);
					line = line.substring(0,indx_comment);
				} else {
					comment = "";
				}

				for (CSVParserListener listener : listeners) listener.line(line,comment);
			}
		}
	}

	public void addListener(CSVParserListener listener) throws NullPointerException {
		if (listener==null) throw new NullPointerException("addListener needs a valid pointer");
		if ( ! listeners.contains(listener) ) listeners.add( listener );
	}

	public void removeListener(CSVParserListener listener) throws NullPointerException {
		if (listener==null) throw new NullPointerException("removeListener needs a valid pointer");
		if ( listeners.contains(listener) ) listeners.remove( listener );
	}

	Vector<CSVParserListener> listeners = new Vector<CSVParserListener>();
};
