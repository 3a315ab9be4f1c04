/*
 * Runs a metabolic subnetwork-extraction benchmark: each Parameter pairs an extraction algorithm
 * with an optional weight filter and an edge weighting, and is run on the same nodes of interest.
 * launch first calls buildGraphs, which builds one weighted graph per distinct weighting or filter
 * criterion and caches it in graphs. run then takes the cached graph, filters and reweights it as
 * the Parameter asks, exports it, and times the extraction. The Result objects then feed console
 * listings, XGMML exports, pathway enrichment and the summary written by SummaryUtils.
 */
package velvefen.utils.graphe.sandbox.benchmarking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPathway;
import velvefen.biodata.BioPhysicalEntity;
import velvefen.io.Sbml2BioNetworkLite;
import velvefen.sandbox.PathwayEnrichment;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;
import velvefen.utils.graphe.WeightingPolicy;
import velvefen.utils.graphe.algo.AStar;
import velvefen.utils.graphe.algo.KShortestPath;
import velvefen.utils.graphe.algo.ShortestPath;
import velvefen.utils.graphe.algo.SubNetworkExtraction;
import velvefen.utils.graphe.algo.heuristic.ChemicalSimilarityHeuristic;
import velvefen.utils.graphe.analysis.GraphPathwayAnalysis;
import velvefen.utils.graphe.io.Bionetwork2BioGraph;
import velvefen.utils.graphe.sandbox.benchmarking.parameter.Algorithm;
import velvefen.utils.graphe.sandbox.benchmarking.parameter.Filter;
import velvefen.utils.graphe.sandbox.benchmarking.parameter.Parameter;
import velvefen.utils.graphe.sandbox.benchmarking.parameter.Weighting;
import velvefen.utils.graphe.transform.GraphFilter;
import velvefen.utils.graphe.weighting.DefaultWeightPolicy;
import velvefen.utils.graphe.weighting.DegreeWeightPolicy;
import velvefen.utils.graphe.weighting.SimilarityWeightPolicy;
import velvefen.utils.graphe.weighting.WeightUtils;
import velvefen.utils.graphe.weighting.WeightsFromFile;

public class Benchmark {
	List<Parameter> params;
	/**
	 * Cache of weighted graphs keyed by Weighting, filled by buildGraphs and read by run; for a
	 * filtered Parameter the key is the filter criterion, not the final weighting.
	 */
	HashMap<Weighting, BioGraph> graphs; 
	BioGraph inputGraph;
	/**
	 * Nodes of interest passed to every extraction algorithm.
	 */
	Set<BioPhysicalEntity> noi;
	String outputDir;
	
	
	/**
	 * Loads an SBML network, converts it to a BioGraph and benchmarks shortest-path extraction
	 * between two metabolites under ten weightings, all unfiltered (null filter).
	 */
	public static void main(String[] args){

		System.out.println("Creating Initial BioGraph...");
		BioNetwork bn = new Sbml2BioNetworkLite("/home/researcher/recon/recon2v3/recon2.v03_ext_flatIV.xml", true).getBioNetwork();
		BioGraph g = new Bionetwork2BioGraph(bn).getGraph();
		System.out.println("Creating Initial BioGraph done.");
		
		HashSet<BioPhysicalEntity> noi = new HashSet<BioPhysicalEntity>();
		// Each id is looked up in the loaded network; the set passed on holds whatever these
		// lookups return.
		noi.add(bn.getBioPhysicalEntityById("M_oaa"));
		noi.add(bn.getBioPhysicalEntityById("M_succoa"));

		
		List<Parameter> params = new ArrayList<Parameter>();
		
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.None));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.Similarity));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.SimilaritySquared));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.SimilarityCube));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.AtomConservation));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.AtomConservationSquared));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.AtomConservationCube));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.Degree));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.DegreeSquared));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.DegreeCube));


		System.out.println("launch Benchmark...");
		// The output directory ends with a separator because Result.exportRes appends the file
		// name to it directly.
		Benchmark bench = new Benchmark(params, g, noi, "/home/researcher/benchMark/oaa-succoa/");
		bench.launch();
		System.out.println("Benchmark done.");

	}
	
	public Benchmark(List<Parameter> params, BioGraph g, Set<BioPhysicalEntity> noi, String outputDir){
		this.params = params;
		this.inputGraph = g;
		this.noi = noi;
		this.outputDir = outputDir;
	}
	
	/**
	 * Graphs must be built before any run, since run reads only from the graphs cache.
	 */
	public void launch(){
		buildGraphs();
		List<Result> res = new ArrayList<Result>();
		for(Parameter p :params){
			res.add(run(p));
		}
		// This loop calls getName on every Result, which stores the name that exportRes below uses
		// for its file name.
		for(Result r :res){
			System.out.println(r.getName());
			for(String rxn : r.graph.getBiochemicalReactionList().keySet()){
				System.out.println("\t"+rxn);
			}
		}
		System.out.println("=======================");

		System.out.println("=======================");

		for(Result r :res){
			r.exportRes(outputDir);
			System.out.println(r.getName());
			for(BioPhysicalEntity v : r.graph.vertexSet()){
				System.out.println("\t"+v.getId());
			}
		}
		
		// A pathway counts as significant for a run only if its enrichment p-value is at most
		// 0.001.
		HashMap<String, Set<String>> pathwayRes = getSignificantPathway(res, 0.001);
		
		
		try {
			SummaryUtils.createSummary(outputDir, inputGraph, noi, res, pathwayRes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a Result timed only around extractSubGraph, so graph building, filtering and export
	 * are not counted.
	 */
	private Result run(Parameter p){
		Filter f = p.getFilter();
		Weighting w = p.getWeighting();
		BioGraph g = null;
		// A filter whose criterion is None is handled like no filter at all.
		if(f != null && f.criterion != Weighting.None){
			g = new BioGraph(graphs.get(f.criterion));
			System.out.println(f.criterion+" : "+g.vertexSet().size()+"vertex, "+g.edgeSet().size()+"edges");
			// The filter is applied to the criterion-weighted graph, so edges are filtered by the
			// criterion's weights even when a different weighting is used afterwards.
			GraphFilter.weightFilter(g, f.value, f.operator);
			System.out.println(f.criterion+f.operator+f.value+" : "+g.vertexSet().size()+"vertex, "+g.edgeSet().size()+"edges");
			// When the weighting differs from the criterion, the filtered graph is reweighted;
			// otherwise it keeps the criterion weights.
			if(w != f.criterion){
				g = buildGraph(w, g);
			}
		}else{
			g = new BioGraph(graphs.get(w));
			System.out.println(w+" : "+g.vertexSet().size()+"vertex, "+g.edgeSet().size()+"edges");
		}
		
		//export graph
		try {
			if(f != null && f.criterion != Weighting.None){
				// File names include criterion, operator and value, so runs with different filters
				// on the same weighting get separate files.
				WeightUtils.export(g, "/home/researcher/benchMark/graphs/"+f.criterion+f.operator+f.value+"_"+w+".tsv");
			}
			else{
				WeightUtils.export(g, "/home/researcher/benchMark/graphs/"+w+".tsv");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		//get Algo
		SubNetworkExtraction algo = null;
		switch(p.getAlgorithm()){
		case ShortestPath :
			algo= new ShortestPath(g);
			break;
		case KShortestPath2 :
			algo= new KShortestPath(g, 2);
			break;
		case KShortestPath3 :
			algo= new KShortestPath(g, 3);
			break;
		case KShortestPath4 :
			algo= new KShortestPath(g, 4);
			break;
		case AStar :
			algo= new AStar(g, new ChemicalSimilarityHeuristic());
			break;
		}
		
		if(f==null) System.out.println("	running "+p.getAlgorithm()+" on "+w+" weighted graph, filter : none");
		else System.out.println("	running "+p.getAlgorithm()+" on "+w+" weighted graph, filter : "+f.criterion+" weight "+f.operator+" "+f.value);
		long start= System.nanoTime();
		// Extraction always uses the field noi, so every Parameter is run on the same nodes of
		// interest.
		BioGraph subnet = algo.extractSubGraph(noi);
		long end= System.nanoTime();
		System.out.println("		done.");
		return new Result(p,start,end,subnet);
	}
	
	/**
	 * Builds each weighted graph only once: Parameters that share a weighting, or a filter
	 * criterion, reuse one cache entry.
	 */
	private void buildGraphs(){
		System.out.println("Building weighted graphs...");
		graphs = new HashMap<Weighting, BioGraph>();
		
		for(Parameter p : params){
			Filter f = p.getFilter();
			// For a filtered Parameter only the criterion graph is cached; its final weighting is
			// built later in run on the filtered graph.
			if (f != null && f.criterion != Weighting.None){
				if(!graphs.containsKey(f.criterion)){
					graphs.put(f.criterion, buildGraph(f.criterion, new BioGraph(this.inputGraph)));
					System.out.println("	"+f.criterion+" weighted Graph created.");
				}
			}
			else{
				Weighting w = p.getWeighting();
				if(!graphs.containsKey(w)){
					graphs.put(w, buildGraph(w, new BioGraph(this.inputGraph)));
					System.out.println("	"+w+" weighted Graph created.");
				}
			}
		}
		System.out.println("Building weighted graphs done. ("+graphs.size()+" graph build)");
	}
	
	
	
	/**
	 * For each result, scores pathway enrichment of its subnetwork against the input graph and
	 * keeps each pathway whose p-value is at or below alpha, labelled with mapped/total reactions.
	 * Example: a pathway with 10 reactions, 3 of them in the subnetwork, with p = 0.0005 and alpha
	 * 0.001 gives "name (3/10)". The map is keyed by result name, so results with the same name
	 * overwrite each other.
	 */
	public HashMap<String,Set<String>> getSignificantPathway(List<Result> list, double alpha){
		HashMap<String, Set<String>> signifcantPathwayMap = new HashMap<String, Set<String>>();
		for(Result run : list){
			HashSet<String> significantPathways = new HashSet<String>();
			
			GraphPathwayAnalysis pa = new GraphPathwayAnalysis(run.graph);
			HashMap<BioPathway, Double> pvalues = pa.getEnrichment(this.inputGraph);
			
			for(BioPathway p : pvalues.keySet()){
				
				int size = p.getReactions().values().size();
				// Mapped counts the pathway's reactions that are also reactions of the extracted
				// subnetwork.
				int mapped = PathwayEnrichment.intersect(p.getReactions().values(), run.graph.getBiochemicalReactionList().values()).size();
				
				if(pvalues.get(p) <= alpha) significantPathways.add(p.getName()+" ("+mapped+"/"+size+")");
			}
			
			signifcantPathwayMap.put(run.getName(), significantPathways);
		}


		return signifcantPathwayMap;
	}
	
	
	/**
	 * Sets edge weights on g in place for the chosen weighting and returns that same g; a
	 * Weighting with no case here returns g unchanged.
	 */
	private BioGraph buildGraph(Weighting w, BioGraph g){
		
		WeightingPolicy wp;
		switch(w){

		case Similarity :
			wp = new SimilarityWeightPolicy(1, false,true);
			wp.setWeight(g);
			// Edges with NaN weights are removed before the threshold filter and before any power
			// is applied.
			WeightUtils.removeEdgeWithNaNWeight(g);
			GraphFilter.weightFilter(g, 0, "<");
			break;
		case SimilaritySquared :
			wp = new SimilarityWeightPolicy(1, false,true);
			wp.setWeight(g);
			WeightUtils.removeEdgeWithNaNWeight(g);
			GraphFilter.weightFilter(g, 0, "<");
			// Squaring a weight in [0,1] lowers it: 0.5 becomes 0.25, so dissimilar steps cost
			// less relative to cost 1.
			for(ReactionEdge e : g.edgeSet()){
				g.setEdgeWeight(e, Math.pow(g.getEdgeWeight(e), 2));
			}
			
			break;
		case SimilarityCube :
			wp = new SimilarityWeightPolicy(1, false,true);
			wp.setWeight(g);
			WeightUtils.removeEdgeWithNaNWeight(g);
			GraphFilter.weightFilter(g, 0, "<");
			for(ReactionEdge e : g.edgeSet()){
				// Cubing: 0.5 becomes 0.125.
				g.setEdgeWeight(e, Math.pow(g.getEdgeWeight(e), 3));
			}
			break;
		case PAMCSimilarity :
			wp = new SimilarityWeightPolicy(1, true,true);
			wp.setWeight(g);
			WeightUtils.removeEdgeWithNaNWeight(g);
			GraphFilter.weightFilter(g, 0, "<");
			break;
		// The file's atom-conservation values become costs: values above 1 are capped at 1, then
		// inverted, so 0.8 becomes 0.2 and 1.3 becomes 0.
		case AtomConservation :
			wp = new WeightsFromFile("/home/researcher/recon/recon2v3/recon2.v03_ext_flatII_atomConservation.tsv",true);
			wp.setWeight(g);
			GraphFilter.weightFilter(g, 0, "<=");
			for(ReactionEdge e : g.edgeSet()){
				if(g.getEdgeWeight(e)>1) g.setEdgeWeight(e, 1);
				g.setEdgeWeight(e, 1-g.getEdgeWeight(e));
			}
			break;
		case AtomConservationSquared :
			wp = new WeightsFromFile("/home/researcher/recon/recon2v3/recon2.v03_ext_flatII_atomConservation.tsv",true);
			wp.setWeight(g);
			GraphFilter.weightFilter(g, 0, "<=");
			for(ReactionEdge e : g.edgeSet()){
				if(g.getEdgeWeight(e)>1) g.setEdgeWeight(e, 1);
				// Same inversion then squared: 0.8 gives 0.2, then 0.04.
				g.setEdgeWeight(e, Math.pow(1-g.getEdgeWeight(e), 2));
			}
			break;
		case AtomConservationCube :
			wp = new WeightsFromFile("/home/researcher/recon/recon2v3/recon2.v03_ext_flatII_atomConservation.tsv",true);
			wp.setWeight(g);
			GraphFilter.weightFilter(g, 0, "<=");
			for(ReactionEdge e : g.edgeSet()){
				if(g.getEdgeWeight(e)>1) g.setEdgeWeight(e, 1);
				// Same inversion then cubed: 0.8 gives 0.2, then 0.008.
				g.setEdgeWeight(e, Math.pow(1-g.getEdgeWeight(e), 3));
			}
			break;
		case Degree :
			// The constructor argument 1, 2 or 3 is what separates the Degree, DegreeSquared and
			// DegreeCube cases.
			wp = new DegreeWeightPolicy(1);
			wp.setWeight(g);
			break;
		case DegreeSquared :
			wp = new DegreeWeightPolicy(2);
			wp.setWeight(g);
			break;
		case DegreeCube :
			wp = new DegreeWeightPolicy(3);
			wp.setWeight(g);
			break;
			
		case None :
			wp = new DefaultWeightPolicy();
			wp.setWeight(g);
			break;
			
		case SimilarityMACCS :
			// Fingerprint-based weights are read from precomputed files, with no NaN removal or
			// threshold filter applied here.
			wp = new WeightsFromFile("/home/researcher/benchMark/graphs/SimilarityMACCS.tsv",true);
			wp.setWeight(g);
			break;
		case SimilarityEXTENDED :
			wp = new WeightsFromFile("/home/researcher/benchMark/graphs/SimilarityEXTENDED.tsv",true);
			wp.setWeight(g);
			break;
		case SimilarityKLEKOTAROTH :
			wp = new WeightsFromFile("/home/researcher/benchMark/graphs/SimilarityKLEKOTAROTH.tsv",true);
			wp.setWeight(g);
			break;
		case SimilarityPUBCHEM :
			wp = new WeightsFromFile("/home/researcher/benchMark/graphs/SimilarityPUBCHEM.tsv",true);
			wp.setWeight(g);
			break;
		case SimilarityESTATE :
			wp = new WeightsFromFile("/home/researcher/benchMark/graphs/SimilarityESTATE.tsv",true);
			wp.setWeight(g);
			break;
		case SimilaritySUBSTRUCTURE :
			wp = new WeightsFromFile("/home/researcher/benchMark/graphs/SimilaritySUBSTRUCTURE.tsv",true);
			wp.setWeight(g);
			break;
		}
	
		
		return g;
	}

}
