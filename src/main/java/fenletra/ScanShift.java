/*
 * Loads several LC-MS runs in the Fenletra format and aligns each one to a reference run by total
 * ion count and by lock masses. It then warps and sorts every run and detects scan groups in each.
 * Groups are matched across runs. For each match anchored in the first input run, a tab-separated
 * row gives that group's peak scan and intensity, followed by the scan difference to the matching
 * group in each other run. Optionally the same matches are drawn as a PNG: a dot for each
 * anchoring group, with coloured arrows toward the matched groups' scans. The steps must run in
 * this order, because matching relies on the spectrum ids set during group detection.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.graphics.Colormap;

public class ScanShift
{

    /**
     * Command-line settings that CmdLineParser fills in from the annotated fields; string options
     * left unset stay null.
     */
    public static class Options
    {
        /**
         * All runs to process; their order fixes the spectrum ids, so the first file becomes the
         * anchor run for the table and the image.
         */
        @Option(name = "i", param = "[filename, etc]", usage="", type=Option.Type.REQUIRED_ARGUMENT)
        public Vector<String> input = new Vector<String>();

        /**
         * Reference run for alignment; when it equals one of the -i names exactly, that already
         * loaded run is reused instead of being read again.
         */
        @Option(name = "ref", param = "filename", usage="", type=Option.Type.REQUIRED_ARGUMENT)
        public String reference = null;
        
        @Option(name = "img", param = "filename", usage="", type=Option.Type.REQUIRED_ARGUMENT)
        public String image = null;
        
        /**
         * Opened as a single file that receives the table; without it the table goes to standard
         * output, mixed with the progress messages.
         */
        @Option(name = "o", param = "directory", usage="", type=Option.Type.REQUIRED_ARGUMENT)
        public String output = null;

        @Option(name = "h", param = "", usage="", type=Option.Type.NO_ARGUMENT)
        public boolean help = false;

        public String description = "";
    }

    public static void main(String[] args)
    {
        try
        {
            Options options = new Options();
            CmdLineParser parser = new CmdLineParser(options, options.description);
            parser.parse(args);
            if (options.help)
            {
                parser.printUsage(System.out, "");
                System.exit(0);
            }
            
            PrintStream out = System.out;
            if (options.output != null)
                out = new PrintStream(new FileOutputStream(options.output));
            
            LCMS reference = null;
            Vector<LCMS> lcmsdata = new Vector<LCMS>();
            
            System.out.println("loading data");
            for (String filename : options.input)
            {
                File file = new File(filename);
                System.out.println("  " + file.getName());
                
                LCMS lcms = LCMS.parserFenletra(
                    new FileInputStream(file), file.getName());
                
                if (filename.equals(options.reference))
                    reference = lcms;
                lcmsdata.add(lcms);
            }
            
            // Reached when the reference name matched no input; the reference is then loaded on
            // its own and kept out of lcmsdata, so it is not aligned, warped, sorted or searched
            // for scan groups.
            if (reference == null)
            {
                File file = new File(options.reference);
                System.out.println("  " + file.getName());
                
                reference = LCMS.parserFenletra(
                    new FileInputStream(options.reference), file.getName());
            }
            
            System.out.println("align spectra");
            // Lock masses are taken once from the reference and reused for the mass alignment of
            // every other run.
            Vector<LockMass> reflockmasses = LockMass.findLockMasses(reference, 3.0, 18.0);
            for (LCMS lcms : lcmsdata)
            {
                // Identity comparison: only the exact object picked as reference is skipped.
                if (lcms == reference) continue;
                System.out.println("  " + lcms.getName() + " -> " + reference.getName());
                
                lcms.alignTicToReference(reference, -5, 5);
                lcms.alignMassToReference(reflockmasses, 3.0, 18.0);
            }
            
            System.out.println("warp spectra");
            for (LCMS lcms : lcmsdata)
                lcms.warpSpectrum();
                
            System.out.println("sorting spectra");
            for (LCMS lcms : lcmsdata)
                lcms.sort();
            
            System.out.println("retrieving scan-groups");
            // id counts runs in lcmsdata order, so each group's spectrum id is the index of its
            // run; the matching and the output below depend on that.
            int id = 0;
            Vector<Spectrum<ScanGroup>> scangroupdata = new Vector<Spectrum<ScanGroup>>();
            for (LCMS lcms : lcmsdata)
            {
                Vector<ScanGroup> scangroups = ScanGroup.findScanGroups(
                    lcms, 1.0, 10, 5, 30, 0.01, false, true, true);
                
                scangroupdata.add(new Spectrum<ScanGroup>(scangroups));
                for (ScanGroup scangroup : scangroups)
                    scangroup.setSpectrumID(id);
                id++;
            }
            
            System.out.println("matching scangroups");
            // Groups from all runs are collected into sets with a tolerance of 1.0; each set is
            // one feature seen across runs.
            Spectrum<IPeakSet<ScanGroup>> spectrum = new Spectrum<IPeakSet<ScanGroup>>(IPeak.match(scangroupdata, 1.0));
            
            // Header line of run names, each followed by a tab.
            for (LCMS lcms : lcmsdata)
                out.print(lcms.getName() + "\t");
            out.println();
                
            for (IPeakSet<ScanGroup> set : spectrum.getPeaks())
            {
                // Sorting by spectrum id puts the first run's group, if present, at index 0 and
                // orders the rest by run, which the column walk below needs.
                Collections.sort(set.getPeaks(), IPeak.sort_spectrum_ascending);
                // A set with a single group has nothing to compare against.
                if (set.size() <= 1) continue;
                
                if (set.get(0).getSpectrumID() == 0)
                {
                    ScanGroup ref = set.get(0);
                    
                    out.print(ref.getPeakScanID() + "\t" + ref.getIntensity());
                    // spectrumid names the output column and sgid the next group in the set. For a
                    // set with ids [0, 2] and four runs, column 1 gets an empty cell and column 2
                    // gets the difference. sgid then reaches 2, so the loop breaks and column 3 is
                    // left off the row.
                    for (int spectrumid=1, sgid=1; spectrumid<lcmsdata.size(); spectrumid++)
                    {
                        ScanGroup sg = set.get(sgid);
                        
                        if (sg.getSpectrumID() != spectrumid)
                        {
                            out.print("\t");
                        }
                        else
                        {
                            sgid++;
                            // Positive when the other run's peak comes earlier than the anchoring
                            // peak.
                            out.print("\t" + (ref.getPeakScanID() - sg.getPeakScanID()));
                        }
                        
                        if (sgid >= set.size())
                            break;
                    }
                    out.println();
                }
            }
            
            if (options.image != null)
            {
                System.out.println("creating overview image");
                
                Colormap colormap = new Colormap(3);
                
                // One pixel column per reference scan and one pixel row per whole mass unit of the
                // reference mass range.
                BufferedImage img = new BufferedImage(reference.getNrScans(), 
                (int)(reference.getHighMass() - reference.getLowMass()), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                
                g.setColor(Color.WHITE);
                g.drawRect(0, 0, img.getWidth(), img.getHeight());
                
                for (IPeakSet<ScanGroup> set : spectrum.getPeaks())
                {
                    Collections.sort(set.getPeaks(), IPeak.sort_spectrum_ascending);
                    if (set.size() <= 1) continue;
                    
                    if (set.get(0).getSpectrumID() == 0)
                    {
                        ScanGroup refsg = set.get(0);
                        
                        int w = refsg.getPeakScanID();
                        // Masses are flipped so that higher masses sit nearer the top; with a low
                        // mass of 200, a height of 1000 and a group mass of 500, h is 1000 - 300 =
                        // 700.
                        int h = img.getHeight() - (int)(refsg.getMass() - reference.getLowMass());
                        
                        g.setColor(Color.BLACK);
                        g.fillRect(w-1, h-1, 3, 3);
                        for (int i=1; i<set.size(); i++)
                        {
                            ScanGroup sg = set.get(i);
                            // Each run gets its colour from a colormap built with 3, indexed by
                            // spectrum id.
                            g.setColor(new Color(colormap.getColor(sg.getSpectrumID())));
                            
                            int w1 = sg.getPeakScanID();
                            if (w1 < w)
                            {
                                // x works out to w1, the other group's scan; the two short lines
                                // form an arrowhead pointing left toward it.
                                int x = w - (w-w1);
                                g.drawLine(w, h, x, h);
                                g.drawLine(x, h, x+2, h-2);
                                g.drawLine(x, h, x+2, h+2);
                            }
                            else
                            {
                                // Same as the other branch, but the arrowhead points right.
                                int x = w + (w1-w);
                                g.drawLine(w, h, x, h);
                                g.drawLine(x, h, x-2, h-2);
                                g.drawLine(x, h, x-2, h+2);
                            }
                        }
                    }
                }
                
                img.flush();
                ImageIO.write(img, "png", new File(options.image));
            }
            
            System.out.println("end");
        }
        catch (Exception e)
        {
            // Any failure, such as a missing file or a parse error, ends the run here after
            // printing the message and the stack trace.
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

}
