package fenletra;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import meltatro.util.PeriodicTable;

/**
 * Program to retrieve a set of lockmasses which can be found in every replicate.
 */
public class LockmassesOverAll {



   /* data-structures *********************************************************/

   /** Data-structure used for keeping track of a set of lockmasses */
   public static class Replicate {
      Vector<Lock> locks = new Vector<Lock>();
   }

   /** Data-structure for holding a reference lockmass and its properties */
   public static class Lock {
      /**
       * The reference mass is used for matching across replicates; mass1 and mass2 are only
       * printed.
       */
      double reference, mass1, mass2;
   }




   /* method ******************************************************************/

   public static void main(String arg[]) {
      try {

         /* open the file containing the set of lockmasses */
         BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream("input/fenletra/spectra3/lockmasses_18pc_3ppm.txt")));

         /* create a data-structure to hold all the data we need */
         Replicate[] replicate = new Replicate[8];
         // Eight replicates are expected, each taking six tab separated columns per line.
         for(int itr = 0; itr < replicate.length; itr++) replicate[itr] = new Replicate();

         /* read all the appropriate data from the file */
         for(String line = null; (line = input.readLine()) != null; ) {
            /* parse the line-data */
            String[] tokens = line.split("\t");
            if(tokens.length == 0) continue;
            /* record all the lockmasses from the line */
            int pos = 0;
            // Within a replicate's six columns, the reference is read from offset 0, mass1 from 1
            // and mass2 from 3; the other columns are ignored.
            for(int ir = 0; ir < replicate.length; ir++, pos+=6) {
               /* check if all the data is present for this replicate (split drops trailing empty fields) */
               if(pos >= tokens.length || tokens[pos].equals("")) continue;
               /* we have the data, so record it */
               Lock lock = new Lock();
               lock.reference = Double.parseDouble(tokens[pos]);
               lock.mass1 = Double.parseDouble(tokens[pos+1]);
               lock.mass2 = Double.parseDouble(tokens[pos+3]);
               replicate[ir].locks.add(lock);
            }
         }
         input.close();

         /* check if there are lockmasses that are defined in all replicates */
         for(Lock reference : replicate[0].locks) {
            /* check if this lockmass is present in ALL the other replicates */
            Vector<Lock> locks = new Vector<Lock>();
            locks.add(reference);
            // The first match within 3 ppm of each replicate is collected, so the count reaches 8
            // only when every replicate matches.
            for(int ir = 1; ir < replicate.length; ir++) {
               for(Lock lock : replicate[ir].locks) {
                  double delta = Math.abs(reference.reference - lock.reference);
                  if(delta < PeriodicTable.PPM(reference.reference, 3)) {
                     locks.add(lock);
                     break;
                  }
               }
            }
            /* found a set of lockmasses, so print them all */
            if(locks.size() == replicate.length) {
               for(Lock lock : locks) System.out.print(lock.reference + "\t" + lock.mass1 + "\t" + lock.mass2 + "\t");
               System.out.println();
            }
         }

      } catch(Exception e) {
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
   }

}
