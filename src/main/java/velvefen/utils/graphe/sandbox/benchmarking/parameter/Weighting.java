package velvefen.utils.graphe.sandbox.benchmarking.parameter;

/**
 * Edge weightings of the benchmark (the Similarity* fingerprint ones are read from files).
 */
public enum Weighting {
	/**
	 * The Squared and Cube variants differ from their base measure only by name here. The power is
	 * applied by whatever reads the constant.
	 */
	None, Similarity, SimilaritySquared, SimilarityCube, PAMCSimilarity,
	AtomConservation, AtomConservationSquared, AtomConservationCube,
	Degree, DegreeSquared, DegreeCube,
	SimilarityMACCS, SimilarityEXTENDED, SimilarityKLEKOTAROTH, SimilarityPUBCHEM, SimilarityESTATE, SimilaritySUBSTRUCTURE
}
