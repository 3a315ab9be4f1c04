/*
 * Reads a results file and prints one line per peak that has a distribution scoring above 0.5 with
 * at least one identification. Each line holds the measured mass, the relative intensity and that
 * distribution's ppm value. Peaks with no such distribution produce no output.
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
import meltatro.util.Tool;

public class MassAccuracy {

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

			ResultParser parser = new ResultParser();
			// The listener is called once per parsed result, and each line is printed as soon as
			// that result is read.
			parser.addListener( new ResultListener() {
				public void onData( Result data ) {
					Result.Distribution hit = null;
					// The first qualifying distribution in parsed order is the one reported.
					for( Result.Distribution distribution:data.distributions ) {
						if ( distribution.score > 0.5 && distribution.identifications.size() > 0 ) {
							hit = distribution; break;
						}
					}
					if ( hit != null ) {
						// The ppm printed is the value stored in the result, not one recomputed
						// here.
						output.println( data.peak.getMass() + "\t" + data.peak.getRelativeIntensity() + "\t" + hit.ppm );
					}
				}
			} );
			parser.parse( input );			
			// Without -o this closes System.out.
			output.close();

		} catch ( Exception e ) {
			System.out.println( e.getMessage() );
			e.printStackTrace();
		}

	}

}
