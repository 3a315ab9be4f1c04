package velvefen.applications.convert;

import velvefen.io.Sbml2Bionetwork;
import velvefen.utils.convert.BioNetwork2CpdGraph;
import velvefen.utils.graphe.BaobabGraph;

/** The compound graph of an SBML file (see BioNetwork2CpdGraph). */
public class Sbml2CpdGraph {

	private BaobabGraph graphe;

	/**
	 * @param directed whether the graph is directed
	 * @param isolated whether the compounds in no edge are nodes too
	 */
	public Sbml2CpdGraph(String sbmlFile, boolean directed, boolean isolated) {
		// The last two converter flags are fixed as false and true; only directed and isolated
		// come from the caller.
		BioNetwork2CpdGraph c = new BioNetwork2CpdGraph(new Sbml2Bionetwork(sbmlFile).getBioNetwork(), directed, isolated, false, true);
		// buildGraph must run before getGraph.
		c.buildGraph();
		graphe = c.getGraph();
	}

	public BaobabGraph getGraphe() {
		return graphe;
	}
}
