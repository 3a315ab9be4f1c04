package velvefen.utils.network_attributes.cytoscape;

import java.io.IOException;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;

/** Writes the Cytoscape attribute file "reversibility" of the reactions: reversible or irreversible. */
public class ReversibilityAttributes {

	/** @param sbml whether the ids are written as SBML ids */
	public ReversibilityAttributes(BioNetwork network, String file, boolean sbml) throws IOException {
		AttributeFile a = new AttributeFile(sbml);
		// Every reaction gets one of the two words, as a string attribute.
		for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) a.put(r.getId(), r.isReversible() ? "reversible" : "irreversible");
		a.write(file, "reversibility", "java.lang.String");
	}
}
