package velvefen.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPathway;
import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.StringUtils;

/**
 * Writes the reactions of a BioNetwork kept under the filters as a tab-separated (.col) file: a
 * header line, then per reaction its id, name, reversibility, equation by ids (with
 * coefficients), equation by names, EC number and pathway names.
 */
public class BioNetwork2TabulatedFile {

	private BioNetwork network;
	private boolean onlyPrimaries;
	private boolean keepHolder;
	private String file;

	public BioNetwork2TabulatedFile(BioNetwork network, boolean onlyPrimaries, boolean keepHolder, String file) {
		this.network = network;
		this.onlyPrimaries = onlyPrimaries;
		this.keepHolder = keepHolder;
		this.file = file;
	}

	/** The network written */
	public BioNetwork getBioNetwork() {
		return network;
	}

	public void write() throws IOException {
		PrintWriter w = new PrintWriter(file, "UTF-8");
		// Seven columns, in the same order as the fields of each reaction line.
		w.println("id\tname\treversibility\tequation\tequation (names)\tEC\tpathways");
		for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
			if (!r.isKept(onlyPrimaries, keepHolder)) continue;
			ArrayList<String> pathways = new ArrayList<String>();
			for (BioPathway p : r.getPathwayList().values()) pathways.add(p.getName());
			// Unlike in the SBML writer, ids are written as they are, not encoded.
			w.println(r.getId() + "\t" + r.getName() + "\t" + (r.isReversible() ? "reversible" : "irreversible") + "\t"
					+ equation(r, onlyPrimaries, false) + "\t" + equation(r, onlyPrimaries, true) + "\t" + r.getEcNumber() + "\t" + StringUtils.join(", ", pathways));
		}
		w.close();
	}

	/**
	 * "2 A + B -> C" ("<->" when reversible), by ids or names, with only the primary compounds if
	 * onlyPrimaries; coefficient 1 is not written
	 */
	public static String equation(BioChemicalReaction r, boolean onlyPrimaries, boolean names) {
		String res = "";
		for (int side = 0; side < 2; side++) {
			HashMap<String, String> coefs = side == 0 ? r.getLeftCoefficients() : r.getRightCoefficients();
			ArrayList<String> terms = new ArrayList<String>();
			for (BioPhysicalEntity e : r.getSide(side == 0, onlyPrimaries).values()) {
				// A missing coefficient counts as 1. Only the exact text "1" is left out, so "1.0"
				// is still written; for example, A at "2" and B with no coefficient give "2 A +
				// B".
				String c = coefs.containsKey(e.getId()) ? coefs.get(e.getId()) : "1";
				terms.add((c.equals("1") ? "" : c + " ") + (names ? e.getName() : e.getId()));
			}
			// The arrow follows the left side only. For example, left A, right C and reversible
			// give "A <-> C".
			res += StringUtils.join(" + ", terms) + (side == 0 ? (r.isReversible() ? " <-> " : " -> ") : "");
		}
		return res;
	}
}
