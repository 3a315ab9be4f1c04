package velvefen.biodata;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import baobab.hypercyc.connection.Javacyc;
import velvefen.utils.StringUtils;

/**
 * A metabolic network: its compounds, reactions and pathways in live maps by id. A reversible
 * reaction counts in both directions.
 */
public class BioNetwork {

	private String id = "";
	/**
	 * Linked maps keep reading order, which networkAsString and the other loops follow.
	 */
	private HashMap<String, BioPhysicalEntity> physicalEntityList = new LinkedHashMap<String, BioPhysicalEntity>();
	private HashMap<String, BioChemicalReaction> biochemicalReactionList = new LinkedHashMap<String, BioChemicalReaction>();
	private HashMap<String, BioPathway> pathwayList = new LinkedHashMap<String, BioPathway>();
	/** compartment id -> name */
	private HashMap<String, String> compartments = new LinkedHashMap<String, String>();

	/** An empty network */
	public BioNetwork() {
	}

	/**
	 * Builds at once the network of the reactions of a kind ("metab-all", "small-molecule") of a
	 * Pathway Tools database: names, formulas, masses, reversibility, coefficients, EC numbers,
	 * genes, pathways, primary compounds (from the pathways' layouts; all are primary in a
	 * reaction in no pathway) and holders (compounds that are classes)
	 */
	public BioNetwork(Javacyc cyc, String type) {
		for (String rid : cyc.allRxns(type)) {
			BioChemicalReaction r = new BioChemicalReaction(rid, value(cyc, rid, "COMMON-NAME"));
			String dir = cyc.getSlotValue(rid, "REACTION-DIRECTION");
			// Only directions ending in LEFT-TO-RIGHT or RIGHT-TO-LEFT are irreversible
			// (PHYSIOL-LEFT-TO-RIGHT too); REVERSIBLE, NIL or any other value counts as
			// reversible.
			r.setReversible(!dir.endsWith("LEFT-TO-RIGHT") && !dir.endsWith("RIGHT-TO-LEFT"));
			for (String side : new String[] { "LEFT", "RIGHT" }) {
				for (String cpd : cyc.getSlotValues(rid, side)) {
					// This strips the bars that quote an id, e.g. "|CPD-1|" becomes "CPD-1". The
					// coefficient lookup below still uses the id as the slot holds it.
					String c = cpd.replaceAll("^\\|(.*)\\|$", "$1");
					// A compound built for an earlier reaction is reused, since
					// addBiochemicalReaction puts it in the map.
					BioPhysicalEntity e = physicalEntityList.get(c);
					if (e == null) {
						e = new BioPhysicalEntity(c, value(cyc, c, "COMMON-NAME"));
						String formula = "";
						// Each entry loses its brackets, spaces and a count of 1: "(C 6)" gives
						// "C6" and "(H 1)" gives "H". The entries are joined in slot order.
						for (String f : cyc.getSlotValues(c, "CHEMICAL-FORMULA")) formula += f.replaceAll(" 1\\)|[()]", "").replace(" ", "");
						e.setFormula(formula);
						e.setMolecularWeight(value(cyc, c, "MOLECULAR-WEIGHT"));
						e.setSmiles(value(cyc, c, "SMILES"));
						e.setHolderClass(cyc.isClass(c));
					}
					String coef = cyc.getValueAnnot(rid, side, cpd, "COEFFICIENT");
					// A NIL coefficient means 1.
					r.addParticipant(side.equals("LEFT"), e, coef.equals("NIL") ? "1" : coef);
				}
			}
			// The swap happens after all participants are added, so the inputs end up as
			// substrates.
			if (dir.endsWith("RIGHT-TO-LEFT")) r.swapSides();
			r.setEcNumber(StringUtils.join(" ", cyc.getSlotValues(rid, "EC-NUMBER")).replace("EC-", ""));
			r.setGeneAssociation(StringUtils.join(" or ", cyc.genesOfReaction(rid)));
			HashSet<String> primaries = null;
			for (String p : cyc.getSlotValues(rid, "IN-PATHWAY")) {
				// An existing pathway object is reused. A new one joins the network in
				// addBiochemicalReaction.
				BioPathway pw = pathwayList.containsKey(p) ? pathwayList.get(p) : new BioPathway(p, value(cyc, p, "COMMON-NAME"));
				r.getPathwayList().put(p, pw);
				// layout entries: (RXN (:LEFT-PRIMARIES A B) (:DIRECTION :L2R) (:RIGHT-PRIMARIES C))
				for (String layout : cyc.getSlotValues(p, "REACTION-LAYOUT")) {
					String[] tok = layout.replaceAll("[()|]", " ").trim().split("\\s+");
					// Only this reaction's layout entries count. primaries stays null when none of
					// its pathways lists it, so all its compounds are then primary.
					if (!tok[0].equals(rid)) continue;
					if (primaries == null) primaries = new HashSet<String>();
					boolean prim = false;
					for (String t : tok) {
						// A keyword token decides whether the following tokens are primaries. In
						// the example A, B and C are collected, while :DIRECTION and :L2R are not.
						if (t.startsWith(":")) prim = t.endsWith("-PRIMARIES");
						else if (prim) primaries.add(t);
					}
				}
			}
			r.setPrimaries(primaries);
			addBiochemicalReaction(r);
		}
	}

	/** The first value of a slot, "" when none */
	private static String value(Javacyc cyc, String frame, String slot) {
		String v = cyc.getSlotValue(frame, slot);
		// Pathway Tools answers NIL for an empty slot; it becomes "".
		return v.equals("NIL") ? "" : v;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** Compounds by id */
	public HashMap<String, BioPhysicalEntity> getPhysicalEntityList() {
		return physicalEntityList;
	}

	/** Reactions by id */
	public HashMap<String, BioChemicalReaction> getBiochemicalReactionList() {
		return biochemicalReactionList;
	}

	/** Pathways by id */
	public HashMap<String, BioPathway> getPathwayList() {
		return pathwayList;
	}

	/** Compartment names by id */
	public HashMap<String, String> getCompartments() {
		return compartments;
	}

	/** The compound of this id, or null */
	public BioPhysicalEntity getBioPhysicalEntityById(String id) {
		return physicalEntityList.get(id);
	}

	/** True when the network has no reaction */
	public boolean isEmpty() {
		return biochemicalReactionList.isEmpty();
	}

	/** Adds a compound unless one of this id is there */
	public void addPhysicalEntity(BioPhysicalEntity e) {
		// The first object of an id wins; a later one with the same id is ignored.
		if (!physicalEntityList.containsKey(e.getId())) physicalEntityList.put(e.getId(), e);
	}

	/**
	 * Adds (or puts again) a reaction. Its compounds absent from the network are added; those
	 * present replace the reaction's own objects of the same id. Its pathways are added too. Another
	 * reaction of the same id is removed first.
	 */
	public void addBiochemicalReaction(BioChemicalReaction r) {
		// A different reaction with this id is first unhooked from its compounds and pathways.
		// Re-adding the same object skips that, and its links are simply written again.
		if (biochemicalReactionList.get(r.getId()) != r) removeBioChemicalReaction(r.getId());
		biochemicalReactionList.put(r.getId(), r);
		for (int side = 0; side < 2; side++) {
			HashMap<String, BioPhysicalEntity> list = side == 0 ? r.getListOfSubstrates() : r.getListOfProducts();
			// The keys are copied because the loop writes into the map being walked.
			for (String cpd : new ArrayList<String>(list.keySet())) {
				addPhysicalEntity(list.get(cpd));
				// After this, the reaction holds the network's object for each compound id. Its
				// own object is dropped when one was already present, but its coefficients are
				// untouched.
				BioPhysicalEntity e = physicalEntityList.get(cpd);
				list.put(cpd, e);
				(side == 0 ? e.getReactionsAsSubstrate() : e.getReactionsAsProduct()).put(r.getId(), r);
			}
		}
		// Pathways are shared one object per id, just like compounds.
		for (String p : new ArrayList<String>(r.getPathwayList().keySet())) {
			if (!pathwayList.containsKey(p)) pathwayList.put(p, r.getPathwayList().get(p));
			BioPathway pw = pathwayList.get(p);
			r.getPathwayList().put(p, pw);
			pw.getReactions().put(r.getId(), r);
		}
	}

	/** Removes a reaction from the network, its compounds and its pathways */
	public void removeBioChemicalReaction(String id) {
		BioChemicalReaction r = biochemicalReactionList.remove(id);
		if (r == null) return;
		// The compounds stay in the network even when left in no reaction; removeOrphans drops
		// them.
		for (BioPhysicalEntity e : r.getListOfSubstrates().values()) e.getReactionsAsSubstrate().remove(id);
		for (BioPhysicalEntity e : r.getListOfProducts().values()) e.getReactionsAsProduct().remove(id);
		for (BioPathway p : r.getPathwayList().values()) p.getReactions().remove(id);
	}

	/** Removes a compound and strips it from every reaction; nothing happens if it is absent */
	public void removeCompound(String id) {
		BioPhysicalEntity e = physicalEntityList.remove(id);
		if (e == null) return;
		// The coefficients go too, keeping them in step with the sides. A reaction left with an
		// empty side stays until removeInfeasibleReactions.
		for (BioChemicalReaction r : e.getReactionsAsSubstrate().values()) {
			r.getListOfSubstrates().remove(id);
			r.getLeftCoefficients().remove(id);
		}
		for (BioChemicalReaction r : e.getReactionsAsProduct().values()) {
			r.getListOfProducts().remove(id);
			r.getRightCoefficients().remove(id);
		}
		// The links are cleared only after the loops, which walk these very maps.
		e.getReactionsAsSubstrate().clear();
		e.getReactionsAsProduct().clear();
	}

	/**
	 * Local topology of a compound: index 0 = number of reactions it takes part in; index 1 = 1 if
	 * it is a source (no reaction can produce it), 2 if it is an end (no reaction can consume
	 * it), 3 if its only reaction is reversible (source or end, by the direction taken), 4 if it
	 * is in no reaction (or not in the network), 0 otherwise.
	 */
	public ArrayList<Integer> getLocalTopology(String cpdId) {
		ArrayList<Integer> topo = new ArrayList<Integer>();
		BioPhysicalEntity e = physicalEntityList.get(cpdId);
		HashSet<String> all = new HashSet<String>();
		boolean produced = false, consumed = false, reversible = false;
		if (e != null) {
			for (BioChemicalReaction r : e.getReactionsAsSubstrate().values()) {
				all.add(r.getId());
				consumed = true;
				// A reversible reaction that consumes the compound can also produce it, and the
				// other way round.
				produced |= r.isReversible();
				reversible |= r.isReversible();
			}
			for (BioChemicalReaction r : e.getReactionsAsProduct().values()) {
				all.add(r.getId());
				produced = true;
				consumed |= r.isReversible();
				reversible |= r.isReversible();
			}
		}
		// Reactions are counted once by id, so a compound on both sides of one reaction counts 1.
		topo.add(all.size());
		// The test order sets precedence: one reversible reaction gives 3 before source or end is
		// checked. A compound only consumed by two irreversible reactions gives [2, 1].
		if (all.isEmpty()) topo.add(4);
		else if (all.size() == 1 && reversible) topo.add(3);
		else if (!produced) topo.add(1);
		else if (!consumed) topo.add(2);
		else topo.add(0);
		return topo;
	}

	/**
	 * For each query compound, the reactions that involve it and whose whole input side (either
	 * side when reversible) lies in the query set. A query id mapped to null (absent from the
	 * network) gets an empty map. dbType names the id convention; "BIOCYC" ids are matched as
	 * they are.
	 */
	public HashMap<String, HashMap<String, BioChemicalReaction>> getListOfPossibleReactionsinSubnetwork(HashMap<String, BioPhysicalEntity> cpds, String dbType) {
		HashSet<String> in = new HashSet<String>();
		for (String c : cpds.keySet()) {
			// Only ids mapped to a non-null entity are in the query set. A null-mapped id gets no
			// reactions and does not count as an available input.
			if (cpds.get(c) != null) in.add(c);
		}
		HashMap<String, HashMap<String, BioChemicalReaction>> res = new LinkedHashMap<String, HashMap<String, BioChemicalReaction>>();
		for (String c : cpds.keySet()) {
			HashMap<String, BioChemicalReaction> rxns = new LinkedHashMap<String, BioChemicalReaction>();
			BioPhysicalEntity e = physicalEntityList.get(c);
			if (e != null && in.contains(c)) {
				ArrayList<BioChemicalReaction> candidates = new ArrayList<BioChemicalReaction>(e.getReactionsAsSubstrate().values());
				candidates.addAll(e.getReactionsAsProduct().values());
				for (BioChemicalReaction r : candidates) {
					// For a reversible reaction either side may be the input. A + B -> C matches
					// query {A, B}, but {A, C} only if it is reversible.
					if (in.containsAll(r.getListOfSubstrates().keySet()) || (r.isReversible() && in.containsAll(r.getListOfProducts().keySet()))) {
						rxns.put(r.getId(), r);
					}
				}
			}
			// Every query id gets an entry, possibly empty, in query order.
			res.put(c, rxns);
		}
		return res;
	}

	/**
	 * Reads a cofactor file (lines "CPD1 TAB CPD2", # comments) and marks in each reaction the
	 * members of a pair that sit on opposite sides
	 */
	public void markCofactors(String cofFile) throws IOException {
		for (String[] pair : readPairs(cofFile)) {
			for (BioChemicalReaction r : biochemicalReactionList.values()) {
				// A pair is marked only across the two sides; both members on one side are left
				// unmarked.
				if (opposite(r, pair[0], pair[1])) {
					r.getCofactors().add(pair[0]);
					r.getCofactors().add(pair[1]);
				}
			}
		}
	}

	/** True if a and b sit on opposite sides of r */
	public static boolean opposite(BioChemicalReaction r, String a, String b) {
		return (r.getListOfSubstrates().containsKey(a) && r.getListOfProducts().containsKey(b))
				|| (r.getListOfSubstrates().containsKey(b) && r.getListOfProducts().containsKey(a));
	}

	/** The pairs of a cofactor file: "CPD1 TAB CPD2" lines, # comments and blank lines skipped */
	public static ArrayList<String[]> readPairs(String cofFile) throws IOException {
		ArrayList<String[]> pairs = new ArrayList<String[]>();
		BufferedReader br = new BufferedReader(new FileReader(cofFile));
		String line;
		while ((line = br.readLine()) != null) {
			// The split is on any whitespace after trimming, so spaces work as well as tabs. A
			// blank line gives one empty field and is skipped, and fields after the second are
			// ignored.
			String[] tab = line.trim().split("\\s+");
			// The # test uses the raw line, so only a # in the first column starts a comment.
			if (line.startsWith("#") || tab.length < 2) continue;
			pairs.add(new String[] { tab[0], tab[1] });
		}
		br.close();
		return pairs;
	}

	/**
	 * Removes the reactions with an empty side or with the same compounds on both sides, then
	 * the compounds left in no reaction
	 */
	public void removeInfeasibleReactions() {
		// The loop walks a copy because removal changes the map.
		for (BioChemicalReaction r : new ArrayList<BioChemicalReaction>(biochemicalReactionList.values())) {
			if (r.getListOfSubstrates().isEmpty() || r.getListOfProducts().isEmpty()
					|| r.getListOfSubstrates().keySet().equals(r.getListOfProducts().keySet())) {
				removeBioChemicalReaction(r.getId());
			}
		}
		// removeBioChemicalReaction leaves compounds behind; this sweep drops those now in no
		// reaction.
		removeOrphans();
	}

	/** Removes the compounds that take part in no reaction */
	public void removeOrphans() {
		for (BioPhysicalEntity e : new ArrayList<BioPhysicalEntity>(physicalEntityList.values())) {
			if (e.getReactionsAsSubstrate().isEmpty() && e.getReactionsAsProduct().isEmpty()) physicalEntityList.remove(e.getId());
		}
	}

	/** One line per reaction: "R1 : A + B -> C" ("<->" when reversible) */
	public String networkAsString() {
		StringBuilder sb = new StringBuilder();
		for (BioChemicalReaction r : biochemicalReactionList.values()) {
			// This prints ids, not names, and no coefficients, in insertion order.
			sb.append(r.getId()).append(" : ").append(StringUtils.join(" + ", r.getListOfSubstrates().keySet()));
			sb.append(r.isReversible() ? " <-> " : " -> ").append(StringUtils.join(" + ", r.getListOfProducts().keySet())).append("\n");
		}
		return sb.toString();
	}
}
