package velvefen.utils.network_attributes.cytoscape;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashMap;

import velvefen.io.BioNetwork2SbmlFile;
import velvefen.utils.StringUtils;

/**
 * Writes a Cytoscape (2.x) attribute file: a line "name (class=...)", then a line "id = value"
 * per node, a list being written "(v1::v2)".
 */
class AttributeFile {

	/**
	 * Insertion-ordered and keyed by the written id, so a repeated id keeps its first position but
	 * its last value.
	 */
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	private boolean sbml;

	/** @param sbml whether the ids are written as SBML ids (BioNetwork2SbmlFile.encodeId) */
	AttributeFile(boolean sbml) {
		this.sbml = sbml;
	}

	void put(String id, String value) {
		// Ids are encoded when stored, so two ids that encode to the same SBML id end up as a
		// single line.
		values.put(sbml ? BioNetwork2SbmlFile.encodeId(id) : id, value);
	}

	void put(String id, Collection<String> list) {
		// For example, [a, b] is written "(a::b)", and an empty list gives "()".
		put(id, "(" + StringUtils.join("::", list) + ")");
	}

	void write(String file, String name, String cls) throws IOException {
		PrintWriter w = new PrintWriter(file, "UTF-8");
		w.println(name + " (class=" + cls + ")");
		for (String id : values.keySet()) w.println(id + " = " + values.get(id));
		w.close();
	}
}
