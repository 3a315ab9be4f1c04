package velvefen.utils.graphe.sandbox.benchmarking.parameter;

/**
 * Subnetwork extraction algorithms: Dijkstra, Yen's k shortest paths (k = 2, 3, 4) and A*.
 */
public enum Algorithm {
	/**
	 * The number after KShortestPath is k.
	 */
	ShortestPath, KShortestPath2, KShortestPath3, KShortestPath4, AStar
}
