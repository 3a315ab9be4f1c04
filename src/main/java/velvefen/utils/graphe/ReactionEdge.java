package velvefen.utils.graphe;

import org.jgrapht.graph.DefaultWeightedEdge;

import velvefen.biodata.BioChemicalReaction;

/**
 * Edge of a BioGraph: a substrate-to-product link made by one reaction.
 */
public class ReactionEdge extends DefaultWeightedEdge {
	private static final long serialVersionUID = 1L;
	/**
	 * Edges compare by object, so several edges may carry the same reaction and stay distinct.
	 */
	private BioChemicalReaction reaction;
	
	public ReactionEdge(BioChemicalReaction reaction){
		this.reaction = reaction;
	}
	
	public BioChemicalReaction getReaction(){
		return reaction;
	}
}
