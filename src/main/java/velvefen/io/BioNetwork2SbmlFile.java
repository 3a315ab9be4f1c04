/*
 * Turns a network into SBML text in one pass of write(). It first gathers the kept reactions and,
 * by id, every species on their filtered sides. It then prints the compartments those species use,
 * the species, and the reactions with their reactant and product lists. Each id goes through
 * encodeId and each free text through xml. notes() builds the optional notes blocks, which are
 * written only in the extended form.
 */
package velvefen.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPathway;
import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.StringUtils;

/**
 * Writes a BioNetwork as an SBML level 2 file, one element per line. Only the reactions kept
 * under the filters are written (BioChemicalReaction.isKept), and only the species they use. Ids
 * are encoded (see encodeId). The extended form adds notes: EC Number, PATHWAY ("id - name"),
 * GENE_ASSOCIATION and COFACTORS to reactions; FORMULA, MASS, CHARGE, SMILES, INCHI to species.
 * The network is written as it is when write() is called.
 */
public class BioNetwork2SbmlFile {

	private BioNetwork network;
	/**
	 * Passed to both isKept and getSide, so the written species and participant lists match the
	 * same filter.
	 */
	private boolean onlyPrimaries;
	private boolean keepHolder;
	private String file;
	private boolean extended;

	public BioNetwork2SbmlFile(BioNetwork network, boolean onlyPrimaries, boolean keepHolder, String file) {
		this(network, onlyPrimaries, keepHolder, file, false);
	}

	public BioNetwork2SbmlFile(BioNetwork network, boolean onlyPrimaries, boolean keepHolder, String file, boolean extended) {
		this.network = network;
		this.onlyPrimaries = onlyPrimaries;
		this.keepHolder = keepHolder;
		this.file = file;
		this.extended = extended;
	}

	/**
	 * Encodes an id as an SBML id: each character out of [A-Za-z0-9_] gives "__code__" (e.g. "-"
	 * gives "__45__"), a leading digit gets a "_" before it
	 */
	public static String encodeId(String id) {
		// A leading digit gets a prefix, e.g. "2PG" gives "_2PG"; each other character is checked
		// on its own, so "a-b" gives "a__45__b".
		StringBuilder sb = new StringBuilder(id.matches("^\\d.*") ? "_" : "");
		for (char c : id.toCharArray()) {
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_') sb.append(c);
			else sb.append("__").append((int) c).append("__");
		}
		return sb.toString();
	}

	/** Escapes a text for XML */
	static String xml(String s) {
		// "&" is replaced first so the entities added next are not escaped again: "<" gives
		// "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void write() throws IOException {
		ArrayList<BioChemicalReaction> rxns = new ArrayList<BioChemicalReaction>();
		// Keyed by id, so a species shared by several reactions is written once, in order of first
		// use.
		LinkedHashMap<String, BioPhysicalEntity> species = new LinkedHashMap<String, BioPhysicalEntity>();
		for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
			if (!r.isKept(onlyPrimaries, keepHolder)) continue;
			rxns.add(r);
			species.putAll(r.getSide(true, onlyPrimaries));
			species.putAll(r.getSide(false, onlyPrimaries));
		}
		// Creates or truncates the file; a path that cannot be opened throws here, before anything
		// is written.
		PrintWriter w = new PrintWriter(file, "UTF-8");
		w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		w.println("<sbml xmlns=\"http://www.sbml.org/sbml/level2\" level=\"2\" version=\"1\" xmlns:html=\"http://www.w3.org/1999/xhtml\">");
		// An empty network id gives a model element with no id attribute.
		w.println(network.getId().isEmpty() ? "<model>" : "<model id=\"" + encodeId(network.getId()) + "\">");
		w.println("<listOfCompartments>");
		// The declared compartments come first in network order; addAll appends used ones not
		// declared, then retainAll drops unused ones. E.g. declared {c, e} with species in e and
		// "" gives [e, default].
		LinkedHashSet<String> comps = new LinkedHashSet<String>(network.getCompartments().keySet());
		LinkedHashSet<String> used = new LinkedHashSet<String>();
		for (BioPhysicalEntity e : species.values()) used.add(e.getCompartment().isEmpty() ? "default" : e.getCompartment());
		comps.addAll(used);
		comps.retainAll(used);
		for (String c : comps) {
			// Null for a compartment the network does not declare, such as "default", which is
			// then written without a name.
			String name = network.getCompartments().get(c);
			w.println("<compartment id=\"" + encodeId(c) + "\"" + (name == null || name.isEmpty() ? "" : " name=\"" + xml(name) + "\"") + "/>");
		}
		w.println("</listOfCompartments>");
		w.println("<listOfSpecies>");
		for (BioPhysicalEntity e : species.values()) {
			String line = "<species id=\"" + encodeId(e.getId()) + "\" name=\"" + xml(e.getName()) + "\" compartment=\""
					+ encodeId(e.getCompartment().isEmpty() ? "default" : e.getCompartment()) + "\" boundaryCondition=\"" + e.getBoundaryCondition() + "\"";
			String notes = notes("FORMULA", e.getFormula(), "MASS", e.getMolecularWeight(), "CHARGE", e.getCharge(), "SMILES", e.getSmiles(), "INCHI", e.getInchi());
			// Self-closing unless the form is extended and at least one species note has a value.
			w.println(!extended || notes.isEmpty() ? line + "/>" : line + ">\n" + notes + "</species>");
		}
		w.println("</listOfSpecies>");
		w.println("<listOfReactions>");
		for (BioChemicalReaction r : rxns) {
			w.println("<reaction id=\"" + encodeId(r.getId()) + "\" name=\"" + xml(r.getName()) + "\" reversible=\"" + r.isReversible() + "\">");
			if (extended) {
				ArrayList<String> notes = new ArrayList<String>();
				// Each pathway adds its own PATHWAY pair; the list alternates key and value as
				// notes() reads it.
				for (BioPathway p : r.getPathwayList().values()) {
					notes.add("PATHWAY");
					notes.add(p.getId() + " - " + p.getName());
				}
				notes.addAll(Arrays.asList("EC Number", r.getEcNumber(), "GENE_ASSOCIATION", r.getGeneAssociation(), "COFACTORS", StringUtils.join(", ", r.getCofactors())));
				w.print(notes(notes.toArray(new String[0])));
			}
			for (int side = 0; side < 2; side++) {
				HashMap<String, BioPhysicalEntity> l = r.getSide(side == 0, onlyPrimaries);
				HashMap<String, String> coefs = side == 0 ? r.getLeftCoefficients() : r.getRightCoefficients();
				// A side with no species is left out instead of writing an empty list element.
				if (l.isEmpty()) continue;
				w.println(side == 0 ? "<listOfReactants>" : "<listOfProducts>");
				for (String id : l.keySet()) {
					String st = coefs.get(id);
					// Coefficients are looked up by the raw id and encoded only on output. Text
					// made only of digits, ".", "e", "E", "+" or "-" is kept as it is; a missing
					// value or one like "n" gives "1".
					w.println("<speciesReference species=\"" + encodeId(id) + "\" stoichiometry=\"" + (st != null && st.matches("[0-9.eE+-]+") ? st : "1") + "\"/>");
				}
				w.println(side == 0 ? "</listOfReactants>" : "</listOfProducts>");
			}
			w.println("</reaction>");
		}
		w.println("</listOfReactions>");
		w.println("</model>");
		w.println("</sbml>");
		w.close();
	}

	/** The notes lines of the pairs key, value having a value; "" when none */
	private static String notes(String... kv) {
		String res = "";
		for (int i = 0; i < kv.length; i += 2) {
			// Pairs with an empty value are skipped, e.g. ("MASS", "", "CHARGE", "1") gives a
			// single CHARGE line.
			if (!kv[i + 1].isEmpty()) res += "<html:p>" + kv[i] + ": " + xml(kv[i + 1]) + "</html:p>\n";
		}
		// Returning "" lets species close on the same line and lets reactions print nothing.
		return res.isEmpty() ? "" : "<notes>\n" + res + "</notes>\n";
	}
}
