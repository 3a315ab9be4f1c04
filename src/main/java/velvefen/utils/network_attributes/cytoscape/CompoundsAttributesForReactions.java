package velvefen.utils.network_attributes.cytoscape;

import java.io.IOException;
import java.util.ArrayList;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;

/**
 * Writes the Cytoscape attribute file of the reactions giving their substrates, their products or
 * both ("substrates", "products" or "compounds").
 */
public class CompoundsAttributesForReactions {

	public CompoundsAttributesForReactions(BioNetwork network, String file, boolean substrates, boolean products) throws IOException {
		AttributeFile a = new AttributeFile(false);
		for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
			ArrayList<String> ids = new ArrayList<String>();
			if (substrates) ids.addAll(r.getListOfSubstrates().keySet());
			if (products) ids.addAll(r.getListOfProducts().keySet());
			// Every reaction gets a line, with "()" when no side was asked for or the chosen sides
			// are empty. Ids are never SBML-encoded here.
			a.put(r.getId(), ids);
		}
		// With both flags false the attribute is named "products".
		a.write(file, substrates ? (products ? "compounds" : "substrates") : "products", "java.lang.String");
	}
}
