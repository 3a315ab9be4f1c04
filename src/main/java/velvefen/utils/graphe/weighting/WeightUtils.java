package velvefen.utils.graphe.weighting;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;

/**
 * Edge weight helpers: NaN clean-up and export.
 */
public class WeightUtils {
	
	/**
	 * Vertices are kept, so a compound whose edges are all removed stays as an isolated vertex.
	 */
	public static void removeEdgeWithNaNWeight(BioGraph g){
		ArrayList<ReactionEdge> nan = new ArrayList<ReactionEdge>();
		for(ReactionEdge e : g.edgeSet()) if(Double.isNaN(g.getEdgeWeight(e))) nan.add(e);
		g.removeAllEdges(nan);
	}
	
	/**
	 * Writes the edges as TSV: a header "source target reaction weight", then one line per edge
	 * (the format WeightsFromFile reads).
	 */
	public static void export(BioGraph g, String file) throws IOException{
		// This overwrites the file. An id containing a tab would shift the columns that
		// WeightsFromFile reads back.
		FileWriter fw = new FileWriter(file);
		fw.write("source\ttarget\treaction\tweight\n");
		for(ReactionEdge e : g.edgeSet()){
			fw.write(g.getEdgeSource(e).getId()+"\t"+g.getEdgeTarget(e).getId()+"\t"+e.getReaction().getId()+"\t"+g.getEdgeWeight(e)+"\n");
		}
		fw.close();
	}
}
