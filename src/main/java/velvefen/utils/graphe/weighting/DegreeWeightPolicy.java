package velvefen.utils.graphe.weighting;

import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;
import velvefen.utils.graphe.WeightingPolicy;

/**
 * An edge weighs the degree (in + out) of its target compound to the power pow, so paths avoid
 * hub compounds.
 */
public class DegreeWeightPolicy implements WeightingPolicy {
	private int pow;
	
	public DegreeWeightPolicy(int pow){
		this.pow = pow;
	}
	
	public void setWeight(BioGraph g){
		for(ReactionEdge e : g.edgeSet()){
			BioPhysicalEntity t = g.getEdgeTarget(e);
			// Degrees are read from the current graph, so filtering before weighting changes the
			// result. A target with 3 in and 2 out edges weighs 5^2 = 25 with pow 2. Any degree
			// gives 1 with pow 0.
			g.setEdgeWeight(e, Math.pow(g.inDegreeOf(t)+g.outDegreeOf(t), pow));
		}
	}
}
