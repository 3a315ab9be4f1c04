package velvefen.sandbox;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.math3.distribution.HypergeometricDistribution;

/**
 * Pathway enrichment of a set of reactions: overlaps and hypergeometric p-values.
 */
public class PathwayEnrichment {
	
	/**
	 * The elements of a that are also in b.
	 */
	public static <T> Set<T> intersect(Collection<T> a, Collection<T> b){
		// Lookups go through a copy of b, so the result keeps a's order and lists each element
		// once.
		Set<T> in = new HashSet<T>(b);
		Set<T> res = new LinkedHashSet<T>();
		for(T t : a) if(in.contains(t)) res.add(t);
		return res;
	}
	
	/**
	 * P(X >= k) for X hypergeometric: k of the n drawn reactions fall in a pathway that has K of
	 * the N reactions.
	 */
	public static double getPValue(int N, int K, int n, int k){
		// The arguments are population size N, successes K and sample size n, and the upper tail
		// includes k itself. For example, N=10, K=5, n=2, k=2 gives 10/45 ≈ 0.222.
		return new HypergeometricDistribution(null, N, K, n).upperCumulativeProbability(k);
	}
}
