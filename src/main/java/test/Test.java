/*
 * Holds a timestamp helper and a main method made of separate blocks, each ended by a
 * System.exit(0) call. The first block reads every plain file in one directory with CSVParser and
 * prints the first tab field of each line next to the file's name up to its first dot. Later
 * blocks print bit counts from a random array, samples of a fitted LogNormalFunction, and a text
 * of numbered entries and "a --> b" time lines with both times moved back 17 seconds by
 * Timestamp.deduct. They also print a value scaled into a width, and rows of peaks from several
 * spectra that share a mass within 10 ppm.
 */
package test;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;
import meltatro.math.function.LogNormalFunction;
import meltatro.util.PeriodicTable;

import parsers.CSVParser;
import parsers.CSVParserListener;
import parsers.StringTools;

public class Test
	{
	/**
	 * Shifts a "hh:mm:ss,fraction" timestamp back by a given number of seconds; only the
	 * whole-second part changes and the text after the comma is copied unchanged. A time before
	 * the shift becomes 00:00:00,000.
	 */
	public static class Timestamp
		{
		/**
		 * The value must contain a comma and three colon-separated integers before it. For
		 * example, "00:01:05,500" shifted by 17 gives sec=-12 and min=1, and the borrow then gives
		 * "00:00:48,500".
		 */
		public static String deduct(String val,int seconds)
			{
			String[] parts=val.split(",");
			String[] timeParts=parts[0].split(":");
			
			int hrs=Integer.parseInt(timeParts[0]);
			int min=Integer.parseInt(timeParts[1]);
			int sec=Integer.parseInt(timeParts[2]);
				
			// The shift is split into whole minutes and leftover seconds, so 125 seconds takes 2
			// from the minutes and 5 from the seconds.
			sec-=seconds%60;
			min-=seconds/60;
				
			// The seconds need at most one borrow; the minutes borrow an hour as often as needed.
			if (sec<0)
				{
				min--;
				sec+=60;
				}
				
			while (min<0)
				{
				hrs--;
				min+=60;
				}

			if (hrs<0)
				return "00:00:00,000";

			// Fields are padded to two digits, so 01:02:03 shifted by 1 comes out as "01:02:02".
			return String.format("%02d",hrs)+":"
				+String.format("%02d",min)+":"
				+String.format("%02d",sec)+","
				+parts[1];				
			}
		}
	
	
	public static void main(String[] args)
		{
		File dir=new File("C:/Documents and Settings/jdoe/Desktop/New Folder (2)/");
		// The directory must exist, since listFiles returns null otherwise and the loop then
		// throws.
		for (final File file:dir.listFiles())
			{
			if (file.isFile())
				{
				final String name=file.getName();
				// The map name is the file name up to its first dot, or all of it without a dot.
				final String map=name.split("\\.",2)[0];
				CSVParser csv=new CSVParser();
				csv.addListener(new CSVParserListener()
					{
					public void comment(String comment)
						{}
						
					// Every line of the file produces one output row, so a file of n lines gives n
					// rows tagged with the same map name.
					public void line(String line,String comment)
						{
						String[] tokens=StringTools.split(line,'\t');
						System.out.println(tokens[0].trim()+"\t"+map);
						}
					});
				// A failed parse is printed and the loop goes on to the next file.
				try {csv.parse(new FileInputStream(file));}
				catch (Exception exc) {exc.printStackTrace();}				
				}
			}
		System.exit(0);
		
		// Starts with 159 bits, each set to 1 with probability one half.
		int[] chromosome=new int[159];
		for (int i=0;i<chromosome.length;i++)
			{
			chromosome[i]=Math.random()>0.5?1:0;
			}
		for (int generation=0;generation<1000;generation++)
			{
			for (int i=0;i<chromosome.length;i++)
				{
				// Each generation redraws every bit on its own, with about a one-in-ten chance of
				// 1, so the printed count centres near 15.9 whatever the bits held before.
				chromosome[i]=Math.random()>0.9?1:0;
				}
			int nr=0;
			for (int i=0;i<chromosome.length;i++)
				{
				if (chromosome[i]==1)
					nr++;
				}
			System.out.println(nr);
			}
			
			
			
		System.exit(0);
			try
				{
				int mcwidth=100;
				int mcstart=300;
				LogNormalFunction normal=new LogNormalFunction();
				// The curve is fitted through five points at x = 1, 20, 30, 70 and 90, with
				// heights 0, 0.5, 1.0, 0.4 and 0.
				normal=LogNormalFunction.fit(
					new double[]{1,mcwidth*0.2,mcwidth*0.3,mcwidth*0.7,mcwidth*0.9},
					new double[]{0,0.5,1.0,0.4,0});
					
				// x runs from 1 to 100 and is printed shifted by 299, so the first column spans
				// 300 to 399.
				for (double x=1;x<mcwidth+1;x++)
					System.out.println((x+mcstart-1)+"\t"+normal.getY(x));
				}
			catch (Exception exc)
				{
				exc.printStackTrace();
				}
			
		System.exit(0);
		
		for (int i=0;i<1000;i++)
			{
			// The carriage return moves back to the line start, so on a console each count
			// overwrites the one before.
			System.out.print("at "+i+"\r");
			}
		
		System.out.println("done");
		
			try
				{
				CSVParser csv=new CSVParser();
				csv.addListener(new CSVParserListener()
					{
					// Holds the number of the next expected entry; a line equal to it starts that
					// entry and is printed after a blank line.
					int i=1;
					public void comment(String comment)
						{}
						
					public void line(String line,String comment)
						{
						String[] tokens=line.split("-->");
						// Only a line that splits into exactly two parts around "-->" counts as a
						// time line, and both of its times are shifted by 17 seconds.
						if (tokens.length==2)
							System.out.println(Timestamp.deduct(tokens[0].trim(),17)
								+" --> "
								+Timestamp.deduct(tokens[1].trim(),17));
						else if (line.equals(Integer.toString(i)))
							{
							i++;
							System.out.println("\n"+line);
							}
						
						else
							{
							System.out.println(line);
							}
						}
					});
				csv.parse(new FileInputStream("D:/download/Wasabi/Wasabi.LIMITED.DVDRip.DivX-QiX._srt"));
				}
			
			catch (Exception exc)
				{
				exc.printStackTrace();
				}
		System.exit(0);
		
		double width=200;
		double min=65;
		double max=300;
		double value=267.219051;
		// Maps value linearly from the range [65,300] onto [0,200]; here 200*(202.219051/235)
		// prints about 172.1.
		System.out.println(width*((value-min)/(max-min)));
		System.exit(0);
		double ppm=10;
			try
				{
				final Vector<Spectrum<Peak>> spectra=new Vector<Spectrum<Peak>>();
				CSVParser csvp=new CSVParser();
				csvp.addListener(new CSVParserListener()
					{
					int linenr=1;
					public void comment(String comment)
						{}
						
					public void line(String line,String comment)
						{
						// The first line gives one spectrum per pair of columns, named by the even
						// column. The second line is skipped, and each later line holds a mass and
						// intensity pair for each spectrum in the same order.
						if (linenr==1)
								{
								String[] tokens=StringTools.split(line, '\t');
								for (int i=0;i<tokens.length/2;i++)
									{
									Spectrum<Peak> spectrum=new Spectrum<Peak>();
									spectrum.setName(tokens[i*2]);
									spectra.add(spectrum);
									}
								}
							else if (linenr>2)
								{								
								String[] tokens=StringTools.split(line, '\t');
								for (int i=0;i<tokens.length/2;i++)
									{
									Spectrum<Peak> spectrum=spectra.get(i);
									double mass=Double.parseDouble(tokens[i*2+0]);
									double intensity=Double.parseDouble(tokens[i*2+1]);
									// Zero intensities stand for an empty cell, so no peak is
									// added for them.
									if (intensity!=0)
										spectrum.addPeak(new Peak(mass,intensity,-1));
									}
								}
						linenr++;
						}
					});
				csvp.parse(new FileInputStream("F:/ms2/ms2-spectra.txt"));
			
				// A peak's spectrum ID serves as a flag here: PROCESSED marks a peak already
				// placed in a row, so it starts no row of its own and is not matched again.
				int PROCESSED=1;
				for (Spectrum<Peak> spectrum:spectra)
					spectrum.setSpectrumID(0);
					
				for (int refspectrumid=0;refspectrumid<spectra.size();refspectrumid++)
					{
					Spectrum<Peak> refspectrum=spectra.get(refspectrumid);
					for (Peak refpeak:refspectrum)
						{
						if (refpeak.getSpectrumID()==PROCESSED)
							continue;
						refpeak.setSpectrumID(PROCESSED);	
						double refmass=refpeak.getMass();
						double refdelta=PeriodicTable.PPM(refmass,ppm);
						Vector<Peak> set=new Vector<Peak>();
						// Placeholder peaks with mass 0 fill the slots of earlier spectra, so
						// position i in the row always belongs to spectrum i.
						for (int spectrumid=0;spectrumid<refspectrumid;spectrumid++)
							set.add(new Peak(0,0,0));
						set.add(refpeak);
						
						int size=1;
						for (int spectrumid=refspectrumid+1;spectrumid<spectra.size();spectrumid++)
							{
							Spectrum<Peak> spectrum=spectra.get(spectrumid);
							Vector<Peak> matches=spectrum.getPeaks(refmass,refdelta);
							if (matches.size()>0 && matches.get(0).getSpectrumID()!=PROCESSED)
								{
								// Only the first match within the ppm window is taken and marked,
								// even if several peaks fall inside it, and not when an earlier set
								// holds it already.
								matches.get(0).setSpectrumID(PROCESSED);
								set.add(matches.get(0));
								size++;
								}
							else
								{
								set.add(new Peak(0,0,0));
								}
							}
						// size counts the reference peak plus its matches, so a row is printed
						// only when at least three spectra share the mass.
						if (size>2)
							{
							for (Peak peak:set)
								{
								// Mass 0 marks a placeholder, printed as two empty columns; real
								// peaks print their mass minus the proton mass, then their
								// intensity.
								if (peak.getMass()==0)
									System.out.print("\t\t");
								else 
									System.out.print("\t"+(peak.getMass()-PeriodicTable.proton)+"\t"+peak.getIntensity());
								}
							System.out.println();
							System.out.flush();
							}
						}
					}
				}
			catch (Exception exc)
				{
				exc.printStackTrace();
				}
		}
	}
