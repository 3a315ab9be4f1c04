/*
 * Finds, for each ordered pair of nodes of interest, at most one path, using the JGraphT A*
 * search. The search object is built once over the graph and the given heuristic, and is reused
 * for every pair. SubNetworkExtraction merges the edges of these paths into the subgraph.
 */
package velvefen.utils.graphe.algo;

import java.util.ArrayList;
import java.util.List;

import org.jgrapht.GraphPath;
import org.jgrapht.alg.interfaces.AStarAdmissibleHeuristic;
import org.jgrapht.alg.shortestpath.AStarShortestPath;

import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;

/**
 * A*: the path found with the given heuristic between each ordered pair of nodes of interest.
 */
public class AStar extends SubNetworkExtraction {
	private AStarShortestPath<BioPhysicalEntity, ReactionEdge> astar;
	
	public AStar(BioGraph g, AStarAdmissibleHeuristic<BioPhysicalEntity> h){
		super(g);
		astar = new AStarShortestPath<BioPhysicalEntity, ReactionEdge>(g, h);
	}
	
	protected List<GraphPath<BioPhysicalEntity, ReactionEdge>> getPaths(BioPhysicalEntity s, BioPhysicalEntity t){
		List<GraphPath<BioPhysicalEntity, ReactionEdge>> paths = new ArrayList<GraphPath<BioPhysicalEntity, ReactionEdge>>();
		GraphPath<BioPhysicalEntity, ReactionEdge> p = astar.getPath(s, t);
		// A null result means no path was found, so the list stays empty and the caller adds
		// nothing for that pair.
		if(p != null) paths.add(p);
		return paths;
	}
}
