package velvefen.utils.graphe.sandbox.benchmarking;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.StringUtils;
import velvefen.utils.graphe.BioGraph;

/**
 * Writes outputDir+"summary.tsv": the input graph, then one row per run.
 */
public class SummaryUtils {
	
	/**
	 * Rows: name, extraction time (ms), vertices, edges, reactions, nodes of interest reached,
	 * significant pathways ("; " between them).
	 */
	public static void createSummary(String outputDir, BioGraph input, Set<BioPhysicalEntity> noi, List<Result> res, HashMap<String, Set<String>> signifPathways) throws IOException{
		// outputDir is joined as is, so it must end with a separator.
		FileWriter fw = new FileWriter(outputDir+"summary.tsv");
		fw.write("# input: "+input.vertexSet().size()+" vertices, "+input.edgeSet().size()+" edges, "+noi.size()+" nodes of interest\n");
		fw.write("run\ttime(ms)\tvertices\tedges\treactions\tnoi\tsignificant pathways\n");
		for(Result r : res){
			int n = 0;
			// Nodes of interest reached are those present in the run's graph.
			for(BioPhysicalEntity v : noi) if(r.graph.containsVertex(v)) n++;
			Set<String> p = signifPathways.get(r.getName());
			// end-start is in nanoseconds. 2500000 is written as 2.5 ms.
			fw.write(r.getName()+"\t"+(r.end-r.start)/1e6+"\t"+r.graph.vertexSet().size()+"\t"+r.graph.edgeSet().size()+"\t"
					+r.graph.getBiochemicalReactionList().size()+"\t"+n+"\t"+(p == null ? "" : StringUtils.join("; ", p))+"\n");
		}
		fw.close();
	}
}
