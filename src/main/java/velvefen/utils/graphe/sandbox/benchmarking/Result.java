/*
 * Holds one benchmark run: its Parameter, the System.nanoTime start and end around extraction, and
 * the extracted subnetwork. getName builds a label from algorithm, filter and weighting and stores
 * it in name, for example "Dijsktra_NoFilter_DegreeWeight" for an unfiltered ShortestPath run with
 * Degree weighting. exportRes writes the subnetwork as XGMML named after that label, so getName
 * must run first.
 */
package velvefen.utils.graphe.sandbox.benchmarking;

import velvefen.utils.StringUtils;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.io.BioGraph2XGMML;
import velvefen.utils.graphe.sandbox.benchmarking.parameter.Parameter;

public class Result {
	/**
	 * Cached label filled by the first getName call; exportRes reads this field directly.
	 */
	private String name = "";
	Parameter param;
	/**
	 * start and end are System.nanoTime readings, so only their difference is meaningful.
	 */
	long start;
	long end;
	BioGraph graph;
	
	public Result(Parameter param, long start, long end, BioGraph graph){
		this.param =param;
		this.start = start;
		this.end = end;
		this.graph = graph;
	}
	
	public String getName(){
		// After the first call the stored name is returned without rebuilding it.
		if(!StringUtils.isVoid(this.name)) return this.name;
		
		
		switch(param.getAlgorithm()){
		case ShortestPath :
			name="Dijsktra";
			break;
		case KShortestPath2 :
			name="Yen_k2";
			break;
		case KShortestPath3 :
			name="Yen_k3";
			break;
		case KShortestPath4 :
			name="Yen_k4";
			break;
		case AStar :
			name="AStar";
			break;
		default:
			name="UnknownAlgorithm";
			break;
		}
		
		
		if(param.getFilter()!= null){
			// A filtered label adds criterion, operator and value, for example "_Similarity>0.5"
			// for criterion Similarity, operator ">" and value 0.5.
			switch(param.getFilter().criterion){
			case SimilarityMACCS:
				name += "_MACCSSimilarityWeight"+param.getFilter().operator+param.getFilter().value;
				break;
			case SimilarityEXTENDED:
				name += "_ExtSimilarityWeight"+param.getFilter().operator+param.getFilter().value;
				break;
			case SimilarityKLEKOTAROTH:
				name += "_KlekotaRothSimilarityWeight"+param.getFilter().operator+param.getFilter().value;
				break;
			case SimilarityPUBCHEM:
				name += "_PubChemSimilarityWeight"+param.getFilter().operator+param.getFilter().value;
				break;
			case SimilarityESTATE:
				name += "_EStateSimilarityWeight"+param.getFilter().operator+param.getFilter().value;
				break;
			case SimilaritySUBSTRUCTURE:
				name += "_SubStructSimilarityWeight"+param.getFilter().operator+param.getFilter().value;
				break;
			case Similarity:
				name += "_Similarity"+param.getFilter().operator+param.getFilter().value;
				break;
			case SimilaritySquared:
				name += "_Similarity2"+param.getFilter().operator+param.getFilter().value;
				break;
			case SimilarityCube:
				name += "_Similarity3"+param.getFilter().operator+param.getFilter().value;
				break;
			case PAMCSimilarity :
				name += "_PAMCSimilarity"+param.getFilter().operator+param.getFilter().value;
				break;
			case AtomConservation:
				name+="_AtomConservation"+param.getFilter().operator+param.getFilter().value;
				break;
			case AtomConservationSquared:
				name+="_AtomConservation2"+param.getFilter().operator+param.getFilter().value;
				break;
			case AtomConservationCube:
				name+="_AtomConservation3"+param.getFilter().operator+param.getFilter().value;
				break;
			case Degree :
				name += "_Degree"+param.getFilter().operator+param.getFilter().value;
				break;
			case DegreeSquared :
				name+="_Degree2"+param.getFilter().operator+param.getFilter().value;
				break;
			case DegreeCube :
				name+="_Degree3"+param.getFilter().operator+param.getFilter().value;
				break;
			// A filter with criterion None gets the same "_NoFilter" tag as having no filter,
			// matching how Benchmark.run treats it.
			case None :
				name += "_NoFilter";
				break;
			default:
				name+="_UnknownFilter";
				break;
			}
		}else{
			name += "_NoFilter";
		}
		// The weighting tag is always appended after the filter tag, so each name has the form
		// algorithm_filter_weighting.
		switch(param.getWeighting()){
		case SimilarityMACCS:
			name += "_MACCSSimilarityWeight";
			break;
		case SimilarityEXTENDED:
			name += "_ExtSimilarityWeight";
			break;
		case SimilarityKLEKOTAROTH:
			name += "_KlekotaRothSimilarityWeight";
			break;
		case SimilarityPUBCHEM:
			name += "_PubChemSimilarityWeight";
			break;
		case SimilarityESTATE:
			name += "_EStateSimilarityWeight";
			break;
		case SimilaritySUBSTRUCTURE:
			name += "_SubStructSimilarityWeight";
			break;
		case Similarity:
			name += "_SimilarityWeight";
			break;
		case SimilaritySquared:
			name += "_SimilarityWeight2";
			break;
		case SimilarityCube:
			name += "_SimilarityWeight3";
			break;
		case PAMCSimilarity :
			name += "_PAMCSimilarityWeight";
			break;
		case AtomConservation:
			name+="_AtomConservationWeight";
			break;
		case AtomConservationSquared:
			name+="_AtomConservationWeight2";
			break;
		case AtomConservationCube:
			name+="_AtomConservationWeight3";
			break;
		case Degree :
			name += "_DegreeWeight";
			break;
		case DegreeSquared :
			name+="_Degree2Weight";
			break;
		case DegreeCube :
			name+="_Degree3Weight";
			break;
		case None :
			name += "_NoWeight";
			break;
		default:
			name+="_UnknownWeighting";
			break;
		}
		
		
		return  name;
	}
	/**
	 * The path is outputDir followed directly by name, so outputDir must end with a separator. Any
	 * export exception is reported to standard error and not thrown, so the remaining results
	 * still get exported.
	 */
	public void exportRes(String outputDir){
        BioGraph2XGMML export = new BioGraph2XGMML(graph, name);
        try {
			export.writeXGMML(outputDir+name+".xgmml");
		} catch (Exception e) {
			System.err.println("error while exporting "+name);
			e.printStackTrace();
		}
	}
}
