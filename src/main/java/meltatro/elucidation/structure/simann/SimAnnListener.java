package meltatro.elucidation.structure.simann;

import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * A listener informed about the progress of a simulated annealing run.
 */
public interface SimAnnListener {
   /**
    * Called with the best structure found so far.
    * @param molecule   the best structure so far
    * @param score      the score of the current state
    * @param phase      the number of cooling phases left
    */
   public void updateStructure(IAtomContainer molecule, double score, int phase);
}
