package velvefen.utils.graphe.algo;

import java.util.List;
import java.util.Set;

import org.jgrapht.GraphPath;

import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;

/**
 * Extracts from a graph the subnetwork joining nodes of interest: the union of the paths found
 * from each node of interest to each other one.
 */
public abstract class SubNetworkExtraction {
	protected BioGraph g;
	
	public SubNetworkExtraction(BioGraph g){
		this.g = g;
	}
	
	/**
	 * The paths from s to t (none when t cannot be reached).
	 */
	protected abstract List<GraphPath<BioPhysicalEntity, ReactionEdge>> getPaths(BioPhysicalEntity s, BioPhysicalEntity t);
	
	/**
	 * The union of the paths over every ordered pair of distinct nodes of interest in the graph,
	 * with the graph's weights.
	 */
	public BioGraph extractSubGraph(Set<BioPhysicalEntity> noi){
		BioGraph sub = new BioGraph();
		for(BioPhysicalEntity s : noi){
			for(BioPhysicalEntity t : noi){
				// Nodes absent from g are skipped, since the path searches would reject them.
				// There are |noi|·(|noi|-1) searches.
				if(s == t || !g.containsVertex(s) || !g.containsVertex(t)) continue;
				for(GraphPath<BioPhysicalEntity, ReactionEdge> p : getPaths(s, t)){
					for(ReactionEdge e : p.getEdgeList()){
						BioPhysicalEntity u = g.getEdgeSource(e), v = g.getEdgeTarget(e);
						sub.addVertex(u);
						sub.addVertex(v);
						// Edges of g are not reused. A link is added once per reaction (compared
						// by object), so two reactions between u and v give two edges.
						if(!hasReaction(sub, u, v, e)) sub.addEdge(u, v, e.getReaction(), g.getEdgeWeight(e));
					}
				}
			}
		}
		return sub;
	}
	
	private static boolean hasReaction(BioGraph sub, BioPhysicalEntity u, BioPhysicalEntity v, ReactionEdge e){
		for(ReactionEdge f : sub.getAllEdges(u, v)) if(f.getReaction() == e.getReaction()) return true;
		return false;
	}
}
