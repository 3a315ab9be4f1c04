/*
 * Writes a BioGraph to a file as an XGMML document using a StAX stream writer. The root graph
 * element carries the XGMML default namespace, a Cytoscape namespace prefix, the title and a
 * directed flag. All compound nodes are written first, then the reaction edges. Each node and edge
 * carries its data as nested empty att elements.
 */
package velvefen.utils.graphe.io;

import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;

/**
 * Writes a BioGraph as XGMML, which Cytoscape imports: a node per compound (id, name), an edge
 * per reaction link with its reaction id and weight.
 */
public class BioGraph2XGMML {
	private BioGraph g;
	private String title;
	
	public BioGraph2XGMML(BioGraph g, String title){
		this.g = g;
		this.title = title;
	}
	
	public void writeXGMML(String file) throws Exception{
		OutputStream out = new FileOutputStream(file);
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
		w.writeStartDocument("UTF-8", "1.0");
		w.writeStartElement("graph");
		// The namespaces are declared on the graph element, so they must be written after
		// writeStartElement and before any child element.
		w.writeDefaultNamespace("http://www.cs.rpi.edu/XGMML");
		w.writeNamespace("cy", "http://www.cytoscape.org");
		w.writeAttribute("label", title);
		w.writeAttribute("directed", "1");
		// Nodes come before edges so that every edge's source and target ids refer to nodes
		// already declared.
		for(BioPhysicalEntity v : g.vertexSet()){
			w.writeStartElement("node");
			w.writeAttribute("id", v.getId());
			w.writeAttribute("label", v.getName());
			att(w, "string", "name", v.getName());
			w.writeEndElement();
		}
		for(ReactionEdge e : g.edgeSet()){
			String s = g.getEdgeSource(e).getId(), t = g.getEdgeTarget(e).getId(), r = e.getReaction().getId();
			w.writeStartElement("edge");
			// For example, an edge from C1 to C2 made by R1 gets the id "C1 (R1) C2".
			w.writeAttribute("id", s+" ("+r+") "+t);
			w.writeAttribute("label", r);
			w.writeAttribute("source", s);
			w.writeAttribute("target", t);
			att(w, "string", "interaction", r);
			// The weight is written as a real number from String.valueOf, so a weight of 1 becomes
			// "1.0".
			att(w, "real", "weight", String.valueOf(g.getEdgeWeight(e)));
			w.writeEndElement();
		}
		w.writeEndElement();
		w.writeEndDocument();
		// Closing the XMLStreamWriter does not close the stream underneath it, so the stream is
		// closed on the next line.
		w.close();
		out.close();
	}
	
	/**
	 * Writes one empty att element whose type, name and value attributes describe a node or edge
	 * attribute.
	 */
	private static void att(XMLStreamWriter w, String type, String name, String value) throws Exception{
		w.writeEmptyElement("att");
		w.writeAttribute("type", type);
		w.writeAttribute("name", name);
		w.writeAttribute("value", value);
	}
}
