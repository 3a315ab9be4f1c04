/*
 * Reads files of scan groups, optionally keeps only a mass range and sorts by intensity, and
 * pastes each group's rendered image into pages of 3 by 3 tiles saved as PNG files. Each input
 * file is parsed into a Spectrum of ScanGroup, filtered and sorted, and its groups are then drawn
 * in list order, nine per page. The output directory is checked once before any input is read.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.io.IPeakParser;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;

/** Creates an image from the scan-groups.
 */
public class ScanGroupsToImages {
    public static class Options {
        @Option (name = "i", param = "[filename, etc]", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public Vector<String> input = new Vector<String>();
        @Option (name = "o", param = "directory", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String output = null;
        @Option (name = "s", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
        public boolean sort = false;
        @Option (name = "minmass", param = "", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public double minmass = -1;
        @Option (name = "maxmass", param = "", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public double maxmass = -1;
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
            
            { // checker that the output-dir exists
                File outdir = new File(options.output);
                if (!outdir.exists() || !outdir.isDirectory()) {
                    System.err.println("[ERROR]: Output '"+options.output+"'"+
                                       " does not exist or is not a directory");
                    System.exit(1);
                }
            }
            // Together with the 600 by 350 tile size, these counts fix the page at 1800 by 1050
            // pixels.
            int nrcols = 3;
            int nrrows = 3;
            for (String file : options.input) {
                System.out.println("- processing: "+file);
                File filename = new File(file);
                // The parsed peaks are wrapped in a Spectrum, so that its mass-range query can be
                // used below.
                Spectrum<ScanGroup> data = new Spectrum<ScanGroup>(IPeakParser.parseMassChromatograms(new FileInputStream(file)).peaks);
                Vector<ScanGroup> scangroups = data.getPeaks();
                // The range filter applies only when both bounds are given; a single bound is
                // ignored.
                if (options.minmass != -1 && options.maxmass != -1)
                    scangroups = data.getPeaksInRange(options.minmass,options.maxmass);
                System.out.println("  finished parsing");
                
                if (options.sort) {
                    System.out.println("  sorting");
                    // Sorting by descending intensity puts the strongest groups on the first
                    // pages.
                    Collections.sort(scangroups, IPeak.sort_intensity_descending);
                }
                
                BufferedImage img = new BufferedImage(nrcols*600,nrrows*350,BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                // A colour of 0 with alpha enabled is fully transparent, and clearRect fills with
                // this background, so every page starts transparent.
                g.setBackground(new Color(0,true));
                int index = 0;
                // One image is written for every nine scan groups. The file name carries the
                // running index, so a file named _9 holds groups 0 to 8. The canvas is cleared
                // between pages, so the free tiles of a final page that is only partly filled stay
                // empty. No image is written when the list is empty.
                while (index < scangroups.size()) {
                    g.clearRect(0,0,img.getWidth(),img.getHeight());
                    for (int h=0; h < nrrows && index < scangroups.size(); h++) {
                        for (int w=0; w < nrcols && index < scangroups.size(); w++) {
                            ScanGroup scangroup = scangroups.get(index++);
                            // Tiles are laid out row by row, with tile (w, h) at pixel w*600,
                            // h*350.
                            g.drawImage(scangroup.createImage("",600,350),w*600,h*350,null);
                        }
                    }
                    System.out.println("  writing image: "+options.output+"/"+filename.getName()+"_"+index+".png");
                    img.flush();
                    // The page name keeps the input's full file name, so data.xml gives
                    // data.xml_9.png, data.xml_18.png and so on.
                    ImageIO.write(img,"png",new File(options.output+"/"+filename.getName()+"_"+index+".png"));
                }
            }
        }
        catch (Exception e) {
            // Any failure, including one while parsing a single input, ends processing of all
            // remaining inputs.
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }    
}
