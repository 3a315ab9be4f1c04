package meltatro.massspectrometry;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import domsax.XmlParserException;

import meltatro.io.IPeakParser;
import meltatro.math.Signal;
import meltatro.math.function.LogNormalFunction;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A mass chromatogram: the peaks of one mass over neighbouring scans, with a log-normal fit of its
 * elution profile. The fit is made on x = scan - (first scan - 1), so the first scan is at 1, and
 * on the relative intensities scaled from their minimum..maximum to 0..1.
 */
public class ScanGroup extends BasePeak
{
	/** Validity bits returned by isValid. */
	public static final int VALID = 0;
	public static final int INVALID_NO_FUNCTION = 1;
	public static final int INVALID_LOW_QUALITY_FIT = 2;
	public static final int INVALID_STRANGE_PARAMETERS = 4;
	public static final int INVALID_FIT_RANGE_TOO_LONG = 8;
	public static final int INVALID_MEASUREMENT_FIT_RATIO = 16;

	/**
	 * A group of the given peaks, fitted.
	 */
	public ScanGroup(Vector<Peak> peaks)
	{
		// The fit is made on the profile without smoothing.
		this(peaks, null);
		refit(false);
	}

	/**
	 * A group of the given peaks with the given fit (null for none). The group takes the mean mass
	 * of the peaks and the intensities and scan of the most intense one.
	 */
	public ScanGroup(Vector<Peak> peaks, LogNormalFunction fit)
	{
		this.peaks = new Vector<Peak>(peaks);
		// The peaks are kept in scan order; getMinScan, getMaxScan and the profile x values depend
		// on it.
		Collections.sort(this.peaks, IPeak.sort_scanid_ascending);
		this.fit = fit;
		this.fitted = fit != null;
		this.name = "";

		// Collections.max keeps the first of equal maxima. An empty vector throws
		// NoSuchElementException.
		Peak apex = Collections.max(this.peaks, IPeak.sort_intensity_ascending);
		this.intensity = apex.getIntensity();
		this.relativeintensity = apex.getRelativeIntensity();
		this.scanid = apex.getScanID();
		this.mass = getMeanMass();
	}

	/**
	 * Find the mass chromatograms of the run. Clusters of one mass (within ppm) over scans at most
	 * gapsize apart are grown from the most intense peaks down to a relative intensity of
	 * minintensity (see LCMS.findClustersByPeakGrowing). With breakup a cluster is split at every
	 * valley below half the lower of the maxima on its two sides. Each part is cut to mcwidth scans
	 * around its most intense peak, and kept when it holds at least groupsize peaks. Each group is
	 * fitted, on the smoothed profile with smooth; with check only the valid groups are kept.
	 */
	public static Vector<ScanGroup> findScanGroups(LCMS lcms, double ppm, int gapsize, int groupsize, int mcwidth, double minintensity, boolean smooth, boolean check, boolean breakup)
	{
		// a former search leaves the peaks claimed
		for (Spectrum<Peak> scan : lcms.getScans())
			for (Peak peak : scan)
				peak.setSelectedMetabolite(-1);

		Vector<ScanGroup> scangroups = new Vector<ScanGroup>();
		// The argument order here is ppm, groupsize, gapsize, which differs from this method's.
		for (Vector<Peak> cluster : lcms.findClustersByPeakGrowing(ppm, groupsize, gapsize, minintensity))
		{
			Collections.sort(cluster, IPeak.sort_scanid_ascending);
			Vector<List<Peak>> parts = new Vector<List<Peak>>();
			if (breakup)
				breakup(cluster, parts);
			else
				parts.add(cluster);

			for (List<Peak> part : parts)
			{
				// The scan of the part's most intense peak, the first one on equal intensity.
				int apex = Collections.max(part, IPeak.sort_intensity_ascending).getScanID();
				Vector<Peak> peaks = new Vector<Peak>();
				for (Peak peak : part)
					if (Math.abs(peak.getScanID() - apex) <= mcwidth / 2)
						peaks.add(peak);
				// The cut can take a part below groupsize, so the size is checked after cutting.
				if (peaks.size() < groupsize)
					continue;

				// Built without a fit so that it is fitted only once, with the requested
				// smoothing.
				ScanGroup scangroup = new ScanGroup(peaks, null);
				scangroup.refit(smooth);
				// Without check, invalid groups are kept as well.
				if (!check || scangroup.isValid() == VALID)
					scangroups.add(scangroup);
			}
		}
		return scangroups;
	}

	/**
	 * Split the scan ordered peaks at their deepest valley below half the lower of the maxima on
	 * either side (the valley stays with the left part), and so on for both parts.
	 */
	protected static void breakup(List<Peak> peaks, Vector<List<Peak>> parts)
	{
		int n = peaks.size();
		double[] left = new double[n], right = new double[n];
		for (int i = 0; i < n; i++)
		{
			// left[i] is the top intensity of peaks 0..i and right[i] that of peaks i..n-1.
			left[i] = Math.max(i > 0 ? left[i-1] : 0, peaks.get(i).getIntensity());
			right[n-1-i] = Math.max(i > 0 ? right[n-i] : 0, peaks.get(n-1-i).getIntensity());
		}

		int split = -1;
		double depth = 0.5;
		// The first and last peaks are never split points, so fewer than three peaks are never
		// split.
		for (int i = 1; i < n - 1; i++)
		{
			// With maxima 100 on the left and 80 on the right, a valley of 30 gives 0.375, below
			// 0.5, so it splits. If both maxima are 0, the result is NaN, which never splits.
			double d = peaks.get(i).getIntensity() / Math.min(left[i-1], right[i+1]);
			if (d < depth)
			{
				depth = d;
				split = i;
			}
		}
		if (split == -1)
			parts.add(peaks);
		else
		{
			// The parts are views onto the list passed in, not copies.
			breakup(peaks.subList(0, split + 1), parts);
			breakup(peaks.subList(split + 1, n), parts);
		}
	}

	/**
	 * Read the mass chromatograms (IPeak files) of every sample of the sample set, after
	 * ExperimentalDesign.setFileProperties. The spectra are named by their sample and kept per
	 * replicate set name, in the order of the design.
	 */
	public static HashMap<String, Vector<Spectrum<ScanGroup>>> loadMassChromatograms(ExperimentalDesign design, String sampleset) throws IOException, XmlParserException
	{
		// A LinkedHashMap keeps the replicate sets in design order. A repeated replicate set name
		// replaces the earlier spectra.
		HashMap<String, Vector<Spectrum<ScanGroup>>> samples = new LinkedHashMap<String, Vector<Spectrum<ScanGroup>>>();
		// An unknown sample set name makes getSampleSet return null, and this throws
		// NullPointerException.
		for (ExperimentalDesign.ReplicateSet replicateset : design.getSampleSet(sampleset).getReplicateSets())
		{
			Vector<Spectrum<ScanGroup>> spectra = new Vector<Spectrum<ScanGroup>>();
			for (int i = 0; i < replicateset.getNrSamples(); i++)
			{
				InputStream in = new FileInputStream(replicateset.getFilename(i));
				try
				{
					Spectrum<ScanGroup> spectrum = new Spectrum<ScanGroup>(IPeakParser.parseMassChromatograms(in).peaks);
					spectrum.setName(replicateset.getSample(i));
					spectra.add(spectrum);
				}
				finally
				{
					// Closed even when parsing throws.
					in.close();
				}
			}
			samples.put(replicateset.getName(), spectra);
		}
		return samples;
	}

	/**
	 * Match the mass chromatograms of all the samples on mass (see IPeak.match).
	 */
	public static Vector<IPeakSet<ScanGroup>> matchMassChromatograms(HashMap<String, Vector<Spectrum<ScanGroup>>> samples, double ppm)
	{
		Vector<Spectrum<ScanGroup>> spectra = new Vector<Spectrum<ScanGroup>>();
		for (Vector<Spectrum<ScanGroup>> replicates : samples.values())
			spectra.addAll(replicates);
		// The spectra are ordered by replicate set in design order, then by sample, and each
		// matched set follows that order.
		return IPeak.match(spectra, ppm);
	}

	/**
	 * Fit the log-normal curve on the (smoothed) profile. When the fit fails, the curve with the
	 * moments of the profile (its area, and the mean and spread of ln x) stands in, and the group
	 * is INVALID_NO_FUNCTION.
	 */
	protected void refit(boolean smooth)
	{
		Signal profile = getProfile();
		if (smooth)
			profile = profile.getSmoothSignal(3);
		double[] x = profile.getX(), y = profile.getY();
		try
		{
			// Any RuntimeException from the fit falls back to the moment estimate.
			this.fit = LogNormalFunction.fit(x, y);
			this.fitted = true;
		}
		catch (RuntimeException e)
		{
			double area = 0, mean = 0, variance = 0;
			for (int i = 0; i < x.length; i++)
			{
				area += y[i];
				// The profile's x starts at 1, so ln x is finite. An x of 0 would give -Infinity.
				mean += y[i] * Math.log(x[i]);
			}
			// The scaled profile has its top at 1, so the area is at least 1 and never 0.
			mean /= area;
			for (int i = 0; i < x.length; i++)
				variance += y[i] * Math.pow(Math.log(x[i]) - mean, 2) / area;
			this.fit = new LogNormalFunction(area, mean, Math.sqrt(variance));
			this.fitted = false;
		}
	}

	/**
	 * The profile the fit is made on: x from 1 at the first scan, y scaled to 0..1.
	 */
	protected Signal getProfile()
	{
		double min = getMinRelativeIntensity(), range = getMaxRelativeIntensity() - min;
		double[] x = new double[peaks.size()], y = new double[peaks.size()];
		for (int i = 0; i < x.length; i++)
		{
			// With a first scan of 100, scan 103 gets x = 4.
			x[i] = peaks.get(i).getScanID() - (getMinScan() - 1);
			// A flat group has range 0; every y is set to 1 instead of dividing by zero.
			y[i] = range == 0 ? 1 : (peaks.get(i).getRelativeIntensity() - min) / range;
		}
		return new Signal(x, y);
	}

	public LogNormalFunction getFit()
	{
		return this.fit;
	}

	/**
	 * The mean squared difference between the scaled profile and the fit (0 is a perfect fit);
	 * NaN without a fit.
	 */
	public double getFitQuality()
	{
		if (fit == null)
			return Double.NaN;
		Signal profile = getProfile();
		double sum = 0;
		for (int i = 0; i < profile.getSize(); i++)
			sum += Math.pow(profile.getY()[i] - fit.getY(profile.getX()[i]), 2);
		return sum / profile.getSize();
	}

	/**
	 * VALID, or the bits of what is wrong with the fit: none (see refit), a poor fit (mean squared
	 * difference above 0.02), parameters that are not finite or put the top outside the measured
	 * scans, a range (see estimateStartScan) over three times the measured range, or fewer
	 * measured scans than half the scans in that range.
	 */
	public int isValid()
	{
		if (!fitted)
			return INVALID_NO_FUNCTION;
		int validity = VALID;
		// Written as a negated test so that a NaN quality is also flagged.
		if (!(getFitQuality() <= 0.02))
			validity |= INVALID_LOW_QUALITY_FIT;

		double[] p = fit.getParameters();
		// The curve peaks at exp(p[2] - p[1]^2) on the shifted axis. With p[2] = ln 10, p[1] = 0.5
		// and a first scan of 100, the top is at about 106.8.
		double top = Math.exp(p[2] - p[1] * p[1]) + getMinScan() - 1;
		// The product test needs p[0] and p[1] nonzero and of one sign. NaN parameters fail every
		// comparison and are flagged.
		if (!(p[0] * p[1] > 0) || Double.isInfinite(p[0]) || !(top >= getMinScan() && top <= getMaxScan()))
			validity |= INVALID_STRANGE_PARAMETERS;

		double start = estimateStartScan(), end = estimateEndScan();
		// Measured scans 100..119 (20 scans) allow an estimated range of at most 60. A NaN range
		// is flagged too.
		if (!(end - start <= 3 * (getMaxScan() - getMinScan() + 1)))
			validity |= INVALID_FIT_RANGE_TOO_LONG;
		int measured = 0;
		for (Peak peak : peaks)
			if (peak.getScanID() >= start && peak.getScanID() <= end)
				measured++;
		// An estimated range of 100..139 (40 scans) needs at least 20 measured peaks inside it.
		if (measured < 0.5 * (end - start + 1))
			validity |= INVALID_MEASUREMENT_FIT_RATIO;
		return validity;
	}

	/**
	 * The first scan where the fit reaches 1% of its top (the first scan without a fit).
	 */
	public double estimateStartScan()
	{
		return estimateScan(-1);
	}

	/**
	 * The last scan where the fit reaches 1% of its top (the last scan without a fit).
	 */
	public double estimateEndScan()
	{
		return estimateScan(1);
	}

	/**
	 * The log-normal curve is at fraction f of its top where ln(x) = mean - s^2 +- s*sqrt(-2 ln f).
	 */
	protected double estimateScan(int side)
	{
		if (fit == null)
			return side < 0 ? getMinScan() : getMaxScan();
		double[] p = fit.getParameters();
		// For f = 0.01, sqrt(-2 ln f) = sqrt(2 ln 100), about 3.035. abs keeps a negative spread
		// from swapping the two sides.
		return Math.exp(p[2] - p[1] * p[1] + side * Math.abs(p[1]) * Math.sqrt(2 * Math.log(100))) + getMinScan() - 1;
	}

	/**
	 * A chart of the relative intensities per scan with the fit.
	 */
	public BufferedImage createImage(String title, int width, int height)
	{
		XYSeries data = new XYSeries("data"), lognormal = new XYSeries("lognormal");
		for (Peak peak : peaks)
			data.add(peak.getScanID(), peak.getRelativeIntensity());
		if (fit != null)
		{
			// the fit over its range, but no further than the measured range on either side
			int span = getMaxScan() - getMinScan();
			// Scans 100..120 give span 20. An estimated start of 70 is then drawn from 80.
			double from = Math.max(Math.min(estimateStartScan(), getMinScan()), getMinScan() - span);
			double to = Math.min(Math.max(estimateEndScan(), getMaxScan()), getMaxScan() + span);
			double min = getMinRelativeIntensity(), range = getMaxRelativeIntensity() - min;
			// About 200 steps between from and to.
			for (double x = from; x <= to; x += (to - from) / 200)
				lognormal.add(x, fit.getY(x - (getMinScan() - 1)) * range + min);
		}
		XYSeriesCollection dataset = new XYSeriesCollection(data);
		dataset.addSeries(lognormal);
		JFreeChart chart = ChartFactory.createXYLineChart(title, "Scan", "Relative intensity", dataset, PlotOrientation.VERTICAL, false, false, false);
		((XYLineAndShapeRenderer) ((XYPlot) chart.getPlot()).getRenderer()).setSeriesShapesVisible(0, true);
		return chart.createBufferedImage(width, height);
	}

	/**
	 * The intensities over the scan ids, in scan order.
	 */
	public Signal getSignal()
	{
		double[] x = new double[peaks.size()], y = new double[peaks.size()];
		for (int i = 0; i < x.length; i++)
		{
			x[i] = peaks.get(i).getScanID();
			y[i] = peaks.get(i).getIntensity();
		}
		return new Signal(x, y);
	}

	public int getMinScan()
	{
		// Relies on the scan order set in the constructor. An empty group throws
		// NoSuchElementException.
		return this.peaks.firstElement().getScanID();
	}

	protected int getMaxScan()
	{
		return this.peaks.lastElement().getScanID();
	}

	/**
	 * The scan of the most intense peak (the same as getScanID).
	 */
	public int getPeakScanID()
	{
		// Set in the constructor from the most intense peak.
		return this.scanid;
	}

	public double getMeanMass()
	{
		return getMeanMass(peaks);
	}

	public double getTotalIntensity()
	{
		double total = 0;
		for (Peak peak : peaks)
			total += peak.getIntensity();
		return total;
	}

	public double getTotalRelativeIntensity()
	{
		double total = 0;
		for (Peak peak : peaks)
			total += peak.getRelativeIntensity();
		return total;
	}

	private static final Comparator<Peak> sort_relativeintensity_ascending = new Comparator<Peak>()
	{
		public int compare(Peak a, Peak b)
		{
			return Double.compare(a.getRelativeIntensity(), b.getRelativeIntensity());
		}
	};

	public double getMinRelativeIntensity()
	{
		// An empty group throws NoSuchElementException.
		return Collections.min(peaks, sort_relativeintensity_ascending).getRelativeIntensity();
	}

	public double getMaxRelativeIntensity()
	{
		return Collections.max(peaks, sort_relativeintensity_ascending).getRelativeIntensity();
	}

	public int getNrPeaks()
	{
		return this.peaks.size();
	}

	public Peak getPeak(int index)
	{
		return this.peaks.get(index);
	}

	/**
	 * The peaks in scan order (the live vector).
	 */
	public Vector<Peak> getPeaks()
	{
		return this.peaks;
	}

	// Member fields
	protected Vector<Peak> peaks;
	/** null only when a group is made without a fit */
	protected LogNormalFunction fit;
	/** false when the fit is missing or failed */
	protected boolean fitted;
}
