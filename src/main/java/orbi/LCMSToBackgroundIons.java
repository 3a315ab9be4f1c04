/*
 * Loads one LC-MS file, finds its lock masses, and writes them as background ions, to -o or to
 * standard output. With -img it also renders a PNG with two heatmaps side by side. The left half
 * shows the loaded data, and the right half shows the data after the lock masses were removed. The
 * -ppm value is used at full size for detection and at half size for removal.
 */
package orbi;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import meltatro.io.IPeakHeader;
import meltatro.io.IPeakWriter;
import meltatro.massspectrometry.Chromatogram;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.LockMass;
import meltatro.util.graphics.Heatmap;

public class LCMSToBackgroundIons {

	public static class Options {
    	@Option(name="i", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String input = null;
    	
    	@Option(name="o", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String output = null;
    	
    	@Option(name="img", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public String image = null;
    	
    	/**
    	 * With the default of 3, lock masses are detected with 3 and removed within 1.5, since
    	 * removal uses ppm/2.
    	 */
    	@Option(name="ppm", param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public double ppm = 3;
    	
    	@Option(name="threshold", param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
    	public double threshold = 18;    	    	    	
    	
    	@Option(name="compress", param="", type=Option.Type.NO_ARGUMENT, usage="")
    	public boolean compress = false;
    	    	
    	@Option(name="h", param="", type=Option.Type.NO_ARGUMENT, usage="")
    	public boolean help = false;		
		
		public String description = "";
	}
	
	public static void main(String[] args) {
		try {
		
			Options options = new Options();
			// No tool header is printed and the options are not echoed, so standard error carries
			// only the progress lines below.
			CmdLineParser cmd = new CmdLineParser(options, options.description);	
			cmd.parse(args);
			
			// print the help.
			if ( options.help == true ) {
				cmd.printUsage(System.out, "");
				return;
			}
			
			// Standard output is the default, and -compress only takes effect with -o. Progress
			// goes to System.err, so standard output carries only the written background ions.
			OutputStream out = System.out;			
			if ( options.compress == true && options.output != null ) {
				out = new GZIPOutputStream(new FileOutputStream(options.output));
			} else if ( options.output != null ) {
				out = new FileOutputStream(options.output);				
			}
									
			System.err.println("loading: " + options.input);
			LCMS lcms = LCMS.parse(options.input, "");				
					
			System.err.println("locating lock-masses");						
			// Lock masses are found on the unmodified data. The later removal changes lcms only
			// after this list is fixed, so the written ions are the same with or without -img.
			Vector<LockMass> lockmasses = LockMass.findLockMasses(lcms,options.ppm,options.threshold);
						
			if ( options.image != null ) {
				Chromatogram chromatogram = null;
				BufferedImage img;
				Heatmap heatmap;
				
				System.err.println("creating resulting heatmap");
				chromatogram = new Chromatogram(lcms,1);
				// The image is twice the chromatogram width so that the before and after heatmaps
				// sit next to each other. The right half is drawn at the second chromatogram's
				// size, so it fills that half exactly only when that size equals the first's.
				img = new BufferedImage(2*chromatogram.getWidth(), chromatogram.getHeight(), BufferedImage.TYPE_INT_ARGB);
				heatmap = new Heatmap(chromatogram.getMatrix(), chromatogram.getWidth(), chromatogram.getHeight(), true, 0);
				heatmap.draw(img.createGraphics(), new Rectangle(0,0, chromatogram.getWidth(), chromatogram.getHeight()));
				
				System.err.println("  removing lock-masses");
				// Each lock mass is reduced to its median mass for removal.
				double[] masses = new double[lockmasses.size()];
				for ( int i=0; i<lockmasses.size(); i++ ) {
					masses[i] = lockmasses.get(i).getMedianMass();
				}
				// Removal changes lcms in place, which is why the second Chromatogram is built
				// from the same object afterwards.
				lcms.removeMasses(masses, options.ppm/2);
				
				chromatogram = new Chromatogram(lcms,1);
				heatmap = new Heatmap(chromatogram.getMatrix(), chromatogram.getWidth(), chromatogram.getHeight(), true, 0);
				// The x offset equals the width, which places this heatmap in the right half.
				heatmap.draw(img.createGraphics(), new Rectangle(chromatogram.getWidth(),0, chromatogram.getWidth(), chromatogram.getHeight()));
				
				ImageIO.write(img, "png", new File(options.image));	
			}
			
			System.err.println("writing output");
			IPeakHeader header = new IPeakHeader();
			// The header size must match the number of lock masses passed to the writer.
			header.setSize(lockmasses.size());
			
			IPeakWriter.writeBackgroundIons(header,  lockmasses, out, "viewer.xsl");
		} catch(Exception e) {
			// The message is printed to standard output and the stack trace to standard error.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
}
