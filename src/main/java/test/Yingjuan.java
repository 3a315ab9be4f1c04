/*
 * For each peak of a spectrum read from a text file, queries Metlin once for molecules whose
 * monoisotopic mass lies within 20 ppm of the peak mass. It prints the peak mass and then, for
 * each tolerance from 20 ppm down to 0.1 ppm, how many of those molecules fall inside that
 * narrower window. The columns therefore shrink or stay level from left to right, because each
 * window lies inside the one before it.
 */
package test;

import java.io.FileInputStream;
import java.util.Vector;

import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.database.Metlin;

public class Yingjuan
    {
    public static void main(String[] args)
        {
        // Every tolerance must stay at or below the 20 ppm used for the database query, since only
        // molecules from that query are counted.
        double[] accuracies={20,10,5,2,1,0.5,0.2,0.1};
        try
            {
            Metlin metlin=new Metlin();
            Spectrum<Peak> spectrum=new Spectrum<Peak>(Peak.parse(new FileInputStream("d:/spectrum.txt")));
            for (Peak peak:spectrum.getPeaks())
                {
                System.out.print(peak.getMass());
                Vector<Molecule> molecules=
                        metlin.retrieveMolecules(
                            peak.getMass()-PeriodicTable.PPM(peak.getMass(),20),
                            peak.getMass()+PeriodicTable.PPM(peak.getMass(),20),
                            MassType.MONOISOTOPIC);
                for (double ppm:accuracies)
                    {
                    double delta=PeriodicTable.PPM(peak.getMass(),ppm);
                    int nr=0;
                    for (Molecule molecule:molecules)
                        {
                        double mass=molecule.getMass(MassType.MONOISOTOPIC);
                        // Both bounds are strict, so a molecule exactly at the window edge is not
                        // counted.
                        if (mass>peak.getMass()-delta && mass<peak.getMass()+delta)
                            nr++;
                        }
                    System.out.print("\t"+nr);
                    }
                
                
                
                System.out.println();
                }
            }
        catch (Exception exc)
            {
            System.out.println(exc.getMessage());
            exc.printStackTrace();
            }
        }
    }
