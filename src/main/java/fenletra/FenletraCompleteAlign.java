/*
 * Loads a fixed table of LC-MS text files grouped as replicates, aligns every run to one reference
 * run, finds scangroups in each run, matches them across runs and writes a tab-separated intensity
 * matrix. The reference's lock-masses are found once. Each run is then mass-aligned to them,
 * scan-aligned to the reference, warped and sorted before scangroup detection. Each run gets a
 * consecutive spectrum id, which the output loop uses to pick its column. Each output row is one
 * matched cluster: its mass, its average first scan, then one intensity per run, or 0 where the
 * cluster has no member from that run.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.Vector;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;

/** This is the runnable class which aggregates all results of the various steps
 * in the aligning process.
 *
 * The input is a set of LC-MS data files, measured on the Fenletra.
 *
 */
public class FenletraCompleteAlign {

	/* structures **************************************************************/

   /** Data-structure used for aggregating scangroups */
   public static class Mass {
      /**
       * Stores the scangroup's mean mass and puts the scangroup into slot id of an nr-long array;
       * the other slots stay null to mark runs without a match, and id must lie in 0..nr-1 or the
       * store throws.
       */
      public Mass(int nr, ScanGroup sg, int id) {
         mass = sg.getMeanMass();
         scangroups = new ScanGroup[nr];
         for(int itr = 0; itr < scangroups.length; itr++) scangroups[itr] = null;
         scangroups[id] = sg;
      }

      /** The value of the mass */
      public double mass;

      /** Reference to corresponding scangroups */
      public ScanGroup[] scangroups = null;

      /** Get the number of scangroups which are assigned */
      public int getNrAssigned() {
         // Counts the non-null slots, e.g. slots {sg, null, sg} give 2.
         int nr = 0;
         for(int itr = 0; itr < scangroups.length; itr++) nr += (scangroups[itr] != null)?(1):(0);
         return nr;
      }

      /** Used for sorting masses in ascending order */
      public static class MassAscending implements Comparator<Mass> {
         /**
          * Orders by mass alone, so two masses that are equal compare as 0 whatever scangroups
          * they hold.
          */
         public int compare(Mass a, Mass b) {
            if(a.mass < b.mass) return -1;
            else if(a.mass > b.mass) return 1;
            return 0;
         }
      }

   }



   /* commandline parameters **************************************************/
	/** Commandline parameters */
	public static class Options {
	   /**
	    * Output file for the matrix; when null the matrix goes to standard output.
	    */
	   @Option(name="o", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String output = null;
      /**
       * Mass tolerance in ppm, used both by scangroup detection and by the cross-run matching in
       * IPeak.match.
       */
      @Option(name="ppm", param="integer", type=Option.Type.REQUIRED_ARGUMENT, usage="")
      public double ppm = 1;
      /**
       * Passed straight to ScanGroup.findScanGroups as its intensity threshold argument.
       */
      @Option(name="minintensity", param="integer", type=Option.Type.REQUIRED_ARGUMENT, usage="")
      public double minintensity = 0;
      @Option(name="check", param="", type=Option.Type.NO_ARGUMENT, usage="")
      public boolean check = false;

		@Option(name="h", param="", type=Option.Type.NO_ARGUMENT, usage="")
		public boolean help = false;
		public String description = "";
	}

   public static class Replicate {
      public Replicate(String n, String[] f) {
         name = n;
         files = f;
      }
      protected String name = null;
      protected String[] files = null;
   }




	/* methods *****************************************************************/
	public static void main(String[] arg) {
		// Any exception ends the whole run; the catch block at the bottom prints its message and
		// stack trace.
		try {

			/* parse commandline */
			Options options = new Options();
			CmdLineParser commandline = new CmdLineParser(options, options.description);
			commandline.parse(arg);
			// Help prints usage and returns before any file is read.
			if (options.help) {
				commandline.printUsage(System.out, "");
				return;
			}

         /* prepare for the input data */
         final String reffile = "input/fenletra/spectra3/TrypsCMA1.txt";
         // Eight replicates of three runs each; the row-then-column order fixes both the spectrum
         // ids 0..23 and the column order of the output.
         final String[][] files = {
                                    {"input/fenletra/spectra3/TrypsCMA1.txt", "input/fenletra/spectra3/TrypsCMA2.txt", "input/fenletra/spectra3/TrypsCMA3.txt",},
                                    {"input/fenletra/spectra3/TrypsCMS1.txt", "input/fenletra/spectra3/TrypsCMS2.txt", "input/fenletra/spectra3/TrypsCMS3.txt",},
                                    {"input/fenletra/spectra3/TrypsGLA1.txt", "input/fenletra/spectra3/TrypsGLA2.txt", "input/fenletra/spectra3/TrypsGLA3.txt",},
                                    {"input/fenletra/spectra3/TrypsGLS1.txt", "input/fenletra/spectra3/TrypsGLS2.txt", "input/fenletra/spectra3/TrypsGLS3.txt",},
                                    {"input/fenletra/spectra3/TrypsNAA1.txt", "input/fenletra/spectra3/TrypsNAA2.txt", "input/fenletra/spectra3/TrypsNAA3.txt",},
                                    {"input/fenletra/spectra3/TrypsNAS1.txt", "input/fenletra/spectra3/TrypsNAS2.txt", "input/fenletra/spectra3/TrypsNAS3.txt",},
                                    {"input/fenletra/spectra3/TrypsPRA1.txt", "input/fenletra/spectra3/TrypsPRA2.txt", "input/fenletra/spectra3/TrypsPRA3.txt",},
                                    {"input/fenletra/spectra3/TrypsPRS1.txt", "input/fenletra/spectra3/TrypsPRS2.txt", "input/fenletra/spectra3/TrypsPRS3.txt",},
                                  };


         PrintStream output = System.out;
         if(options.output != null) output = new PrintStream(new FileOutputStream(options.output));


         // For the table above this gives nrfiles = 24 and maxwidth = 3.
         int nrfiles = 0, maxwidth = 0;
         for(int ir = 0; ir < files.length; ir++) {
            nrfiles += files[ir].length;
            maxwidth = Math.max(maxwidth, files[ir].length);
         }


         /* load the reference file and detect its lock-masses */
         System.err.println("loading reference-file: " + reffile);
         // The reference is parsed here and again as the first run in the loop below, so run 0 is
         // aligned against itself.
         LCMS reflcms = LCMS.parserFenletra(new FileInputStream(reffile), reffile);
         System.err.println("detecting reference lock-masses");
         // The same 3 and 18 arguments are passed to alignMassToReference below, so detection and
         // alignment use matching settings.
         Vector<LockMass> reflockmasses = LockMass.findLockMasses(reflcms, 3, 18);

         /* process all files: align them, warp them, locate scangroups and record all that data */
         System.err.println("aligning, warping and collecting scangroups for all the spectra");
         Vector<Spectrum<ScanGroup>> scangroupdata = new Vector<Spectrum<ScanGroup>>();
         // id keeps counting across replicates, so it is the running index over all files, e.g.
         // replicate 2, file 1 gets id 7.
         for(int ir = 0, id = 0; ir < files.length; ir++) {
            System.err.println("replicate: " + ir);
            for(int ic = 0; ic < files[ir].length; ic++, id++) {
               System.err.println("  loading: " + files[ir][ic]);
               LCMS lcms = LCMS.parserFenletra(new FileInputStream(files[ir][ic]), files[ir][ic]);

               System.err.println("  aligning masses to the reference");
               lcms.alignMassToReference(reflockmasses, 3, 18);

               System.err.println("  aligning scans to the reference");
               lcms.alignTicToReference(reflcms, -5, 5);

               System.err.println("  warping to the reference");
               lcms.warpSpectrum();

               // Sorting happens after warping and before scangroup detection, so detection sees
               // the final, ordered data.
               lcms.sort();

               System.err.println("  locating scan-groups");
               Vector<ScanGroup> scangroups = ScanGroup.findScanGroups(lcms, options.ppm, 10, 5, 30, options.minintensity, false, options.check, true);
               // The output loop relies on these ids to place each intensity in its run's column.
               for(ScanGroup scangroup : scangroups) scangroup.setSpectrumID(id);

               // Spectra are added in id order, so index itc of scangroupdata holds the scangroups
               // of run itc.
               scangroupdata.add(new Spectrum<ScanGroup>(scangroups));
            }
            // Requests a collection after each replicate, since each LCMS is dropped once its
            // scangroups are taken.
            System.gc();
         }

         System.err.println("combining scangroups");
         Vector<Vector<ScanGroup>> clusters = new Vector<Vector<ScanGroup>>();
         for(IPeakSet<ScanGroup> set : IPeak.match(scangroupdata, options.ppm)) clusters.add(set.getPeaks());


         /* and the header */
         output.print("MASS\tSCAN");

         // One header column per file, in the same nested order that assigned the ids.
         for(int ir = 0; ir < files.length; ir++) {
            for(int ic = 0; ic < files[ir].length; ic++) {
               File file = new File(files[ir][ic]);
               output.print("\t" + file.getName());
            }
         }
         output.println();


         for(Vector<ScanGroup> cluster : clusters) {
            IPeakSet<ScanGroup> clusterset = new IPeakSet<ScanGroup>(cluster);

            /* get the average of minscans */
            int scan = 0;
            for(ScanGroup sg : cluster) scan += sg.getMinScan();
            // Integer division truncates, e.g. first scans 100, 103 and 105 give 308 / 3 = 102.
            scan /= cluster.size();

            output.print(clusterset.getMass() + "\t" + scan);

            // Walks run ids 0..n-1 with a cursor into the cluster; a column gets an intensity only
            // when the next member carries that id. This needs members listed in ascending
            // spectrum id with at most one per id, e.g. members with ids 0, 2, 5 fill columns 0, 2
            // and 5 and print 0 elsewhere.
            int index = 0;
            for(int itc = 0; itc < scangroupdata.size(); itc++) {
               ScanGroup sg = null;
               if(index < cluster.size()) sg = cluster.get(index);
               if(sg != null && sg.getSpectrumID() == itc) {
                  index++;
                  output.print("\t" + sg.getIntensity());
               } else {
                  output.print("\t0");
               }
            }
            output.println();
         }
         // Only a file stream is closed; standard output stays open.
         if(options.output != null) output.close();


      } catch(Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}




}
