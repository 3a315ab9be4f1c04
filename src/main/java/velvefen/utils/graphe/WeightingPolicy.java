package velvefen.utils.graphe;

/**
 * Sets the edge weights of a BioGraph in place.
 */
public interface WeightingPolicy {
	/**
	 * Returns nothing; the weights of g itself change.
	 */
	void setWeight(BioGraph g);
}
