package velvefen.utils.graphe.sandbox.benchmarking.parameter;

/**
 * One benchmark run: algorithm, optional filter (null for none) and weighting.
 */
public class Parameter {
	private Algorithm algorithm;
	private Filter filter;
	private Weighting weighting;
	
	/**
	 * filter may be null, meaning no filter. The other two arguments are stored as given, without
	 * checks.
	 */
	public Parameter(Algorithm algorithm, Filter filter, Weighting weighting){
		this.algorithm = algorithm;
		this.filter = filter;
		this.weighting = weighting;
	}
	
	public Algorithm getAlgorithm(){
		return algorithm;
	}
	
	public Filter getFilter(){
		return filter;
	}
	
	public Weighting getWeighting(){
		return weighting;
	}
}
