package velvefen.utils.network_attributes.cytoscape;

import java.io.IOException;

import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;

/** Writes the Cytoscape attribute file "mass" of the compounds: their molecular weight, when known. */
public class MassAttribute {

	/** @param sbml whether the ids are written as SBML ids */
	public MassAttribute(BioNetwork network, String file, boolean sbml) throws IOException {
		AttributeFile a = new AttributeFile(sbml);
		for (BioPhysicalEntity e : network.getPhysicalEntityList().values()) {
			try {
				// Parsing and printing again lets only numbers reach the Double attribute. For
				// example, "180" is written "180.0".
				a.put(e.getId(), String.valueOf(Double.parseDouble(e.getMolecularWeight())));
			} catch (NumberFormatException x) {
				// no mass known
			}
		}
		a.write(file, "mass", "java.lang.Double");
	}
}
