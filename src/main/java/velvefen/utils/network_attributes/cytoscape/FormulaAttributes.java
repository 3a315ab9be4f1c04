package velvefen.utils.network_attributes.cytoscape;

import java.io.IOException;

import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;

/** Writes the Cytoscape attribute file "formula" of the compounds, when known. */
public class FormulaAttributes {

	/** @param sbml whether the ids are written as SBML ids */
	public FormulaAttributes(BioNetwork network, String file, boolean sbml) throws IOException {
		AttributeFile a = new AttributeFile(sbml);
		for (BioPhysicalEntity e : network.getPhysicalEntityList().values()) {
			// Compounds with an empty formula are left out instead of being written with an empty
			// value.
			if (!e.getFormula().isEmpty()) a.put(e.getId(), e.getFormula());
		}
		a.write(file, "formula", "java.lang.String");
	}
}
