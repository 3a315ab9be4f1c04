package velvefen.utils.graphe.sandbox.benchmarking.parameter;

/**
 * Edge filter: the edges whose criterion weight satisfies "weight operator value" are removed
 * (see GraphFilter.weightFilter).
 */
public class Filter {
	public Weighting criterion;
	public String operator;
	/**
	 * Public fields with Java defaults until set: criterion and operator null, value 0.
	 */
	public double value;
}
