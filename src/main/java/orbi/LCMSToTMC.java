/*
 * Walks every replicate of one sample set in an experimental design, loading each LC-MS file and
 * computing its total mass count with the -precision value. The count is written as signal XML to
 * the -o directory, named after the sample. With -img, it is also graphed into a fixed 500 by 400
 * PNG in the -img directory under the same name. Files missing on disk are warned about and
 * skipped.
 */
package orbi;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import meltatro.io.SignalWriter;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.TotalMassCount;
import meltatro.util.Tool;

public class LCMSToTMC {

	public static class Options {
    	@Option(name="o", param="path", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String output = null;
    	
    	@Option(name="img", param="path", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String img = null;
    	    	
    	/**
    	 * The default of 1 is handed to getTotalMassCount unchanged.
    	 */
    	@Option(name="precision", param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public double precision = 1;
    	    	
    	@Option(name="design", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String design = null;
    	
    	@Option(name="set", param="[name]", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String set = null;
    	
    	@Option(name="path", param="path", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String path = null;
    	    	    	
    	@Option(name="extension", param="extension", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String extension = null;
    	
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
				Tool.printHeader(System.out, "LCMSToTMC");
				cmd.printUsage(System.out, "");
				return;
			}
						
			ExperimentalDesign design = ExperimentalDesign.parseXml(new FileInputStream(options.design));
			// This runs before any filename is requested, so path and extension can affect the
			// names returned below.
			design.setFileProperties(options.path, options.extension);
						
			for ( ExperimentalDesign.ReplicateSet replicateset : design.getSampleSet(options.set).getReplicateSets() ) {
				
				for ( int i=0; i<replicateset.getNrFilenames(); i++ ) {
					
					File f = new File(replicateset.getFilename(i));
					// Skipping keeps one missing file from stopping the other samples; any other
					// error ends the run.
					if ( !f.exists() ) {
						System.err.println("[WARNING]: file '" + f + "' is missing.");
						continue;
					}
					
					LCMS lcms = LCMS.parse(replicateset.getFilename(i), replicateset.getSample(i));
					
					// There is no molecule option here; precision is the only setting passed.
					TotalMassCount tmc = lcms.getTotalMassCount(options.precision);
					
					// Output names are -o, a slash, the sample name and .xml, so two replicates
					// with the same sample name overwrite each other.
					SignalWriter.write(new FileOutputStream(options.output + "/" + replicateset.getSample(i) + ".xml"), tmc);					
					
					if ( options.img != null ) {
						// The image size is fixed at 500 by 400, since this tool has no width or
						// height options.
						ImageIO.write(tmc.createGraphImage("TMC", "M/Z (amu)", "Intensity", 500, 400), "png", new File(options.img + "/" + replicateset.getSample(i) + ".png"));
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
