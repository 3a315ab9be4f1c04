/*
 * Loads a single LC-MS file, sorts it, and detects scan groups from it. Detection is tuned by the
 * ppm, gap size, group size, chromatogram width and minimum intensity options plus the smooth,
 * check and breakup flags. The groups are then written as mass chromatograms, strongest first.
 * Output goes to -o, gzip-compressed with -compress, or else to standard output, and progress goes
 * to standard error. The -mcwidth value feeds both detection and the output header.
 */
package orbi;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import meltatro.io.IPeakHeader;
import meltatro.io.IPeakWriter;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.ScanGroup;
import meltatro.util.Tool;

/**
 *Sample a peaks from a given data.
 */

public class LCMSToPeaks {

	/**
	 * Options of this sampler.
	 *
	 */
	public static class Options {
    	@Option(name="i", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String input = null;
    	
    	@Option(name="o", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String output = null;
    	
    	@Option(name="ppm", param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public double ppm = 1.0;
    	
    	@Option(name="gapsize", param="integer", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public int gapsize = 10;
    	
    	@Option(name="groupsize", param="integer", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public int groupsize = 5;
    	      	    	
    	@Option(name="mcwidth", param="integer", type=Option.Type.REQUIRED_ARGUMENT, usage="The width of a mass chromatogram.")
    	public int mcwidth = 30;
    		
    	@Option(name="minintensity", param="integer", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public double minintensity = 0;
    	    	
    	@Option(name="check", param="", type=Option.Type.NO_ARGUMENT, usage="")
    	public boolean check = false;
    	
    	@Option(name="smooth", param="", type=Option.Type.NO_ARGUMENT, usage="")
    	public boolean smooth = false;
    	
    	@Option(name="breakup", param="", type=Option.Type.NO_ARGUMENT, usage="")
    	public boolean breakup = false;
    	
    	@Option(name="compress", param="", type=Option.Type.NO_ARGUMENT, usage="")
    	public boolean compress = false;
    	    	
    	@Option(name="h", param="", type=Option.Type.NO_ARGUMENT, usage="")
    	public boolean help = false;    	
		
		public String description = "";
	}
	
	public static void main(String[] args) {
		try {
			
			Tool.init();
			
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options, options.description);	
			cmd.parse(args);
			
			// print the help.
			if ( options.help == true ) {
				// The tool header is printed only with -h, to standard output alongside the usage.
				Tool.printHeader(System.out, "LCMSToPeaks");
				cmd.printUsage(System.out, "");
				return;
			}
			
			// The options are echoed before any output file is opened.
			cmd.printOptions();			
						
			// Without -o, the chromatograms go to standard output, and -compress on its own has no
			// effect.
			OutputStream out = System.out;			
			if ( options.compress == true && options.output != null ) {
				out = new GZIPOutputStream(new FileOutputStream(options.output));
			} else if ( options.output != null ) {
				out = new FileOutputStream(options.output);				
			}
									
			System.err.println("loading the data");
			
			File file = new File(options.input);			
			System.err.println("- " + file.getName());
			
			// The path is used to read the data, and the bare file name is passed as the second
			// argument.
			LCMS lcms = LCMS.parse(file.getPath(), file.getName());				
			
			System.err.println("  sorting spectrum");
			// Sorting happens before detection, which reads lcms after this call.
			lcms.sort();
											
			System.err.println("  retrieving scan-groups");
			// smooth comes before check in this argument list, the reverse of their order in
			// Options.
			Vector<ScanGroup> scangroups = ScanGroup.findScanGroups(lcms,options.ppm, options.gapsize,options.groupsize,options.mcwidth,options.minintensity,options.smooth,options.check,options.breakup);
			
			// sorteer de scan groups naar intensiteit				
			Collections.sort(scangroups, IPeak.sort_intensity_descending);
			
			// The earlier descending sort by intensity fixes the order in which the groups are
			// written, strongest first.
			System.err.println("  writing scan-groups");
			IPeakHeader header = new IPeakHeader();
			header.setSize(scangroups.size());
			// The header carries the same width that was used for detection, so the header and the
			// written chromatograms agree.
			header.setMassChromatogramWidth(options.mcwidth);
			
			IPeakWriter.writeMassChromatograms(header, scangroups, out, "viewer.xsl");				
			
		} catch(Exception e) {
			// Errors go to standard error here, which keeps standard output for data.
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
