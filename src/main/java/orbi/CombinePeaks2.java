/*
 * Reads several peak files given with -i and an optional blank file, matches peaks across all of
 * them, and writes the matched peak sets. Each input becomes one spectrum whose ID is built from
 * its position in the -i list, and the blank, if given, is tagged with the next position. Peak
 * sets that contain any peak from the blank are dropped before the header is built. As a result,
 * the header's size counts only the kept sets, while its set list names only the -i files.
 */
package orbi;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import meltatro.io.IPeakParser;
import meltatro.io.IPeakWriter;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.Tool;

/**
 * Combines peaks that where obtained from the FenleTra in multiple data-sets.
 *
 */

public class CombinePeaks2 {

	public static class Options {
		@Option(name="i", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public Vector<String> input = new Vector<String>();
		
		@Option(name="blank", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String blank = null;
				
		@Option(name="o", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="Optional filename where the output is written. If this is not set the output is written to the standard output.")
		public String output = null;
		
		@Option(name="h", param="", type=Option.Type.NO_ARGUMENT, usage="When this is set, the help is shown.")
		public boolean help = false;		
		
		public String description = "";
	}
	
	/**
	 * Any exception, including a missing input file, is caught at the end of this method and only
	 * its stack trace is printed.
	 */
	public static void main(String[] args) {
		
		try {
									
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options, options.description);
			// The tool header goes to standard error before parsing, so it is printed even when -h
			// is given; the usage itself goes to standard output.
			Tool.printHeader(System.err, "CombinePeaks2");
			cmd.parse(args);
			
			// print the help.
			if ( options.help == true ) {
				cmd.printUsage(System.out, "");
				return;
			}
			
			cmd.printOptions();
								
			// parse the data-sets
			Vector<IPeakParser.Result<IPeak>> data = new Vector<IPeakParser.Result<IPeak>>();
			for ( String filename : options.input ) {
				data.add(IPeakParser.parse(new FileInputStream(filename), false));
			}
			
			Vector<Spectrum<IPeak>> spectra = new Vector<Spectrum<IPeak>>();
			
			// spectrumid numbers the inputs from 0 in -i order. After the loop it equals the
			// number of inputs, which is the value the blank is tagged with and later filtered on.
			// With three inputs, they get 0, 1 and 2 and the blank gets 3.
			int spectrumid = 0;
			for ( IPeakParser.Result<IPeak> result : data ) {
				
				Spectrum<IPeak> spectrum = new Spectrum<IPeak>(result.peaks);
				spectrum.setSpectrumID(ExperimentalDesign.toID(spectrumid++, 0));
				
				spectra.add(spectrum);
			}
			
			// parse the data-set containing the blank							
			if ( options.blank != null ) {
									
				IPeakParser.Result<IPeak> blank = IPeakParser.parse(new FileInputStream(options.blank), false);
				
				Spectrum<IPeak> spectrum = new Spectrum<IPeak>(blank.peaks);
				spectrum.setSpectrumID(ExperimentalDesign.toID(spectrumid, 0));
				
				spectra.add(spectrum);
			}
			
			// The blank spectrum takes part in matching so that sets touching it can be recognised
			// and removed below.
			Vector<IPeakSet<IPeak>> matches = IPeak.match(spectra, 5, new IPeak.MatchCompare<IPeak>() {
				
				@Override
				public double distance(IPeak peak1, IPeak peak2) {
					
					// Peaks more than 100 scans apart yield -1 instead of a comparison. For
					// example, scans 40 and 150 differ by 110 and give -1.
					if ( Math.abs(peak1.getScanID() - peak2.getScanID()) > 100 ) {
						return -1;
					}
					
					// scan-groups : use signals
					ScanGroup sg1 = (ScanGroup) peak1;
					// These casts require every parsed peak to be a ScanGroup; any other type
					// throws ClassCastException, which ends the run in the outer catch.
					ScanGroup sg2 = (ScanGroup) peak2;
					
					// Within the scan window, the result is the signals' compareTo value, not a
					// numeric difference.
					return sg1.getSignal().compareTo(sg2.getSignal());					
				}
			});
			
			// remove the peak-sets that contain a peak derived
			// from the blank.
			if ( options.blank != null ) {
			
				Vector<IPeakSet<IPeak>> matches_cleared = new Vector<IPeakSet<IPeak>>();
					
				for ( IPeakSet<IPeak> peakset : matches ) {
										
					boolean add = true;
					
					for ( IPeak peak : peakset ) {
						
						// this peak-set has a peak that is derived from the blank
						// and it should therefore be excluded.
						int id = ExperimentalDesign.idToSetID(peak.getSpectrumID());
						// A single blank-derived peak is enough to drop the whole set, so the loop
						// breaks at the first one.
						if ( id == spectrumid ) {
							add = false;
							break;
						}
					}
					
					if ( add ) {
						matches_cleared.add(peakset);
					}
				}
					
				matches = matches_cleared;
			}
			
			IPeakMatchHeader header = new IPeakMatchHeader();
			// The size is taken after blank filtering, so it equals the number of sets written.
			header.setSize(matches.size());
			
			// Only the -i files are registered as sets, indexed in the same order as their
			// spectra; the blank gets no header entry. The bare file name, without directories, is
			// passed for both name arguments.
			for ( int i=0; i<options.input.size(); i++ ) {
    			header.addSet(i, new File(options.input.get(i)).getName(), new File(options.input.get(i)).getName());
    		}
			
			// The output is gzip-compressed to the -o file; without -o it is written plain to the
			// standard output.
			IPeakWriter.write(header, (Vector) matches,  options.output != null ? new GZIPOutputStream(new FileOutputStream(options.output)) : System.out, null);
										
		} catch(Exception e) {
			e.printStackTrace();			
		}
	}
}
