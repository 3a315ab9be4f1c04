/*
 * Builds a small route network, runs a Benchmark over four parameter sets between S and T, and
 * checks what it writes into the benchmark folder. Each parameter set yields one summary.tsv row
 * and one XGMML file named after that row's first column, and both are read back and checked.
 */
package velvefen.utils.graphe.sandbox.benchmarking;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testutil.Networks;
import velvefen.biodata.BioNetwork;
import velvefen.utils.graphe.algo.PathsTest;
import velvefen.utils.graphe.io.Bionetwork2BioGraph;
import velvefen.utils.graphe.sandbox.benchmarking.parameter.Algorithm;
import velvefen.utils.graphe.sandbox.benchmarking.parameter.Filter;
import velvefen.utils.graphe.sandbox.benchmarking.parameter.Parameter;
import velvefen.utils.graphe.sandbox.benchmarking.parameter.Weighting;

/** A benchmark run: subnetworks per parameter, their XGMML files and the summary. */
public class BenchmarkTest {
	
	@Test
	public void launch() throws Exception{
		BioNetwork n = Networks.network(PathsTest.ROUTES);
		File dir = new File("benchmark");
		// The folder must exist before the run, since Benchmark is given the matching "benchmark/"
		// prefix for its output files.
		dir.mkdirs();
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.None));
		params.add(new Parameter(Algorithm.ShortestPath, null, Weighting.Degree));
		params.add(new Parameter(Algorithm.KShortestPath2, null, Weighting.None));
		// edges into the hub A (degree 5) filtered out, then unit weights
		Filter f = new Filter();
		f.criterion = Weighting.Degree;
		f.operator = ">";
		f.value = 4;
		params.add(new Parameter(Algorithm.AStar, f, Weighting.None));
		new Benchmark(params, new Bionetwork2BioGraph(n).getGraph(), PathsTest.noi(n, "S", "T"), "benchmark/").launch();
		
		List<String> summary = Files.readAllLines(new File(dir, "summary.tsv").toPath());
		// The four parameter rows come after two leading lines, so row i is read at index i+2,
		// giving six lines in all.
		assertEquals(6, summary.size());
		String[][] expected = {{"Dijsktra_NoFilter_NoWeight", "2"}, {"Dijsktra_NoFilter_DegreeWeight", "3"}, {"Yen_k2_NoFilter_NoWeight", "5"}, {"AStar_Degree>4.0_NoWeight", "3"}};
		for(int i = 0; i < 4; i++){
			String[] row = summary.get(i+2).split("\t");
			assertEquals(expected[i][0], row[0]);
			// Column 4 differs per run (2, 3, 5, 3), while column 5 is 2 for every row.
			assertEquals(expected[i][1], row[4]);
			assertEquals("2", row[5]);
			assertTrue(new File(dir, row[0]+".xgmml").exists());
		}
		String x = new String(Files.readAllBytes(new File(dir, "Dijsktra_NoFilter_DegreeWeight.xgmml").toPath()), "UTF-8");
		assertTrue(x.contains("xmlns=\"http://www.cs.rpi.edu/XGMML\""));
		assertTrue(x.contains("directed=\"1\""));
		assertTrue(x.contains("<node id=\"B\" label=\"B\">"));
		assertTrue(x.contains("label=\"R4\" source=\"B\" target=\"C\"><att type=\"string\" name=\"interaction\" value=\"R4\"/><att type=\"real\" name=\"weight\" value=\"2.0\"/>"));
		// Splitting on "<node " gives one more piece than there are nodes, so 5 pieces means
		// exactly 4 nodes.
		assertEquals(5, x.split("<node ").length);
	}
}
