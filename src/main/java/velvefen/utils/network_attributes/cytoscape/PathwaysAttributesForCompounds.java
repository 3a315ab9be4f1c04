package velvefen.utils.network_attributes.cytoscape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPathway;
import velvefen.biodata.BioPhysicalEntity;

/** Writes the Cytoscape attribute file "pathways" of the compounds: the names of the pathways of their reactions. */
public class PathwaysAttributesForCompounds {

	/** @param sbml whether the ids are written as SBML ids */
	public PathwaysAttributesForCompounds(BioNetwork network, String file, boolean sbml) throws IOException {
		AttributeFile a = new AttributeFile(sbml);
		for (BioPhysicalEntity e : network.getPhysicalEntityList().values()) {
			// A reaction with the compound on both sides appears twice in this list. The name set
			// below absorbs the repeat.
			ArrayList<BioChemicalReaction> rxns = new ArrayList<BioChemicalReaction>(e.getReactionsAsSubstrate().values());
			rxns.addAll(e.getReactionsAsProduct().values());
			// A linked set: each pathway name appears once, in first-seen order, across substrate
			// and product reactions.
			LinkedHashSet<String> names = new LinkedHashSet<String>();
			for (BioChemicalReaction r : rxns) {
				for (BioPathway p : r.getPathwayList().values()) names.add(p.getName());
			}
			if (!names.isEmpty()) a.put(e.getId(), names);
		}
		a.write(file, "pathways", "java.lang.String");
	}
}
