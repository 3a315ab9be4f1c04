package velvefen.utils.graphe.weighting;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;
import velvefen.utils.graphe.WeightingPolicy;

/**
 * Weights read from a TSV file "source target reaction weight" (as WeightUtils.export writes
 * it); lines whose weight is not a number, such as the header, are skipped.
 */
public class WeightsFromFile implements WeightingPolicy {
	private String file;
	private boolean removeMissing;
	
	/**
	 * removeMissing: remove the edges that the file does not list (otherwise they keep their
	 * weight).
	 */
	public WeightsFromFile(String file, boolean removeMissing){
		this.file = file;
		this.removeMissing = removeMissing;
	}
	
	/**
	 * A file that cannot be read is reported and leaves the graph unchanged.
	 */
	public void setWeight(BioGraph g){
		// The key is the source, target and reaction ids joined by tabs, as in the lookup below. A
		// repeated line keeps the last weight read.
		HashMap<String, Double> weights = new HashMap<String, Double>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while((line = br.readLine()) != null){
				String[] f = line.split("\t");
				// Lines with fewer than four fields, such as blank lines, are skipped. Extra
				// fields are ignored.
				if(f.length < 4) continue;
				try {
					// Only the weight is trimmed, so an id with surrounding spaces will not match
					// the graph's ids.
					weights.put(f[0]+"\t"+f[1]+"\t"+f[2], Double.parseDouble(f[3].trim()));
				} catch (NumberFormatException e) {
					// header
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			// This returns before any edge is touched, so with removeMissing an unreadable file
			// does not empty the graph.
			return;
		}
		ArrayList<ReactionEdge> missing = new ArrayList<ReactionEdge>();
		for(ReactionEdge e : g.edgeSet()){
			Double w = weights.get(g.getEdgeSource(e).getId()+"\t"+g.getEdgeTarget(e).getId()+"\t"+e.getReaction().getId());
			if(w != null) g.setEdgeWeight(e, w);
			else missing.add(e);
		}
		if(removeMissing) g.removeAllEdges(missing);
	}
}
