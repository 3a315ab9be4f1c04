/*
 * Loads an LC-MS run, finds lock masses with the ppm and threshold options, and writes each lock
 * mass as XML with its summary mass and intensity statistics and its member peaks. When an image
 * path is given, it also saves a two-panel PNG: on the left a heatmap of the run as loaded, on the
 * right a heatmap made after peaks near each lock mass's median mass are removed. That removal
 * changes lcms, so it runs only after the lock masses are found, and the XML is written afterwards
 * from the lock-mass list.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import domsax.XmlWriter;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.massspectrometry.Chromatogram;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.util.graphics.Heatmap;

public class LocateLockMasses 
{
    public static class Options
    {
        @Option(name = "i", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String input = null;
        @Option(name = "o", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String output = null;
        @Option(name = "img", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String image = null;

        /**
         * Used as the detection tolerance, and also halved to give the tolerance for removal.
         */
        @Option(name = "ppm", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public double ppm = 3;
        /**
         * Passed to findLockMasses unchanged.
         */
        @Option(name = "threshold", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public double threshold = 18;

        @Option(name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
        public boolean help = false;

        public String description = "";
    }

    public static void main(String[] args)
    {
        try
        {
            Options options = new Options();
            // The annotated fields are filled from args before any option is read.
            CmdLineParser parser = new CmdLineParser(options, options.description);
            parser.parse(args);

            // show usage information
            if(options.help)
            {
                parser.printUsage(System.out, "");
                return;
            }

            // load LCMS
            System.out.println("loading: "+options.input);
            LCMS lcms = LCMS.parse(options.input, "");

            // search for lockmasses
            System.out.println("locating lock-masses");
            Vector<LockMass> lockmasses = LockMass.findLockMasses(lcms, options.ppm, options.threshold);

            if(options.image != null)
            {
                // draw the heatmap before removing the lock-masses
                Chromatogram chromatogram = null;
                System.out.println("creating resulting heatmap");
                chromatogram = new Chromatogram(lcms, 1);
                // Twice the chromatogram width so the before and after heatmaps sit side by side;
                // at a width of 500 the image is 1000 pixels wide and the second panel starts at x
                // = 500.
                BufferedImage img = new BufferedImage(2 * chromatogram.getWidth(), chromatogram.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Heatmap heatmap = new Heatmap(chromatogram.getMatrix(), chromatogram.getWidth(), chromatogram.getHeight(), true, 0);
                heatmap.draw(img.createGraphics(), new Rectangle(0, 0, chromatogram.getWidth(), chromatogram.getHeight()));

                // remove the lock-masses (and recreate the heatmap)
                System.out.println("  removing lock-masses");
                double[] masses = new double[lockmasses.size()];
                for(int i = 0; i < lockmasses.size(); i++)
                    masses[i] = lockmasses.get(i).getMedianMass();
                // Removes masses within half the detection tolerance of each median mass, which is
                // 1.5 with the default ppm of 3.
                lcms.removeMasses(masses, options.ppm/2);
                // Rebuilt from the modified lcms, so the right panel shows the run without the
                // removed masses.
                chromatogram = new Chromatogram(lcms, 1);
                heatmap = new Heatmap(chromatogram.getMatrix(), chromatogram.getWidth(), chromatogram.getHeight(), true, 0);
                heatmap.draw(img.createGraphics(), new Rectangle(chromatogram.getWidth(), 0, chromatogram.getWidth(), chromatogram.getHeight()));
                ImageIO.write(img, "png", new File(options.image));
            }
            
            // write the output
            System.out.println("writing output");
            XmlWriter xml = new XmlWriter(new OutputStreamWriter(new FileOutputStream(options.output)), "viewer.xsl");
            xml.writeTag("backgroundions", XmlWriter.Tag.OPEN);
            for(LockMass lockmass : lockmasses)
            {
                xml.writeTag("backgroundion", XmlWriter.Tag.OPEN);
                // Each number is turned into its string form by concatenation with an empty string
                // before it is written.
                xml.writeElement("meanmass", lockmass.getMeanMass()+"");
                xml.writeElement("medianmass", lockmass.getMedianMass()+"");
                xml.writeElement("meanintensity", lockmass.getMeanRelativeIntensity()+"");
                xml.writeElement("medianintensity", lockmass.getMedianRelativeIntensity()+"");
                xml.writeTag("peaks", XmlWriter.Tag.OPEN);
                for(Peak peak : lockmass.getPeaks())
                {
                    xml.writeTag("peak", XmlWriter.Tag.OPEN);
                    xml.writeElement("scan", peak.getScanID()+"");
                    xml.writeElement("mass", peak.getMass()+"");
                    xml.writeElement("intensity", peak.getIntensity()+"");
                    xml.writeElement("relativeintensity", peak.getRelativeIntensity()+"");
                    xml.writeTag("peak", XmlWriter.Tag.CLOSE);
                }
                xml.writeTag("peaks", XmlWriter.Tag.CLOSE);
                xml.writeTag("backgroundion", XmlWriter.Tag.CLOSE);
            }
            xml.writeTag("backgroundions", XmlWriter.Tag.CLOSE);
            // Closing the writer ends the output file once the root element is closed.
            xml.close();
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
}
