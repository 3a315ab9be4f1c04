/*
 * Reads a grouped molecule list and every peak file of one sample set. It then prints a table with
 * one row per molecule and one column per sample. Each cell holds the ppm error of the peak
 * closest to the molecule's monoisotopic mass within the ppm window, and is empty when no peak
 * falls inside. Each group name is printed on its own line before its molecules. Columns follow
 * the order in which the spectra were loaded, which is the same order as the header.
 */
package orbi.article;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Vector;

import meltatro.io.IPeakParser;
import meltatro.io.MoleculeParser;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.Tool;

public class TestSampleMassAccuracy {
	
	public static class Options {
		@Option(name="o",param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String output = null;
		
		@Option(name="ppm",param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public double ppm = 1.0;
	
		@Option(name="moleculelist",param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String moleculelist = null;
		
		@Option(name="design",param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String design = null;

		@Option(name="set",param="string", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String set = null;
		
		@Option(name="path",param="directory", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String path = null;		

		@Option(name="h",param="", type=Option.Type.NO_ARGUMENT, usage="")
		public boolean help = false;

		public String description = "";
	}
	
	/** Estimate mass accuracy of the samples for a list of known molecules
	 * @param args
	 */
	public static void main(String[] args) {
		
		try {
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options,options.description);
			cmd.parse(args);
			
			if (options.help) {
				Tool.printHeader(System.out, "TestSampleMassAccuracy");
				cmd.printUsage(System.out, "");
				return;
			}

			// read the molecule list
			HashMap<String, Vector<Molecule>> moleculedata = MoleculeParser.parse(new FileInputStream(options.moleculelist));
			
			// parse experimental design
			ExperimentalDesign design = ExperimentalDesign.parseXml(new FileInputStream(options.design));
			
			// load the peak data
			design.setFileProperties(options.path, "xml");
			Vector<Spectrum<Peak>> sampledata = new Vector<Spectrum<Peak>>();

			for (ExperimentalDesign.ReplicateSet replicateset : design.getSampleSet(options.set).getReplicateSets()) {
				// The same index i pairs each sample name with its filename, so the column header
				// matches the data it labels.
				for (int i=0; i<replicateset.getNrFilenames(); i++) {
					String name = replicateset.getSample(i);
					String filename = replicateset.getFilename(i);
					
					Spectrum<Peak> spectrum = new Spectrum<Peak>(IPeakParser.parsePeaks(new FileInputStream(filename)).peaks);
					spectrum.setName(name);
					
					sampledata.add(spectrum);
				}
			}
			
			// print header
			System.out.print("NAME\tMASS");
			for (Spectrum<Peak> spectrum : sampledata) System.out.print("\t"+spectrum.getName());
			System.out.println();
			
			// iterate
			for (String key : moleculedata.keySet()) {
				System.out.println(key);
	
				for (Molecule molecule : moleculedata.get(key)) {
					double mass = molecule.getMass(MassType.MONOISOTOPIC);
					// Converts the ppm tolerance into an absolute half-width around the mass; the
					// search at getPeaks uses this width.
					double delta = PeriodicTable.PPM(mass,options.ppm);
					System.out.print(molecule.getName()+"\t"+mass);
					
					for (Spectrum<Peak> spectrum : sampledata) {
						Vector<Peak> neighbourhood = spectrum.getPeaks(mass, delta);
						
						Peak bestmatch = null;
						// The starting value never matters because the null check takes the first
						// peak; after that, ties keep the earlier peak.
						double bestdifference = 0;
						
						for (Peak peak : neighbourhood) {
							double difference = Math.abs(peak.getMass()-mass);
							
							if ((bestmatch == null) || (difference < bestdifference)) {
								bestmatch = peak;
								bestdifference = difference;
							}
						}
						
						System.out.print("\t");
						// The value is positive when the observed peak is heavier than the
						// molecule.
						if (bestmatch != null) System.out.print(PeriodicTable.PPMNr(mass, bestmatch.getMass()-mass));
					}
					
					System.out.println();
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

}
