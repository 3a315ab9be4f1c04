package velvefen.utils.network_attributes.cytoscape;

import java.io.IOException;

import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;

/** Writes the Cytoscape attribute file "name" of the compounds. */
public class NameAttributes {

	/** @param sbml whether the ids are written as SBML ids */
	public NameAttributes(BioNetwork network, String file, boolean sbml) throws IOException {
		AttributeFile a = new AttributeFile(sbml);
		// Every compound is written, whatever its name. Only the ids depend on the sbml flag.
		for (BioPhysicalEntity e : network.getPhysicalEntityList().values()) a.put(e.getId(), e.getName());
		a.write(file, "name", "java.lang.String");
	}
}
