package meltatro.elucidation.structure.simann;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import meltatro.elucidation.structure.simann.graph.SubgraphSet;
import meltatro.elucidation.structure.simann.graph.Vertex;

import org.junit.Test;
import org.openscience.cdk.AtomContainer;

/**
 * Builds, anneals and edits AtomGraph structures through SimAnn.
 */
public class SimAnnTest {
   /**
    * The initial bonds join all atoms of the composition into one graph in
    * which every atom uses exactly its valency; CH4 has a single heavy atom, H2
    * none.
    */
   @Test
   public void initialBondsFillValencies() {
      AtomicPropertiesList apl = new AtomicPropertiesList();
      SimAnn sa = new SimAnn(apl);
      for (String formula : new String[] {"C2H6O","C2H4O","CH4","H2"}) {
         AtomGraph g = sa.createInitialBonds(new Composition(formula));
         assertComposition(formula,g);
         // Every vertex can be reached from vertex 0, so the initial bonds form one connected
         // graph.
         assertEquals(formula,g.getVertexCount(),g.getReachableVertices(g.getVertex(0)).size());
         for (int i = 0; i < g.getVertexCount(); i++) {
            Vertex v = g.getVertex(i);
            // Vertices labelled "?" are left out of the valency check.
            if (!v.getLabel().equals("?")) {
               assertEquals(formula+" "+v.getLabel(),apl.getValency(v.getLabel()),g.getConnectedVertices(v).size());
            }
         }
      }
      // The initial graph of C2H4O is the enol, which gives the annealing something to change.
      assertEquals("OC=C",sa.createInitialBonds(new Composition("C2H4O")).createSmiles(false));
   }

   /**
    * Annealing against a reference C=O turns the initial enol of C2H4O into
    * acetaldehyde, keeping the atoms, and reports every cycle.
    */
   @Test
   public void executeFindsReference() {
      SimAnn sa = new SimAnn(new AtomicPropertiesList());
      AtomGraph ref = new AtomGraph(new AtomContainer());
      ref.addBond(ref.addVertex("C"),ref.addVertex("O"),2);
      // The only reference structure is C=O, with a weight of 1.0.
      sa.setStructures(new ArrayList(Arrays.asList(ref)),new ArrayList(Arrays.asList(1.0)));
      final ArrayList<Integer> phases = new ArrayList<Integer>();
      sa.addListener((molecule,score,phase) -> phases.add(phase));
      // Called with 100 and 5, the listener fires 101 times, one more than the first count.
      AtomGraph result = sa.execute(new Composition("C2H4O"),100,5);
      assertComposition("C2H4O",result);
      // The result keeps its C2H4O atoms but its SMILES now differs from the initial OC=C.
      assertEquals("O=CC",result.createSmiles(false));
      assertEquals(101,phases.size());
   }

   /**
    * Extending C of a C-O substructure to O in a graph O-C-O gives both oxygens
    * once, though the match of C is held twice.
    */
   @Test
   public void extendedLocationsDropDuplicates() {
      AtomGraph g = new AtomGraph(new AtomContainer());
      Vertex c = g.addVertex("C");
      g.addBond(c,g.addVertex("O"),1);
      g.addBond(c,g.addVertex("O"),1);
      AtomGraph sub = new AtomGraph(new AtomContainer());
      Vertex sc = sub.addVertex("C");
      Vertex so = sub.addVertex("O");
      sub.addBond(sc,so,1);
      SubgraphSet m = new SubgraphSet();
      // The same C match is added twice so the result can show the duplicate being dropped.
      for (int i = 0; i < 2; i++) {
         m.addVertexLists(new ArrayList(Arrays.asList(sc.getIdentifier())),new ArrayList(Arrays.asList(c.getIdentifier())));
      }
      SubgraphSet res = g.getAllExtendedSubgraphLocations(sub,m,so,null);
      assertEquals(2,res.size());
      // Identifiers follow the order the vertices were added: 0 is the carbon, 1 and 2 are the
      // oxygens.
      assertEquals(Arrays.asList(0,1),res.getGraphVertexList(0));
      assertEquals(Arrays.asList(0,2),res.getGraphVertexList(1));
   }

   /**
    * An edge removed through the edge list, by object or in bulk, also leaves
    * its vertices, so the bond is gone.
    */
   @Test
   public void edgeListRemovalDetachesEdges() {
      AtomGraph g = new AtomGraph(new AtomContainer());
      Vertex c = g.addVertex("C");
      Vertex o = g.addVertex("O");
      Vertex n = g.addVertex("N");
      g.addBond(c,o,1);
      g.addBond(c,n,1);
      // Removed through the list rather than through the graph, yet the bond between c and o is
      // gone.
      g.getEdges().remove(g.getEdge(0));
      assertEquals(0,g.getBondOrder(c,o));
      assertEquals(1,g.getBondOrder(c,n));
      // The list is copied before removeAll so it is not changed while being iterated.
      g.getEdges().removeAll(new ArrayList(g.getEdges()));
      assertEquals(0,g.getBondOrder(c,n));
   }

   /**
    * Two compositions are equal only if they have the same number of elements and the same amount
    * of each element.
    */
   private static void assertComposition(String formula, AtomGraph g) {
      Composition c = new Composition(formula), r = new Composition(g);
      assertEquals(formula,c.size(),r.size());
      for (int i = 0; i < c.size(); i++) {
         assertEquals(formula,c.getAtomAmount(i),r.getAtomAmount(c.getAtom(i)));
      }
   }
}
