package velvefen.applications.convert;

import velvefen.io.Sbml2Bionetwork;
import velvefen.utils.convert.BioNetwork2ReactionGraph;
import velvefen.utils.graphe.BaobabGraph;

/** The reaction graph of an SBML file (see BioNetwork2ReactionGraph). */
public class Sbml2ReactionGraph {

	private BaobabGraph graphe;

	/**
	 * @param directed whether the graph is directed
	 * @param isolated whether the reactions in no edge are nodes too
	 */
	public Sbml2ReactionGraph(String sbmlFile, boolean directed, boolean isolated) {
		// The last two converter flags are fixed as false and true; only directed and isolated
		// come from the caller.
		BioNetwork2ReactionGraph c = new BioNetwork2ReactionGraph(new Sbml2Bionetwork(sbmlFile).getBioNetwork(), directed, isolated, false, true);
		// buildGraph must run before getGraph, or there is no graph to take.
		c.buildGraph();
		graphe = c.getGraph();
	}

	public BaobabGraph getGraphe() {
		return graphe;
	}
}
