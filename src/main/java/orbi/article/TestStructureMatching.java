/*
 * Walks KEGG pathway maps map00510 to map00999 and picks each enzyme node linked to exactly two
 * compounds, treating the first as substrate and the second as product. It gathers
 * carbon-containing molecules that share both compounds' formula, groups them by SMILES, and
 * scores each SMILES by comparing its structure with the substrate. It then ranks the candidates
 * by score and records where the true product lands. After each map, the whole accumulated list of
 * Score records is written to the output file, so later maps repeat earlier entries.
 */
package orbi.article;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import meltatro.util.Molecule;
import meltatro.util.Pathway;
import meltatro.util.Structure;
import meltatro.util.Tool;
import meltatro.util.database.Kegg;

public class TestStructureMatching  {

	public static class Result {
		public double score;
		public String smiles;
		
		public static ScoreDescending sort_score_descending = new ScoreDescending();
		
		/**
		 * Sorts results by descending score; equal scores compare as 0, so Collections.sort keeps
		 * their insertion order.
		 */
		public static class ScoreDescending implements Comparator<Result> {
			
			@Override
			public int compare(Result first, Result second) {
				// biggest first
				if (first.score < second.score) {
					return 1;
				} else if (first.score > second.score) {
					return -1;
				} else {
					return 0;
				}
			}
			
		}
	}
	
	public static class Options {
		@Option(name="o",param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String output = null;
		
		@Option(name="h",param="", type=Option.Type.NO_ARGUMENT, usage="")
		public boolean help = false;

		public String description = "";
	}
	
	public static class Score {
		/**
		 * size is the number of distinct candidate SMILES and position is the product's dense
		 * rank, with 0 as the top. If the product's SMILES is not among the candidates, score and
		 * position keep their default 0.
		 */
		int size;
		
		int position;
		
		double score;
		double maxscore;
		double minscore;
	}

	
	public static void main(String[] args) {
		
		PrintStream out = null;
		try {
			Tool.init();
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options,options.description);
			cmd.parse(args);
			
			if (options.help) {
				Tool.printHeader(System.out, "TestSampleMassAccuracy");
				cmd.printUsage(System.out, "");
				return;
			}
			
			// Without -o, output goes to a fixed default path.
			out = new PrintStream(options.output != null ? options.output : "d:/structure_matching.txt");
			
			// retrieve compounds
			Kegg kegg = new Kegg();
			kegg.connect();
			
			Vector<Score> scores = new Vector<Score>();
			for (int id=510; id<1000; id++) {
				// Five-digit zero padding turns 510 into map00510.
				String pathwayid = String.format("map%05d",id);
				System.out.println(pathwayid);
				
				// retrieve pathway information
				Pathway pathway = kegg.retrievePathway(pathwayid);
				
				if (pathway == null) continue;
				
				// iterate over all nodes
				for (Pathway.Element node : pathway.getNodes()) {
					if (node.getType() != Pathway.Element.Type.ENZYME) continue;
					
					// gather all compounds ..
					Vector<Pathway.Element> pw_compounds = new Vector<Pathway.Element>();
					
					for (Pathway.Relation relation : node.getEdges()) {
						// Takes whichever end of the relation is not the enzyme node itself.
						Pathway.Element n = relation.getStart() == node ? relation.getEnd() : relation.getStart();
						if (n.getType() != Pathway.Element.Type.COMPOUND) continue;
						
						pw_compounds.add(n);
					}
					
					// only try pathways with 2 compounds
					if (pw_compounds.size() != 2) continue;
					
					// Which compound counts as substrate depends only on the order of the node's
					// edges.
					Pathway.Element node_substrate = pw_compounds.elementAt(0);
					Molecule substrate = kegg.retrieveMolecule(node_substrate.getKeggID());
					if (substrate == null) continue;
					Structure substrate_structure = substrate.getStructure();
					if (substrate_structure == null || !substrate_structure.hasCarbon()) continue;					
					
					Pathway.Element node_product = pw_compounds.elementAt(1);
					Molecule product = kegg.retrieveMolecule(node_product.getKeggID());
					if (product == null) continue;
					Structure product_structure = product.getStructure();
					if (product_structure == null || !product_structure.hasCarbon()) continue;
						
					// retrieve molecules with the same formula
					HashMap<String, Vector<Molecule>>  matches = new HashMap<String, Vector<Molecule>>();
					for (Molecule match : kegg.retrieveMolecules(product.getFormula())) {
						// Candidates are fetched by the product's formula and must also equal the
						// substrate's formula. Compounds with different formulas therefore yield
						// no matches and are skipped at the isEmpty check.
						if (!match.getFormula().equals(substrate.getFormula())) continue; 
						if (match.getStructure() == null || !match.getStructure().hasCarbon()) continue;
						
						// Molecules are grouped by SMILES, and only the first molecule of each
						// group is scored, at the compareTo call below.
						if (!matches.containsKey(match.getSmiles())) matches.put(match.getSmiles(), new Vector<Molecule>());
						matches.get(match.getSmiles()).add(match);
					}
					
					if (matches.isEmpty()) continue;

					// evaluate matches
					System.out.println(substrate.getSmiles()+" -> "+product.getSmiles());
					
					Vector<Result> results = new Vector<Result>();
					
					for (String smiles : matches.keySet()) {
						Result result = new Result();
						result.score = substrate_structure.compareTo(matches.get(smiles).get(0).getStructure());
						result.smiles = smiles;
						results.add(result);
					}
					
					Collections.sort(results, Result.sort_score_descending);
					
					for (Result result : results) {
						// A '*' marks the candidate whose SMILES equals the product's.
						System.out.println(String.format("%5.2f: %s %c",result.score, result.smiles, (result.smiles.equals(product.getSmiles())) ?'*':' '));
					}
					
					Score score = new Score();
					scores.add(score);
					
					score.size = results.size();
					score.maxscore = results.firstElement().score;
					score.minscore = results.lastElement().score;
					
					// Dense ranking: position increases only when the score changes, so scores
					// 0.9, 0.9, 0.7 get positions 0, 0, 1.
					int position = 0;
					double prevscore = results.firstElement().score;
					for (Result result : results) {
						if (result.score != prevscore) {
							prevscore = result.score;
							position++;
						}
						
						if (result.smiles.equals(product.getSmiles())) {
							score.score = result.score;
							score.position = position;
							break;
						}
					}
				}
				
				// scores is never cleared, so each map's block lists every Score gathered so far.
				out.println(pathwayid);
				for (Score score : scores) {
					out.println(
							score.score+"\t"+
							score.position+"\t"+
							score.size+"\t"+
							score.minscore+"\t"+
							score.maxscore
					);
				}
				
				out.println();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally {
			// Closes the output file on every exit path, including after an exception.
			if (out != null)
				out.close();
		}
		
	}
}
