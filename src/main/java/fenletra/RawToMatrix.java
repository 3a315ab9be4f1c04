/*
 * Renders an LC-MS run as a PNG heat map with scans along the x axis and mass along the y axis,
 * and also writes a separate colour-legend image. It first draws the legend, then loads the data
 * and resolves the scan and mass range from the options or from the data itself. Peaks near lock
 * masses can optionally be removed before the scans are binned into a chromatogram grid. A sorted
 * list of distinct values, taken from the option chosen by -c, serves as the colour domain. Each
 * cell is coloured by the quantile band its value falls into, and axis labels are drawn into
 * margins to the right of and below the grid.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.massspectrometry.Chromatogram;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.PeriodicTable;
import meltatro.util.graphics.Colormap;

/** Creates a matrix of the LC-MS scans.
 */
public class RawToMatrix {
    /**
     * A value of -1 in the range options means that bound is taken from the data. For clustering,
     * "none" and "global" are tested by name and any other string selects the per-cell domain.
     */
    public static class Options {
        @Option (name = "i", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String input = null;
        @Option (name = "o", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String output = null;
        @Option (name = "c", param = "local|global|none", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String clustering = "global";
        @Option (name = "r", param = "", type = Option.Type.NO_ARGUMENT, usage = "If this option is set the spectrum will be cleaned up from background ions and low intensity peaks.")
        public boolean remove = false;
        @Option (name = "minmass", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public double minmass = -1;
        @Option (name = "maxmass", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public double maxmass = -1;
        @Option (name = "minscan", param = "integer", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public int minscan = -1;
        @Option (name = "maxscan", param = "integer", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public int maxscan = -1;
        @Option (name = "bin", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public double binsize = 0.1d;
        @Option (name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
        public boolean help = false;
        public String description = "";
    }
    
    public static void main(String[] args) {
        try {
            // setup the command-line parser
            Options options = new Options();
            CmdLineParser cmdline = new CmdLineParser(options, options.description);
            cmdline.parse(args);
            
            if (options.help) {
                cmdline.printUsage(System.out, "");
                return;
            }
            // plot the colormap
            {
                // The legend is 50 by 256 pixels with one horizontal line per colour index, drawn
                // bottom up, so index 0 fills row 255 and index 255 fills row 0.
                Colormap legendColormap = new Colormap(0);
                int width = 50;
                int height = 256;
                BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                for (int c=0; c < 256; c++) {
                    g.setColor(new Color(legendColormap.getColor(c)));
                    g.drawLine(0,height-(c+1),width,height-(c+1));
                }
                // The legend goes to legend.png in the working directory and does not depend on -o.
                ImageIO.write(img, "png", new File("legend.png"));
            }
            
            // load the input-data
            System.out.println("loading: "+options.input);
            LCMS lcms = LCMS.parse(options.input, "");    
            
            // determine the min and max values
            int minscan = options.minscan == -1 ? 0 : options.minscan;
            // With no range given, scans run from 0 to getNrScans(), and masses span the data's
            // low and high mass.
            int maxscan = options.maxscan == -1 ? lcms.getNrScans() : options.maxscan;
            double minmass = options.minmass == -1 ? lcms.getLowMass() : options.minmass;
            double maxmass = options.maxmass == -1 ? lcms.getHighMass() : options.maxmass;
            
            // remove the background-ions
            if (options.remove) {
                System.out.println("removing background ions");
                // Any peak whose mass lies within PeriodicTable.PPM(mean, 3) of a lock mass's mean
                // mass is collected; a peak near two lock masses is added twice, which removeAll
                // tolerates.
                Vector<LockMass> lockmasses = LockMass.findLockMasses(lcms, 3, 18);
                Vector<IPeak> rm = new Vector<IPeak>();
                for (Spectrum<Peak> spectrum : lcms.getScans()) {
                    for (IPeak peak : spectrum.getPeaks()) {
                        for (LockMass lm : lockmasses) {
                            double diff = Math.abs(lm.getMeanMass()-peak.getMass());
                            if (diff < PeriodicTable.PPM(lm.getMeanMass(),3))
                                rm.add(peak);
                        }
                    }
                    // Removal waits until a spectrum's peaks have all been visited, because
                    // removing from the Vector inside its for-each loop would throw
                    // ConcurrentModificationException; rm is then cleared for the next spectrum.
                    spectrum.getPeaks().removeAll(rm);
                    rm.clear();
                }
            }
            
            // create the chromatogram
            System.out.println("creating chromatogram");
            // The chromatogram covers the resolved scan and mass range with the given bin size;
            // its width and height set the size of the plot grid.
            Chromatogram chromatogram = new Chromatogram(lcms,minscan,maxscan,minmass,maxmass, options.binsize);
            
            Colormap colormap = new Colormap(0);
            int chromWidth = chromatogram.getWidth();
            int chromHeight = chromatogram.getHeight();
            // setup the colordomain
            int length = 0; 
            double[] bins = null;
            // With "none" the domain is just the numbers 0 to 99, so length is 100 and no sorting
            // is needed.
            if (options.clustering.equals("none")) {
                length = 100;
                bins = new double[length];
                for (int i=0; i < length; i++)
                    bins[i] = i;
            }
            else {
                // The global domain takes two passes: the first counts all peaks to size the
                // array, and the second fills it with each peak's relative intensity, reusing
                // length as the write index.
                if (options.clustering.equals("global")) {    
                    for (Spectrum<Peak> spectrum : lcms.getScans())
                        length += spectrum.getNrPeaks();
                    bins = new double[length];
                    length = 0;
                    for (Spectrum<Peak> spectrum : lcms.getScans()) {
                        for (IPeak peak : spectrum.getPeaks())
                            bins[length++] = peak.getRelativeIntensity(); 
                    }
                } 
                else {    
                    // The local domain holds every cell value, stored row by row at y*width+x.
                    bins = new double[chromWidth*chromHeight];
                    for (int x=0; x < chromWidth; x++) {
                        for (int y=0; y < chromHeight; y++)
                            bins[y*chromWidth+x] = chromatogram.get(x,y);
                    }
                }
                // sort
                Arrays.sort(bins);
                // filter
                length = 1;
                // After sorting, the distinct values are packed in place at the front and length
                // counts them, so [0,0,1,1,3] becomes [0,1,3,...] with length 3; entries past
                // length are stale. An empty array makes bins[0] throw.
                double current = bins[0];
                for (int i=1; i < bins.length; i++) {
                    if (current != bins[i]) {
                        current = bins[i];
                        bins[length++] = bins[i];
                    }
                }
            }
            
            // draw the xAxis and yAxis
            Rectangle xaxis = new Rectangle(0,chromHeight,chromWidth,75);
            // The plot adds a 100-pixel margin on the right and a 75-pixel margin below the grid;
            // only the grid is filled white, so the margins keep the transparent zero pixels of a
            // new ARGB image.
            Rectangle yaxis = new Rectangle(chromWidth,0,100,chromHeight);
            BufferedImage plot = new BufferedImage(chromWidth+yaxis.width,chromHeight+xaxis.height,BufferedImage.TYPE_INT_ARGB);
            Graphics2D plotGraphics = plot.createGraphics();
            plotGraphics.setColor(Color.WHITE);
            plotGraphics.fillRect(0,0,chromWidth,chromHeight);
            
            plotGraphics.setColor(Color.BLACK);
            // The x axis lies 10 pixels below the grid, with end labels at both ends and ticks
            // every 40 pixels that stop 20 pixels before the right edge.
            plotGraphics.drawLine(  xaxis.x,xaxis.y+10,     xaxis.width,xaxis.y+10);
            plotGraphics.drawString(minscan+"",xaxis.x,xaxis.y+30);
            plotGraphics.drawLine(  xaxis.x,xaxis.y+10,     xaxis.x,xaxis.y+15);
            plotGraphics.drawString(maxscan+"",xaxis.width,xaxis.y+30);
            plotGraphics.drawLine(  xaxis.width,xaxis.y+10,xaxis.width,xaxis.y+15);
            for (int x=xaxis.x+40; x < xaxis.width-20; x+=40) {
                // A tick label interpolates linearly; with width 400, minscan 0 and maxscan 1000,
                // the tick at x=40 reads 100.
                int lbl = (int)(minscan + ((double)x/xaxis.width)*(maxscan-minscan));
                plotGraphics.drawLine(  x,xaxis.y+10,     x,xaxis.y+15);
                plotGraphics.drawString(lbl+"",x,xaxis.y+30);
            }
            
            plotGraphics.setColor(Color.BLACK);
            // The y axis has labels that grow upward from minmass at the bottom; with height 200,
            // the tick at y=160 shows minmass plus 40/200 of the mass range.
            plotGraphics.drawLine(yaxis.x+10, yaxis.y, yaxis.x+10, yaxis.height);
            plotGraphics.drawString(minmass+"",yaxis.x+18,yaxis.height+10);
            plotGraphics.drawLine(yaxis.x+10, yaxis.y, yaxis.x+15, yaxis.y);
            plotGraphics.drawString(maxmass+"",yaxis.x+18,10);
            plotGraphics.drawLine(yaxis.x+10, yaxis.height,yaxis.x+15, yaxis.height);
            for (int y=yaxis.height-40; y > yaxis.y+20; y-=40) {
                double lbl = minmass + ((double)(yaxis.height-y)/yaxis.height)*(maxmass-minmass);
                plotGraphics.drawLine(  yaxis.x+10,y, yaxis.x+15,y);
                plotGraphics.drawString(String.format("%07.04f",lbl),yaxis.x+18,y+10);
            }
            
            // plot the chromatogram
            for (int x=0; x < chromWidth; x++) {
                for (int y=0; y < chromHeight; y++) {
                    int c = 255;
                    // This finds the first quantile bin [i/255, (i+1)/255] of the distinct values
                    // that contains the cell, trying i from 0 to 253. For length 100 and i=10, the
                    // range covers bins[3] to bins[4]. If no bin matches (the top band), c stays 255.
                    for (int i=0; i < 254; i++) {
                        // Since (i+1)/255 stays below 1 for i up to 253, both indices stay below
                        // length and inside the packed distinct values.
                        double min = bins[(int)((i/255.0)*length)];
                        double max = bins[(int)(((i+1)/255.0)*length)];
                        if (min <= chromatogram.get(x,y) && chromatogram.get(x,y) <= max) {
                            c=i;
                            break;
                        }
                    }
                    // Zero cells are always white. Non-zero cells above band 150 get their band
                    // colour, and all lower bands share colour 0. Rows are flipped so that y=0
                    // lands on the bottom row.
                    if (chromatogram.get(x,y) == 0)
                        plot.setRGB(x,chromHeight-(y+1),colormap.toInt(255,255,255));
                    else
                        if (c > 150)
                            plot.setRGB(x,chromHeight-(y+1),colormap.getColor(c));
                        else
                            plot.setRGB(x,chromHeight-(y+1),colormap.getColor(0));
                }
            }
            System.out.println("writing the image");
            // Unlike the legend, the heat map goes to the path given by -o.
            ImageIO.write(plot,"png",new File(options.output));
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }   
    }
}
