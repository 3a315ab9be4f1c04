package meltatro.elucidation.structure.simann;

import java.util.HashMap;

/**
 * The atomic properties used to build atoms for simulated annealing: the
 * usual valency of each element.
 */
public class AtomicPropertiesList {
   /**
    * The valency of each element symbol.
    */
   private HashMap<String,Integer> valencies = new HashMap<String,Integer>();

   /**
    * Creates the list with the usual valencies of the elements of organic
    * compounds.
    */
   public AtomicPropertiesList() {
      String[] symbols = {"H","F","Cl","Br","I","Na","K","Li","O","S","Se","Mg","Ca","N","P","B","As","C","Si"};
      // vals[i] is the valency of symbols[i]; both arrays must keep the same length and order.
      int[] vals = {1,1,1,1,1,1,1,1,2,2,2,2,2,3,3,3,3,4,4};
      for (int i = 0; i < symbols.length; i++) {
         valencies.put(symbols[i],vals[i]);
      }
   }

   /**
    * @param symbol     the element symbol
    * @return the usual valency of the element, 0 if it is unknown
    */
   public int getValency(String symbol) {
      Integer v = valencies.get(symbol);
      // Any symbol not in the list gets 0, never null.
      return v == null ? 0 : v;
   }
}
