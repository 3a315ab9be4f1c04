package velvefen.biodata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/** A reaction: substrates (left side) and products (right side) with their coefficients. */
public class BioChemicalReaction {

	private String id;
	private String name;
	/**
	 * A reaction is reversible until told otherwise.
	 */
	private boolean reversible = true;
	/**
	 * LinkedHashMap keeps the order participants were added, which getSide and the network output
	 * follow.
	 */
	private HashMap<String, BioPhysicalEntity> left = new LinkedHashMap<String, BioPhysicalEntity>();
	private HashMap<String, BioPhysicalEntity> right = new LinkedHashMap<String, BioPhysicalEntity>();
	/**
	 * The coefficients sit in maps parallel to the sides and keyed by the same ids; every change
	 * to a side must change these too.
	 */
	private HashMap<String, String> leftCoefficients = new HashMap<String, String>();
	private HashMap<String, String> rightCoefficients = new HashMap<String, String>();
	private String ecNumber = "";
	private String geneAssociation = "";
	private HashMap<String, BioPathway> pathwayList = new LinkedHashMap<String, BioPathway>();
	/** ids of the primary compounds; null when every compound is primary */
	private HashSet<String> primaries = null;
	/** ids of the compounds marked as cofactors in this reaction */
	private HashSet<String> cofactors = new HashSet<String>();
	private boolean swapped = false;

	public BioChemicalReaction() {
		this("", "");
	}

	public BioChemicalReaction(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/** The name, or the id when there is none */
	public String getName() {
		// A null or empty name falls back to the id.
		return name == null || name.isEmpty() ? id : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isReversible() {
		return reversible;
	}

	public void setReversible(boolean reversible) {
		this.reversible = reversible;
	}

	/** Substrates by id */
	public HashMap<String, BioPhysicalEntity> getListOfSubstrates() {
		// This is the live map; BioNetwork replaces its values and removes entries in place.
		return left;
	}

	/** Products by id */
	public HashMap<String, BioPhysicalEntity> getListOfProducts() {
		return right;
	}

	/** Coefficients of the substrates, by id (text, "1" by default) */
	public HashMap<String, String> getLeftCoefficients() {
		return leftCoefficients;
	}

	/** Coefficients of the products, by id */
	public HashMap<String, String> getRightCoefficients() {
		return rightCoefficients;
	}

	/** Adds a substrate (left = true) or a product with its coefficient */
	public void addParticipant(boolean left, BioPhysicalEntity e, String coefficient) {
		(left ? this.left : right).put(e.getId(), e);
		(left ? leftCoefficients : rightCoefficients).put(e.getId(), coefficient);
	}

	/** Swaps substrates and products (a reaction written right to left) */
	public void swapSides() {
		// The coefficient maps swap with the sides, so each coefficient stays with its compound.
		// The swapped flag toggles, so two swaps restore the original state.
		HashMap<String, BioPhysicalEntity> s = left;
		left = right;
		right = s;
		HashMap<String, String> c = leftCoefficients;
		leftCoefficients = rightCoefficients;
		rightCoefficients = c;
		swapped = !swapped;
	}

	/** True when the sides are swapped from those the reaction was built with */
	public boolean isSwapped() {
		return swapped;
	}

	/** EC number(s), "" when none */
	public String getEcNumber() {
		return ecNumber;
	}

	public void setEcNumber(String ecNumber) {
		this.ecNumber = ecNumber;
	}

	/** Genes, as in the SBML GENE_ASSOCIATION note, "" when none */
	public String getGeneAssociation() {
		return geneAssociation;
	}

	public void setGeneAssociation(String geneAssociation) {
		this.geneAssociation = geneAssociation;
	}

	/** Pathways of the reaction, by id */
	public HashMap<String, BioPathway> getPathwayList() {
		return pathwayList;
	}

	/** Sets the ids of the primary compounds; null means every compound is primary */
	public void setPrimaries(HashSet<String> primaries) {
		this.primaries = primaries;
	}

	public boolean isPrimary(String cpdId) {
		// null means every compound is primary, but an empty set means none is.
		return primaries == null || primaries.contains(cpdId);
	}

	/** Ids of the compounds marked as cofactors in this reaction */
	public HashSet<String> getCofactors() {
		return cofactors;
	}

	/**
	 * True if the participants lie in two compartments or more, or if one compound (same id or
	 * name) is on both sides
	 */
	public boolean isTransportReaction() {
		HashSet<String> compartments = new HashSet<String>();
		HashSet<String> names = new HashSet<String>();
		for (BioPhysicalEntity e : left.values()) {
			// Empty compartments are skipped, so a participant with no compartment never adds a
			// second one.
			if (!e.getCompartment().isEmpty()) compartments.add(e.getCompartment());
			names.add(e.getName());
		}
		for (BioPhysicalEntity e : right.values()) {
			if (!e.getCompartment().isEmpty()) compartments.add(e.getCompartment());
			// A product with the name or id of a substrate marks transport even inside one
			// compartment.
			if (names.contains(e.getName()) || left.containsKey(e.getId())) return true;
		}
		return compartments.size() > 1;
	}

	/**
	 * The substrates (left = true) or products written under the filters: only the primary ones
	 * if onlyPrimaries
	 */
	public HashMap<String, BioPhysicalEntity> getSide(boolean left, boolean onlyPrimaries) {
		// This builds a new map each call, so changing it leaves the reaction as it is.
		HashMap<String, BioPhysicalEntity> side = new LinkedHashMap<String, BioPhysicalEntity>();
		for (BioPhysicalEntity e : (left ? this.left : right).values()) {
			if (!onlyPrimaries || isPrimary(e.getId())) side.put(e.getId(), e);
		}
		return side;
	}

	/**
	 * Whether the reaction is written under the filters: if onlyPrimaries, both sides keep a
	 * primary compound; unless keepHolder, no holder (class) compound is among those kept
	 */
	public boolean isKept(boolean onlyPrimaries, boolean keepHolder) {
		HashMap<String, BioPhysicalEntity> l = getSide(true, onlyPrimaries), r = getSide(false, onlyPrimaries);
		// With an empty primaries set both sides are empty, so the reaction is never kept when
		// only primaries count.
		if (onlyPrimaries && (l.isEmpty() || r.isEmpty())) return false;
		if (!keepHolder) {
			for (BioPhysicalEntity e : l.values()) if (e.isHolderClass()) return false;
			for (BioPhysicalEntity e : r.values()) if (e.isHolderClass()) return false;
		}
		return true;
	}
}
