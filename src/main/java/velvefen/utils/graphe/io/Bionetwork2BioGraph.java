package velvefen.utils.graphe.io;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.BioGraph;

/**
 * Builds the compound graph of a network: for each reaction an edge of weight 1 from each
 * substrate to each product, and back when the reaction is reversible.
 */
public class Bionetwork2BioGraph {
	private BioGraph g = new BioGraph();
	
	public Bionetwork2BioGraph(BioNetwork bn){
		// All compounds go in first, so compounds in no reaction stay as isolated vertices.
		for(BioPhysicalEntity e : bn.getPhysicalEntityList().values()) g.addVertex(e);
		for(BioChemicalReaction r : bn.getBiochemicalReactionList().values()){
			for(BioPhysicalEntity s : r.getListOfSubstrates().values()){
				for(BioPhysicalEntity p : r.getListOfProducts().values()){
					// No edge from a compound to itself.
					if(s == p) continue;
					// Adds compounds of reactions missing from the entity list, since an edge
					// needs both ends as vertices.
					g.addVertex(s);
					g.addVertex(p);
					g.addEdge(s, p, r, 1);
					if(r.isReversible()) g.addEdge(p, s, r, 1);
				}
			}
		}
	}
	
	public BioGraph getGraph(){
		return g;
	}
}
