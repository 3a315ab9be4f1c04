/*
 * For each replicate in one sample set of an experimental design, loads the LC-MS file and writes
 * its total ion count as XML into the -o directory, named after the sample. With -molecules, the
 * count is computed against the parsed molecule lists using -ppm; otherwise the plain total ion
 * count is used. With -img, a PNG graph of the count's signal, sized by -width and -height, is
 * also written per sample. Files listed in the design but absent on disk are skipped with a
 * warning.
 */
package orbi;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.io.IPeakHeader;
import meltatro.io.IPeakWriter;
import meltatro.io.MoleculeParser;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.TotalIonCount;
import meltatro.util.Molecule;
import meltatro.util.Tool;

/**
 * Creates the total ion count of a LCMS data-file obtained
 * from the fenletra. The total ion count is simply the 
 * signal of the detector as a function of time.
 */

public class LCMSToTIC {

	public static class Options {
    	@Option(name="o", param="path", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String output = null;
    	
    	@Option(name="img", param="path", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String img = null;
    	
    	@Option(name="width", param="integer", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public int width = 500;
    	
    	@Option(name="height", param="integer", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public int height = 400;    	
    	    	
    	@Option(name="design", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String design = null;
    	
    	@Option(name="set", param="[name]", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String set = null;
    	
    	@Option(name="path", param="path", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String path = null;
    	    	    	
    	@Option(name="extension", param="extension", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String extension = null;
    	
    	@Option(name="molecules", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String molecules = null;
    	
    	/**
    	 * The default of -1 is passed on unchanged when -molecules is given without -ppm.
    	 */
    	@Option(name="ppm", param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public double ppm = -1;
    	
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
				Tool.printHeader(System.out, "LCMSToTIC");
				cmd.printUsage(System.out, "");
				return;
			}

			// molecules stays null without -molecules, which selects the plain total ion count
			// below.
			HashMap<String, Vector<Molecule>> molecules = null;
			if ( options.molecules != null ) {
				molecules = MoleculeParser.parse(new FileInputStream(options.molecules));
			}
						
			// Without -design, the null name makes FileInputStream throw NullPointerException,
			// which is caught below, so nothing is produced.
			ExperimentalDesign design = ExperimentalDesign.parseXml(new FileInputStream(options.design));
			// Path and extension are set before any filename is requested, so they can affect what
			// getFilename returns below.
			design.setFileProperties(options.path, options.extension);
						
			for ( ExperimentalDesign.ReplicateSet replicateset : design.getSampleSet(options.set).getReplicateSets() ) {
				
				for ( int i=0; i<replicateset.getNrFilenames(); i++ ) {
																	
					File f = new File(replicateset.getFilename(i));
					// The existence check lets a missing file be skipped without stopping the
					// remaining samples; any other error still ends the whole run.
					if ( !f.exists() ) {
						System.err.println("[WARNING]: file '" + f + "' is missing.");
						continue;
					}
															
					// The sample name from the design labels the data and names both output files.
					LCMS lcms = LCMS.parse(replicateset.getFilename(i), replicateset.getSample(i));
					TotalIonCount tic;
					
					if ( molecules != null ) {
						tic = lcms.getTotalIonCount(molecules, options.ppm);
					} else {
						tic = lcms.getTotalIonCount();
					}
					
					IPeakHeader hdr = new IPeakHeader();
					// Each XML file holds exactly one total ion count, hence size 1.
					hdr.setSize(1);
					
					// The output path is the -o directory, a slash, the sample name and .xml. The
					// directory must already exist, or FileOutputStream throws, and a repeated
					// sample name overwrites the earlier file.
					IPeakWriter.writeTotalIonCount(hdr, tic, 
							new FileOutputStream(options.output + "/" + replicateset.getSample(i) + ".xml"),"");				
					
					if ( options.img != null ) {							
						// The image goes into the -img directory under the same sample name, with
						// .png.
						ImageIO.write(tic.getSignal().createGraphImage("TIC","Scans","Intensity",options.width,options.height), "png", new File(options.img + "/" + replicateset.getSample(i) + ".png"));
					}					
				}
			}											
		} catch(Exception e) {
			// The message is printed to standard output and the stack trace to standard error.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
}
