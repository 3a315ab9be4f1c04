/*
 * Reads a results file through ResultParser and, for each peak, measures how well its isotope
 * peaks agree with the calculated ones. A peak counts only when one of its distributions has a
 * score above 0.5 and at least one identification. For such a peak it prints the formula's
 * monoisotopic mass, the relative intensity and the ppm error of the main peak. It then adds
 * columns for the first and second shifted isotope positions. Each line is printed inside the
 * listener while parsing runs, so output order follows input order.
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
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.MassType;
import meltatro.util.PeriodicTable;
import meltatro.util.Tool;

public class IsotopeAccuracy {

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
				Tool.printHeader(System.out, "IsotopeAccuracy");
				cmd.printUsage(System.out, "");
				return;
			}
						
			InputStream input = System.in;
			if (options.input != null) {
				input = new FileInputStream(options.input);
			}
			final PrintStream output = options.output != null ? new PrintStream(new FileOutputStream(options.output)) : System.out;
			
			ResultParser parser = new ResultParser();
			parser.addListener( new ResultListener() {
				// The shift per isotope position n is massc13 - massc12, taken from the first
				// element's isotope weights at index 0 and 1.
				final double massc12 = PeriodicTable.elements[0].getMonoIsotopicWeight( 0 );
				final double massc13 = PeriodicTable.elements[0].getMonoIsotopicWeight( 1 );				
				public void onData( Result data ) {
					Result.Distribution hit = null;
					// The first qualifying distribution in parsed order is used; any later ones
					// are ignored.
					for( Result.Distribution distribution:data.distributions ) {
						if ( distribution.score > 0.5 && distribution.identifications.size() > 0 ) {
							hit = distribution; break;
						}
					}
					if ( hit != null ) {
						double m0mass = hit.formula.getMass( MassType.MONOISOTOPIC );
						double m0intensity = data.peak.getIntensity();
						double m0relintensity = data.peak.getRelativeIntensity();
						Spectrum<Peak> distribution = Peak.generateIsotopeDistribution1( hit.formula, m0intensity, m0relintensity );
						// m0delta is an absolute ppm error, so it is never negative.
						double m0delta = PeriodicTable.PPMNr( data.peak.getMass(), Math.abs( data.peak.getMass() - m0mass ) );
						output.print( m0mass + "\t" + m0relintensity + "\t" + m0delta );
						for( int n=1; n<3; n++ ) {
							// Expected mass of the nth isotope peak, m0mass + n*(massc13-massc12),
							// for n = 1 and 2.
							double mNmass = m0mass - (n*massc12) + (n*massc13);
							Peak mNpeak = data.peak;
							// 30 is the starting bound, so only a matched pattern peak closer than
							// 30 replaces the default. If none is closer, mNpeak stays the main
							// peak and nothing is printed for this n.
							double mNdelta = 30;
							for( Peak p:hit.peaks ) {
								double delta = PeriodicTable.PPMNr( p.getMass(), Math.abs( p.getMass() - mNmass) );
								if ( delta < mNdelta ) {
									mNdelta = delta;
									mNpeak = p;
								}
							}
							// If no generated peak is closer than 30, the values printed for this
							// n come from this placeholder at mNmass.
							Peak mNgenpeak = new Peak( mNmass, 0, 0 );
							double mNgendelta = 30;
							for( Peak p:distribution.getPeaks() ) {
								double delta = PeriodicTable.PPMNr( p.getMass(), Math.abs( p.getMass() - mNmass) );
								if ( delta < mNgendelta ) {
									mNgendelta = delta;
									mNgenpeak = p;
								}
							}
							// Each n adds three columns only when a measured peak was found. Rows
							// can therefore have 3, 6 or 9 fields, and if n=1 is missing, n=2's
							// values fall into n=1's columns.
							if ( mNdelta < 30 ) output.print( "\t" + mNdelta + "\t" + (mNgenpeak.getRelativeIntensity() - mNpeak.getRelativeIntensity()) + "\t" + mNgenpeak.getRelativeIntensity() );
						}
						output.println();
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
