/*
 * Counts, for each of the first Metlin molecules, how many Metlin entries fall inside mass windows
 * of shrinking ppm tolerance around its monoisotopic mass. It writes a header of the tolerances,
 * then one tab-separated row per molecule found.
 */
package test;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.database.Metlin;

public class MetlinPPMAccuracy
{
	public static void main(String[] args)
	{
		try
		{
			int N = 1000;
			PrintStream out = new PrintStream(new FileOutputStream("d:/metlin_ppm_id.txt"));

			double[] ppms = new double[] { 10,5,2,1,.5,.2,.1 };
			out.print("mass");
			for(int j=0; j<ppms.length; j++)
				out.print("\t"+ppms[j]);
			out.println();
		
			Metlin metlin = new Metlin();
			// IDs 1 to N-1 are tried; an ID with no molecule is skipped and writes no row.
			for(int i=1; i<N; i++)
			{
				Molecule molecule = metlin.retrieveMolecule(""+i);
				if(molecule==null)
					continue;
				
				double mass = molecule.getMass(MassType.MONOISOTOPIC);
				out.print(mass);
				for(int j=0; j<ppms.length; j++)
				{
					double delta = PeriodicTable.PPM(mass, ppms[j]);
					Vector<Molecule> molecules = metlin.retrieveMolecules(mass-delta, mass+delta, MassType.MONOISOTOPIC );
	
					// The count starts at 1 for the query molecule and adds every hit with a
					// different database ID. Three hits that include the query give 3, and two
					// hits that lack it also give 3.
					int nr = 1;
					for(Molecule hit: molecules)
					{
						if(!hit.getDatabaseID().equals(molecule.getDatabaseID()))
							nr++;
					}
					out.print("\t" + nr);
					// Flushing after each count puts every finished value in the file as soon as
					// it is computed.
					out.flush();
				}
				out.println();
			}
		}
		catch(Exception e)
		{
		}
	}		
}
