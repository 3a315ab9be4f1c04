/*
 * Finds, for each ordered pair of nodes of interest, up to k loopless paths, lightest first, with
 * Yen's algorithm. The search is built once over the graph, and k stays fixed after construction,
 * so every pair uses the same limit.
 */
package velvefen.utils.graphe.algo;

import java.util.List;

import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.YenKShortestPath;

import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;

/**
 * Yen: the k lightest loopless paths between each ordered pair of nodes of interest.
 */
public class KShortestPath extends SubNetworkExtraction {
	private YenKShortestPath<BioPhysicalEntity, ReactionEdge> yen;
	private int k;
	
	public KShortestPath(BioGraph g, int k){
		super(g);
		this.k = k;
		yen = new YenKShortestPath<BioPhysicalEntity, ReactionEdge>(g);
	}
	
	protected List<GraphPath<BioPhysicalEntity, ReactionEdge>> getPaths(BioPhysicalEntity s, BioPhysicalEntity t){
		return yen.getPaths(s, t, k);
	}
}
