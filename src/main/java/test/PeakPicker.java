/*
 * Reads a peak list from a text file into a neutral spectrum and groups its peaks with
 * findClusters(30.0). It then writes each peak's mass, intensity and pattern ID as tab-separated
 * lines to a second file.
 */
package test;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;

public class PeakPicker
{
	public static void main(String[] args)
	{
		try
		{
			FileInputStream in = new FileInputStream("input/fenletra/spectra2/CMA3.txt");
			Spectrum<Peak> spectrum = new Spectrum<Peak>(Peak.parse(in), Spectrum.Ionisation.NEUTRAL);
			in.close();
			
			spectrum.findClusters(30.0);
		
			PrintStream out = new PrintStream(new FileOutputStream("input/fenletra/spectra2/CMA3_clusters.txt"));
	
			
			for(IPeak peak : spectrum.getPeaks())
			{
				// A peak whose pattern ID equals 0xFFFFFFFF gets an empty third column.
				out.println(peak.getMass()+"\t"+peak.getIntensity()+"\t"+(peak.getPatternID()!=0xFFFFFFFF ? peak.getPatternID():""));
			}
			out.close();
		}
		catch(Exception e)
		{
			// Any failure in reading, clustering or writing ends the run after printing the
			// message and stack trace.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
