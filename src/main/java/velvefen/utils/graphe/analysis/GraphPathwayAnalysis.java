package velvefen.utils.graphe.analysis;

import java.util.HashMap;
import java.util.LinkedHashSet;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioPathway;
import velvefen.sandbox.PathwayEnrichment;
import velvefen.utils.graphe.BioGraph;

/**
 * Pathway enrichment of the reactions of a subgraph.
 */
public class GraphPathwayAnalysis {
	private BioGraph sub;
	
	public GraphPathwayAnalysis(BioGraph sub){
		this.sub = sub;
	}
	
	/**
	 * For each pathway with a reaction in the subgraph, the hypergeometric p-value P(X &gt;= k) of
	 * finding k of its reactions among the subgraph's n, when it has K of the N reactions of
	 * reference.
	 */
	public HashMap<BioPathway, Double> getEnrichment(BioGraph reference){
		HashMap<String, BioChemicalReaction> ref = reference.getBiochemicalReactionList();
		// Reactions are counted by id, once each, however many edges carry them.
		HashMap<String, BioChemicalReaction> in = sub.getBiochemicalReactionList();
		LinkedHashSet<BioPathway> pathways = new LinkedHashSet<BioPathway>();
		// Only pathways with a reaction in the subgraph get a p-value.
		for(BioChemicalReaction r : in.values()) pathways.addAll(r.getPathwayList().values());
		HashMap<BioPathway, Double> res = new HashMap<BioPathway, Double>();
		for(BioPathway p : pathways){
			// K counts only the pathway's reactions present in the reference. E.g. 6 of its 10 in
			// a reference of 500, and 2 in a subgraph of 15, gives getPValue(500, 6, 15, 2).
			int K = PathwayEnrichment.intersect(p.getReactions().keySet(), ref.keySet()).size();
			int k = PathwayEnrichment.intersect(p.getReactions().keySet(), in.keySet()).size();
			res.put(p, PathwayEnrichment.getPValue(ref.size(), K, in.size(), k));
		}
		return res;
	}
}
