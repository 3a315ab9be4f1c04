package meltatro.massspectrometry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import meltatro.util.MolecularFormula;
import meltatro.util.PeriodicTable;

/**
 * A single peak: a (neutral) mass with its intensity, measured in one scan.
 */
public class Peak extends BasePeak
{
	/**
	 * A peak without a scan id (-1).
	 */
	public Peak(double mass, double intensity, double relativeintensity)
	{
		this(-1, mass, intensity, relativeintensity);
	}

	public Peak(int scanid, double mass, double intensity, double relativeintensity)
	{
		this.scanid = scanid;
		this.mass = mass;
		this.intensity = intensity;
		this.relativeintensity = relativeintensity;
	}

	/**
	 * Copy all the values of the other peak.
	 */
	public Peak(Peak other)
	{
		this(other.scanid, other.mass, other.intensity, other.relativeintensity);
		this.patternid = other.patternid;
		this.spectrumid = other.spectrumid;
		this.name = other.name;
		this.selectedmetabolite = other.selectedmetabolite;
		if (other.annotations != null)
			this.annotations = new java.util.HashMap<String, Annotation>(other.annotations);
	}

	public void setScanID(int scanid)
	{
		this.scanid = scanid;
	}

	/**
	 * The metabolite (cluster) this peak was selected for; -1 when none, -2 when claimed by
	 * LCMS.findClustersByPeakGrowing.
	 */
	public int getSelectedMetabolite()
	{
		return this.selectedmetabolite;
	}

	public void setSelectedMetabolite(int selectedmetabolite)
	{
		this.selectedmetabolite = selectedmetabolite;
	}

	/**
	 * Mass, intensity, relative intensity and scan id separated by tabs (the layout parse reads).
	 */
	public String toString()
	{
		// Tabs count as the white space parse splits on, so these lines read back, including a
		// scan id of -1.
		return this.mass + "\t" + this.intensity + "\t" + this.relativeintensity + "\t" + this.scanid;
	}

	/**
	 * Read a peak list: per line the mass, intensity, relative intensity and optionally the scan
	 * id, separated by white space. Blank lines and lines starting with '#' are skipped.
	 */
	public static Vector<Peak> parse(InputStream input) throws IOException
	{
		Vector<Peak> peaks = new Vector<Peak>();
		// Decoded with the platform's default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(input));
		String line;
		while ((line = in.readLine()) != null)
		{
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] tokens = line.split("\\s+");
			peaks.add(new Peak(
						tokens.length > 3 ? (int)Double.parseDouble(tokens[3]) : -1,
						Double.parseDouble(tokens[0]),
						Double.parseDouble(tokens[1]),
						Double.parseDouble(tokens[2])
					));
		}
		return peaks;
	}

	/**
	 * The theoretical isotope distribution of the formula (neutral masses): one peak per nominal
	 * isotope shift, at the abundance weighted mean mass of the shift. The monoisotopic peak gets
	 * the given intensities, the others are scaled by their abundance relative to it. Shifts less
	 * abundant than 1e-4 of the monoisotopic peak are left out.
	 */
	public static Spectrum<Peak> generateIsotopeDistribution1(MolecularFormula formula, double intensity, double relintensity)
	{
		// nominal shift -> { probability, probability weighted mass }
		TreeMap<Integer, double[]> distribution = new TreeMap<Integer, double[]>();
		// The empty formula: shift 0 with probability 1 and weighted mass 0.
		distribution.put(0, new double[] { 1, 0 });
		for (int element = 0; element < PeriodicTable.elements.length; element++)
		{
			PeriodicTable.Element e = PeriodicTable.elements[element];
			// Each atom is folded in once, so the work grows with the atom count, not the element
			// count.
			for (int atom = 0; atom < formula.getAmount(element); atom++)
			{
				TreeMap<Integer, double[]> next = new TreeMap<Integer, double[]>();
				for (Map.Entry<Integer, double[]> entry : distribution.entrySet())
					for (int isotope = 0; isotope < e.getNrIsotopes(); isotope++)
					{
						double p = entry.getValue()[0] * e.getAbundance(isotope);
						// The mean mass of the entry so far plus this isotope's mass. The entry's
						// probability is never 0, since pruned entries are gone.
						double m = entry.getValue()[1] / entry.getValue()[0] + e.getMonoIsotopicWeight(isotope);
						// The shift is taken against the element's monoisotopic weight and rounded
						// to whole units; for carbon 13C against 12C gives 1.
						int shift = entry.getKey() + (int)Math.round(e.getMonoIsotopicWeight(isotope) - e.getMonoIsotopicWeight());
						double[] value = next.get(shift);
						if (value == null)
						{
							value = new double[2];
							next.put(shift, value);
						}
						value[0] += p;
						value[1] += p * m;
					}
				// drop the shifts that can no longer matter
				double p0 = next.get(0)[0];
				Iterator<double[]> values = next.values().iterator();
				while (values.hasNext())
					if (values.next()[0] < 1e-8 * p0)
						values.remove();
				distribution = next;
			}
		}

		double p0 = distribution.get(0)[0];
		Vector<Peak> peaks = new Vector<Peak>();
		// The TreeMap gives the peaks in ascending shift order, so the monoisotopic peak comes
		// first.
		for (double[] value : distribution.values())
			if (value[0] >= 1e-4 * p0)
				peaks.add(new Peak(value[1] / value[0], intensity * value[0] / p0, relintensity * value[0] / p0));
		return new Spectrum<Peak>(peaks);
	}

	// Member fields
	/** -1 when not selected */
	protected int selectedmetabolite = -1;
}
