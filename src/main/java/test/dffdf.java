/*
 * Annotates peaks from a peak file with rows from a tab-separated table of masses. Each row is
 * parsed into a Mass holding its mass, charge and text fields. Every peak within 5 ppm of a row's
 * mass gets that row's fields as annotations and is added to the output list. The selected peaks
 * are written gzip-compressed with the source file's header.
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
import meltatro.util.PeriodicTable;

import parsers.CSVParser;
import parsers.CSVParserListener;
import parsers.StringTools;

public class dffdf
	{
	public static class Mass
		{
		double mass;
		int charge;
		String modifications;
		String start;
		String end;
		String missed_cleavages;
		String sequence;
		}
		
	public static void main(String[] args)
		{
		try
			{
			final Vector<Mass> masses=new Vector<Mass>();
			CSVParser csvparser=new CSVParser();
			csvparser.addListener(new CSVParserListener()
				{
				public void comment(String comment)
					{}
					
				// Each line needs at least eight tab fields, because fields 1 and 3 to 7 are read
				// by index; field 2 is not used.
				public void line(String line, String comment)
					{
					String[] tokens=StringTools.split(line.trim(), '\t');
					Mass m=new Mass();
					// The mass field may carry a charge after a plus sign, so "1234.5+2" gives
					// mass 1234.5 and charge 2. Without a plus sign the charge is 1.
					if (tokens[1].indexOf('+')!=-1)
						{
						m.mass=Double.parseDouble(tokens[1].substring(0,tokens[1].indexOf('+')));
						m.charge=Integer.parseInt(tokens[1].substring(tokens[1].indexOf('+')+1));
						}
					else
						{
						m.mass=Double.parseDouble(tokens[1]);
						m.charge=1;
						}
					m.modifications=tokens[3];
					m.start=tokens[4];
					m.end=tokens[5];
					m.missed_cleavages=tokens[6];
					m.sequence=tokens[7];
					masses.add(m);
					}
				});
			csvparser.parse(new FileInputStream("F:/data/New Folder/01and02.txt"));
			
			IPeakParser.Result<IPeak> result=
				IPeakParser.parse(
					new FileInputStream("F:/data/New Folder/peaks/2008_10_03YV02.xml"),
					false);
					
			// Prints how many peaks were read from the peak file.
			System.out.println(result.peaks.size());
					
			Vector<IPeak> selected=new Vector<IPeak>();
			IPeakSet<IPeak> peaks=new IPeakSet<IPeak>(result.peaks);
			for (Mass mass:masses)
				{
				double delta=PeriodicTable.PPM(mass.mass,5);
				Vector<IPeak> found=peaks.getPeaks(mass.mass,delta);
				// A peak near several table masses has addAnnotation called again with the same
				// keys for each one, and it is added to selected once per match.
				for (IPeak p:found)
					{
					p.addAnnotation("mass",Double.toString(mass.mass));
					p.addAnnotation("charge",Integer.toString(mass.charge));
					p.addAnnotation("modifications",mass.modifications);
					p.addAnnotation("start",mass.start);
					p.addAnnotation("end",mass.end);
					p.addAnnotation("missed-cleavages",mass.missed_cleavages);
					p.addAnnotation("sequence",mass.sequence);
					selected.add(p);
					}
				}
				
			IPeakWriter.write(
				result.header,
				selected,
				new GZIPOutputStream(
					new FileOutputStream("F:/data/New Folder/peaks/2008_10_03YV02_selected.xml")),
				null);

			}
		catch (Exception exc)
			{
			exc.printStackTrace();
			}
		}
	}
