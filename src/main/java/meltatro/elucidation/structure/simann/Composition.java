package meltatro.elucidation.structure.simann;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openscience.cdk.Atom;
import org.openscience.cdk.AtomContainer;

/**
 * The elemental composition of a structure: a list of element symbols, in
 * order of first appearance, each with its amount.
 */
public class Composition {
   /**
    * The element symbols.
    */
   private ArrayList<String> atoms = new ArrayList<String>();
   /**
    * The amount of each element symbol.
    */
   private ArrayList<Integer> amounts = new ArrayList<Integer>();

   /**
    * Reads a formula such as "C2H6O" or "C1C1O1"; a missing count is 1, and
    * repeated symbols are added up.
    * @param formula    the formula string
    */
   public Composition(String formula) {
      // A symbol is one uppercase letter and any lowercase letters. Everything else is skipped, so
      // "C2H6O" gives C 2, H 6, O 1, and "(CH3)2" gives only C 1, H 3.
      Matcher m = Pattern.compile("([A-Z][a-z]*)(\\d*)").matcher(formula);
      while (m.find()) {
         // An empty digit group counts as 1; a count beyond the int range throws
         // NumberFormatException.
         add(m.group(1),m.group(2).length() == 0 ? 1 : Integer.parseInt(m.group(2)));
      }
   }

   /**
    * Counts the atoms of an atom graph, leaving out the bond markers "?".
    * @param graph      the atom graph
    */
   public Composition(AtomGraph graph) {
      for (int i = 0; i < graph.getVertexCount(); i++) {
         // Vertices labelled "?" are bond markers, not atoms.
         if (!graph.getVertex(i).getLabel().equals("?")) {
            add(graph.getVertex(i).getLabel(),1);
         }
      }
   }

   /**
    * Adds an amount of an element symbol.
    */
   private void add(String atom, int amount) {
      // The linear lookup keeps symbols in order of first appearance, which getAtom's index relies
      // on.
      int i = atoms.indexOf(atom);
      if (i == -1) {
         atoms.add(atom);
         amounts.add(amount);
      } else {
         amounts.set(i,amounts.get(i)+amount);
      }
   }

   /**
    * @return the number of different element symbols
    */
   public int size() {
      return atoms.size();
   }

   /**
    * @param i    the index of the element symbol
    * @return the element symbol
    */
   public String getAtom(int i) {
      return atoms.get(i);
   }

   /**
    * @param i    the index of the element symbol
    * @return the amount of this element
    */
   public int getAtomAmount(int i) {
      return amounts.get(i);
   }

   /**
    * @param atom    the element symbol
    * @return the amount of this element, 0 if it is absent
    */
   public int getAtomAmount(String atom) {
      int i = atoms.indexOf(atom);
      return i == -1 ? 0 : amounts.get(i);
   }

   /**
    * Creates one unbonded atom per atom of this composition, with the valency
    * from the list of atomic properties and a bond order sum of 0.
    * @param apl     the list of atomic properties
    * @return the atoms in a container
    */
   public AtomContainer getAtomContainer(AtomicPropertiesList apl) {
      AtomContainer ac = new AtomContainer();
      for (int i = 0; i < atoms.size(); i++) {
         // An amount of 0 or less creates no atoms.
         for (int n = 0; n < amounts.get(i); n++) {
            Atom a = new Atom(atoms.get(i));
            // A symbol unknown to apl gets valency 0.
            a.setValency(apl.getValency(atoms.get(i)));
            a.setBondOrderSum(0.0);
            ac.addAtom(a);
         }
      }
      return ac;
   }
}
