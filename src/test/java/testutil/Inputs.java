package testutil;

import java.io.File;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

/** Small hand-made inputs shared by the programs' tests. */
public final class Inputs
{
	/** Lock mass present in every scan of {@link #fenletraRaw}. */
	public static final double LOCKMASS = 391.2843;
	/** The compounds of {@link #fenletraRaw}: m/z, apex scan, width in scans, height. */
	public static final double[][] COMPOUNDS = { { 181.0707, 25, 3.0, 5e5 }, { 256.2402, 38, 4.0, 2e5 } };

	/**
	 * Writes a Fenletra raw text run of 60 positive MS1 scans: the lock mass in every scan and the two
	 * compounds as gaussian mass chromatograms, their apexes moved by shift scans.
	 */
	public static File fenletraRaw(File file, int shift) throws Exception
	{
		return fenletraRaw(file, shift, 1);
	}

	/** As {@link #fenletraRaw(File, int)}, with the lock masses LOCKMASS + 50 k (k < nrlocks); aligning a run to a reference needs 10. */
	public static File fenletraRaw(File file, int shift, int nrlocks) throws Exception
	{
		return fenletraRaw(file, shift, nrlocks, 0);
	}

	/** As {@link #fenletraRaw(File, int, int)}, with nrnoise peaks of random m/z and intensity (100 to 1000) in each scan; from 5 on, over 255 distinct intensities. */
	public static File fenletraRaw(File file, int shift, int nrlocks, int nrnoise) throws Exception
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		// The fixed seed makes every call write the same file. The draws come in a fixed order in
		// each scan (locks, compounds, noise), so any extra draw changes every later value.
		Random random = new Random(1);
		int n = 60;
		try (PrintWriter out = new PrintWriter(file))
		{
			out.println("RunHeaderInfo\ndataset_id = 0, instrument_id = 0\nfirst_scan = 1, last_scan = " + n);
			// Each scan spans 0.01, so 60 scans end at 0.60.
			out.printf("start_time = 0.0, end_time = %.2f\nlow_mass = 100.0, high_mass = 1000.0\nAcq Date = 2007-02-20\n", n * 0.01);
			for (int s = 0; s < n; s++)
			{
				List<double[]> peaks = new ArrayList<double[]>();
				for (int k = 0; k < nrlocks; k++)
					peaks.add(new double[] { (LOCKMASS + 50 * k) * (1 + random.nextGaussian() * 5e-7), 1e5 });
				for (double[] c : COMPOUNDS)
				{
					// Gaussian profile in scans. The first compound tops at 5e5 in scan 25 +
					// shift; three scans away it is 5e5 * exp(-0.5), about 3.03e5.
					double intensity = c[3] * Math.exp(-0.5 * Math.pow((s - c[1] - shift) / c[2], 2));
					// Intensities of 100 or less are left out, so a compound shows only near its
					// apex. For the first compound that is within about 12 scans (4.1 widths) of
					// it.
					if (intensity > 100)
						peaks.add(new double[] { c[0] * (1 + random.nextGaussian() * 5e-7), intensity });
				}
				for (int k = 0; k < nrnoise; k++)
					peaks.add(new double[] { 100 + 900 * random.nextDouble(), 100 + 900 * random.nextDouble() });
				// Packets are written in ascending m/z.
				peaks.sort((a, b) -> Double.compare(a[0], b[0]));
				out.printf("ScanHeader # %d\nposition = %d, start_mass = 100.0, end_mass = 1000.0\n", s + 1, s + 1);
				out.printf("start_time = %.2f, end_time = %.2f\nnum_readings = %d\nMS Scan\nPolarity positive\nDataPeaks\n", s * 0.01, (s + 1) * 0.01, peaks.size());
				for (int j = 0; j < peaks.size(); j++)
					out.printf("Packet # %d, Intensity = %.1f, Mass/Position = %.6f\n", j, peaks.get(j)[1], peaks.get(j)[0]);
			}
		}
		return file;
	}

	/**
	 * Writes an mzXML run of 10 positive MS1 scans (m/z 200.1 and 400.2, scan 5 also 724.31, neutral 723.30): scan 2 holds an MS2
	 * scan of precursor 305.1 that holds an MS3 scan of 182.08, scans 5 and 8 hold MS2 scans of 411.2 and 215.1.
	 */
	public static File mzXml(File file) throws Exception
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file))
		{
			out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<mzXML>\n <msRun>");
			for (int n = 1; n <= 10; n++)
			{
				out.printf("  <scan num=\"%d\" msLevel=\"1\" polarity=\"+\" retentionTime=\"PT%.1fS\">\n", n, n * 1.5);
				// Only scan 5 has the third peak, 724.3123.
				out.println("   <peaks precision=\"32\" byteOrder=\"network\">" + (n == 5 ? peaks(200.1f, 1000f * n, 400.2f, 2050f, 724.3123f, 300f) : peaks(200.1f, 1000f * n, 400.2f, 2050f)) + "</peaks>");
				if (n == 2)
					out.println(msn(2, "305.1", peaks(150.05f, 80f), msn(3, "182.08", peaks(120.1f, 30f), "")));
				if (n == 5 || n == 8)
					out.println(msn(2, n == 5 ? "411.2" : "215.1", peaks(100.5f, 20f), ""));
				out.println("  </scan>");
			}
			out.println(" </msRun>\n</mzXML>");
		}
		return file;
	}

	/** A nested scan of the level and precursor, its peaks before the scans it holds. */
	private static String msn(int level, String precursor, String peaks, String nested)
	{
		// Nested scans all get num 0. Their peaks come before the scans they hold.
		return "<scan num=\"0\" msLevel=\"" + level + "\" polarity=\"+\"><precursorMz precursorIntensity=\"500\">" + precursor + "</precursorMz><peaks precision=\"32\" byteOrder=\"network\">"
				+ peaks + "</peaks>" + nested + "</scan>";
	}

	private static String peaks(float... values)
	{
		// Four bytes per float. ByteBuffer is big-endian by default, which matches precision 32
		// and network byte order.
		ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
		for (float v : values)
			buffer.putFloat(v);
		return Base64.getEncoder().encodeToString(buffer.array());
	}

	/** Writes a text file made of the given lines. */
	public static File text(File file, String... lines) throws Exception
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file))
		{
			for (String line : lines)
				out.println(line);
		}
		return file;
	}

	/**
	 * Writes an IPeak XML file of the type: for "peak" one peak per {scan, mass, intensity}, for a
	 * group type (masschromatogram, backgroundion) one group of seven peaks of that mass per row, in
	 * the scans around scan, with a gaussian intensity profile topping at intensity.
	 */
	public static File ipeaks(File file, String type, double[]... rows) throws Exception
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file))
		{
			out.println("<ipeaks>");
			for (double[] r : rows)
			{
				if (type.equals("peak"))
					out.println(ipeak("ipeak", "peak", r[0], r[1], r[2], ""));
				else
				{
					StringBuilder peaks = new StringBuilder();
					// Seven peaks in scans -3 to 3 around the row's scan. At ±3 the intensity is
					// exp(-9/4), about 0.105 of the top.
					for (int s = -3; s <= 3; s++)
						peaks.append(ipeak("peak", "peak", r[0] + s, r[1], r[2] * Math.exp(-s * s / 4.0), ""));
					out.println(ipeak("ipeak", type, r[0], r[1], r[2], "<peaks>" + peaks + "</peaks>"));
				}
			}
			out.println("</ipeaks>");
		}
		return file;
	}

	private static String ipeak(String tag, String type, double scan, double mass, double intensity, String peaks)
	{
		// Locale.ROOT keeps the decimal point a dot whatever the default locale. %1$s reuses the
		// tag in the closing element. Relative intensity is intensity / 1e4, and the scan is
		// truncated to an int.
		return String.format(java.util.Locale.ROOT, "<%s type=\"%s\"><scan>%d</scan><mass>%.6f</mass><intensity>%.1f</intensity><relativeintensity>%.3f</relativeintensity>"
				+ "<name></name><patternid>-1</patternid><spectrumid>-1</spectrumid>%s</%1$s>", tag, type, (int)scan, mass, intensity, intensity / 1e4, peaks);
	}
}
