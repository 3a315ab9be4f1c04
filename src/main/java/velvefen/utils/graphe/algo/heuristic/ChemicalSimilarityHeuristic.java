package velvefen.utils.graphe.algo.heuristic;

import org.jgrapht.alg.interfaces.AStarAdmissibleHeuristic;

import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.weighting.SimilarityWeightPolicy;

/**
 * A* estimate of the cost from a compound to the target: 1 - Tanimoto similarity of their
 * fingerprints, 0 when a structure is missing.
 */
public class ChemicalSimilarityHeuristic implements AStarAdmissibleHeuristic<BioPhysicalEntity> {
	private SimilarityWeightPolicy similarity = new SimilarityWeightPolicy(1, false, false);
	
	public double getCostEstimate(BioPhysicalEntity v, BioPhysicalEntity target){
		double s = similarity.tanimoto(v, target);
		// A missing structure gives NaN. It is then estimated at 0, which never overestimates.
		// Otherwise the estimate lies between 0 and 1.
		return Double.isNaN(s) ? 0 : 1-s;
	}
}
