/*
 * Merges two peak files, tagged NEGATIVE and POSITIVE, into one gzip-compressed peak file. Both
 * peak lists are wrapped as spectra with those IDs and matched by IPeak.match, which uses Compare
 * to score pairs by scan number. From each matched pair the more intense peak is kept, and a set
 * of any other size keeps its first peak. The positive file's header, with its size updated, is
 * written with the kept peaks.
 */
package test;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import meltatro.io.IPeakParser;
import meltatro.io.IPeakWriter;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.Spectrum;

public class blblbl
	{
	public static final int NEGATIVE=0;
	public static final int POSITIVE=1;
	
	public static class Compare
		implements IPeak.MatchCompare<IPeak>
		{
		public double distance(IPeak peak1,IPeak peak2)
			{
			IPeak negative=peak1.getSpectrumID()==NEGATIVE?peak1:peak2;
			IPeak positive=peak1.getSpectrumID()==POSITIVE?peak1:peak2;
			// The positive scan is scaled by 0.32 before the difference and the result is
			// truncated to a whole number. For example, scans 1000 and 300 give |320-300| = 20.
			double dif=(int)Math.abs(0.32*positive.getScanID()-negative.getScanID());
			// Pairs more than 100 apart get the largest possible distance.
			if (dif>100) return Double.MAX_VALUE;			
			return dif;
			}
		}
	
	public static void main(String[] args)
		{
		try
			{
			IPeakParser.Result<IPeak> result_negative=
				IPeakParser.parse(
					new FileInputStream("D:/data/0000_2007-10-03_trypanasoma/negative_combined/filtered/negative_pellet_ethanol_filtered.xml"),
					false);
			Spectrum<IPeak> negative=new Spectrum<IPeak>(result_negative.peaks);
			negative.setSpectrumID(NEGATIVE);
			
			IPeakParser.Result<IPeak> result_positive=
				IPeakParser.parse(
					new FileInputStream("D:/data/0000_2007-10-03_trypanasoma/positive_combined/filtered/positive_pellet_ethanol_filtered.xml"),
					false);
			Spectrum<IPeak> positive=new Spectrum<IPeak>(result_positive.peaks);
			positive.setSpectrumID(POSITIVE);
					
			Vector<Spectrum<IPeak>> samples=new Vector<Spectrum<IPeak>>();
			samples.add(negative);
			samples.add(positive);
				
			Vector<IPeakSet<IPeak>> matches=IPeak.match(samples,5,new Compare());
			
			Vector<IPeak> dataset=new Vector<IPeak>();
			for (IPeakSet<IPeak> match:matches)
				{
				if (match.size()==2)
					{
					// A tie in intensity keeps the second peak of the pair.
					if (match.get(0).getIntensity()>match.get(1).getIntensity())
						dataset.add(match.get(0));
					else
						dataset.add(match.get(1));
					}
				else
					dataset.add(match.get(0));
				}	
			
			// The header's size is set to the number of kept peaks before writing, so it matches
			// the written list.
			result_positive.header.setSize(dataset.size());
			IPeakWriter.write(
				result_positive.header,
				dataset,
				new GZIPOutputStream(
					new FileOutputStream("D:/data/0000_2007-10-03_trypanasoma/combined/pellet_neg_pos.xml")),
				"");			
			}
		catch (Exception exc)
			{
			exc.printStackTrace();
			}
		}
	}
