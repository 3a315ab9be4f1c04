/*
 * Writes a table of peak sets against samples from an ipeak file. Each row is labelled with its
 * set's mass. Column 0, named RT, holds the set's scan id, and every other column holds the
 * intensity measured in one sample. main checks the class of the first parsed peak and calls
 * processIPeakSet only for IPeakSet input; mass chromatograms just print a line, and other types
 * are reported on standard error.
 */
package orbi.ipeak.convert;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;

import meltatro.io.IPeakParser;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.ScanGroup;
import meltatro.math.DataFrame;
import meltatro.util.Tool;

/**
 * Convert an IPeak file to a spectrum table, with the retention time and the
 * intensity in every sample for each peak set.
 */
public class IPeakToSpectrum {

	/**
	 * Command-line Options
	 */
	public static class Options {
		// Input IPeak file
		@Option(name="i", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="") 
		public String input = null;
		// Output Spectrum file
		@Option(name="o", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="") 
		public String output = null;
		// Annotations
		@Option(name="annotations", param="[label]", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public Vector<String> annotations = new Vector<String>();
		// Help
		@Option(name="h", param="", type=Option.Type.NO_ARGUMENT, usage="")
		public boolean help = false;
		public String description = "";
	}

	/**
	 * Process an incoming IPeak file
	 */
	public static void processIPeakSet(Options options, IPeakParser.Result<IPeak> result) {
		IPeakMatchHeader matchheader = (IPeakMatchHeader) result.header;
		HashMap<Integer, String> profiles = new HashMap<Integer, String>();
		for (IPeakMatchHeader.Set set : matchheader.getSets())
			for (String sample : set.samples) {
				System.out.println(sample);
				profiles.put(matchheader.toID(set.name, sample), sample);
			}
		// Starts at 1 because column 0 is reserved for RT, which is named just below.
		int i = 1;
		// One row per peak set and one column per distinct sample id, plus RT; sample column order
		// follows the HashMap iteration.
		DataFrame.Double df = new DataFrame.Double(result.peaks.size(), profiles.size()+1);
		for (Integer profileid : profiles.keySet())
			df.setColName(i++, profiles.get(profileid));
		df.setColName(0, "RT");
		i=0;
		for (IPeak element : result.peaks) {
			IPeakSet<? extends IPeak> peakset = (IPeakSet<? extends IPeak>) element;
			for (IPeak ipeak : peakset) {
				try {
					String name = matchheader.idToSpectrumName(ipeak.getSpectrumID());
					df.set(i, df.getColIndexOf(name), ipeak.getIntensity());
				} catch(Exception e) { 
					// Spectrum ids the header cannot name are reported with their decoded set and
					// spectrum ids, and their cells keep the initial value.
					System.out.println("[WARNING]: error in header " +
							"meltatro.io.ipeak.IPeakMatchHeader.idToSpectrumName");
					System.out.println(ExperimentalDesign.idToSetID(ipeak.getSpectrumID()) + 
							" - " + 
							ExperimentalDesign.idToSpectrumID(ipeak.getSpectrumID())); 
				}
			}
			// The scan id is stored in the RT column, looked up by name.
			df.set(i, "RT", peakset.getScanID());
			df.setRowName(i++, peakset.getMass() + "");
		}
		try {
			// The table goes to the -o file; with no output given, the PrintStream constructor
			// throws and the stack trace is printed here.
			df.write(new PrintStream(options.output));
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The main function of the command-line application
	 */
	public static void main(String[] args) {
		Tool.init();
		try {
			// Command-line
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options, options.description);
			cmd.parse(args);
			if (options.help) {
				Tool.printHeader(System.out, "IPeakToTIC");
				cmd.printUsage(System.out, "");
				return;
			}
			// Input / Output
			InputStream input = System.in;
			if (options.input != null)
				input = new FileInputStream(options.input);
			// Parse IPeaks
			IPeakParser.Result<IPeak> result = IPeakParser.parse(input, false);
			// Take the type of IPeak from the first element
			IPeak first = result.peaks.isEmpty() ? null : result.peaks.firstElement();
			// An empty peak list prints a message and exits with status 0 before any type check.
			// The checks below compare exact classes, so subclasses fall through to the
			// unknown-type message.
			if (first == null) {
				System.err.println("File is empty of IPeaks");
				System.exit(0);
			}
			// Decide on the type of input (based on peak-type)
			if (first.getClass().equals(ScanGroup.class)) {
				// Mass Chromatogram
				System.out.println("mass chromatogram");
			}
			else if (first.getClass().equals(IPeakSet.class))
				processIPeakSet(options, result);
			else
				System.err.println("Unknown IPeak type: " + first.getClass().getName());
		} 
		catch(Exception e) { 
			System.out.println(e.getMessage()); e.printStackTrace();
		}
	}

}
