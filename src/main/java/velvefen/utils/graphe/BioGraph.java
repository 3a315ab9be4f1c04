package velvefen.utils.graphe;

import java.util.HashMap;

import org.jgrapht.graph.DirectedWeightedMultigraph;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioPhysicalEntity;

/**
 * Directed weighted compound graph: an edge per reaction from each substrate to each product.
 */
public class BioGraph extends DirectedWeightedMultigraph<BioPhysicalEntity, ReactionEdge> {
	private static final long serialVersionUID = 1L;
	
	public BioGraph(){
		// No vertex or edge supplier is given. Edges must be passed in, as addEdge(source, target,
		// r, weight) does.
		super(null, null);
	}
	
	/**
	 * Copy with the same weights, sharing the compounds and reactions but not the edges.
	 */
	public BioGraph(BioGraph g){
		this();
		for(BioPhysicalEntity v : g.vertexSet()) addVertex(v);
		// A new ReactionEdge for each edge, because an edge object belongs to one graph. The
		// reaction objects are shared.
		for(ReactionEdge e : g.edgeSet()) addEdge(g.getEdgeSource(e), g.getEdgeTarget(e), e.getReaction(), g.getEdgeWeight(e));
	}
	
	/**
	 * Adds an edge source-to-target made by r, with its weight.
	 */
	public ReactionEdge addEdge(BioPhysicalEntity source, BioPhysicalEntity target, BioChemicalReaction r, double weight){
		ReactionEdge e = new ReactionEdge(r);
		// JGraphT rejects an edge whose ends are not vertices yet, so callers add both vertices
		// first.
		addEdge(source, target, e);
		setEdgeWeight(e, weight);
		return e;
	}
	
	/**
	 * The reactions of the edges, by id.
	 */
	public HashMap<String, BioChemicalReaction> getBiochemicalReactionList(){
		HashMap<String, BioChemicalReaction> list = new HashMap<String, BioChemicalReaction>();
		// A reaction on many edges is listed once. Two reactions with the same id keep the one
		// seen last.
		for(ReactionEdge e : edgeSet()) list.put(e.getReaction().getId(), e.getReaction());
		return list;
	}
}
