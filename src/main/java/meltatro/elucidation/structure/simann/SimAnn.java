package meltatro.elucidation.structure.simann;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import meltatro.elucidation.structure.simann.graph.Edge;
import meltatro.elucidation.structure.simann.graph.Vertex;

import org.openscience.cdk.AtomContainer;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * This class establishes connections between atoms in a set of atoms by
 * simulated annealing. Each candidate atom graph is scored against a set of
 * weighted reference substructures, and bonds are swapped randomly to search
 * for a high scoring structure.
 */
public class SimAnn {
   /**
    * The list of atomic properties used to create the atoms of a composition.
    */
   private AtomicPropertiesList apl;
   /**
    * The list of reference substructures used for scoring.
    */
   private ArrayList structs;
   /**
    * A list of evaluation values for all structures.
    */
   private ArrayList vals;
   /**
    * The random number generator.
    */
   private Random rnd;
   /**
    * This flag indicates whether all hydrogen atoms should not contribute to
    * any score, so they can be neglected.
    */
   private boolean ignoreHydrogen;
   /**
    * A list of SimAnnListeners registered to this simulated annealing session.
    */
   private Vector<SimAnnListener> listeners = new Vector<SimAnnListener>();
   /**
    * This is the constructor of a new simulated annealing object.
    * @param atomprops   the list of atomic properties
    */
   public SimAnn(AtomicPropertiesList atomprops) {
      apl = atomprops;
      this.structs = new ArrayList();
      this.vals = new ArrayList();
      rnd = new Random();
   }

   /**
    * This is the constructor of a new simulated annealing object.
    * @param atomprops   the list of atomic properties
    * @param noHydrogen  the flag indicating ignoring hydrogen atoms
    */
   public SimAnn(AtomicPropertiesList atomprops,boolean noHydrogen) {
      apl = atomprops;
      this.structs = new ArrayList();
      this.vals = new ArrayList();
      rnd = new Random();
      this.ignoreHydrogen = noHydrogen;
   }

   /**
    * This method is used to select two random pairs of bonded atoms, i.e. vertices,
    * that can be "swapped". There are two pairs of atoms V1, V2 and V3, V4 that are
    * bonded to each other respectively, with all four atoms distinct. Vertices labelled
    * "?" are replaced by one of their neighbours. The pairs are ordered so that, with
    * both bonds weakened, the first vertex of the first pair can reach the first
    * vertex of the second pair if such an ordering was found.
    * @param graph   a graph containing a set of atom nodes
    * @return an array of four vertices or null
    */
   private Vertex[] getRandomBonds(AtomGraph graph) {
      ArrayList idlist1 = new ArrayList();
      ArrayList idlist2 = new ArrayList();
      AtomGraph g = new AtomGraph(graph);
      boolean valid = false;
      Vertex[] ret = new Vertex[4];
      for (int i = 0; i < g.getEdgeCount(); i++) {
         idlist1.add(new Integer(i));
      }
      boolean[] c1 = new boolean[2];
      boolean[] c2 = new boolean[2];
      // Each first edge is tried at most once; idlist2 is refilled for every first edge so all
      // second edges get a chance.
      while ((!valid)&&(idlist1.size() > 0)) {
         for (int i = 0; i < g.getEdgeCount(); i++) {
            idlist2.add(new Integer(i));
         }
         int random = rnd.nextInt(idlist1.size());
         int edgeid = ((Integer)idlist1.get(random)).intValue();
         idlist1.remove(random);
         Edge e1 = g.getEdge(edgeid);
         Vertex v1 = e1.getFirstVertex();
         Vertex v2 = e1.getSecondVertex();
         // A "?" vertex is substituted by a neighbour other than its partner; this assumes such a
         // neighbour exists, otherwise the neighbour list is overrun.
         if (v1.getLabel().equals("?")) {
            ArrayList neighbors = v1.neighbors();
            v1 = (Vertex)neighbors.get(0);
            int i = 1;
            while (v1.equals(v2)) {
               v1 = (Vertex)neighbors.get(i);
               i++;
            }
         } else if (v2.getLabel().equals("?")) {
            ArrayList neighbors = v2.neighbors();
            v2 = (Vertex)neighbors.get(0);
            int i = 1;
            while (v2.equals(v1)) {
               v2 = (Vertex)neighbors.get(i);
               i++;
            }
         }
         while ((!valid)&&(idlist2.size() > 0)) {
            random = rnd.nextInt(idlist2.size());
            edgeid = ((Integer)idlist2.get(random)).intValue();
            idlist2.remove(random);
            Edge e2 = g.getEdge(edgeid);
            Vertex v3 = e2.getFirstVertex();
            Vertex v4 = e2.getSecondVertex();
            if (v3.getLabel().equals("?")) {
               ArrayList neighbors = v3.neighbors();
               v3 = (Vertex)neighbors.get(0);
               int i = 1;
               while (v3.equals(v4)) {
                  v3 = (Vertex)neighbors.get(i);
                  i++;
               }
            } else if (v4.getLabel().equals("?")) {
               ArrayList neighbors = v4.neighbors();
               v4 = (Vertex)neighbors.get(0);
               int i = 1;
               while (v4.equals(v3)) {
                  v4 = (Vertex)neighbors.get(i);
                  i++;
               }
            }
            valid = true;
            // All four atoms must be distinct, otherwise the swap would create a self-bond or
            // merely move order within a single bond.
            if ((v1.equals(v3))||(v2.equals(v4))||(v1.equals(v4))||(v2.equals(v3))) {
               valid = false;
            } else {
               // Each bond is weakened by one on a copy to test which atoms stay reachable from v1
               // and v2 after the swap; this is used to prefer a pairing that keeps the endpoints
               // connected.
               AtomGraph rem = new AtomGraph(g);
               rem.addBond(v1,v2,rem.getBondOrder(v1,v2)-1);
               rem.addBond(v3,v4,rem.getBondOrder(v3,v4)-1);
               ArrayList converts1 = rem.getReachableVertices(rem.getVertexById(v1.getIdentifier()));
               ArrayList converts2 = rem.getReachableVertices(rem.getVertexById(v2.getIdentifier()));
               if (converts1.contains(rem.getVertexById(v3.getIdentifier()))) {
                  c1[0] = true;
               } else {
                  c1[0] = false;
               }
               if (converts1.contains(rem.getVertexById(v4.getIdentifier()))) {
                  c1[1] = true;
               } else {
                  c1[1] = false;
               }
               if (converts2.contains(rem.getVertexById(v3.getIdentifier()))) {
                  c2[0] = true;
               } else {
                  c2[0] = false;
               }
               if (converts2.contains(rem.getVertexById(v4.getIdentifier()))) {
                  c2[1] = true;
               } else {
                  c2[1] = false;
               }
               // Starts at a random one of the four pairings and tries them cyclically; if none is
               // reachable, the last tried ordering is still returned, since valid is already
               // true.
               int seed = rnd.nextInt(4);
               int s = 0;
               boolean found = false;
               while ((s < 4)&&(!found)) {
                  s++;
                  // seed 0 and 1 put v2 first and use v1's reachability; seed 2 and 3 put v1 first
                  // and use v2's. An odd seed reverses the second pair.
                  if (seed/2 == 0) {
                     ret[0] = v2;
                     ret[1] = v1;
                     if (seed%2 == 0) {
                        found = c1[0];
                        ret[2] = v3;
                        ret[3] = v4;
                     } else {
                        found = c1[1];
                        ret[2] = v4;
                        ret[3] = v3;
                     }
                  } else {
                     ret[0] = v1;
                     ret[1] = v2;
                     if (seed%2 == 0) {
                        found = c2[0];
                        ret[2] = v3;
                        ret[3] = v4;
                     } else {
                        found = c2[1];
                        ret[2] = v4;
                        ret[3] = v3;
                     }
                  }
                  seed++;
                  if (seed > 3) {
                     seed = 0;
                  }
               }
            }
         }
      }
      if (valid) {
         // The vertices were taken from a private copy, so they are mapped back by identifier to
         // the caller's graph, which swapBonds then modifies.
         ret[0] = graph.getVertexById(ret[0].getIdentifier());
         ret[1] = graph.getVertexById(ret[1].getIdentifier());
         ret[2] = graph.getVertexById(ret[2].getIdentifier());
         ret[3] = graph.getVertexById(ret[3].getIdentifier());
         return ret;
      }
      return null;
   }

   /**
    * This method tries to construct a valid alternative configuration of bonded atoms.
    * @param g       a graph containing a set of atom nodes
    * @return an array of four vertices used for the alternative bonds or null
    */
   private Vertex[] swapBonds(AtomGraph g) {
      Vertex[] v = getRandomBonds(g);
      if (v == null) {
         return null;
      }
      // Moves one bond order from (v0,v1) and (v2,v3) onto (v0,v2) and (v1,v3), which keeps every
      // atom's total bond order unchanged. A single bond is removed rather than set to order 0.
      int order1 = g.getBondOrder(v[0],v[1]);
      int order2 = g.getBondOrder(v[2],v[3]);
      if (order1 > 1) {
         g.addBond(v[0],v[1],order1-1);
      } else {
         g.removeBond(v[0],v[1]);
      }
      if (order2 > 1) {
         g.addBond(v[2],v[3],order2-1);
      } else {
         g.removeBond(v[2],v[3]);
      }
      int no1 = g.getBondOrder(v[0],v[2]);
      int no2 = g.getBondOrder(v[1],v[3]);
      g.addBond(v[0],v[2],no1+1);
      g.addBond(v[1],v[3],no2+1);
      return v;
   }

   /**
    * This method executes the sequence of simulated annealing.
    * @param g          the initial atom graph containing the set of atom nodes
    * @param cycles     the number of cycles to execute
    * @param speed      the number of phases to divide the cycles into
    * @return a suggestion for an optimal final atom graph
    */
   public AtomGraph execute(AtomGraph g, int cycles, int speed) {
      // One list of matched vertex positions per reference substructure; computeScore reads and
      // replaces these so it can update incrementally around changed vertices.
      ArrayList[] subnodes = new ArrayList[structs.size()];
      for (int i = 0; i < subnodes.length; i++) {
         subnodes[i] = new ArrayList();
      }
      // Only a warning; the run continues on the empty graph.
      if (g.getVertexCount() == 0) {
         System.out.println("empty atom graph!");
      }
      Vertex[] initverts = new Vertex[g.getVertexCount()];
      for (int i = 0; i < initverts.length; i++) {
         initverts[i] = g.getVertex(i);
      }
      double bestscore = computeScore(g,subnodes,initverts);
      ArrayList[] oldsubnodes = new ArrayList[subnodes.length];
      for (int m = 0; m < oldsubnodes.length; m++) {
         oldsubnodes[m] = (ArrayList)subnodes[m].clone();
      }
      AtomGraph graph = new AtomGraph(g);
      AtomGraph resultgraph = new AtomGraph(graph);
      double resultscore = bestscore;
      AtomGraph oldgraph = new AtomGraph(graph);
      int s = speed;
      // Listeners get the starting state first, with the full speed as the phase value.
      for (SimAnnListener listener : listeners) {
         listener.updateStructure(resultgraph.createMolecule(), resultscore, speed);
      }
      for (int c = 0; c < cycles; c++) {
         Vertex[] sbonds = swapBonds(graph);
         if (sbonds == null) {
            // No swappable pair of bonds exists, so further cycles could not change the graph.
            break;
         }
         // vertindex is computed but not used further here; computeScore derives its own indices.
         int[] vertindex = new int[sbonds.length];
         for (int i = 0; i < sbonds.length; i++) {
            int index = 0;
            for (int j = 0; j < g.getVertexCount(); j++) {
               if (g.getVertex(j).getIdentifier() == sbonds[i].getIdentifier()) {
                  index = j;
               }
            }
            vertindex[i] = index;
         }
         double newscore = computeScore(graph,subnodes,sbonds);
         // resultgraph tracks the highest score ever seen, independent of acceptance, so the
         // returned graph can be better than the final working state.
         if (newscore > resultscore) {
            resultscore = newscore;
            resultgraph = new AtomGraph(graph);
         }
         // Metropolis-style acceptance: a worse move is kept while its loss, scaled by 1.5, stays
         // within a random share of the current score that shrinks with s/speed. Example:
         // bestscore 10, newscore 8, s/speed 0.5 gives 1.5*(-2) = -3 against a bound between -5
         // and 0, so it is accepted only when the random draw exceeds 0.6. With s at 0 only
         // non-worsening moves pass.
         if (1.5*(newscore-bestscore) >= (-1.0*(1.0*s/speed)*bestscore*rnd.nextDouble())) {
            bestscore = newscore;
            oldsubnodes = new ArrayList[subnodes.length];
            for (int m = 0; m < oldsubnodes.length; m++) {
               oldsubnodes[m] = (ArrayList)subnodes[m].clone();
            }
         } else {
            // On rejection the working graph falls back to the copy taken before swapBonds, and
            // the substructure positions are restored from the snapshot of the last accepted
            // state, because computeScore overwrote them in place.
            graph = oldgraph;
            subnodes = new ArrayList[oldsubnodes.length];
            for (int m = 0; m < subnodes.length; m++) {
               subnodes[m] = (ArrayList)oldsubnodes[m].clone();
            }
         }
         // A fresh copy, not the live graph, so the next swap does not mutate the rollback state.
         oldgraph = new AtomGraph(graph);
         // Cools one phase every cycles/speed cycles, counted from the end; c != 0 skips the first
         // cycle, where (cycles-0) is always divisible. cycles/speed is integer division and is
         // zero when speed > cycles, which throws ArithmeticException.
         if ((s > 0)&&(c != 0)&&((cycles-c)%(cycles/speed)==0)) {
            s--;
         }
         for (SimAnnListener listener : listeners) {
            // Unlike the initial call, this reports the current accepted score together with the
            // best graph found so far.
            listener.updateStructure(resultgraph.createMolecule(), bestscore, s);
         }
      }
      return resultgraph;
   }

   /**
    * This method executes the sequence of simulated annealing.
    * @param comp       the composition of atoms among which bonds should be created
    * @param cycles     the number of cycles to execute
    * @param speed      the number of phases to divide the cycles into
    * @return a suggestion for an optimal final atom graph
    */
   public AtomGraph execute(Composition comp, int cycles, int speed) {
      AtomGraph g = createInitialBonds(comp);
      return execute(g,cycles,speed);
   }

   /**
    * This method determines, how a single test structure will be evaluated with
    * these classification samples as reference points. The result is appended
    * to the file simann.xml.
    * @param test    the test structure as an atom graph
    * @param cycles  the number of cycles to be executed
    * @param speed   the number of phases to divide the cycles into
    * @return the score assigned to this test structure, or -1 if the test
    * structure contains none of the reference substructures
    */
   public double testStructure(AtomGraph test, int cycles, int speed) {
      AtomGraph g = createInitialBonds(new Composition(test));
      ArrayList[] subnodes = new ArrayList[structs.size()];
      for (int i = 0; i < subnodes.length; i++) {
         subnodes[i] = new ArrayList();
      }
      Vertex[] initverts = new Vertex[g.getVertexCount()];
      for (int i = 0; i < initverts.length; i++) {
         initverts[i] = g.getVertexById(i);
      }
      double bestscore = computeScore(g,subnodes,initverts);
      ArrayList[] oldsubnodes = new ArrayList[subnodes.length];
      for (int m = 0; m < oldsubnodes.length; m++) {
         oldsubnodes[m] = (ArrayList)subnodes[m].clone();
      }
      AtomGraph graph = new AtomGraph(g);
      AtomGraph bestgraph = new AtomGraph(graph);
      AtomGraph resultgraph = new AtomGraph(graph);
      double resultscore = bestscore;
      AtomGraph oldgraph = new AtomGraph(graph);
      int s = speed;
      SmilesGenerator sg = SmilesGenerator.unique();
      for (int c = 0; c < cycles; c++) {
         Vertex[] sbonds = swapBonds(graph);
         if (sbonds != null) {
            int[] vertindex = new int[sbonds.length];
            for (int i = 0; i < sbonds.length; i++) {
               int index = 0;
               for (int j = 0; j < g.getVertexCount(); j++) {
                  if (g.getVertex(j).getIdentifier() == sbonds[i].getIdentifier()) {
                     index = j;
                  }
               }
               vertindex[i] = index;
            }
            double newscore = computeScore(graph,subnodes,sbonds);
            if (newscore > resultscore) {
               resultscore = newscore;
               resultgraph = new AtomGraph(graph);
            }
            // Same acceptance rule as in execute but without the 1.5 factor on the score
            // difference, so worse moves are accepted somewhat more readily here.
            if (1.0*(newscore-bestscore) >= (-1.0*(1.0*s/speed)*bestscore*rnd.nextDouble())) {
               bestscore = newscore;
               bestgraph = new AtomGraph(graph);
               oldsubnodes = new ArrayList[subnodes.length];
               for (int m = 0; m < oldsubnodes.length; m++) {
                  oldsubnodes[m] = (ArrayList)subnodes[m].clone();
               }
            } else {
               graph = oldgraph;
               subnodes = new ArrayList[oldsubnodes.length];
               for (int m = 0; m < subnodes.length; m++) {
                  subnodes[m] = (ArrayList)oldsubnodes[m].clone();
               }
            }
            oldgraph = new AtomGraph(graph);
         }
         // Unlike execute, s is not kept above zero here, so it can become negative and the
         // acceptance bound then turns positive, rejecting even equal scores.
         if ((c!= 0)&&((cycles-c)%(cycles/speed)==0)) {
            s--;
         }
      }
      // compare best result with original test structure
      boolean[] resElem = new boolean[structs.size()];
      boolean[] trueElem = new boolean[structs.size()];
      int rescount = 0;
      int truecount = 0;
      for (int i = 0; i < structs.size(); i++) {
         AtomGraph testg = new AtomGraph(test);
         AtomGraph bestg = new AtomGraph(bestgraph);
         AtomGraph sub = (AtomGraph)structs.get(i);
         // The best accepted graph, not resultgraph, is compared with the true structure here,
         // while resultgraph is what gets written as the result.
         ArrayList sgs = bestg.replaceSubstructure(sub,"X"+i,0,false);
         if ((sgs != null)&&(sgs.size() > 0)) {
            resElem[i] = true;
            rescount++;
         } else {
            resElem[i] = false;
         }
         ArrayList gs = testg.replaceSubstructure(sub,"X"+i,0,false);
         if ((gs != null)&&(gs.size() > 0)) {
            trueElem[i] = true;
            truecount++;
         } else {
            trueElem[i] = false;
         }
      }
      double score = -1.0;
      // Returns -1 without writing anything when the test structure contains no reference
      // substructure, which also prevents a division by zero below.
      if (truecount == 0) {
         return score;
      }
      FileWriter fw = null;
      try {
         File out = new File("simann.xml");
         // Opened in append mode, so successive tests accumulate records in one file; after an
         // exception the file is closed below without the buffered part of the record.
         fw = new FileWriter(out,true);
         BufferedWriter bw = new BufferedWriter(fw);
         bw.write("<structure>");
         bw.newLine();
         bw.write("  <smiles>"+sg.createSMILES(test.createMolecule())+"</smiles>");
         bw.newLine();
         bw.write("  <result>"+sg.createSMILES(resultgraph.createMolecule())+"</result>");
         bw.newLine();
         int matches = 0;
         for (int i = 0; i < structs.size(); i++) {
            if ((trueElem[i])&&(resElem[i])) {
               matches++;
            }
         }
         bw.write("  <matchedfragments>"+matches+"</matchedfragments>");
         bw.newLine();
         // Similarity is the number of shared substructures divided by the larger of the two found
         // counts. Example: 3 shared, 4 in the result and 5 in the test gives 3/5 = 0.6.
         if (rescount > truecount) {
            bw.write("  <totalfragments>"+rescount+"</totalfragments>");
            bw.newLine();
            score = (1.0*matches)/rescount;
            bw.write("  <similarity>"+score+"</similarity>");
         } else {
            bw.write("  <totalfragments>"+truecount+"</totalfragments>");
            bw.newLine();
            score = (1.0*matches)/truecount;
            bw.write("  <similarity>"+score+"</similarity>");
         }
         bw.newLine();
         bw.write("  <substructures>");
         bw.newLine();
         for (int i = 0; i < structs.size(); i++) {
            if (trueElem[i]) {
               // A substructure that cannot be turned into SMILES is skipped with a message, and
               // the rest of the record is still written.
               try {
                  bw.write("    "+sg.createSMILES(((AtomGraph)structs.get(i)).createMolecule()));
                  bw.newLine();
               } catch (Exception sse) {
                  System.out.println("Cannot create substructure smiles.");
               }
            }
         }
         bw.write("  </substructures>");
         bw.newLine();
         bw.write("  <simann_substructures>");
         bw.newLine();
         for (int i = 0; i < structs.size(); i++) {
            if (resElem[i]) {
               try {
                  bw.write("    "+sg.createSMILES(((AtomGraph)structs.get(i)).createMolecule()));
                  bw.newLine();
               } catch (Exception sse) {
                  System.out.println("Cannot create substructure smiles.");
               }
            }
         }
         bw.write("  </simann_substructures>");
         bw.newLine();
         bw.write("</structure>");
         bw.newLine();
         bw.newLine();
         bw.close();
      } catch (Exception ex) {
         System.out.println("Can't write to simann.xml!");
      } finally {
         try {
            if (fw != null) {
               fw.close();
            }
         } catch (Exception ex) {
         }
      }
      return score;
   }

   /**
    * This method sets the reference substructures and their values.
    * @param s       the list of AtomGraphs
    * @param v       the list of according values
    */
   public void setStructures(ArrayList s, ArrayList v) {
      this.structs = s;
      this.vals = v;
   }

   /**
    * This method evaluates the set of nodes. It checks every subgraph entry
    * and adds its value to the result. A subgraph is considered as a 
    * classification sample.
    * @param g          the atom graph for which to compute the score
    * @param subpos     the substructuremap of the graph
    * @param verts      the vertices that have been changed
    * @return the score of the new atom graph
    */
   private double computeScore(AtomGraph g, ArrayList[] subpos, Vertex[] verts) {
      // Positions of the changed vertices in g, found by identifier; an unmatched identifier
      // defaults to position 0.
      int[] vertindex = new int[verts.length];
      for (int i = 0; i < verts.length; i++) {
         int index = 0;
         for (int j = 0; j < g.getVertexCount(); j++) {
            if (g.getVertex(j).getIdentifier() == verts[i].getIdentifier()) {
               index = j;
            }
         }
         vertindex[i] = index;
      }
      AtomGraph agraph = new AtomGraph(g);
      // Hydrogen vertices are removed from a copy only; n advances only when nothing was removed,
      // because removal shifts the following vertices down.
      if (this.ignoreHydrogen) {
         int n = 0;
         while (n < agraph.getVertexCount()) {
            if (agraph.getVertex(n).getLabel().equals("H")) {
               agraph.removeVertex(agraph.getVertex(n));
            } else {
               n++;
            }
         }
      }
      double score = 0.0;
      ArrayList edgematchlist = new ArrayList();
      ArrayList edgematchscore = new ArrayList();
      for (int i = 0; i < structs.size(); i++) {
         AtomGraph ag = new AtomGraph(agraph);
         AtomGraph sub = (AtomGraph)structs.get(i);
         int inexactdif = 0;
         subpos[i] = ag.replaceSubstructureAtVertex(sub,"X"+i,vertindex,subpos[i],inexactdif,false);
         if (subpos[i] != null) {
            for (int m = 0; m < subpos[i].size(); m++) {
               ArrayList vertlist = (ArrayList)subpos[i].get(m);
               AtomGraph resgraph = new AtomGraph(agraph,vertlist);
               // A match counts only when the extracted subgraph has the same number of
               // connections as the reference substructure.
               if (resgraph.getAtomConnections() == sub.getAtomConnections()) {
                  for (int n = 0; n < agraph.getEdgeCount(); n++) {
                     Edge e = agraph.getEdge(n);
                     int index1 = vertlist.indexOf(new Integer(e.getFirstVertex().getIdentifier()));
                     int index2 = vertlist.indexOf(new Integer(e.getSecondVertex().getIdentifier()));
                     if ((index1 != -1)&&(index2 != -1)) {
                        int index = -1;
                        // Each bond is scored once, with the highest value of any substructure
                        // covering it, so overlapping matches are not counted twice.
                        for (int k = 0; k < edgematchlist.size(); k++) {
                           if (((Edge)edgematchlist.get(k)).equals(e)) {
                              index = k;
                           }
                        }
                        double mult = 1.0;
                        // Bonds touching a "?" vertex earn half the substructure value.
                        if ((e.getFirstVertex().getLabel().equals("?"))||
                        (e.getSecondVertex().getLabel().equals("?"))) {
                           mult = 0.5;
                        }
                        double newscore = ((Double)vals.get(i)).doubleValue()*mult;
                        if (index == -1) {
                           edgematchlist.add(e);
                           edgematchscore.add(new Double(newscore));
                        } else {
                           double oldscore = ((Double)edgematchscore.get(index)).doubleValue();
                           if (newscore > oldscore) {
                              edgematchscore.set(index,new Double(newscore));
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      // bondcount weights "?" bonds as half, but it does not affect the returned score.
      int bondcount = 0;
      for (int i = 0; i < edgematchlist.size(); i++) {
         score += ((Double)edgematchscore.get(i)).doubleValue();
         Edge e = (Edge)edgematchlist.get(i);
         if ((e.getFirstVertex().getLabel().equals("?"))||
         (e.getSecondVertex().getLabel().equals("?"))) {
            bondcount++;
         } else {
            bondcount += 2;
         }
      }
      bondcount /= 2;
      return score;
   }

   /**
    * This method constructs an initial set of bonds as an atom graph and returns
    * it.
    * @param comp       the composition for which to construct bonds
    * @return an atom graph containing an initial bond configuration
    */
   public AtomGraph createInitialBonds(Composition comp) {
      AtomContainer acomp = comp.getAtomContainer(this.apl);
      AtomContainer ac = new AtomContainer();
      AtomContainer highValency = new AtomContainer();
      AtomContainer singleValency = new AtomContainer();
      for (int i = 0; i < acomp.getAtomCount(); i++) {
         try {
            IAtom a = acomp.getAtom(i);
            // Atoms with valency 0 or unset are dropped with a warning and never appear in the
            // graph.
            if (a.getValency() > 1) {
               highValency.addAtom(a.clone());
            } else if (a.getValency() == 1) {
               singleValency.addAtom(a.clone());
            } else {
               System.out.println("Warning: Atom valency not set!");
            }
         } catch (CloneNotSupportedException e) {
            System.out.println("unexpected exception: "+e.getMessage());
         }
      }
      // The two lowest-valency heavy atoms are placed at the two ends of a single-bonded chain, so
      // atoms with higher valency sit inside the chain where two bonds are used up.
      if (highValency.getAtomCount() > 1) {
         int lowest = 0;
         int seclowest = 1;
         int lowval = highValency.getAtom(0).getValency();
         int seclowval = highValency.getAtom(1).getValency();
         for (int i = 2; i < highValency.getAtomCount(); i++) {
            int curval = highValency.getAtom(i).getValency();
            // When curval is below both and lowest is already the smaller, it replaces the
            // second-lowest instead, keeping lowest as the minimum.
            if ((curval < lowval)&&(curval < seclowval)&&(lowval<seclowval)) {
               seclowval = curval;
               seclowest = i;
            } else if (curval < lowval) {
               lowval = curval;
               lowest = i;
            } else if (curval < seclowval) {
               seclowval = curval;
               seclowest = i;
            }
         }
         IAtom lowatom = highValency.getAtom(lowest);
         IAtom seclowatom = highValency.getAtom(seclowest);
         ac.addAtom(lowatom);
         int lastatom = 0;
         for (int i = 0; i < highValency.getAtomCount(); i++) {
            if ((i != lowest)&&(i != seclowest)) {
               IAtom a = highValency.getAtom(i);
               ac.addAtom(a);
               ac.addBond(lastatom,ac.getAtomCount()-1,IBond.Order.SINGLE);
               // Bond order sums are maintained by hand, because the remaining free valence
               // (valency minus bond order sum) drives all later placement.
               ac.getAtom(lastatom).setBondOrderSum(ac.getAtom(lastatom).getBondOrderSum()+1.0);
               ac.getAtom(ac.getAtomCount()-1).setBondOrderSum(ac.getAtom(ac.getAtomCount()-1).getBondOrderSum()+1.0);
               lastatom = ac.getAtomCount()-1;
            }
         }
         ac.addAtom(seclowatom);
         ac.addBond(lastatom,ac.getAtomCount()-1,IBond.Order.SINGLE);
         ac.getAtom(lastatom).setBondOrderSum(ac.getAtom(lastatom).getBondOrderSum()+1.0);
         ac.getAtom(ac.getAtomCount()-1).setBondOrderSum(ac.getAtom(ac.getAtomCount()-1).getBondOrderSum()+1.0);
      } else if (highValency.getAtomCount() == 1) {
         ac.addAtom(highValency.getAtom(0));
      }
      if (ac.getAtomCount() > 0) {
         // Each single-valency atom goes to the chain atom with the most free valence at that
         // moment, which spreads the terminal atoms out. Ties go to the lowest index.
         for (int i = 0; i < singleValency.getAtomCount(); i++) {
            int high = 0;
            int highval = ac.getAtom(0).getValency()-new Double(ac.getAtom(0).getBondOrderSum()).intValue();
            for (int j = 1; j < ac.getAtomCount(); j++) {
               if (ac.getAtom(j).getValency()-new Double(ac.getAtom(j).getBondOrderSum()).intValue() > highval) {
                  highval = ac.getAtom(j).getValency()-new Double(ac.getAtom(j).getBondOrderSum()).intValue();
                  high = j;
               }
            }
            ac.addAtom(singleValency.getAtom(i));
            ac.addBond(ac.getAtomCount()-1,high,IBond.Order.SINGLE);
            ac.getAtom(high).setBondOrderSum(ac.getAtom(high).getBondOrderSum()+1.0);
            ac.getAtom(ac.getAtomCount()-1).setBondOrderSum(ac.getAtom(ac.getAtomCount()-1).getBondOrderSum()+1.0);
         }
      } else if (singleValency.getAtomCount() > 0) {
         ac.addAtom(singleValency.getAtom(0));
         for (int i = 1; i < singleValency.getAtomCount(); i++) {
            ac.addAtom(singleValency.getAtom(i));
            ac.addBond(ac.getAtomCount()-1,ac.getAtomCount()-2,IBond.Order.SINGLE);
            ac.getAtom(ac.getAtomCount()-1).setBondOrderSum(ac.getAtom(ac.getAtomCount()-1).getBondOrderSum()+1.0);
            ac.getAtom(ac.getAtomCount()-2).setBondOrderSum(ac.getAtom(ac.getAtomCount()-2).getBondOrderSum()+1.0);
         }
      }
      if (ac.getAtomCount() > 1) {
         boolean run = true;
         // Repeatedly raises the bond between the two atoms with the most free valence until
         // either has none left. Example: two carbons with valency 4 and a single bond between
         // them have 3 free each, so the bond grows to order 4.
         while (run) {
            int high = 0;
            int sechigh = 1;
            int highval = ac.getAtom(0).getValency()-new Double(ac.getAtom(0).getBondOrderSum()).intValue();
            int sechighval = ac.getAtom(1).getValency()-new Double(ac.getAtom(1).getBondOrderSum()).intValue();
            for (int i = 2; i < ac.getAtomCount(); i++) {
               int curval = ac.getAtom(i).getValency()-new Double(ac.getAtom(i).getBondOrderSum()).intValue();
               if ((curval > highval)&&(curval > sechighval)&&(highval>sechighval)) {
                  sechighval = curval;
                  sechigh = i;
               } else if (curval > highval) {
                  highval = curval;
                  high = i;
               } else if (curval > sechighval) {
                  sechighval = curval;
                  sechigh = i;
               }
            }
            IAtom highatom = ac.getAtom(high);
            IAtom sechighatom = ac.getAtom(sechigh);
            // Stops as soon as either chosen atom is saturated; the picked pair may be the same
            // atom only if fewer than two remain free.
            if ((highatom.getValency()-new Double(highatom.getBondOrderSum()).intValue()<1)||
            (sechighatom.getValency()-new Double(sechighatom.getBondOrderSum()).intValue()<1)) {
               run = false;
            }
            if (run) {
               IBond b = ac.getBond(highatom,sechighatom);
               if (b != null) {
                  double order = b.getOrder().numeric()+1;
                  ac.getBond(highatom,sechighatom).setOrder(org.openscience.cdk.tools.manipulator.BondManipulator.createBondOrder(order));
               } else {
                  double order = 1;
                  ac.addBond(high,sechigh,org.openscience.cdk.tools.manipulator.BondManipulator.createBondOrder(order));
               }
               ac.getAtom(high).setBondOrderSum(ac.getAtom(high).getBondOrderSum()+1);
               ac.getAtom(sechigh).setBondOrderSum(ac.getAtom(sechigh).getBondOrderSum()+1);
            }
         }
      }
      return new AtomGraph(ac);
   }

   /**
    * Adds a SimAnnListener listening to simulated annealing processes that are
    * executed.
    * @param listener      the SimAnnListener listening to executions of this
    * class
    */
   public void addListener(SimAnnListener listener) {
      // Duplicate registrations are ignored, so a listener is notified once per update.
      if (!this.listeners.contains(listener)) {
         this.listeners.add(listener);
      }
   }
}
