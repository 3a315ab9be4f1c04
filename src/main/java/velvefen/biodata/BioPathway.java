package velvefen.biodata;

import java.util.HashMap;

/** A pathway: a named set of reactions. */
public class BioPathway {

	private String id;
	private String name;
	/**
	 * Returned by reference from getReactions, so callers add and remove reactions directly in
	 * this map, keyed by reaction id.
	 */
	private HashMap<String, BioChemicalReaction> reactions = new HashMap<String, BioChemicalReaction>();

	public BioPathway(String id, String name) {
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

	/** The reactions of the pathway, by id */
	public HashMap<String, BioChemicalReaction> getReactions() {
		return reactions;
	}
}
