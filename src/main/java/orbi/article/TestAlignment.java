/*
 * For each file in one sample set of an experimental design, loads a mass-alignment function and a
 * list of background ions, then matches the ions against the electrospray ion table within a ppm
 * window. For each match it prints the deviation left after subtracting the alignment function's
 * value. Both data vectors are filled by walking the same replicate sets in the same order, so
 * index i in each refers to the same file position. setFileProperties is called with each
 * directory before the filenames are read, which is what makes the two loops read different files.
 */
package orbi.article;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.FileInputStream;
import java.util.Vector;

import meltatro.io.FunctionParser;
import meltatro.io.IPeakParser;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.Ion;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Mass;
import meltatro.massspectrometry.Spectrum;
import meltatro.math.function.Function;
import meltatro.util.PeriodicTable;
import meltatro.util.Tool;

public class TestAlignment {
	
	public static class Options {
		@Option(name="o",param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String output = null;
		
		@Option(name="ppm",param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public double ppm = 1.0;
	
		@Option(name="design",param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String design = null;

		@Option(name="set",param="string", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String set = null;
		
		@Option(name="massalign",param="directory", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String massalign = null;		

		@Option(name="backgroundions",param="directory", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String backgroundions = null;
		
		@Option(name="h",param="", type=Option.Type.NO_ARGUMENT, usage="")
		public boolean help = false;

		public String description = "";
	}
	
	/**
	 * Pairs a known ion with the observed background ion that matched it. Deviation is real mass
	 * minus the observed median mass.
	 */
	public static class Identification {
		protected Ion real;
		protected LockMass observed;
		
		public Identification(Ion real, LockMass observed) {
			this.real = real;
			this.observed = observed;
		}
		
		public String getName() { return(real.getName()); }
		
		public String getFormula() { return(real.getFormula()); }
		
		public double getRealMass() { return(real.getMass()); }
		
		public double getObservedMass() { return(observed.getMedianMass()); }
		
		public double getMassDeviation() { return(real.getMass()-observed.getMedianMass()); }
		
		/**
		 * PPMNr is given the larger of the real and observed masses as its reference.
		 */
		public double getMassDeviationPPM() { return(PeriodicTable.PPMNr(Math.max(real.getMass(), observed.getMedianMass()), getMassDeviation())); }
		
		/**
		 * Each background ion's intensity-weighted mean mass is tested against every ion of the
		 * electrospray table at the given ionisation index. A match is recorded when the
		 * difference is below the absolute width that PeriodicTable.PPM derives from ppm. One
		 * background ion can match several table ions, giving several entries. Matching uses the
		 * weighted mean, but Identification reports the median mass.
		 */
		public static Vector<Identification> identify(Vector<LockMass> backgroundions, double ppm, int ionisation) {
			Vector<Identification> identifications = new Vector<Identification>();
		
			for (LockMass backgroundion : backgroundions) {
				double mass = backgroundion.getMass(Mass.INTENSITY_WEIGHTED_MEAN);
				double delta = PeriodicTable.PPM(mass, ppm);
				
				for (Ion commonion : Ion.electrospray[ionisation]) {
					if (Math.abs(commonion.getMass() - mass) < delta) {
						identifications.add(new Identification(commonion, backgroundion));
					}
				}
			}

			return(identifications);
		}
	}

	/** Estimate accuracy of alignment algorithm 
	 * @param args
	 */
	public static void main(String[] args) {
		
		try {
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options,options.description);
			cmd.parse(args);
			
			if (options.help) {
				Tool.printHeader(System.out, "TestAlignment");
				cmd.printUsage(System.out, "");
				return;
			}
			
			// parse experimental design
			ExperimentalDesign design = ExperimentalDesign.parseXml(new FileInputStream(options.design));
			
			// load the data
			Vector<Function> massaligndata = new Vector<Function>();
			// Done before each loading loop, so the filenames that follow come from the massalign
			// directory here and from backgroundions later.
			design.setFileProperties(options.massalign, "xml");
			
			System.out.println("- loading mass align functions");
			for (ExperimentalDesign.ReplicateSet replicateset : design.getSampleSet(options.set).getReplicateSets()) {
				for (String filename : replicateset.getFilenames()) {
					massaligndata.add(FunctionParser.parse(new FileInputStream(filename)));
				}
			}

			Vector<Spectrum<LockMass>> backgroundiondata = new Vector<Spectrum<LockMass>>();
			design.setFileProperties(options.backgroundions, "xml");

			System.out.println("- loading background ions");
			for (ExperimentalDesign.ReplicateSet replicateset : design.getSampleSet(options.set).getReplicateSets()) {
				for (String filename : replicateset.getFilenames()) {
					backgroundiondata.add(new Spectrum<LockMass>(IPeakParser.parseBackgroundIons(new FileInputStream(filename)).peaks));
				}
			}
			
			// iterate 
			int nrsamples = backgroundiondata.size();
			// The sample count comes from the background ion data, and the same index is used for
			// the alignment function of that file position.
			for (int sampleid=0; sampleid<nrsamples; sampleid++) {
				Function massalign = massaligndata.get(sampleid);
				Vector<LockMass> backgroundions = backgroundiondata.get(sampleid).getPeaks();
				
				Vector<Identification> identifications = Identification.identify(backgroundions, options.ppm, 1);
				
				System.out.println();
				
				for (Identification identification : identifications) {
					// The alignment function's value at the real mass is subtracted from the raw
					// deviation; a raw 0.002 with a function value of 0.0015 leaves 0.0005.
					double deviation = identification.getMassDeviation() - massalign.getY(identification.getRealMass()); 
					// The ppm here is relative to the real mass only, unlike getMassDeviationPPM.
					double ppm = PeriodicTable.PPMNr(identification.getRealMass(), deviation);
					
					System.out.println(identification.getName()+"\t"+identification.getRealMass()+"\t"+deviation+"\t"+ppm);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

}
