/*
 * Draws mass chromatograms as a PNG scatter plot, with scan on the horizontal axis and mass on the
 * vertical axis at one pixel per unit. Each chromatogram is a red circle whose size grows with the
 * log of its intensity relative to the most intense one. Scan and mass axes with ten labels each
 * sit below and to the right of the plot. Chromatograms below mass 200 are also printed to
 * standard output with their intensity relative to the maximum.
 */
package orbi.analysis;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import meltatro.io.IPeakParser;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.Tool;
import meltatro.util.graphics.Axis;

/**
 * Creates an image using the peaklist
 */
public class PeaksToBlotDiagram {
	
	/**
	 * -i and -o are both used directly as file names, with no standard-stream fallback.
	 */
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
				Tool.printHeader(System.out, "PeaksToBlotDiagram");
				cmd.printUsage(System.out, "");
				return;
			}
						
			Spectrum<ScanGroup> spectrum = new Spectrum<ScanGroup>( IPeakParser.parseMassChromatograms( new FileInputStream( options.input ) ).peaks );
					
			double minmass = spectrum.getMinimumMass();
			double maxmass = spectrum.getMaximumMass();
			double minscan = spectrum.getMinimumScanID();
			double maxscan = spectrum.getMaximumScanID();
			double maxintensity = spectrum.getMaximumIntensity();
			
			// Spans are truncated to whole pixels. Example: scans 100 to 1100 give a plot 1000
			// pixels wide, and if every chromatogram has the same scan the width is 0.
			int width= (int)(maxscan-minscan);
			int height = (int)(maxmass-minmass);
			
	        // The extra 45 pixels make room for a 5-pixel gap plus a 40-pixel axis band on the
	        // bottom and on the right.
	        BufferedImage img = new BufferedImage( width+45, height+45, BufferedImage.TYPE_INT_ARGB );
	        Graphics2D g = img.createGraphics();
	        
			g.setColor( Color.BLACK );
			//Label buckets     
			   String[] xlabels = new String[10];
			   // Ten evenly spaced labels that include both ends, with a step of span/9. Example:
			   // masses 100 to 1000 give 100.00, 200.00, … 1000.00.
			   for (int i = 0; i<10; i++){
			      xlabels[i] = String.format("%5.2f", minscan + (i*((maxscan-minscan)/9)));
			    }
			   String[] ylabels = new String[10];    
			   for (int i = 0; i<10; i++){
			      ylabels[i] = String.format("%5.2f", minmass + (i*((maxmass-minmass)/9)));
			    }
			    
			    Axis xaxis = new Axis( Axis.HORIZONTAL, "Scans" );
			    xaxis.setLabels( xlabels );
			    // The x axis is drawn just below the plot and the y axis just to its right, each
			    // inside its 40-pixel band.
			    xaxis.draw( g, new Rectangle( 0, height+5, width, 40 ) );
			    Axis yaxis = new Axis( Axis.VERTICAL, "M/Z (amu)" );
			    yaxis.setLabels( ylabels );			    
			    yaxis.draw( g, new Rectangle( width+5, 0, 40, height) );
			    
			    
			    for( ScanGroup masschromatogram: spectrum.getPeaks() ) {
			    	if ( masschromatogram.getMass() < 200 ) {
			    		System.out.println( masschromatogram.getMass() + "\t" + masschromatogram.getIntensity()/maxintensity );
			    	}
			        int x = (int)(masschromatogram.getScanID()-minscan);
			        int y = (int)(masschromatogram.getMass()-minmass);
			        // weight = ceil(20*ln(100*I/Imax+1)). The most intense chromatogram gets
			        // ceil(20*ln 101) = 93, one at 1% of the maximum gets ceil(20*ln 2) = 14, and
			        // zero intensity gets 0.
			        int weight = (int)Math.ceil( 20*Math.log( 100 * masschromatogram.getIntensity()/maxintensity + 1 ) );
					g.setColor( Color.RED );
					// The y value is flipped with height-y so larger masses are drawn higher. The
					// circle is centred on the point, and its diameter weight+1 keeps even a
					// zero-weight chromatogram visible as one pixel.
					g.drawOval( x-weight/2, height-y-weight/2, weight+1, weight+1 );
				}
			    
			    ImageIO.write( img, "png", new File( options.output ) );

			
			
			
		} catch ( Exception e ) {
			System.out.println( e.getMessage() );
			e.printStackTrace();
		}

	}

}
