package velvefen.biodata;

import java.util.HashMap;

/** A compound (metabolite) of a network, with the reactions it takes part in. */
public class BioPhysicalEntity {

	private String id;
	private String name;
	/**
	 * Text fields start as "" rather than null, so the writers can call isEmpty() on them
	 * directly; the setters store whatever they are given, null included.
	 */
	private String compartment = "";
	private String formula = "";
	private String molecularWeight = "";
	private String charge = "";
	private String smiles = "";
	private String inchi = "";
	/** true for a generic compound that is a class in the PGDB, e.g. |Alcohols| */
	private boolean holderClass = false;
	private boolean boundaryCondition = false;
	/**
	 * Keyed by reaction id, so a reaction is listed at most once per side. getReactionsAsSubstrate
	 * and getReactionsAsProduct hand these maps out by reference.
	 */
	private HashMap<String, BioChemicalReaction> reactionsAsSubstrate = new HashMap<String, BioChemicalReaction>();
	private HashMap<String, BioChemicalReaction> reactionsAsProduct = new HashMap<String, BioChemicalReaction>();

	public BioPhysicalEntity(String id) {
		// The id is also used as the name; getName falls back to the id as well when the name is
		// null or empty.
		this(id, id);
	}

	public BioPhysicalEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/** The name, or the id when there is none */
	public String getName() {
		return name == null || name.isEmpty() ? id : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompartment() {
		return compartment;
	}

	public void setCompartment(String compartment) {
		this.compartment = compartment;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	/** The molecular weight as text, "" when unknown */
	public String getMolecularWeight() {
		return molecularWeight;
	}

	public void setMolecularWeight(String molecularWeight) {
		this.molecularWeight = molecularWeight;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	/** The SMILES, "" when unknown */
	public String getSmiles() {
		return smiles;
	}

	public void setSmiles(String smiles) {
		this.smiles = smiles;
	}

	/** The InChI, "" when unknown */
	public String getInchi() {
		return inchi;
	}

	public void setInchi(String inchi) {
		this.inchi = inchi;
	}

	public boolean isHolderClass() {
		return holderClass;
	}

	public void setHolderClass(boolean holderClass) {
		this.holderClass = holderClass;
	}

	/**
	 * BioNetwork2SbmlFile writes this as the species' boundaryCondition attribute, "true" or
	 * "false".
	 */
	public boolean getBoundaryCondition() {
		return boundaryCondition;
	}

	public void setBoundaryCondition(boolean boundaryCondition) {
		this.boundaryCondition = boundaryCondition;
	}

	/** Reactions having this compound on their left side, by id (kept up to date by BioNetwork) */
	public HashMap<String, BioChemicalReaction> getReactionsAsSubstrate() {
		return reactionsAsSubstrate;
	}

	/** Reactions having this compound on their right side, by id (kept up to date by BioNetwork) */
	public HashMap<String, BioChemicalReaction> getReactionsAsProduct() {
		return reactionsAsProduct;
	}
}
