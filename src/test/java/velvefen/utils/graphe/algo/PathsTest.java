package velvefen.utils.graphe.algo;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import testutil.Networks;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPathway;
import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;
import velvefen.utils.graphe.algo.heuristic.ChemicalSimilarityHeuristic;
import velvefen.utils.graphe.analysis.GraphPathwayAnalysis;
import velvefen.utils.graphe.io.Bionetwork2BioGraph;
import velvefen.utils.graphe.transform.GraphFilter;
import velvefen.utils.graphe.weighting.DegreeWeightPolicy;
import velvefen.utils.graphe.weighting.SimilarityWeightPolicy;
import velvefen.utils.graphe.weighting.WeightUtils;

/** Paths between compounds of interest on a small graph, and the weights that steer them. */
public class PathsTest {
	/** S-A-T (R1 R2) is shorter than S-B-C-T (R3 R4 R5, pathway P); X, Y, Z make A a hub. */
	public static final String ROUTES = "R1 S>A; R2 A>T; R3 S>B; R4 B>C; R5 C>T; R7 X>A; R8 A>Y; R9 Z>A";
	
	/**
	 * An unknown id adds null to the set.
	 */
	public static Set<BioPhysicalEntity> noi(BioNetwork n, String... ids){
		Set<BioPhysicalEntity> s = new HashSet<BioPhysicalEntity>();
		for(String id : ids) s.add(n.getBioPhysicalEntityById(id));
		return s;
	}
	
	static Set<String> reactions(BioGraph g){
		return new TreeSet<String>(g.getBiochemicalReactionList().keySet());
	}
	
	static Set<String> ids(String... ids){
		return new TreeSet<String>(Arrays.asList(ids));
	}
	
	@Test
	public void shortestAndKShortestPaths(){
		BioNetwork n = Networks.network(ROUTES);
		BioGraph g = new Bionetwork2BioGraph(n).getGraph();
		// S, A, T, B, C, X, Y and Z.
		assertEquals(8, g.vertexSet().size());
		Set<BioPhysicalEntity> noi = noi(n, "S", "T");
		BioGraph sp = new ShortestPath(g).extractSubGraph(noi);
		assertEquals(ids("R1", "R2"), reactions(sp));
		assertEquals(ids("S", "A", "T"), new TreeSet<String>(Arrays.asList(sp.vertexSet().stream().map(BioPhysicalEntity::getId).toArray(String[]::new))));
		// With k = 2 both routes are kept; with k = 1 only the shorter one.
		assertEquals(ids("R1", "R2", "R3", "R4", "R5"), reactions(new KShortestPath(g, 2).extractSubGraph(noi)));
		assertEquals(ids("R1", "R2"), reactions(new KShortestPath(g, 1).extractSubGraph(noi)));
		assertEquals(ids("R1", "R2"), reactions(new AStar(g, new ChemicalSimilarityHeuristic()).extractSubGraph(noi)));
		// an irreversible reaction is walked one way (X to A), a reversible one both ways
		assertEquals(1, new ShortestPath(g).extractSubGraph(noi(n, "A", "X")).edgeSet().size());
		BioNetwork rev = Networks.network("R1 S<>A; R2 A<>T");
		// Each reversible reaction gives an edge in each direction: 2 × 2 = 4.
		assertEquals(4, new ShortestPath(new Bionetwork2BioGraph(rev).getGraph()).extractSubGraph(noi(rev, "T", "S")).edgeSet().size());
	}
	
	@Test
	public void weightPolicyChangesTheWinner(){
		BioNetwork n = Networks.network(ROUTES);
		BioGraph g = new Bionetwork2BioGraph(n).getGraph();
		new DegreeWeightPolicy(1).setWeight(g);
		// A has degree 5: S-A-T costs 5 + 2, S-B-C-T 2 + 2 + 2
		BioGraph sp = new ShortestPath(g).extractSubGraph(noi(n, "S", "T"));
		assertEquals(ids("R3", "R4", "R5"), reactions(sp));
		for(ReactionEdge e : sp.edgeSet()) assertEquals(2, sp.getEdgeWeight(e), 0);
		new DegreeWeightPolicy(2).setWeight(g);
		// With power 2, S to A weighs 5², i.e. 25.
		assertEquals(25, g.getEdgeWeight(g.getEdge(n.getBioPhysicalEntityById("S"), n.getBioPhysicalEntityById("A"))), 0);
		// the copy keeps the weights; filtering it leaves the original alone
		BioGraph copy = new BioGraph(g);
		// Edges weighing more than 4 go: the three into A at 25 each, leaving 8 − 3 = 5. The
		// vertices stay.
		GraphFilter.weightFilter(copy, 4, ">");
		assertEquals(5, copy.edgeSet().size());
		assertEquals(8, copy.vertexSet().size());
		assertEquals(8, g.edgeSet().size());
	}
	
	@Test
	public void similarityWeightsAndEnrichment(){
		BioNetwork n = Networks.network(ROUTES);
		n.getBioPhysicalEntityById("S").setSmiles("CCO");
		n.getBioPhysicalEntityById("A").setSmiles("CC=O");
		n.getBioPhysicalEntityById("T").setSmiles("CCO");
		BioGraph g = new Bionetwork2BioGraph(n).getGraph();
		new SimilarityWeightPolicy(1, false, true).setWeight(g);
		double sa = g.getEdgeWeight(g.getEdge(n.getBioPhysicalEntityById("S"), n.getBioPhysicalEntityById("A")));
		// CCO and CC=O are neither identical nor unrelated, so the weight is strictly between 0
		// and 1.
		assertTrue(sa > 0 && sa < 1);
		// A to T is the same pair backwards; missing structures give NaN, then no edge
		assertEquals(sa, g.getEdgeWeight(g.getEdge(n.getBioPhysicalEntityById("A"), n.getBioPhysicalEntityById("T"))), 1e-12);
		WeightUtils.removeEdgeWithNaNWeight(g);
		// Only S, A and T have structures, so only R1 and R2 keep their edges.
		assertEquals(ids("R1", "R2"), reactions(g));
		
		// pathway P holds R3 R4 R5, all found among the 3 reactions drawn out of 8: P = 1 / C(8,3)
		BioNetwork m = Networks.network(ROUTES);
		BioPathway p = new BioPathway("P", "P");
		for(String r : new String[] {"R3", "R4", "R5"}) m.getBiochemicalReactionList().get(r).getPathwayList().put("P", p);
		for(String r : new String[] {"R3", "R4", "R5"}) p.getReactions().put(r, m.getBiochemicalReactionList().get(r));
		BioGraph ref = new Bionetwork2BioGraph(m).getGraph();
		new DegreeWeightPolicy(1).setWeight(ref);
		BioGraph sub = new ShortestPath(ref).extractSubGraph(noi(m, "S", "T"));
		// C(8,3) = 8·7·6 / 6 = 56.
		assertEquals(1 / 56.0, new GraphPathwayAnalysis(sub).getEnrichment(ref).get(p), 1e-12);
	}
}
