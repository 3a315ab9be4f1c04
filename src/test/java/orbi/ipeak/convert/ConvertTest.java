/*
 * Checks the peak-set conversion programs on small generated inputs. peaksets builds a match
 * header with one set per column and one peak set per row of an intensity matrix, from three-scan
 * chromatograms, and writes it with IPeakWriter. IPeakSplit and IPeakToSpectrum are driven through
 * main on that file, and their outputs are parsed back with IPeakParser and DataFrame.
 * IPeakToCovarianceMatrix runs through Jobs, and its printed scores are checked by their sums and
 * squares. xmlToIPeak feeds hand-written scan-group and background-ion XML to XmlToIPeak for three
 * output types, to a file and to standard output.
 */
package orbi.ipeak.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import meltatro.io.IPeakParser;
import meltatro.io.IPeakWriter;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;
import meltatro.math.DataFrame;

import org.junit.Test;

import testutil.Inputs;
import testutil.Jobs;

/** The programs that split peak-set files, turn them into tables or a PCA, and convert the old XML files. */
public class ConvertTest
{
	/** A mass chromatogram of three scans with the given top intensity, of the given set. */
	static ScanGroup chromatogram(double mass, int apex, double intensity, int set)
	{
		Vector<Peak> peaks = new Vector<Peak>();
		// Scans apex-1, apex and apex+1 are built, and only the apex has the full intensity, so
		// 300 gives 150, 300 and 150.
		for (int s = apex - 1; s <= apex + 1; s++)
			peaks.add(new Peak(s, mass, s == apex ? intensity : intensity / 2, 0));
		ScanGroup group = new ScanGroup(peaks);
		group.setSpectrumID(ExperimentalDesign.toID(set, 0));
		return group;
	}

	/** A peak-set file: every row of intensities is a peak set of mass 100 + 50 row, one member per set with intensity > 0. */
	static File peaksets(File file, double[][] intensities) throws Exception
	{
		IPeakMatchHeader header = new IPeakMatchHeader();
		// The number of sets comes from the first row, so every row needs that many entries. Set s
		// is named "s" plus s, with one sample of the same name.
		for (int s = 0; s < intensities[0].length; s++)
			header.addSet(s, "s" + s, "s" + s);
		Vector<IPeak> sets = new Vector<IPeak>();
		for (int r = 0; r < intensities.length; r++)
		{
			Vector<ScanGroup> members = new Vector<ScanGroup>();
			for (int s = 0; s < intensities[r].length; s++)
				if (intensities[r][s] > 0)
					members.add(chromatogram(100 + 50 * r, 10 + r + s, intensities[r][s], s));
			sets.add(new IPeakSet<ScanGroup>(members));
		}
		// getAbsoluteFile comes first because a bare relative name has no parent, and
		// getParentFile would then return null.
		file.getAbsoluteFile().getParentFile().mkdirs();
		IPeakWriter.write(header, sets, new FileOutputStream(file), null);
		return file;
	}

	@Test
	public void ipeakSplitAndToSpectrum() throws Exception
	{
		// Peak set 0 has members in s0 (300) and s1 (500), and peak set 1 only in s1 (80).
		File dir = new File("ipeaksplit"), in = peaksets(new File(dir, "sets.xml"), new double[][] { { 300, 500 }, { 0, 80 } });
		IPeakSplit.main(new String[] { "-i", in.getPath(), "-o", dir.getPath() });
		IPeakParser.Result<IPeak> s0 = IPeakParser.parse(new FileInputStream(new File(dir, "s0.xml")), false);
		IPeakParser.Result<IPeak> s1 = IPeakParser.parse(new FileInputStream(new File(dir, "s1.xml")), false);
		// s0.xml keeps only set 0 in its header and only the peak set that has an s0 member.
		// s1.xml keeps both peak sets, and the second one's member carries set 1's spectrum id.
		assertEquals(1, ((IPeakMatchHeader) s0.header).getSets().size());
		assertEquals(1, s0.header.getSize());
		assertEquals(1, s0.peaks.size());
		assertEquals(300, s0.peaks.get(0).getIntensity(), 0);
		assertEquals(2, s1.peaks.size());
		assertEquals(ExperimentalDesign.toID(1, 0), ((IPeakSet<?>) s1.peaks.get(1)).get(0).getSpectrumID());

		File out = new File(dir, "spectrum.txt");
		IPeakToSpectrum.main(new String[] { "-i", in.getPath(), "-o", out.getPath() });
		DataFrame.Double df = DataFrame.Double.parse(new FileInputStream(out), '\t');
		// Row names are the peak-set masses, 100 and 150.
		assertEquals("100.0 150.0", df.getRowName(0) + " " + df.getRowName(1));
		// RT is the scan of the most intense member
		assertEquals(11, df.get(0, "RT"), 0);
		// Row 0's RT of 11 is the apex 10+0+1 of its s1 member, whose 500 beats s0's 300. Set
		// columns hold each member's apex intensity.
		assertEquals(300, df.get(0, "s0"), 0);
		assertEquals(500, df.get(0, "s1"), 0);
		// A set with no member in the peak set reads as 0.
		assertEquals(0, df.get(1, "s0"), 0);
		assertEquals(80, df.get(1, "s1"), 0);
	}

	@Test
	public void ipeakToCovarianceMatrix() throws Exception
	{
		File dir = new File("covariance");
		// Five peak sets over five samples; row 2 peaks at s2 and is otherwise flat.
		double[][] intensities = { { 10, 20, 30, 40, 50 }, { 50, 10, 40, 20, 30 }, { 5, 5, 50, 5, 5 }, { 30, 50, 10, 40, 20 }, { 20, 40, 20, 10, 50 } };
		// Jobs.run passes no arguments, so the input is written under the job directory at this
		// path.
		peaksets(new File(dir, "F:/data/streptomyces-04to08-08-2008-standardsandsamples/series_mz_100-500/lw3/series_lw3_filtered.xml"), intensities);
		Jobs.Result r = Jobs.run(dir, "orbi.ipeak.convert.IPeakToCovarianceMatrix");
		// rows scaled to their maximum, then per sample its scores on the third and fourth component
		assertTrue(r.out.contains("\n10.0 - 2, 0\n"));
		double[] sum = new double[2], squares = new double[2];
		for (int s = 0; s < 5; s++)
		{
			// Each sample's line starts with its name and a tab. Splitting on that, then at the
			// next newline, then on tabs yields its two scores.
			String[] line = r.out.split("\ns" + s + "\t")[1].split("\n")[0].split("\t");
			for (int k = 0; k < 2; k++)
			{
				sum[k] += Double.parseDouble(line[k]);
				squares[k] += Math.pow(Double.parseDouble(line[k]), 2);
			}
		}
		// scores of centred data, the third component varying more than the fourth
		assertEquals(0, sum[0], 1e-6);
		assertEquals(0, sum[1], 1e-6);
		// Requiring the fourth component's sum of squares to exceed 1 keeps either score column
		// from being all zeros.
		assertTrue(squares[0] > squares[1] && squares[1] > 1);
	}

	@Test
	public void xmlToIPeak() throws Exception
	{
		File dir = new File("xmltoipeak");
		// Placeholders: the scan as an integer followed by a literal ".0", then mass, intensity
		// and relative intensity as strings.
		String peak = "<peak><scan>%d.0</scan><mass>%s</mass><intensity>%s</intensity><relativeintensity>%s</relativeintensity></peak>";
		// Two scan groups: 180.06 with top scan 3 and two peaks, and 255.23 with top scan 7 and
		// three peaks.
		File scangroups = Inputs.text(new File(dir, "run.xml"), "<scangroups>",
				"<scangroup name=\"\"><scan>3</scan><mass>180.06</mass><intensity>50.0</intensity><function scale=\"1.0\" mean=\"1.2\" variance=\"0.5\"/><peaks>",
				String.format(peak, 2, "180.0601", "20.0", "4.0"), String.format(peak, 3, "180.0599", "50.0", "10.0"), "</peaks></scangroup>",
				"<scangroup name=\"\"><scan>7</scan><mass>255.23</mass><intensity>200.0</intensity><function scale=\"1.0\" mean=\"1.2\" variance=\"0.5\"/><peaks>",
				String.format(peak, 7, "255.23", "200.0", "40.0"), String.format(peak, 8, "255.23", "100.0", "20.0"), String.format(peak, 9, "255.23", "10.0", "2.0"),
				"</peaks></scangroup></scangroups>");
		File out = new File(dir, "peaks.xml");
		// With -type peak each scan group becomes one peak at its top scan. Relative intensities
		// are rescaled so that the most intense, 200, gives 100, and 50 gives 25.
		XmlToIPeak.main(new String[] { "-i", scangroups.getPath(), "-o", out.getPath(), "-type", "peak", "-check" });
		Vector<Peak> peaks = IPeakParser.parsePeaks(new FileInputStream(out)).peaks;
		assertEquals(2, peaks.size());
		assertEquals(3, peaks.get(0).getScanID());
		assertEquals(25, peaks.get(0).getRelativeIntensity(), 1e-9);
		assertEquals(100, peaks.get(1).getRelativeIntensity(), 1e-9);

		XmlToIPeak.main(new String[] { "-i", scangroups.getPath(), "-o", out.getPath(), "-type", "masschromatogram", "-check" });
		Vector<ScanGroup> groups = IPeakParser.parseMassChromatograms(new FileInputStream(out)).peaks;
		// Peak counts of 2 and 3 show that each mass chromatogram keeps every peak of its group.
		assertEquals(Arrays.asList(2, 3), Arrays.asList(groups.get(0).getNrPeaks(), groups.get(1).getNrPeaks()));
		assertEquals(180.0600, groups.get(0).getMass(), 1e-9);
		assertEquals(9, groups.get(1).getPeak(2).getScanID());

		// The replace drops the ".0" so background-ion scans are plain integers.
		File ions = Inputs.text(new File(dir, "lock.xml"), "<backgroundions>",
				"<backgroundion><meanmass>391.28</meanmass><peaks>" + String.format(peak, 0, "391.28", "100.0", "20.0").replace(".0</scan>", "</scan>")
						+ String.format(peak, 1, "391.30", "300.0", "60.0").replace(".0</scan>", "</scan>") + "</peaks></backgroundion></backgroundions>");
		XmlToIPeak.main(new String[] { "-i", ions.getPath(), "-o", out.getPath(), "-type", "backgroundion", "-compress", "-check" });
		Vector<LockMass> lockmasses = IPeakParser.parseBackgroundIons(new FileInputStream(out)).peaks;
		assertEquals(1, lockmasses.size());
		// 391.29 is the plain mean of the peak masses 391.28 and 391.30, not the stored meanmass
		// 391.28. An intensity-weighted mean would give 391.295.
		assertEquals(391.29, lockmasses.get(0).getMass(), 1e-9);
		assertEquals(1, lockmasses.get(0).getPeaks().get(1).getScanID());
		assertEquals(60, lockmasses.get(0).getPeaks().get(1).getRelativeIntensity(), 0);
		// compressed to standard output (no -o)
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// System.out is swapped for a byte buffer and restored in finally. Without -o the
		// compressed output goes there.
		System.setOut(new PrintStream(bytes));
		try
		{
			XmlToIPeak.main(new String[] { "-i", ions.getPath(), "-type", "backgroundion", "-compress" });
		}
		finally
		{
			System.setOut(stdout);
		}
		// The captured bytes parse to the same lock mass as the file output.
		assertEquals(391.29, IPeakParser.parseBackgroundIons(new ByteArrayInputStream(bytes.toByteArray())).peaks.get(0).getMass(), 1e-9);
	}
}
