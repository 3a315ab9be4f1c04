/*
 * Reads a results file and counts peaks by mass into two histograms. One holds peaks that have a
 * distribution scoring above 0.5 with at least one identification; the other holds the rest. While
 * parsing, each peak is echoed as a line. After parsing, one row per bin gives the bin label, the
 * identified count and the unidentified count.
 */
package orbi.analysis;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import meltatro.io.Result;
import meltatro.io.ResultListener;
import meltatro.io.ResultParser;
import meltatro.math.BinArray;
import meltatro.util.Tool;

public class NrOfIdentifications {

	public static class Options {
		@Option(name = "i", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String input = null;
		@Option(name = "o", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String output = null;
		@Option(name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
		public boolean help = false;
		public String description = "";
	}

	public static void main( String[] args ) {
		try {
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options, options.description);
			cmd.parse(args);

			if (options.help) {
				Tool.printHeader(System.out, "IdentifyMasses");
				cmd.printUsage(System.out, "");
				return;
			}

			InputStream input = System.in;
			if (options.input != null) {
				input = new FileInputStream(options.input);
			}
			final PrintStream output = options.output != null ? new PrintStream(new FileOutputStream(options.output)) : System.out;

			// Both histograms are built with the same bin count and range, so index i refers to
			// the same mass bin in each and the final table can pair them by index.
			final BinArray identified = new BinArray( 100, 50.0, 2000.0 );
			final BinArray unidentified = new BinArray( 100, 50.0, 2000.0 );
			
			ResultParser parser = new ResultParser();
			parser.addListener( new ResultListener() {
				public void onData( Result data ) {
					Result.Distribution hit = null;
					for( Result.Distribution distribution:data.distributions ) {
						if ( distribution.score > 0.5 && distribution.identifications.size() > 0 ) {
							hit = distribution; break;
						}
					}
					// Every peak is printed before the hit test, so the output starts with one
					// line per peak and the bin table follows.
					output.println( data.peak );
					// Each peak goes into exactly one of the two histograms, keyed by its measured
					// mass.
					if ( hit != null ) {
						identified.plusplus( data.peak.getMass() );
					} else {
						unidentified.plusplus( data.peak.getMass() );
					}
				}
			} );
			parser.parse( input );
			
			// Loops over identified.size() and reads unidentified at the same indexes, which
			// relies on the two arrays having the same shape.
			for( int i=0; i<identified.size(); i++ ) {
				output.println( identified.getIndexLabel(i) + "\t" + identified.getIndex(i) + "\t" + unidentified.getIndex(i) );
			}
			output.close();

		} catch ( Exception e ) {
			System.out.println( e.getMessage() );
			e.printStackTrace();
		}
	}

}
