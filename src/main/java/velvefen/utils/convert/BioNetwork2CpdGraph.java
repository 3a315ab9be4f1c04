package velvefen.utils.convert;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.utils.graphe.BaobabGraph;

/**
 * The compound graph of a network: an edge substrate -> product labelled with the reaction id for
 * each reaction kept under the filters, and product -> substrate too when it is reversible.
 */
public class BioNetwork2CpdGraph {

	private BioNetwork network;
	private boolean onlyPrimaries;
	private boolean keepHolder;
	private BaobabGraph graph;

	/**
	 * @param directed whether the graph is directed
	 * @param isolated whether the compounds of the network in no edge are nodes too
	 */
	public BioNetwork2CpdGraph(BioNetwork network, boolean directed, boolean isolated, boolean onlyPrimaries, boolean keepHolder) {
		this.network = network;
		this.onlyPrimaries = onlyPrimaries;
		this.keepHolder = keepHolder;
		// These nodes come first in the graph's insertion order, ahead of nodes added by edges.
		graph = new BaobabGraph(directed);
		if (isolated) {
			for (String c : network.getPhysicalEntityList().keySet()) graph.addNode(c);
		}
	}

	public void buildGraph() {
		for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
			if (!r.isKept(onlyPrimaries, keepHolder)) continue;
			for (String s : r.getSide(true, onlyPrimaries).keySet()) {
				for (String p : r.getSide(false, onlyPrimaries).keySet()) {
					// BaobabGraph ignores an edge already there. A compound on both sides of a
					// reversible reaction, or the back edge in an undirected graph, is therefore
					// kept once.
					graph.addEdge(s, r.getId(), p);
					if (r.isReversible()) graph.addEdge(p, r.getId(), s);
				}
			}
		}
	}

	public BaobabGraph getGraph() {
		return graph;
	}
}
