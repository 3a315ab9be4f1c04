/*
 * Splits a file of peak sets into one file per sample set declared in its match header. The
 * members of each peak set are grouped by the set id decoded from their spectrum ids. Each
 * non-empty group becomes a new peak set filed under that set. Every set is then written
 * gzip-compressed to the output directory as its set name plus .xml, with a header listing only
 * that set.
 */
package orbi.ipeak.convert;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import meltatro.io.IPeakParser;
import meltatro.io.IPeakWriter;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.util.Tool;

/**
 * Split an incoming IPeakSet file to individual files
 * for each sample set.
 */
public class IPeakSplit {
	
	/**
	 * Command-line Options
	 */
	public static class Options {
		// Input IPeak file
		@Option(name="i", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="") 
		public String input = null;
		// Output directory for the IPeak files
		@Option(name="o", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="") 
		public String output = null;
		@Option(name="h", param="", type=Option.Type.NO_ARGUMENT, usage="")
		public boolean help = false;
		public String description = "";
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
			// Input
			InputStream input = System.in;
			if (options.input != null)
				input = new FileInputStream(options.input);
			// Parse input
			IPeakParser.Result<IPeak> result = IPeakParser.parse(input, false);
			// The header must be a match header and every parsed peak a peak set; otherwise a
			// ClassCastException ends the run through the catch below.
			IPeakMatchHeader hdr = (IPeakMatchHeader) result.header;
			// Indexed by set.id, so set ids must run from 0 to the number of sets minus one; a
			// larger id throws an index error later.
			Vector<Vector<IPeakSet<IPeak>>> peakset_data = new Vector<Vector<IPeakSet<IPeak>>>();
			for (IPeakMatchHeader.Set set : hdr.getSets()) {
				System.out.println(set.id);
				peakset_data.add(new Vector<IPeakSet<IPeak>>());
			}
			for (IPeak ipeak : result.peaks) {
				// Get the separate peaks in different sets
				IPeakSet<IPeak> peakset = (IPeakSet<IPeak>) ipeak;
				Vector<Vector<IPeak>> data = new Vector<Vector<IPeak>>();
				for (int i=0; i<hdr.getSets().size(); i++)
					data.add(new Vector<IPeak>());
				for (IPeak p: peakset) {
					int setid = ExperimentalDesign.idToSetID(p.getSpectrumID());
					// A member whose decoded set id lies outside the header's sets throws here and
					// stops the whole split.
					data.get(setid).add(p);
				}
				// Store the peaksets in the correct place
				for (IPeakMatchHeader.Set set : hdr.getSets()) {
					Vector<IPeak> setdata = data.get(set.id);
					// Empty groups are dropped, so a peak set absent from a sample set leaves no
					// entry there, and each output file can hold a different number of peak sets.
					if (setdata.size() > 0) 
						peakset_data.get(set.id).add(new IPeakSet<IPeak>(setdata));
				}
			}
			// Write the separate files
			for (IPeakMatchHeader.Set set : hdr.getSets()) {
				IPeakMatchHeader myhdr = new IPeakMatchHeader();
				// The size is the count of peak sets written to this one file.
				myhdr.setSize(peakset_data.get(set.id).size());
				myhdr.addSet(set.id, set.name, set.samples);
				// The double cast only changes the generic type so that the writer accepts the
				// vector.
				IPeakWriter.writeIPeakSets(myhdr, 
						(Vector<IPeakSet<? extends IPeak>>) (Vector<?>) peakset_data.get(set.id), 
						new GZIPOutputStream(new FileOutputStream(options.output + "/" + set.name + ".xml")), "");
			}
		}
		catch(Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
}
