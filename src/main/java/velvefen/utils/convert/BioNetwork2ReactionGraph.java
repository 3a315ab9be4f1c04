package velvefen.utils.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.utils.graphe.BaobabGraph;

/**
 * The reaction graph of a network: an edge R1 -> R2 labelled with the compound id for each
 * compound that R1 can produce and R2 can consume (a reversible reaction works both ways), among
 * the reactions kept under the filters.
 */
public class BioNetwork2ReactionGraph {

	private BioNetwork network;
	private boolean onlyPrimaries;
	private boolean keepHolder;
	private boolean isolated;
	private BaobabGraph graph;

	/**
	 * @param directed whether the graph is directed
	 * @param isolated whether the reactions kept in no edge are nodes too
	 */
	public BioNetwork2ReactionGraph(BioNetwork network, boolean directed, boolean isolated, boolean onlyPrimaries, boolean keepHolder) {
		this.network = network;
		this.onlyPrimaries = onlyPrimaries;
		this.keepHolder = keepHolder;
		this.isolated = isolated;
		graph = new BaobabGraph(directed);
	}

	public void buildGraph() {
		// Compound id to ids of the kept reactions that can consume it. It is filled for all
		// reactions first, so an edge can point to a reaction met later.
		HashMap<String, ArrayList<String>> consumers = new HashMap<String, ArrayList<String>>();
		ArrayList<BioChemicalReaction> kept = new ArrayList<BioChemicalReaction>();
		for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
			if (!r.isKept(onlyPrimaries, keepHolder)) continue;
			kept.add(r);
			if (isolated) graph.addNode(r.getId());
			for (String c : compounds(r, true)) {
				if (!consumers.containsKey(c)) consumers.put(c, new ArrayList<String>());
				consumers.get(c).add(r.getId());
			}
		}
		for (BioChemicalReaction r : kept) {
			for (String c : compounds(r, false)) {
				if (!consumers.containsKey(c)) continue;
				for (String r2 : consumers.get(c)) {
					// A reaction is never linked to itself. A reversible one would otherwise link
					// to itself through every compound. Two reactions sharing several compounds
					// get one edge per compound.
					if (!r2.equals(r.getId())) graph.addEdge(r.getId(), c, r2);
				}
			}
		}
	}

	/** The compounds r can consume (substrates) or produce: one side, and the other too when reversible */
	private Set<String> compounds(BioChemicalReaction r, boolean substrates) {
		// The linked set lists a compound found on both sides of a reversible reaction once, in
		// side order.
		Set<String> c = new LinkedHashSet<String>(r.getSide(substrates, onlyPrimaries).keySet());
		if (r.isReversible()) c.addAll(r.getSide(!substrates, onlyPrimaries).keySet());
		return c;
	}

	public BaobabGraph getGraph() {
		return graph;
	}
}
