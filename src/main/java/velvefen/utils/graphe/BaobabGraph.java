package velvefen.utils.graphe;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/** A simple graph of node ids with labelled edges, directed or not. */
public class BaobabGraph {

	private boolean directed;
	/**
	 * Insertion order is the order nodes are written.
	 */
	private LinkedHashSet<String> nodes = new LinkedHashSet<String>();
	/** edges {source, label, target} */
	private ArrayList<String[]> edges = new ArrayList<String[]>();
	/** keys of the edges already there */
	private LinkedHashSet<String> keys = new LinkedHashSet<String>();

	public BaobabGraph(boolean directed) {
		this.directed = directed;
	}

	public void addNode(String id) {
		nodes.add(id);
	}

	/** Adds an edge and its nodes; an edge already there (either way if undirected) is not added again */
	public void addEdge(String source, String label, String target) {
		addNode(source);
		addNode(target);
		// Undirected keys put the smaller id first. ("B","r","A") after ("A","r","B") gives
		// "A\tr\tB" both times and is not added again.
		boolean turn = !directed && source.compareTo(target) > 0;
		String key = (turn ? target : source) + "\t" + label + "\t" + (turn ? source : target);
		// The stored edge keeps the orientation it was first added with.
		if (keys.add(key)) edges.add(new String[] { source, label, target });
	}

	/**
	 * Writes the graph in Cytoscape's SIF form: one line "source TAB label TAB target" per edge
	 * @param isolated whether the nodes in no edge are written too, alone on their line
	 */
	public void writeSif(String file, boolean isolated) throws IOException {
		PrintWriter w = new PrintWriter(file, "UTF-8");
		LinkedHashSet<String> alone = new LinkedHashSet<String>(nodes);
		for (String[] e : edges) {
			w.println(e[0] + "\t" + e[1] + "\t" + e[2]);
			alone.remove(e[0]);
			alone.remove(e[2]);
		}
		// Nodes in no edge come after all edges.
		if (isolated) for (String n : alone) w.println(n);
		w.close();
	}
}
