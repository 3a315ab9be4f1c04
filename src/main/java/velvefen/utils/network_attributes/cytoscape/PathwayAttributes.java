package velvefen.utils.network_attributes.cytoscape;

import java.io.IOException;
import java.util.ArrayList;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPathway;

/** Writes the Cytoscape attribute file "pathways" of the reactions: the names of their pathways. */
public class PathwayAttributes {

	/** @param sbml whether the ids are written as SBML ids */
	public PathwayAttributes(BioNetwork network, String file, boolean sbml) throws IOException {
		AttributeFile a = new AttributeFile(sbml);
		for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
			ArrayList<String> names = new ArrayList<String>();
			for (BioPathway p : r.getPathwayList().values()) names.add(p.getName());
			// Reactions without pathway are left out. Names are not deduplicated, so two pathways
			// sharing a name appear twice.
			if (!names.isEmpty()) a.put(r.getId(), names);
		}
		a.write(file, "pathways", "java.lang.String");
	}
}
