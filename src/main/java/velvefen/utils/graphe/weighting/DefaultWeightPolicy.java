/*
 * Sets every edge of a BioGraph to weight 1, so a path's total weight equals its edge count.
 */
package velvefen.utils.graphe.weighting;

import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;
import velvefen.utils.graphe.WeightingPolicy;

/**
 * Every edge weighs 1.
 */
public class DefaultWeightPolicy implements WeightingPolicy {
	
	public void setWeight(BioGraph g){
		for(ReactionEdge e : g.edgeSet()) g.setEdgeWeight(e, 1);
	}
}
