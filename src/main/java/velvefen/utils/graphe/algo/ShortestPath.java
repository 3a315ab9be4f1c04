/*
 * Finds, for each ordered pair of nodes of interest, the single lightest path with Dijkstra's
 * algorithm. It reads the edge weights as they stand in the graph, so a WeightingPolicy must run
 * before extraction.
 */
package velvefen.utils.graphe.algo;

import java.util.ArrayList;
import java.util.List;

import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.DijkstraShortestPath;

import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;

/**
 * Dijkstra: the lightest path between each ordered pair of nodes of interest.
 */
public class ShortestPath extends SubNetworkExtraction {
	private DijkstraShortestPath<BioPhysicalEntity, ReactionEdge> dijkstra;
	
	public ShortestPath(BioGraph g){
		super(g);
		dijkstra = new DijkstraShortestPath<BioPhysicalEntity, ReactionEdge>(g);
	}
	
	protected List<GraphPath<BioPhysicalEntity, ReactionEdge>> getPaths(BioPhysicalEntity s, BioPhysicalEntity t){
		List<GraphPath<BioPhysicalEntity, ReactionEdge>> paths = new ArrayList<GraphPath<BioPhysicalEntity, ReactionEdge>>();
		GraphPath<BioPhysicalEntity, ReactionEdge> p = dijkstra.getPath(s, t);
		// When t cannot be reached, the result is null and the list returned is empty.
		if(p != null) paths.add(p);
		return paths;
	}
}
