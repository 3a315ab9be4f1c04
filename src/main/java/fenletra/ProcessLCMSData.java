/*
 * Reads each input LC-MS file, optionally aligns it to a reference run, finds its scan groups and
 * writes them as one XML file per input into an output directory. The reference is loaded once
 * before the loop, and its lock masses are computed then, so every input reuses the same list.
 * Each input then passes in a fixed order through time and mass alignment, warping, sorting,
 * scan-group search and XML writing. Settings reach the code only through the annotated fields of
 * Options, which the command-line parser fills. An exception from any step ends the whole run in
 * the single catch block, so later inputs are not processed.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import domsax.XmlAttribute;
import domsax.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;
import meltatro.math.function.LogNormalFunction;
import meltatro.util.Tool;

/** Processes LC-MS data of an Fenletra instrument.
 */ 
public class ProcessLCMSData {
    public static class Options {
        @Option (name = "i", param = "[filename, etc]", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public Vector<String> input = new Vector<String>();
        @Option (name = "ref", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String reference = null;
        @Option (name = "o", param = "directory", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String output = null;
        @Option (name = "ppm", param = "integer", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public double ppm = 1;
        @Option (name = "minintensity", param = "integer", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public double minintensity = 0;
        @Option (name = "check", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
        public boolean check = false;
        @Option (name = "breakup", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
        public boolean breakup = false;
        @Option (name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
        public boolean help = false;
        /**
         * description has no annotation, so it is not a flag; it is only handed to the parser as
         * text.
         */
        public String description = "";
    }
    
    public static void main(String[] args) {
        try {
            Tool.init();
            
            // setup the command-line parser
            Options options = new Options();
            CmdLineParser cmdline = new CmdLineParser(options, options.description);
            cmdline.parse(args);
            if (options.help) {
                cmdline.printUsage(System.out, "");
                return;
            }
            
            // checker that the output-dir exists
            File outdir = new File(options.output);
            // output has no default, so without -o the File constructor receives null and throws a
            // NullPointerException, which ends up in the catch block below.
            if (!outdir.exists() || !outdir.isDirectory()) {
                System.err.println("[ERROR]: Output '"+options.output+"'"+
                                   " does not exist or is not a directory");
                System.exit(1);
            }
            
            // load the reference
            LCMS reference = null;
            Vector<LockMass> reflockmasses = null;
            // The reference is read with parserFenletra, while the inputs use LCMS.parse; the
            // lock-mass search uses 3 and 18, the same pair later passed to alignMassToReference.
            if (options.reference != null) {
                System.out.println("loading the reference: '"+options.reference+"'");
                reference = LCMS.parserFenletra(new FileInputStream(options.reference),
                                                new File(options.reference).getName());
                reflockmasses = LockMass.findLockMasses(reference, 3, 18);
            }
            
            // load the data and determine the scangroup
            System.out.println("loading the data");
            for (String filename : options.input) {
                File file = new File(filename);
                
                System.out.println("- "+file.getName());
                
                // load the data
                LCMS lcms = LCMS.parse(file.getPath(), file.getName());
                
                // An input is compared by file name with reference.getName(); a match is not
                // aligned, but it is still warped below because warping only checks that a
                // reference was loaded.
                if (reference != null && !file.getName().equals(reference.getName())){
                    System.out.println("  "+lcms.getName()+" -> "+
                                       reference.getName());
                
                    // Retention-time alignment against the reference, called with -5 and 5, runs
                    // before the mass alignment against the reference lock masses.
                    lcms.alignTicToReference(reference, -5, 5);
                    lcms.alignMassToReference(reflockmasses, 3, 18);
                }  
                
                // warp the spectrum
                if (reference != null) {
                    System.out.println("  warping spectrum");
                    lcms.warpSpectrum();
                }
                
                // sort the spectrum
                System.out.println("  sorting spectrum");
                lcms.sort();
                
                System.out.println("  retrieving scan-groups");
                // Only the mass tolerance (ppm) and the minimum intensity come from the options;
                // 10, 5, 30 and false are fixed in code.
                Vector<ScanGroup> scangroups = ScanGroup.findScanGroups(lcms, options.ppm, 10, 5, 30, options.minintensity, false, options.check, options.breakup);
                
                // write the scan-groups to the output-directory
                System.out.println("  writing scan-groups");
                // The output name is the input name without its last extension plus .xml, so
                // run01.raw becomes <outdir>/run01.xml; a name with no dot makes lastIndexOf
                // return -1 and substring throw, which ends the run.
                XmlWriter xmlwriter = new XmlWriter(
                    new OutputStreamWriter(new FileOutputStream(outdir+"/"+file.getName().substring(0,file.getName().lastIndexOf('.'))+".xml")),
                        "viewer.xsl"
                    );
                xmlwriter.writeTag("scangroups", XmlWriter.Tag.OPEN);
                for (ScanGroup scangroup : scangroups) {
                    LogNormalFunction function = scangroup.getFit();
                    double[] parameters;
                    // A group without a fit still gets a function element, with all three
                    // parameters written as 0.0.
                    if (function != null)
                        parameters = function.getParameters();
                    else
                        parameters = new double[]{ 0.0, 0.0, 0.0 };
                    
                    xmlwriter.writeTag("scangroup", XmlWriter.Tag.OPEN, new XmlAttribute("name",scangroup.getName()));
                    xmlwriter.writeElement("scan", Integer.toString(scangroup.getScanID()));
                    xmlwriter.writeElement("mass", Double.toString(scangroup.getMass()));
                    xmlwriter.writeElement("intensity", Double.toString(scangroup.getIntensity()));
                    // The parameter array is read out of order: index 0 becomes scale, index 2
                    // mean and index 1 variance.
                    xmlwriter.writeElement("function", null,
                                            new XmlAttribute("scale",Double.toString(parameters[0])),
                                            new XmlAttribute("mean",Double.toString(parameters[2])),
                                            new XmlAttribute("variance",Double.toString(parameters[1]))
                    );
                    
                    // Each peak of the group is nested under peaks with its own scan, mass,
                    // intensity and relative intensity.
                    xmlwriter.writeTag("peaks", XmlWriter.Tag.OPEN);
                    for (Peak peak : scangroup.getPeaks()) {
                        xmlwriter.writeTag("peak", XmlWriter.Tag.OPEN);
                        xmlwriter.writeElement("scan", Double.toString(peak.getScanID()));
                        xmlwriter.writeElement("mass", Double.toString(peak.getMass()));
                        xmlwriter.writeElement("intensity", Double.toString(peak.getIntensity()));
                        xmlwriter.writeElement("relativeintensity", Double.toString(peak.getRelativeIntensity()));
                        xmlwriter.writeTag("peak", XmlWriter.Tag.CLOSE);
                    }
                    xmlwriter.writeTag("peaks", XmlWriter.Tag.CLOSE);
                    xmlwriter.writeTag("scangroup",XmlWriter.Tag.CLOSE);
                    // The writer is flushed after each scan group so that finished groups reach
                    // the file during long runs. The stream is closed after the closing tag.
                    xmlwriter.flush();
                }
                xmlwriter.writeTag("scangroups",XmlWriter.Tag.CLOSE);
                // Closing after the final scangroups tag completes the document; an exception
                // before this point leaves the file unclosed.
                xmlwriter.close();
            }
        }
        catch (Exception e) {
            // The message goes to standard output and the stack trace to standard error.
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
}
