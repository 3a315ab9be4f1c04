package fenletra;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Vector;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.Peak;

/**
 * Writes every peak of an Fenletra LC-MS run to a tab-separated text file sorted by m/z, with the
 * scan ID as the last column.
 */
public class LCMSToSpectrum 
{
    public static void main(String[] args)
    {
        try
        {
            System.out.println("loading: ");
            LCMS lcms = LCMS.parserFenletra(new FileInputStream("input/fenletra/spectra3/TrypsCMA1.txt"), "");

            // loop all masses of the LCMS and print each peak (sorted on mass ASC)
            Vector<Peak> peaks = lcms.getAllPeaks();
            Collections.sort(peaks, IPeak.sort_mass_ascending);
            PrintStream out = new PrintStream(new FileOutputStream("/spectrum_CMA1.txt"));
            out.println("#m/z\tIntensity\tRelative\t");
            out.println();
            // Peaks from all scans go into one list, so equal masses from different scans sit next
            // to each other and are told apart only by the scan ID.
            for(IPeak peak : peaks)
            {
                out.println(peak.getMass()+"\t"+peak.getIntensity()+"\t"+peak.getRelativeIntensity()+"\t"+peak.getScanID());
            }
            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
