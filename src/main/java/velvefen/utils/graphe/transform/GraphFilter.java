package velvefen.utils.graphe.transform;

import java.util.ArrayList;

import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;

/**
 * Edge filters on a BioGraph.
 */
public class GraphFilter {
	
	/**
	 * Removes the edges whose "weight op value" holds; op is one of &lt; &lt;= &gt; &gt;= = ==
	 * !=. The vertices are kept.
	 */
	public static void weightFilter(BioGraph g, double value, String op){
		// Matching edges are collected first and removed after the loop, because removing from
		// edgeSet while iterating over it would break the iteration.
		ArrayList<ReactionEdge> removed = new ArrayList<ReactionEdge>();
		for(ReactionEdge e : g.edgeSet()){
			double w = g.getEdgeWeight(e);
			boolean match;
			// An unknown op throws before any edge is removed. On a graph with no edges, op is
			// never checked at all.
			switch(op){
			case "<" : match = w < value; break;
			case "<=" : match = w <= value; break;
			case ">" : match = w > value; break;
			case ">=" : match = w >= value; break;
			case "=" :
			case "==" : match = w == value; break;
			// A NaN weight never satisfies ==, and always satisfies !=, so "!=" also removes edges
			// whose weight is NaN.
			case "!=" : match = w != value; break;
			default : throw new IllegalArgumentException("Unknown operator "+op);
			}
			if(match) removed.add(e);
		}
		g.removeAllEdges(removed);
	}
}
