package meltatro.massspectrometry;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.TreeMap;
import java.util.Vector;

import meltatro.util.PeriodicTable;

import org.junit.Test;

public class LCMSGroupsTest
{
	/**
	 * A Fenletra raw run of 40 positive scans: the background ion 391.2843 in every scan, m/z
	 * 500.3 in scan 20 only, and Gaussian elutions (sigma 2 scans) of 181.0707 at scan 10,
	 * 256.2402 at scan 25 and 300.1 twice, at scans 12 and 24.
	 */
	static LCMS run() throws Exception
	{
		double[][] elutions = { { 181.0707, 10, 1e5 }, { 256.2402, 25, 5e4 }, { 300.1, 12, 8e4 }, { 300.1, 24, 8e4 } };
		// Scans 1 to 40, with masses from 100 to 1000.
		StringBuilder raw = new StringBuilder("RunHeaderInfo\nfirst_scan = 1, last_scan = 40\nlow_mass = 100.0, high_mass = 1000.0\n");
		for (int scan = 0; scan < 40; scan++)
		{
			TreeMap<Double, Double> peaks = new TreeMap<Double, Double>();
			peaks.put(391.2843, 2e4);
			if (scan == 20)
				peaks.put(500.3, 3e4);
			for (double[] e : elutions)
			{
				double intensity = e[2] * Math.exp(-Math.pow(scan - e[1], 2) / 8);
				// Tails below 100 are left out. With 1e5 at the apex that keeps scans where (scan
				// - apex)² < 8 ln 1000 ≈ 55, so 7 scans either side.
				if (intensity > 100)
					peaks.merge(e[0], intensity, Double::sum);
			}
			raw.append("ScanHeader # " + (scan + 1) + "\nnum_readings = " + peaks.size() + "\nMS Scan\nPolarity positive\nDataPeaks\n");
			for (double mass : peaks.keySet())
				raw.append("Packet # " + raw.length() + ", Intensity = " + peaks.get(mass) + ", Mass/Position = " + mass + "\n");
		}
		LCMS lcms = LCMS.parserFenletra(new ByteArrayInputStream(raw.toString().getBytes()), "run");
		lcms.sort();
		return lcms;
	}

	/** The mass (as m/z) and apex scan of each group, by mass. */
	static String groups(Vector<ScanGroup> scangroups)
	{
		Collections.sort(scangroups, IPeak.sort_mass_ascending);
		String groups = "";
		for (ScanGroup scangroup : scangroups)
			groups += String.format("%.4f@%d ", scangroup.getMass() + PeriodicTable.proton, scangroup.getPeakScanID());
		return groups;
	}

	/**
	 * The elutions are found as valid mass chromatograms; the double elution of 300.1 only when
	 * broken up. Unchecked, the flat background ion is a group too, cut to mcwidth scans.
	 */
	@Test
	public void findScanGroups() throws Exception
	{
		LCMS lcms = run();
		// Only the last flag set reports both 300.1 elutions.
		assertEquals("181.0707@10 256.2402@25 ", groups(ScanGroup.findScanGroups(lcms, 3, 3, 5, 30, 1.0, false, true, false)));
		assertEquals("181.0707@10 256.2402@25 300.1000@12 300.1000@24 ", groups(ScanGroup.findScanGroups(lcms, 3, 3, 5, 30, 1.0, false, true, true)));

		Vector<ScanGroup> all = ScanGroup.findScanGroups(lcms, 3, 3, 5, 30, 1.0, false, false, false);
		// With the check off, the flat background ion appears at scan 0, and 300.1 yields a single
		// group.
		assertEquals("181.0707@10 256.2402@25 300.1000@12 391.2843@0 ", groups(all));
		assertEquals(ScanGroup.INVALID_NO_FUNCTION, all.get(3).isValid());
		// 16 of its 40 scans are kept.
		assertEquals(16, all.get(3).getNrPeaks());
		// a sigma of 2 scans is at 1% of its top 6 scans from the apex; the log-normal leans right
		assertEquals(5, all.get(0).estimateStartScan(), 1.5);
		assertEquals(17, all.get(0).estimateEndScan(), 1.5);
	}

	/** The background ion recurs in every scan, the one-off mass is no lock mass. */
	@Test
	public void findLockMasses() throws Exception
	{
		LCMS lcms = run();
		Vector<LockMass> lockmasses = LockMass.findLockMasses(lcms, 3, 18);
		String masses = "";
		for (LockMass lockmass : lockmasses)
			masses += String.format("%.4f/%d ", lockmass.getMeanMass() + PeriodicTable.proton, lockmass.getPeaks().size());
		assertEquals(true, masses.contains("391.2843/40 "));
		assertEquals(false, masses.contains("500.3"));
	}

	/** The chromatogram and the total mass count sum the relative intensities per scan and mass bin, and per bin. */
	@Test
	public void chromatograms() throws Exception
	{
		LCMS lcms = run();
		Chromatogram chromatogram = new Chromatogram(lcms, 1.0);
		// 40 scans, and (1000 - 100) / 1.0 = 900 bins.
		assertEquals(40, chromatogram.getWidth());
		assertEquals(900, chromatogram.getHeight());
		// 500.3 - proton falls in bin 399 of scan 20, at 30% of the run maximum (1e5)
		assertEquals(30, chromatogram.get(20, 399), 1e-9);
		assertEquals(0, chromatogram.get(19, 399), 1e-9);
		// 391.2843 - 1.00728 - 100 = 290.28, which is bin 290. Its 2e4 is 20% of the run maximum.
		assertEquals(20, chromatogram.get(19, 290), 1e-9);
		// Binned from 390 at 0.2, 390.277 falls in bin 1.
		assertEquals(new Chromatogram(lcms, 0, 40, 390, 391, 0.2).get(19, 1), 20, 1e-9);
		// The background ion contributes 20 in each of the 40 scans.
		assertEquals(40 * 20.0, lcms.getTotalMassCount(1.0).getY()[290], 1e-9);
	}

	/** A scan header's Centroid Data label marks that scan as centroided. */
	@Test
	public void centroidData() throws Exception
	{
		String scan = "num_readings = 1\nMS Scan\nPolarity positive\n%sDataPeaks\nPacket # 0, Intensity = 10.0, Mass/Position = 200.1\n";
		// Scan 2 lacks the label and so has no processing set.
		String raw = "RunHeaderInfo\nlast_scan = 2, low_mass = 100.0, high_mass = 1000.0\nScanHeader # 1\n" + String.format(scan, "Centroid Data\n") + "ScanHeader # 2\n" + String.format(scan, "");
		LCMS lcms = LCMS.parserFenletra(new ByteArrayInputStream(raw.getBytes()), "run");
		assertEquals(Spectrum.Processing.CENTROID, lcms.getScan(0).getInformation().processing);
		assertEquals(Spectrum.Processing.NONE, lcms.getScan(1).getInformation().processing);
	}
}
