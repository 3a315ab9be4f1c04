package meltatro.massspectrometry;

import domsax.XmlParser;
import domsax.XmlParserException;
import domsax.XmlParserListener;
import domsax.XmlTools;

import jaolho.data.lma.LMA;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import meltatro.math.function.LinearFunction;
import meltatro.math.function.PolynomialFunction;
import meltatro.util.Base64;
import meltatro.util.ByteArray;
import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import parsers.FenletraRawParser;
import parsers.FenletraRawParserListener;
import parsers.FenletraRawRunHeader;
import parsers.FenletraRawScanHeader;
import parsers.StringTools;

import ucar.ma2.Array;
import ucar.ma2.IndexIterator;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;

/**
 * LCMS contains all the information of a single LC/MS run.
 */
public class LCMS
{

	/**
	 * Get the ID number.
	 */
	public int getID()
	{
		return this.id;
	}
	
	/**
	 * Set the ID number.
	 */
	public void setID(int id)
	{
		this.id = id;
	}
	
	/**
	 * Get the name (e.g. the filename).
	 */
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Set the name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Get the meta information.
	 */
	public Information getInformation()
	{
		return this.information;
	}
	
	/**
	 * Get the lowest found mass.
	 */
	public double getLowMass()
	{
		return this.lowmass;
	}
	
	/**
	 * Get the highest found mass.
	 */
	public double getHighMass() 
	{
		return this.highmass;
	}
	
	/**
	 * Get the lowest found intensity.
	 */
	public double getLowIntensity()
	{
		return this.lowintensity;
	}
	
	/**
	 * Get highest found intensity.
	 */
	public double getHighIntensity()
	{
		return this.highintensity;
	}
	
	/**
	 * Calculate an approximate intensity value of the noise level.
	 */
	public double getIntensityNoiseLevel(int windowsize)
	{
		double noise = 0;
		for(Spectrum<Peak> spectrum : this.scans)
			noise = Math.max(spectrum.getIntensityNoiseLevel(windowsize), noise);
		return noise;
	}
	
	/**
	 * Get the number of scans.
	 */
	public int getNrScans()
	{
		return this.scans.size();
	}
	
	/**
	 * Get a mass spectrum at the given scan index.
	 */
	public Spectrum<Peak> getScan(int pos)
	{
		return this.scans.get(pos);
	}
	
	/**
	 * Get all the mass spectra.
	 */
	public Vector<Spectrum<Peak>> getScans()
	{
		return this.scans;
	}
	
	/**
	 * Get the number of MS^n data.
	 */
	public int getNrMSns()
	{
		return this.msndata.size();
	}
	
	/**
	 * Get a mass spectrum of MS^n.
	 */
	public Spectrum<Peak> getMSn(int pos)
	{
		return this.msndata.get(pos);
	}
	
	/**
	 * Get all the mass spectra of MS^n.
	 */
	public Vector<Spectrum<Peak>> getMSns()
	{
		return this.msndata;
	}
	
	/**
	 * Get the number of peaks.
	 * Sums all the peaks in all the scans.
	 */
	public int getNrPeaks()
	{
		int nrpeaks = 0;
		for(Spectrum<Peak> spectrum : this.scans)
			nrpeaks += spectrum.getNrPeaks();
		return nrpeaks;
	}

	/**
	 * Get all the peaks.
	 */
	public Vector<Peak> getAllPeaks()
	{
		Vector<Peak> peaks = new Vector<Peak>();
		for(int scan = 0; scan < getNrScans(); scan++)
		{
			Spectrum<Peak> spectrum = this.scans.get(scan);
			peaks.addAll(spectrum.getPeaks());
		}
		return peaks;
	}

	/**
	 * Get copies of all the peaks of all the scans within the given delta of the mass.
	 */
	public Vector<Peak> getPeaks(double mass, double delta)
	{
		Vector<Peak> peaks = new Vector<Peak>();
		for(int scan = 0; scan < getNrScans(); scan++)
		{
			Spectrum<Peak> spectrum = this.getScan(scan);
			for(Peak peak : spectrum.getPeaks(mass, delta))
				peaks.add(new Peak(peak));
		}
		return peaks;
	}
	
	/**
	 * Remove a mass plus a tolerance in ppm
	 * @param mass
	 * @param ppm
	 */
	public void removeMass(double mass, double ppm)
	{
		for(Spectrum<Peak> spectrum : this.scans)
		{
			Vector<Peak> rm = new Vector<Peak>();
			for(Peak peak : spectrum.getPeaks())
			{
				// Check the mass error.
				double diff = Math.abs(mass - peak.getMass());			
				// The tolerance is taken in ppm of the target mass, not of the peak mass; the
				// comparison is strict.
				if(diff < PeriodicTable.PPM(mass, ppm))
					rm.add(peak);
			}
			// Actually remove the peaks.
			spectrum.getPeaks().removeAll(rm);
		}
	}
	
	/**
	 * Remove multiple masses and their tolerance in ppm
	 * @param masses
	 * @param ppm
	 */
	public void removeMasses(double[] masses, double ppm)
	{
		for(Spectrum<Peak> spectrum : this.scans)
		{
			Vector<Peak> rm = new Vector<Peak>();
			for(Peak peak : spectrum.getPeaks())
			{
				for(double mass : masses)
				{
					// Check the mass error.
					double diff = Math.abs(mass - peak.getMass());			
					if(diff < PeriodicTable.PPM(mass, ppm))
						rm.add(peak);
				}
			}
			// Actually remove the peaks.
			spectrum.getPeaks().removeAll(rm);
		}
	}
	
	/**
	 * Get the total ion chromatogram.
	 */
	public TotalIonCount getTotalIonCount()
	{
		double tic[] = new double[this.scans.size()];
		for(int i = 0; i < tic.length; i++) tic[i] = 0;
		
		for(int i = 0; i < tic.length; i++)
		{
			Spectrum<Peak> spectrum = this.scans.get(i);
			for(Peak peak : spectrum.getPeaks())
			{
				tic[i] += peak.getIntensity();
			}
		}
		
		return new TotalIonCount(tic);
	}
	
	/**
	 * Get the total ion chromatogram based on m/z masses from a molecules hashmap
	 * @param molecules The molecules where the database is build from
	 * @param ppm The ppm interval where to look for the peaks
	 * @return the total ion chromatogram
	 */
	public TotalIonCount getTotalIonCount(HashMap<String, Vector<Molecule>> molecules, double ppm)
	{
		double tic[] = new double[this.scans.size()];
		for(int i = 0; i < tic.length; i++) tic[i] = 0;
		
		for(int i = 0; i < tic.length; i++)
		{
			Spectrum<Peak> spectrum = this.scans.get(i);
			for(Peak peak : spectrum.getPeaks())
			{
				// The ppm window is taken around the peak's mass, not the molecule's mass.
				double ppmdelta = PeriodicTable.PPM(peak.getMass(), ppm);
				boolean add = false;
				for(String key : molecules.keySet())
					for(Molecule molecule : molecules.get(key))
						if(Math.abs(molecule.getMass(MassType.MONOISOTOPIC) - peak.getMass()) < ppmdelta) add = true;
				if(add) tic[i] += peak.getIntensity();
			}
		}
		
		return new TotalIonCount(tic);
	}
	

	/**
	 * Get the total mass count.
	 */
	public TotalMassCount getTotalMassCount(double precision)
	{
		// If highmass equals lowmass this gives zero bins and an empty count.
		int nrbins = (int)Math.ceil((this.highmass - this.lowmass) / precision);
		double[] tmc = new double[nrbins];
		Spectrum<Peak> spectrum = new Spectrum<Peak>(getAllPeaks());

		// Loop through the bins so discretize the mass and calculate the total mass count.
		for(int bin = 0; bin < nrbins; bin++)
		{
			// Bin edges are worked out from the bin index and not by adding precision step by
			// step, so the last bin ends exactly at highmass. Example: range 100 to 1000 with
			// precision 1 gives 900 bins, bin 0 covering 100 to 101.
			double binminmass = this.lowmass + (this.highmass - this.lowmass) * ((double)bin / (double)nrbins);
			double binmaxmass = this.lowmass + (this.highmass - this.lowmass) * ((double)(bin+1) / (double)nrbins);
			tmc[bin] = 0;
			Vector<Peak> neighbourhood = spectrum.getPeaksInRange(binminmass, binmaxmass);
			for(Peak peak : neighbourhood)
			{
				tmc[bin] += peak.getRelativeIntensity();
			}
		}
		
		return new TotalMassCount(tmc);
	}
	
	/**
	 * Sort each spectrum.
	 */
	public void sort()
	{
		// Sort each scan spectrum.
		for(Spectrum<Peak> spectrum : this.scans)
			spectrum.sort();
	}

	/**
	 * Find clusters in the data by massfiltering.
	 * NOTE unlike findClustersByPeakGrowing, this one will not mark the peaks as selected.
	 * 
	 * @param ppm The mass error allowed.
	 * @param groupsize The minimum number of peaks per group.
	 */
	public Vector<Vector<Peak>> findClustersByMassFilter(double ppm, int groupsize)
	{
		Spectrum<Peak> spectrum = new Spectrum<Peak>(getAllPeaks());
		
		Vector<Vector<Peak>> clusters = new Vector<Vector<Peak>>();

		for(int pos = 0; pos < spectrum.getNrPeaks(); pos++)
		{
			Peak peak = spectrum.getPeak(pos);
			double mass = peak.getMass();

			Vector<Peak> cluster = new Vector<Peak>();
			cluster.add(peak);
			
			// sum of the masses in the cluster
			double totalmass = mass;
			// The spectrum holds the peaks of all the scans sorted by mass, so this loop extends a
			// run of neighbouring masses rather than searching the whole mass axis.
			while(pos != spectrum.getNrPeaks() - 1)
			{
				Peak currentpeak = spectrum.getPeak(pos + 1);
				double currentmass =  currentpeak.getMass();
				// mm is the mean the cluster would have if the next peak joined it.
				double mm = (totalmass + currentmass) / (cluster.size() + 1);
			
				// add the mass if possible
				if((mm - mass) <= PeriodicTable.PPM(mm, ppm))
				{
					totalmass += currentmass;
					cluster.add(currentpeak);
					// Advancing pos here also advances the outer for loop, so a peak absorbed into
					// a cluster never seeds a cluster of its own.
					pos++;
				}
				else
				{
					// make the first matching mass the reference
					if(cluster.size() > 1)
					{
						Peak secondpeak = cluster.get(1);
						double secondmass = secondpeak.getMass();
						// This slides the window forward by one peak: it drops the first peak from
						// the sum, adds the candidate, and takes the old second peak as the new
						// reference.
						double newmm = (totalmass - mass + currentmass) / cluster.size();
						if((newmm - secondmass) <= PeriodicTable.PPM(newmm, ppm))
						{
							totalmass += currentmass - mass;
							cluster.remove(0);		
							cluster.add(currentpeak);
							pos++;
							// Keeping mass and peak in step with cluster.get(0) keeps the "sum
							// minus reference" step above correct on the next pass.
							mass = secondmass;
							peak = secondpeak;
						}
						else
							break;
					}
					else
						break;
				}
				
			}

			// select only big enough clusters
			if(cluster.size() >= groupsize)
			{
				clusters.add(cluster);
			}
		}

		return clusters;
	}

	/**
	 * Find clusters in the mass spectra by growing the cluster over time(scans).
	 * From high intensity peaks, constrain the mass by ppm and let the cluster grow along the time(scans) axis as long as
	 * peaks are found within the bounds of the given mass constraint and gap size.
	 * Each peak belongs to only one cluster; the peak will be marked as selected when added to a cluster.
	 * 
	 * @param ppm The mass error margin around each mass.
	 * @param groupsize Not used; a cluster needs at least 3 peaks.
	 * @param gapsize The maximum time gap between peaks in the time axis.
	 * @param minintensity The minimal starting intensity of a peak.
	 */
	public Vector<Vector<Peak>> findClustersByPeakGrowing(double ppm, int groupsize, int gapsize, double minintensity)
	{
		// Get the peaks and sort them by intensity (descending).
		Vector<Peak> peaks = getAllPeaks();
		// Peaks are visited strongest first, so each cluster is seeded by the most intense peak
		// not yet claimed, and the minintensity check below may stop the whole loop with a break.
		Collections.sort(peaks, IPeak.sort_intensity_descending);
		// Results vector.
		Vector<Vector<Peak>> clusters = new Vector<Vector<Peak>>();
		
		// Loop through all the peaks.
		for(Peak parent : peaks)
		{
			// Check if the peak was already selected (-2 marks a selected peak).
			if(parent.getSelectedMetabolite() == -2)
					continue;
			
			// The seed is marked as selected before the intensity test, so a weak seed is claimed
			// but never placed in a cluster.
			parent.setSelectedMetabolite(-2);			
			
			// The peak needs to have at least the minimal intensity to be of any interest.
			// Do this check after the setting of the peak to not search it during the runtime.
			if(parent.getRelativeIntensity() < minintensity)
				break;
			
			// Get the mass and the allowed mass error in the given ppm.
			double mass = parent.getMass();
			double delta = PeriodicTable.PPM(mass, ppm);

			// Create a new cluster.
			Vector<Peak> cluster = new Vector<Peak>();
			cluster.add(parent);
			
			// Grow the mass in the past/before.
			{
				// Loop through each scan (earlier) to search a peak with the correct mass. 
				int prevscanid = parent.getScanID();
				// The walk goes backwards from the seed's scan and stops at scan 0 or once the
				// distance from the last scan that gave a match reaches gapsize. Example: gapsize
				// 3 with the last match in scan 10 tries scans 9 and 8 only.
				for(int scanid = (prevscanid - 1); scanid >= 0 && ((prevscanid - scanid) < gapsize); scanid--)
				{
					Spectrum<Peak> scan = this.scans.get(scanid);
					
					// Get the peaks in a maximum mass error of ppm.
					Vector<Peak> peaks_in_ppm = scan.getPeaks(mass, delta);
					
					// Sort the peaks by intensity (descending).
					Collections.sort(peaks_in_ppm, IPeak.sort_intensity_descending);
					
					// Take the most intense peak that was not already selected.
					double bestmassdiff = -1;
					Peak currentpeak = null;
					for(Peak peak : peaks_in_ppm)
					{
						// Calculate the mass offset.
						double massdiff = Math.abs(peak.getMass() - mass); 
						// The mass window stays centred on the seed's mass for the whole walk; it
						// does not follow the masses of the peaks that are added.
						if(peak.getSelectedMetabolite() != -2 && (currentpeak == null || massdiff < bestmassdiff))
						{
							currentpeak = peak;
							break;
						}
					}
					
					// Check if a peak was found in the current scan.
					if(currentpeak != null)
					{
						// Continue with the current scan.
						prevscanid = scanid;
						cluster.add(currentpeak);
						currentpeak.setSelectedMetabolite(-2);
					}
				}
			}
			
			// Grow the mass in the future.
			{
				// Loop through each scan (later) to search a peak with the correct mass. 
				int prevscanid = parent.getScanID();
				// This is the same walk in the other direction, bounded by the last scan, again
				// centred on the seed's mass.
				for(int scanid = (prevscanid + 1); scanid < getNrScans() && ((scanid - prevscanid) < gapsize); scanid++)
				{
					Spectrum<Peak> scan = this.scans.get(scanid);
					
					// Get the peaks in a maximum mass error of ppm.
					Vector<Peak> peaks_in_ppm = scan.getPeaks(mass, delta);
					
					// Sort the peaks by intensity (descending).
					Collections.sort(peaks_in_ppm, IPeak.sort_intensity_descending);
					
					// Take the most intense peak that was not already selected.
					double bestmassdiff = -1;
					Peak currentpeak = null;
					for(Peak peak : peaks_in_ppm)
					{
						// Calculate the mass offset.
						double massdiff = Math.abs(peak.getMass() - mass); 
						if(peak.getSelectedMetabolite() != -2 && (currentpeak == null || massdiff < bestmassdiff))
						{
							currentpeak = peak;
							break;
						}
					}
					
					// Check if a peak was found in the current scan.
					if(currentpeak != null)
					{
						// Continue with the current scan.
						prevscanid = scanid;
						cluster.add(currentpeak);
						currentpeak.setSelectedMetabolite(-2);
					}
				}				
			}
			
			// If a cluster was found then add it to the clusters.
			if(cluster.size() >= 3)
			{
				clusters.add(cluster);
			}
		}
		
		return clusters;
	}

	/**
	 * Correct the masses of the peaks with a polynomial mass error function (in ppm) fitted on fixed calibration points.
	 */
	public void warpSpectrum()
	{
		double[] xvals = {106.0629942, 134.0942943, 150.0892089, 192.1361591, 194.1154237, 250.1780239, 278.15183, 300.13378, 390.27703, 412.258969, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900, 2000};
		double[] yvals = {-5.998466677, -4.946840467, -4.39047056, -3.269316075, -3.238842254, -2.246260541, -2.038574745, -2.045865668, -1.729626024, -1.724725039, -1.6, -1.56, -1.54, -1.5, -1.48, -1.47, -1.46, -1.44, -1.42, -1.41, -1.4, -1.37, -1.34, -1.31, -1.3};
		
		PolynomialFunction function = new PolynomialFunction(10);
		// The polynomial has degree 10, hence eleven start parameters, all set to 1 as the initial
		// guess for the fit.
		LMA lma = new LMA(function,	new double[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, new double[][] { xvals, yvals });
		lma.fit();
		
		for(Spectrum<Peak> spectrum : this.getScans())
			for(Peak peak : spectrum.getPeaks())
			{
				// The fitted curve gives an error in ppm for each mass; it is turned into an
				// absolute delta and subtracted.
				double ppm = function.getY(peak.getMass(), lma.parameters);				
				double delta = PeriodicTable.PPM(peak.getMass(), ppm);
				peak.setMass(peak.getMass() - delta);
			}
	}
	
	/**
	 * Shift the scans along the time axis so the total ion count best matches the one of the reference.
	 */
	public void alignTicToReference(LCMS reference, int minshift, int maxshift)
	{
		TotalIonCount tic = this.getTotalIonCount();
		TotalIonCount reftic = reference.getTotalIonCount();
		
		// Both chromatograms are normalised first, so the alignment compares the shapes of the two
		// runs and not their absolute intensity.
		tic.getSignal().normalize();
		reftic.getSignal().normalize();
		
		// Calculate the squared deviation per shift offset.
		int length = Math.min(reftic.getNrScans(), tic.getNrScans());
		// Find the minimum offset.
		int minoffset = -1;
		double mindeviation = -1;
		// The offset range is inclusive at both ends. A positive offset compares reftic[i +
		// offset] with tic[i]; a negative one compares reftic[i] with tic[i - offset].
		for(int offset = minshift; offset <= maxshift; offset++)
		{
			int os1 = offset <= 0 ? 0 : offset;
			int os2 = offset <= 0 ? -offset : 0;
			double deviation = 0;
			// Only the overlapping part is summed, so larger shifts add up fewer terms; the mean
			// over them is compared. Example: length 100 and offset 5 averages 95 differences.
			for(int i = 0; i < (length-Math.abs(offset)); i++)
			{
				double difference = reftic.get(i + os1) - tic.get(i + os2);
				deviation += difference * difference;
			}
			if(length-Math.abs(offset) <= 0)
				continue;
			deviation /= length-Math.abs(offset);
			// mindeviation == -1 marks "no offset tried yet"; a squared sum can never be negative,
			// so the marker cannot clash with a real value.
			if(mindeviation == -1 || deviation < mindeviation)
			{
				mindeviation = deviation;
				minoffset = offset;
			}
		}
		// Adjust the size of the data to match.
		if(minoffset < 0)
		{
			// remove scans at the start
			for(int i = 0; i < -minoffset; i++)
			{
				this.scans.removeElementAt(0);
			}
		}
		else if(minoffset > 0)
		{
			// insert empty scans at the start
			for(int i = 0; i < minoffset; i++)
			{
				this.scans.insertElementAt(new Spectrum<Peak>(), 0);
			}
		}
		// Re-assign the scan ids.
		if(minoffset != 0)
		{
			for(int scanid = 0; scanid < this.scans.size(); scanid++)
			{
				Spectrum<Peak> spectrum = this.scans.get(scanid);
				for(Peak peak : spectrum.getPeaks())
					peak.setScanID(scanid);
			}
		}
	}
	
	/**
	 * Perform alignement on the mass/m-z axis.
	 * Calculate the found masses using the given mass stringency threshold,
	 * and calculate a new error function towards the reference lock-masses.
	 * The provided lock masses are not altered, or changed, only the lcms or this instance is.
	 * @param reflockmasses A set of masses to use as a reference, comparison point.
	 * @param ppm The error tolerance to assign to a mass.
	 * @param threshold The required membership threshold.
	 */
	public void alignMassToReference(Vector<LockMass> reflockmasses, double ppm, double threshold)
	{
		// Find this instance its lock masses.
		Vector<LockMass> lockmasses = LockMass.findLockMasses(this, ppm, threshold);
		// Create a set of links.
		class Lock
		{
			public LockMass reference;
			public LockMass match;
			
			public Lock(LockMass reference, LockMass match)
			{
				this.reference = reference;
				this.match = match;
			}
		}
		// Result vector
		Vector<Lock> locks = new Vector<Lock>();
		
		// Compare each reference lock mass to each lock mass (N^2 alignment).
		for(LockMass reference : reflockmasses)
		{
			// The best match search.
			double min = PeriodicTable.PPM(reference.getMeanMass(), ppm / 2.0);
			LockMass minlm = null;
			
			// Find the closest lock mass.
			for(LockMass lm : lockmasses)
			{		
				double diff = Math.abs(reference.getMeanMass() - lm.getMeanMass());
				// Strict less-than: when two lock masses are equally close, the first one found is
				// kept.
				if(diff < min)
				{
					min = diff;
					minlm = lm;
				}
			}
			
			// If a "good enough" match was found.
			if(minlm != null)
				locks.add(new Lock(reference, minlm));
		}
		
		// Check if enough locks were found to get a good mass error prediction.
		if(locks.size() < 10)
			throw new RuntimeException("This method needs at least 10 lock-masses in order to align properly.");
		
		// Predict a mass error function.
		double[] xvals = new double[locks.size()];
		double[] yvals = new double[locks.size()];
		for(int i = 0; i < locks.size(); i++)
		{
			Lock lock = locks.get(i);
			xvals[i] = lock.match.getMeanMass();
			// The error is reference minus match, so adding the fitted value to a peak mass moves
			// it toward the reference scale.
			yvals[i] = lock.reference.getMeanMass() - lock.match.getMeanMass();
		}
		LinearFunction function = new LinearFunction();
		// The start values for the two line parameters are only the fitter's starting guess; the
		// fitted values are read from lma.parameters after fit().
		LMA lma = new LMA(function,	new double[] { 0.1, 10 }, new double[][] { xvals, yvals });
		lma.fit();

		// correct each mass using the given error function.
		for(Spectrum<Peak> spectrum : this.getScans())
			for(Peak peak : spectrum.getPeaks())
				peak.setMass(peak.getMass() + function.getY(peak.getMass(), lma.parameters));
	}
	
	public static void main(String[] args)
	{
		try
		{
			LCMS lcms = LCMS.parse("G:/test/raw_r3/R3LS04_B.mzXML", "");
			System.out.println(lcms.getIntensityNoiseLevel(10));
			
			for(int i = 0; i < lcms.getNrMSns(); i++)
			{
				Spectrum<Peak> spectrum = lcms.getMSn(i);
				
				PrintStream out = new PrintStream("D:/data/0003_2008-01-25_streptomyces/description/msn/"+spectrum.information.precursormass+"_"+i+"_msn"+spectrum.information.msn+".txt");
				for(Peak peak : spectrum.getPeaks())
					out.println(peak.getMass()+"\t"+peak.getIntensity()+"\t"+peak.getRelativeIntensity());
				out.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Parse a LCMS file.
	 * @param file File name of the source file.
	 * @param name The name to assign to the LC/MS file object.
	 * @return Object containing the LC/MS data.
	 * @throws IOException 
	 */
	public static LCMS parse(String file, String name) throws IOException, XmlParserException
	{
		// The part after the last dot picks the parser. A name without a dot is taken whole as the
		// extension. An unknown extension returns null rather than throwing.
		String extension = file.substring(file.lastIndexOf('.')+1);
		
		if(extension.equalsIgnoreCase("txt"))
		{
			// The stream opened here is passed to the parser and is not closed in this method.
			return parserFenletra(new FileInputStream(file), name); 
		}
		else if(extension.equalsIgnoreCase("xml") || extension.equalsIgnoreCase("mzXML"))
		{
			return parserMzXml(new FileInputStream(file), name);
		}
		else if(extension.equalsIgnoreCase("cdf"))
		{
			return parserNCDF(file, name);
		}
		
		return null;
	}
	
	/**
	 * Parser for the FENLETRA instruments and files.
	 * Static method to create the LCMS object.
	 * @param name Non-permanent name for the LCMS object.
	 * @param input The streamed input source.
	 * @return Returns the LCMS object with the data.
	 * @throws IOException 
	 */
	public static LCMS parserFenletra(InputStream input, String name) throws IOException
	{
		LCMS lcms = new LCMS();
		lcms.setName(name);
		
		FenletraRawParser parser = new FenletraRawParser();
		parser.addListener(new FenletraRawParserListener() {
			// Store the current spectrum.
			Spectrum<Peak> current_spectrum;
			Spectrum.Ionisation ionisation;
			
			@Override
			public void runHeader(FenletraRawRunHeader header)
			{
				lcms.lowmass = Double.parseDouble(header.low_mass);
				lcms.highmass = Double.parseDouble(header.high_mass);
				// last_scan is only used to reserve capacity in the vector; it does not limit how
				// many scans are read.
				lcms.scans.ensureCapacity(Integer.parseInt(header.last_scan));

				// Set general meta information.
				lcms.information = new Information();
				if(header.start_time != null && ! header.start_time.equals(""))
					lcms.information.starttime = Double.parseDouble(header.start_time);
				if(header.end_time != null && ! header.end_time.equals(""))
					lcms.information.endtime = Double.parseDouble(header.end_time);
				if(header.operator != null && ! header.operator.equals(""))
					lcms.information.operator = header.operator;
				if(header.comment1 != null && ! header.comment1.equals(""))
					lcms.information.comments.add(header.comment1);
				if(header.comment2 != null && ! header.comment2.equals(""))
					lcms.information.comments.add(header.comment2);
				if(header.dataset_id != null && ! header.dataset_id.equals(""))
					lcms.information.datasetid = header.dataset_id;
				if(header.instrument_id != null && ! header.instrument_id.equals(""))
					lcms.information.instrumentid = header.instrument_id;
				if(header.acq_date != null && ! header.acq_date.equals(""))
				{
					String[] tokens = StringTools.split(header.acq_date, '-');
					// Calendar months are zero based.
					if(tokens.length >= 3)
						lcms.information.acquisitiondate = new GregorianCalendar(Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]) - 1, Integer.parseInt(tokens[2]));
				}
			}
			
			@Override
			public void scanHeader(FenletraRawScanHeader header)
			{
				this.current_spectrum = new Spectrum<Peak>();
				this.current_spectrum.getPeaks().ensureCapacity(Integer.parseInt(header.num_readings));
				
				// Set mass spectrum ionisation.
				if(header.polarity.equals("positive"))
					ionisation = Spectrum.Ionisation.POSITIVE;
				else if(header.polarity.equals("negative"))
					ionisation = Spectrum.Ionisation.NEGATIVE;
				else
					ionisation = Spectrum.Ionisation.NEUTRAL;
				this.current_spectrum.information = new Information();
				this.current_spectrum.information.mode = ionisation;
				this.current_spectrum.information.msn = header.ms_scan;
				if(header.precursor_mass != null && ! header.precursor_mass.equals(""))
					this.current_spectrum.information.precursormass = Double.parseDouble(header.precursor_mass);
				
				// Set the mass processing meta info.
				if(header.centroid_data)
					this.current_spectrum.information.processing = Spectrum.Processing.CENTROID;
				
				// Set the time range.
				if(header.start_time != null && ! header.start_time.equals(""))
					this.current_spectrum.information.starttime = Double.parseDouble(header.start_time);
				if(header.end_time != null && ! header.end_time.equals(""))
					this.current_spectrum.information.endtime = Double.parseDouble(header.end_time);
				
				// Add the spectrum to the correct LCMS array.
				if(header.ms_scan != 1)
					lcms.msndata.add(this.current_spectrum);
				else
					lcms.scans.add(this.current_spectrum);
			}
			
			@Override
			public void dataPeak(int number, double mass, double intensity)
			{
				// highintensity is taken over all readings, MS1 and MSn alike, and is used in
				// end() to scale both.
				lcms.highintensity = Math.max(lcms.highintensity, intensity);
				
				// Negative and positive mode correction and return mass.
				double m = mass;
				// Masses are turned into neutral masses by removing a proton in positive mode or
				// adding one in negative mode. Neutral scans keep the mass as read.
				if(this.ionisation == Spectrum.Ionisation.POSITIVE)
					m = mass - PeriodicTable.proton;
				else if(this.ionisation == Spectrum.Ionisation.NEGATIVE)
					m = mass + PeriodicTable.proton;
				
				// Create a new peak.
				Peak peak = new Peak(m, intensity, -1);
				
				// Add the peak to the current spectrum.
				this.current_spectrum.addPeak(peak);
			}
			
			@Override
			public void end()
			{
				int scanid = 0;
				// Give the primitives a scanid and calculate the relative intensity.
				for(Spectrum<Peak> spectrum : lcms.scans)
				{
					// Sort the peaks.
					spectrum.sort();
					for(Peak peak : spectrum.getPeaks())
					{
						peak.setScanID(scanid);
						// This parser scales relative intensity to 0..100 of the run maximum.
						peak.setRelativeIntensity(peak.getIntensity() / lcms.highintensity * 100);
					}
					scanid++;
				}
				// Give the primitives a scanid and calculate the relative intensity.
				for(Spectrum<Peak> spectrum : lcms.msndata)
				{
					// Sort the peaks.
					spectrum.sort();
					for(Peak peak : spectrum.getPeaks())
					{
						// MSn peaks get the scan id that follows the last MS1 scan; scanid is not
						// increased in this loop, so they all share that one value.
						peak.setScanID(scanid);
						peak.setRelativeIntensity(peak.getIntensity() / lcms.highintensity * 100);
					}
				}
			}
		});
		
		parser.parse(input);
		
		return lcms;
	}
	
	/**
	 * parser to the LCMS object from a NCDF file.
	 * Only the acquisition date and the ionisation mode are read as meta information.
	 * @param input The file name of the NCDF file.
	 * @param name The name to assign to the LC/MS file object.
	 * @throws IOException 
	 */
	public static LCMS parserNCDF(String input, String name) throws IOException
	{
		LCMS lcms = new LCMS();
		lcms.setName(name);
		// The whole file is read into memory.
		NetcdfFile ncfile = NetcdfFile.openInMemory(input);
		
		// Set the global file meta information.
		String str_date = "";
		String str_ionisation = "";
		for(Attribute attribute : ncfile.getGlobalAttributes())
		{
			// Get the basic attributes.
			String _name = attribute.getName();
			if(_name.equals( "experiment_date_time_stamp" ))
				str_date = attribute.getStringValue();
			if(_name.equals( "test_ionization_polarity" ))
				str_ionisation = attribute.getStringValue();
		}
		Spectrum.Ionisation ionisation = Spectrum.Ionisation.NEUTRAL;
		if(str_ionisation.equals("Negative Polarity"))
			ionisation = Spectrum.Ionisation.NEGATIVE;
		else if(str_ionisation.equals("Positive Polarity"))
			ionisation = Spectrum.Ionisation.POSITIVE;
		lcms.information = new Information();
		lcms.information.mode = ionisation;
		// Calendar months are zero based.
		lcms.information.acquisitiondate = new GregorianCalendar(Integer.parseInt(str_date.substring(0, 4)),Integer.parseInt(str_date.substring(4, 6)) - 1,Integer.parseInt(str_date.substring(6, 8)));

		// Find and parse the start indices of the scans.
		Array indices = ncfile.findVariable("scan_index").read();
		IndexIterator itindices = indices.getIndexIterator();

		// Find and parse the times values.
		Array times = ncfile.findVariable("scan_acquisition_time").read();
		IndexIterator ittimes = times.getIndexIterator();

		// Find and parse the time-cycle duration values.
		Array durations = ncfile.findVariable("scan_duration").read();
		IndexIterator itdurations = durations.getIndexIterator();

		// Find the mass_values.
		Array masses = ncfile.findVariable("mass_values").read();
		IndexIterator itmass = masses.getIndexIterator();

		// Find the intensity_values.
		Array intensities = ncfile.findVariable("intensity_values").read();
		IndexIterator itintensity = intensities.getIndexIterator();
		
		// Go through the rows with primitives and group primitives around the partition indices.
		double minmass = -1;
		double maxmass = -1;
		double maxintensity = 0;
		// scan_index holds the starting offset of each scan in the flat mass and intensity arrays.
		// A scan runs up to the next start, and the last one runs to the end of the arrays.
		long index = itindices.getLongNext();
		for(long scan = 0; scan < indices.getSize(); scan++)
		{
			// The first start is read as a long and the later ones as ints.
			long endindex = itindices.hasNext() ? itindices.getIntNext() : masses.getSize();
			// Read the next bit of data.
			Vector<Peak> peaks = new Vector<Peak>();
			for(long i = index; i < endindex; i++)
			{
				double mass = itmass.getDoubleNext();
				double intensity = itintensity.getDoubleNext();
				
				// Set the highest/lowest mass values.
				minmass = minmass == -1 ? mass : Math.min(minmass, mass);
				maxmass = maxmass == -1 ? mass : Math.max(maxmass, mass);
				maxintensity = Math.max(maxintensity, intensity);

				// Add the peak.
				peaks.add(new Peak(mass, intensity, -1));
			}
			
			// Create a new spectrum and set the ionisation.
			Spectrum<Peak> spectrum = new Spectrum<Peak>(peaks, ionisation);
			
			// Create and set the primitive fields.
			spectrum.information = new Information();
			spectrum.getInformation().mode = ionisation;
			// Set the time range.
			spectrum.getInformation().starttime = ittimes.getDoubleNext();
			// The end time is the acquisition time plus the scan duration, both read in step with
			// the scan order.
			spectrum.getInformation().endtime = spectrum.getInformation().starttime + itdurations.getDoubleNext();
			
			// Add the spectrum to scans.
			lcms.scans.add(spectrum);
			index = endindex;
		}
		
		// Set the values.
		lcms.lowmass = minmass;
		lcms.highmass = maxmass;
		lcms.lowintensity = 0f;
		lcms.highintensity = maxintensity; 

		// Add scan identifiers and calculate relative intensity.
		for(int scanid = 0; scanid < lcms.scans.size(); scanid++)
		{
			Spectrum<Peak> spectrum = lcms.scans.get(scanid);
			
			// Loop through all the primitives and add the scan identifier.
			for(Peak peak : spectrum.getPeaks())
			{
				// Add the scanid and calculate the relative intensity.
				peak.setScanID(scanid);
				// Here the relative intensity is a fraction from 0 to 1 of the run maximum.
				peak.setRelativeIntensity(peak.getIntensity() / maxintensity);
			}
		}

		ncfile.close();
		
		return lcms;		
	}
	
	/**
	 * mzXML parser to add mass spectra to an LCMS object.
	 * @throws IOException 
	 */
	public static LCMS parserMzXml(InputStream input, String name) throws IOException, XmlParserException
	{
		LCMS lcms = new LCMS();
		lcms.setName(name);
		
		// Create the LCMS parser listener
		class Listener implements XmlParserListener
		{
			// Remember the max/min values while parsing.
			public double minmass = -1;
			/**
			 * maxmass and maxintensity can start at 0, since masses and intensities are not
			 * negative, while the minima use -1 as "not set yet".
			 */
			public double maxmass = 0;
			public double minintensity = -1;
			public double maxintensity = 0;
			
			@Override
			public void onDocument(Document document, String xpath) throws XmlParserException
			{
				// Each scan element comes in as its own small document. Nested scan elements
				// appear in it as well, and index 0 is the outer scan.
				if(xpath.equals("/mzXML/msRun/scan"))
				{
					// Get all the scan nodes and peak nodes (to use the ByteArray conversion method).
					NodeList nodes = XmlTools.getNodesByTagName(document, "scan");
					NodeList nodes_peaks = XmlTools.getNodesByTagName(document, "peaks");
					// Parse the scan nods.
					for(int i = 0; i < nodes.getLength(); i++)
					{
						Node node = nodes.item(i);
						NamedNodeMap attributes = node.getAttributes();
						String mslevel = attributes.getNamedItem("msLevel").getNodeValue();
						String polarity = attributes.getNamedItem("polarity").getNodeValue();
						
						// Set the meta information.
						Information information = new Information();
						information.msn = Integer.parseInt(mslevel);
						information.mode = polarity.equals("+") ? Spectrum.Ionisation.POSITIVE : Spectrum.Ionisation.NEGATIVE;
						information.starttime = 0;
						if(attributes.getNamedItem("retentionTime") != null)
						{
							// parse the start time.
							String str = attributes.getNamedItem("retentionTime").getNodeValue();
							// retentionTime is read as a duration such as "PT12.3S": the first two
							// characters and everything from 'S' on are dropped, leaving the
							// seconds.
							information.starttime = Double.parseDouble(str.substring(2, str.indexOf('S')));
						}
						else if(i == 0)
						{
							// Else add the current scan when it is the normal MS1 scan list.
							information.starttime = lcms.scans.size();
						}
						// The scan's own precursor as written (a nested scan's precursorMz comes later).
						Node node_precursor = XmlTools.getNodeByTagName(node, "precursorMz");
						if(node_precursor != null && node_precursor.getParentNode() == node)
							information.precursormass = Double.parseDouble(node_precursor.getTextContent());
						
						// Byte order 0 is network, 1 is little endian.
						Node node_peaks = nodes_peaks.item(i);
						NamedNodeMap attributes_peaks = node_peaks.getAttributes();
						ByteArray peakdata = new ByteArray(
														Base64.decode(node_peaks.getTextContent()),
														attributes_peaks.getNamedItem("byteOrder").getNodeValue().equals("network") ? 0 : 1,
														Integer.parseInt(attributes_peaks.getNamedItem("precision").getNodeValue())
														);
						double[] massintensity = peakdata.toDoubleArray();
						
						// Add all the found peaks to the spectrum.
						// Create the set of peaks and a LCMS spectrum instance.
						Vector<Peak> peaks = new Vector<Peak>();
						// The decoded values alternate mass, intensity; an odd count would read
						// past the end of the array.
						for(int j = 0; j < massintensity.length; j+=2)
						{
							peaks.add(new Peak(massintensity[j], massintensity[j+1], -1));
						}
						
						// Create the spectrum.
						Spectrum<Peak> spectrum = new Spectrum<Peak>(peaks, information.mode);
						spectrum.information = information;
						
						// Store the spectrum.
						if(i == 0)
							lcms.scans.add(spectrum);
						else
							lcms.msndata.add(spectrum);
						
						// Obtain the mass spectrum max/min values.
						for(Peak peak : peaks)
						{
							// max/mass values.
							this.minmass = this.minmass == -1 ? peak.getMass() : Math.min(this.minmass, peak.getMass());
							this.maxmass = Math.max(this.maxmass, peak.getMass());
							this.minintensity = this.minintensity == -1 ? peak.getIntensity() : Math.min(this.minintensity, peak.getIntensity());
							this.maxintensity = Math.max(this.maxintensity, peak.getIntensity());
						}
					}
				}
				else if(xpath.equals("/mzData/spectrumList/spectrum"))
				{
					Information information = new Information();
					// mzData spectra are always stored as MS1 scans here.
					information.msn = 1; 
					
					// Obtain the instrument meta information.
					Node node_instrument = XmlTools.getNodeByTagName(document, "spectrumInstrument");
					NodeList nodes_parameters = node_instrument.getChildNodes();
					for(int i = 0; i < nodes_parameters.getLength(); i++)
					{
						Node node_parameter = nodes_parameters.item(i);
						if(node_parameter.getNodeName().equals("cvParam"))
						{
							NamedNodeMap attributes = node_parameter.getAttributes();
							String name = attributes.getNamedItem("name").getNodeValue();
							String value = attributes.getNamedItem("value").getNodeValue();
							// Set the parameters.
							if(name.equals("TimeInMinutes")) information.starttime = Double.parseDouble(value);
							else if(name.equals("Polarity")) information.mode = value.equals("Positive") ? Spectrum.Ionisation.POSITIVE : Spectrum.Ionisation.NEGATIVE;
						}						
					}
					
					// Obtain the mass data (byte order 1 is little endian, 0 is network).
					Node node_masses = XmlTools.getNodeByTagName(document, "mzArrayBinary");
					Node node_masses_data = XmlTools.getNodeByTagName(node_masses, "data");
					NamedNodeMap attributes_masses = node_masses_data.getAttributes();
					ByteArray massdata = new ByteArray(
													Base64.decode(node_masses_data.getTextContent()),
													attributes_masses.getNamedItem("endian").getNodeValue().equals("little") ? 1 : 0,
													Integer.parseInt(attributes_masses.getNamedItem("precision").getNodeValue())
													);
					double[] masses = massdata.toDoubleArray();
	
					// Obtain the intensity data.
					Node node_intensities = XmlTools.getNodeByTagName(document, "intenArrayBinary");
					Node node_intensities_data = XmlTools.getNodeByTagName(node_intensities, "data");
					NamedNodeMap attributes_intensities = node_intensities_data.getAttributes();
					ByteArray intensitiesdata = new ByteArray(
															Base64.decode(node_intensities_data.getTextContent()),
															attributes_intensities.getNamedItem("endian").getNodeValue().equals("little") ? 1 : 0,
															Integer.parseInt(attributes_intensities.getNamedItem("precision").getNodeValue())
															);
					double[] intensities = intensitiesdata.toDoubleArray();
					
					// A length mismatch is only reported. If there are fewer intensities than
					// masses, the loop below throws.
					if(masses.length != intensities.length) System.err.print("Strange, the masses differ in length from the intensities");
					
					// Create the set of peaks and a LCMS spectrum instance.
					Vector<Peak> peaks = new Vector<Peak>();
					for(int i = 0; i < masses.length; i++)
						peaks.add(new Peak(masses[i], intensities[i], -1));
					
					// Create the spectrum.
					Spectrum<Peak> spectrum = new Spectrum<Peak>(peaks, information.mode);
					spectrum.information = information;
					lcms.scans.add(spectrum);
					
					// Obtain the mass spectrum max/min values.
					for(Peak peak : peaks)
					{
						// max/mass values.
						this.minmass = this.minmass == -1 ? peak.getMass() : Math.min(this.minmass, peak.getMass());
						this.maxmass = Math.max(this.maxmass, peak.getMass());
						this.minintensity = this.minintensity == -1 ? peak.getIntensity() : Math.min(this.minintensity, peak.getIntensity());
						this.maxintensity = Math.max(this.maxintensity, peak.getIntensity());
					}
				}
			}
		}
		Listener listener = new Listener();

		XmlParser xmlparser = new XmlParser();
		
		xmlparser.addListener(listener, "/mzXML/msRun/scan");
		xmlparser.addListener(listener, "/mzData/spectrumList/spectrum");
		xmlparser.parse(input);
		
		// Add the max/mass values.
		lcms.lowmass = listener.minmass;
		lcms.highmass = listener.maxmass;
		lcms.lowintensity = listener.minintensity;
		lcms.highintensity = listener.maxintensity; 

		// Add scan identifiers and calculate relative intensity.
		int scanid = 0;
		for(Spectrum<Peak> scan : lcms.scans)
		{
			// Loop through all the primitives and add the scan identifier.
			for(Peak peak : scan.getPeaks())
			{
				// Add the scanid and calculate the relative intensity.
				peak.setScanID(scanid);
				// As with NCDF, the relative intensity is a 0..1 fraction. Only MS1 scans receive
				// scan ids and relative intensities here.
				peak.setRelativeIntensity(peak.getIntensity() / listener.maxintensity);
			}
			scanid++;
		}

		return lcms;
	}

	// Member fields
	/** ID */
	protected int id = 0;
	/** name of the LC/MS run (filename or user chosen) */
	protected String name = "";
	/** meta information of the LC/MS file */
	protected Information information = null;
	/** mass range */
	protected double lowmass = 0, highmass = 0;
	/** intensity range */
	protected double lowintensity = 0, highintensity = 0;
	/** Vector to be filled with mass spectra (MS1 scans). */
	protected Vector<Spectrum<Peak>> scans = new Vector<Spectrum<Peak>>();	
	/** Vector to be filled with mass spectra (MS^n scans in between scans). */
	protected Vector<Spectrum<Peak>> msndata = new Vector<Spectrum<Peak>>();
}
