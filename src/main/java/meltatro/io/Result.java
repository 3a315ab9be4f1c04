/*
 * Holds one peak together with its scored distributions, each carrying a molecular formula, the
 * peaks of its pattern and the molecules identified for it. It renders them as an indented,
 * bracketed text block.
 */
package meltatro.io;

import java.util.Vector;

import meltatro.massspectrometry.Peak;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;

public class Result
{
	public static class Distribution {
		public double ppm;
		public double score;
		public MolecularFormula formula;
		public Vector<Peak> peaks = new Vector<Peak>();
		public Vector<Molecule> identifications = new Vector<Molecule>();
	}

	/**
	 * Requires peak to be set, since its fields are read without a null check; distribution peaks
	 * are not printed, only ppm, score, formula and identifications.
	 */
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("PeakData\n");
		str.append("[\n");
		str.append("  "+peak.getScanID()+"\n");
		str.append("  "+peak.getMass()+"\n");
		str.append("  "+peak.getRelativeIntensity()+"\n");
		str.append("  distributions\n");
		str.append("  [\n");
		for(Distribution distribution : distributions) {
			str.append("    [\n");
			str.append("       "+distribution.ppm+"\n");
			str.append("       "+distribution.score+"\n");
			str.append("       "+distribution.formula+"\n");
			str.append("       identifications\n");
			str.append("       [\n");
			for(Molecule molecule : distribution.identifications)
				str.append("         "+molecule.getDatabaseID()+" - "+molecule.getName()+"\n");
			str.append("       ]\n");
			str.append("    ]\n");
		}
		str.append("  ]\n");
		str.append("]\n");

		return str.toString();
	}

	public Peak peak;
	public Vector<Distribution> distributions = new Vector<Distribution>();
}
