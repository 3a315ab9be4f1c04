/*
 * Reads a tab-separated matrix whose header row names one spectrum per column after the first, and
 * whose later rows hold a mass followed by one intensity per spectrum. Each column is written as
 * its own peak list file. The parser listener builds the spectra from the header, then adds a peak
 * for every positive intensity. After parsing, each spectrum's intensities are scaled to percent
 * of its largest one and the spectrum is sorted before output. Input comes from -i or standard
 * input, and -o must name an existing directory.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;

import parsers.CSVParser;
import parsers.CSVParserListener;
import parsers.StringTools;

/** Separate a given input matrix with a mass per row and a column per measurement
 * into separate spectra.
 *
 */
public class MatrixToSpectra {

   public static class Options {
      @Option(name="i", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
      public String input = null;
      @Option(name="o", param="directory", type=Option.Type.REQUIRED_ARGUMENT, usage="")
      public String output = null;
      @Option(name="h", param="", type=Option.Type.NO_ARGUMENT, usage="")
      public boolean help = false;
      public String description = "";
   }


   public static void main(String arg[]) {
      try {

	      /* parse commandline */
	      Options options = new Options();
	      CmdLineParser commandline = new CmdLineParser(options, options.description);
	      commandline.parse(arg);
	      if (options.help) {
		      commandline.printUsage(System.out, "");
		      System.exit(0);
	      }

         // Without -i the matrix is read from standard input.
         InputStream input = System.in;
         if(options.input != null) input = new FileInputStream(options.input);

         // If -o is absent, new File(null) throws and the catch block reports it.
         File outdir = new File(options.output);
         if(!outdir.exists() || !outdir.isDirectory()) {
            System.err.println("[ERROR]: Output directory '" + options.output + "' does not exist or is not a directory.");
            System.exit(1);
         }


         /* read the input file */
         final Vector<Spectrum<Peak>> spectra = new Vector<Spectrum<Peak>>();

         CSVParser parser = new CSVParser();
         parser.addListener(new CSVParserListener() {
            // Counts lines so that the first one is treated as the header.
            int linenr = 0;
            public void line(String token, String comment) {
               String[] tokens = StringTools.split(token, '\t');
				   /* construct the spectra */
				   if(linenr++ == 0) {
				      /* construct for every column corresponding names */
				      for(int it = 1; it < tokens.length; it++) spectra.add(new Spectrum<Peak>(tokens[it]));
				      return;
				   }
				   /* add the data to every spectrum */
				   double mass = Double.parseDouble(tokens[0]);
				   for(int it = 1; it < tokens.length; it++) {
				      double intensity = Double.parseDouble(tokens[it]);
				      // Zero and negative intensities are skipped, so each spectrum holds only the
				      // masses measured in its column.
				      if(intensity > 0) spectra.get(it-1).addPeak(new Peak(mass, intensity, -1));
				   }
			   }
            public void comment(String line) {}
         });
         try {
            parser.parse(input);
         } finally {
            input.close();
         }

         /* calculate the relative intensities */
         for(Spectrum<Peak> spectrum : spectra) {
            // Scales to percent of the largest intensity, e.g. intensities 50 and 200 become 25
            // and 100; a spectrum with no peaks is left empty.
            double max = 0;
            for(Peak peak : spectrum.getPeaks()) max = Math.max(max, peak.getIntensity());
            for(Peak peak : spectrum.getPeaks()) peak.setRelativeIntensity(peak.getIntensity() / max * 100.0);
            spectrum.sort();
         }

         /* output individual spectra files */
         for(Spectrum<Peak> spectrum : spectra) {
            // Each file is named after its column header, e.g. header "A1" gives A1.txt in the
            // output directory.
            PrintStream out = new PrintStream(new FileOutputStream(outdir + "/" + spectrum.getName() + ".txt"));
            out.println("# MASS\tINTENSITY\tRELATIVE INTENSITY");
            out.println();
            for(Peak peak : spectrum.getPeaks())
               out.println(peak.getMass() + "\t" + peak.getIntensity() + "\t" + peak.getRelativeIntensity());
            out.close();
         }



      } catch(Exception e) {
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
   }

}
