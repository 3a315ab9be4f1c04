/*
 * Checks where a list of known compounds shows up among measured mass chromatograms. The
 * chromatograms are read from the input and the compounds from the file given with -c. Each
 * compound's monoisotopic mass sets a ppm window. Compounds with no peak in the window are
 * skipped. For the rest it prints the deviation of the most intense peak in the window, plus the
 * mean and standard deviation of the masses of every peak found there.
 */
package orbi.analysis;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import meltatro.io.IPeakParser;
import meltatro.io.MoleculeParser;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.Tool;

public class LocateCompounds {
	
	public static class Options {
		@Option(name = "i", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String input = null;		
		@Option(name = "c", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String compounds = null;
		@Option(name = "o", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String output = null;
		@Option(name = "ppm", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double ppm = 1;
		@Option(name = "warpfunction", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String warpfunction = null;
		@Option(name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
		public boolean help = false;
		public String description = "";
	}
	
	public static void main( String[] args ) {
		Tool.init();		
		try {
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options, options.description);
			cmd.printOptions();
			cmd.parse(args);
			
			if (options.help) {
				Tool.printHeader(System.out, "LocateCompounds");
				cmd.printUsage(System.out, "");
				return;
			}
						
			InputStream input = System.in;
			if (options.input != null) {
				input = new FileInputStream(options.input);
			}
			PrintStream output = System.out;
			if (options.output != null) {
				output = new PrintStream(new FileOutputStream(options.output));
			}
			
			Spectrum<ScanGroup> spectrum = new Spectrum<ScanGroup>( IPeakParser.parseMassChromatograms( input ).peaks );			
			// -c is needed: with no value, FileInputStream is given null, throws
			// NullPointerException, and the run ends in the catch.
			HashMap<String,Vector<Molecule>> moleculelist = MoleculeParser.parse( new FileInputStream( options.compounds ) );
			
			output.println( "NAME\tFORMULA\tMASS\tDEVIATION\tPPM\tMEAN\tSTDDEV" );
			// Compounds come out in HashMap key order of their sets, not in the order of the
			// compound file.
			for( String set:moleculelist.keySet() ) {
				for( Molecule molecule:moleculelist.get(set) ) {
					double mass = molecule.getMass( MassType.MONOISOTOPIC );
					double delta = PeriodicTable.PPM( mass, options.ppm );
					// Peaks are requested around the theoretical mass using the absolute window
					// derived from -ppm.
					Vector<ScanGroup> peaks = spectrum.getPeaks( mass, delta );
					if ( peaks.size() == 0 ) continue;
					// The neighbourhood is built from every peak in the window, so MEAN and STDDEV
					// describe the whole window, not just the best peak.
					IPeakSet<ScanGroup> neighbourhood = new IPeakSet<ScanGroup>( peaks );
					Collections.sort( peaks, IPeak.sort_intensity_descending );
					ScanGroup bestpeak = peaks.firstElement();
					// DEVIATION is theoretical minus observed. Example: a mass of 500.000 with a
					// best peak at 499.999 gives +0.001, and PPM is derived from that same signed
					// difference.
					output.println( molecule.getName() + "\t" + molecule.getFormula() + "\t" + mass + "\t" + (mass-bestpeak.getMass()) + "\t" + PeriodicTable.PPMNr( mass, mass-bestpeak.getMass() ) + "\t" + neighbourhood.getMeanMass() + "\t" + neighbourhood.getMassStdDev() );
				}
			}
			
			
		} catch ( Exception e ) {
			System.out.println( e.getMessage() );
			e.printStackTrace();
		}

	}

}
