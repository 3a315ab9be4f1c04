/*
 * Rewrites peak-match XML files. Every .xml file in a fixed folder is parsed, and the sets at
 * positions 2 and 3 are removed from its match header. The header and unchanged peaks are then
 * written gzip-compressed to the same path with "2" appended. The header is printed before and
 * after the removal. The program then exits through System.exit(0).
 */
package test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import meltatro.io.IPeakParser;
import meltatro.io.IPeakWriter;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.Spectrum;

public class TTT
{
	public static void main(String[] args)
	{	
		try
		{
			File root = new File("C:/Documents and Settings/user/Desktop/New Folder/neg");
			// listFiles returns null if the folder cannot be listed; the loop then throws into the
			// catch.
			for(File file : root.listFiles(new FilenameFilter()
							{
								public boolean accept(File dir, String name)
								{
									return name.endsWith(".xml");
								}
							}))
			{
				
				IPeakParser.Result<IPeak> data = IPeakParser.parse(new FileInputStream(file.getPath()), false);

				System.out.println(data.header);
				
				// The header must be an IPeakMatchHeader; any other type throws ClassCastException
				// and ends the whole run in the catch.
				IPeakMatchHeader hdr = (IPeakMatchHeader)data.header;

				// Index 3 is removed first so that index 2 still names the original third set.
				// Removing 2 first would shift the original index 3 down to 2 and remove a
				// different set. The header needs at least four sets.
				hdr.getSets().removeElementAt(3);
				hdr.getSets().removeElementAt(2);
				
				System.out.println(data.header+"\n\n\n");
				// Output goes beside the input, so a.xml becomes a.xml2, compressed with gzip.
				IPeakWriter.write(hdr, data.peaks, new GZIPOutputStream(new FileOutputStream(file.getPath()+"2")), "");
			}

			System.exit(0);
			
			System.out.println("loading");
			IPeakParser.Result<IPeak> lw3 = IPeakParser.parse(new FileInputStream("F:/data/streptomyces-04to08-08-2008-standardsandsamples/peaks/20080805_hilicpositive_mg11.xml"), false);
			IPeakParser.Result<IPeak> wildtype = IPeakParser.parse(new FileInputStream("F:/data/streptomyces-04to08-08-2008-standardsandsamples/peaks/20080805_hilicpositive_mg5.xml"), false);
			IPeakParser.Result<IPeak> m1148 = IPeakParser.parse(new FileInputStream("F:/data/streptomyces-04to08-08-2008-standardsandsamples/peaks/20080805_hilicpositive_mg23.xml"), false);

			System.out.println("filtering");
			Vector<IPeak> lw3peaks = new Vector<IPeak>();
			for(IPeak peak : lw3.peaks)
			{
				if(peak.getMass()<200 || peak.getMass()>300) continue;
				if(peak.getIntensity()<500000) continue;
				peak.setSpectrumID(ExperimentalDesign.toID(0,0));
				lw3peaks.add(peak);
			}

			Vector<IPeak> wildtypepeaks = new Vector<IPeak>();
			for(IPeak peak : wildtype.peaks)
			{
				if(peak.getMass()<200 || peak.getMass()>300) continue;
				if(peak.getIntensity()<500000) continue;
				peak.setSpectrumID(ExperimentalDesign.toID(1,0));
				wildtypepeaks.add(peak);
			}

			Vector<IPeak> m1148peaks = new Vector<IPeak>();
			for(IPeak peak : m1148.peaks)
			{
				if(peak.getMass()<200 || peak.getMass()>300) continue;
				if(peak.getIntensity()<500000) continue;
				peak.setSpectrumID(ExperimentalDesign.toID(2,0));
				m1148peaks.add(peak);
			}
			
			System.out.println("matching");
			Vector<Spectrum<IPeak>> spectra = new Vector<Spectrum<IPeak>>();
			spectra.add(new Spectrum<IPeak>(lw3peaks));
			spectra.add(new Spectrum<IPeak>(m1148peaks));
		
			
			Vector<IPeakSet<IPeak>> matches = IPeak.match(spectra, 10.0);
						
			Collections.sort(matches, IPeak.sort_intensity_descending);

			System.out.println("writing");
			IPeakMatchHeader header = new IPeakMatchHeader();
			header.setSize(matches.size());
			header.addSet(0, "lw3", "lw3");
			header.addSet(1, "wildtype", "wildtype");
			header.addSet(2, "m1148", "m1148");
			
			for(Spectrum spectrum : spectra)
				System.out.print(spectrum.getNrPeaks() +" + ");
			System.out.println(" "+matches.size());

			IPeakWriter.write(header, (Vector)matches, new FileOutputStream("F:/data/streptomyces-04to08-08-2008-standardsandsamples/timepoint5.xml"), null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
}
