package fenletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import meltatro.io.IPeakWriter;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;

import org.junit.Test;

import testutil.Inputs;
import testutil.Jobs;

/** The fenletra programs that split a matrix, find, align, match and draw scan groups, and check the TIC. */
public class ScanGroupJobsTest
{
	/**
	 * Reads every line without its terminator, so a blank line in the output shows up as an empty
	 * string.
	 */
	static List<String> lines(File file) throws Exception
	{
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void matrixToSpectra() throws Exception
	{
		File dir = new File("matrixtospectra");
		// In column A the highest intensity is 20, so the relative values are 5/20 = 25 and 10/20
		// = 50. B.txt keeps only its one positive value; the 0 and -1 of B do not appear in it.
		File matrix = Inputs.text(new File(dir, "matrix.txt"), "MASS\tA\tB", "181.07\t10\t0", "256.24\t20\t7.5", "100.5\t5\t-1");
		MatrixToSpectra.main(new String[] { "-i", matrix.getPath(), "-o", dir.getPath() });
		String header = "# MASS\tINTENSITY\tRELATIVE INTENSITY";
		// Peaks are written sorted by mass, so 100.5 comes first even though it is last in the
		// matrix.
		assertEquals(List.of(header, "", "100.5\t5.0\t25.0", "181.07\t10.0\t50.0", "256.24\t20.0\t100.0"), lines(new File(dir, "A.txt")));
		assertEquals(List.of(header, "", "256.24\t7.5\t100.0"), lines(new File(dir, "B.txt")));
	}

	/** Two runs with 12 lock masses; the second elutes 8 scans late, of which aligning the TIC (at most 5) leaves 3. */
	@Test
	public void processLCMSDataAndScanShift() throws Exception
	{
		File dir = new File("scanshift");
		// The second run elutes 8 scans later than the reference and has the same 12 lock masses.
		String run1 = Inputs.fenletraRaw(new File(dir, "run1.txt"), 0, 12).getPath(), run2 = Inputs.fenletraRaw(new File(dir, "run2.txt"), 8, 12).getPath();
		ProcessLCMSData.main(new String[] { "-i", run1, "-i", run2, "-ref", run1, "-o", dir.getPath() });
		String xml = new String(Files.readAllBytes(new File(dir, "run2.xml").toPath()));
		Matcher m = Pattern.compile("<scan>(\\d+)</scan>\\s*<mass>(180\\.\\d+)</mass>").matcher(xml);
		assertTrue(m.find());
		// Glucose sits at scan 25 in the reference. Its group in run2 stays at 25 + 3 = 28,
		// because the alignment takes at most 5 of the 8 scans.
		assertEquals("28", m.group(1));
		// The mass is stored as a neutral mass: 181.0707 minus the proton 1.00728 gives 180.0634.
		assertEquals(181.0707 - 1.00728, Double.parseDouble(m.group(2)), 0.001);
		assertTrue(xml.trim().endsWith("</scangroups>"));

		File shifts = new File(dir, "shifts.txt"), png = new File(dir, "shifts.png");
		ScanShift.main(new String[] { "-i", run1, "-i", run2, "-ref", run1, "-o", shifts.getPath(), "-img", png.getPath() });
		// The header names both runs. Both rows, at reference scans 25 and 38, show the same shift
		// of -3 scans.
		assertEquals(List.of("run1.txt\trun2.txt\t", "25\t500000.0\t-3", "38\t200000.0\t-3"), lines(shifts));
		// 60 scans by 900 mass units from 100: the anchor of 180.06 at scan 25, the arrow to scan 28
		BufferedImage img = ImageIO.read(png);
		assertEquals(60 * 900, img.getWidth() * img.getHeight());
		// The image is 900 rows high for masses from 100. Mass 180.06 is row 80 counted from the
		// bottom, so it is drawn at 899 - 80 = 819, in opaque black.
		assertEquals(0xff000000, img.getRGB(25, 819));
		assertNotEquals(0, img.getRGB(28, 820));
	}

	@Test
	public void rawToMatrix() throws Exception
	{
		File dir = new File("rawtomatrix"), png = new File(dir, "matrix.png"), legend = new File("legend.png");
		// The legend is written to the working directory, so deleting it first makes the height
		// check read this run's file.
		legend.delete();
		String run = Inputs.fenletraRaw(new File(dir, "run.txt"), 0, 1, 5).getPath();
		RawToMatrix.main(new String[] { "-i", run, "-o", png.getPath(), "-minmass", "150", "-maxmass", "300", "-bin", "1" });
		assertEquals(256, ImageIO.read(legend).getHeight());
		// 60 scans and 150 bins plus the axes; 180.06 (bin 30, drawn upward) elutes around scan 25 only, its apex the strongest cell in the top colour
		BufferedImage img = ImageIO.read(png);
		// 60 scans plus 100 columns of axes.
		assertEquals(60 + 100, img.getWidth());
		// 150 one-unit bins from 150 to 300, plus 75 rows of axes.
		assertEquals(150 + 75, img.getHeight());
		// Bin 30 counted up from the bottom of 150 rows is row 149 - 30 = 119.
		assertEquals(0xffff0000, img.getRGB(25, 149 - 30));
		// Scan 5 lies far from the elution, so that cell stays white.
		assertEquals(0xffffffff, img.getRGB(5, 149 - 30));
	}

	@Test
	public void scanGroupsToImages() throws Exception
	{
		File dir = new File("scangroupstoimages"), xml = new File(dir, "mc.xml");
		dir.mkdirs();
		Vector<ScanGroup> groups = new Vector<ScanGroup>();
		for (int g = 0; g < 10; g++)
		{
			Vector<Peak> peaks = new Vector<Peak>();
			for (int s = 0; s < 15; s++)
				peaks.add(new Peak(10 * g + s, 100 + g, 1e4 * Math.exp(-(s - 7) * (s - 7) / 8.0), 100 * Math.exp(-(s - 7) * (s - 7) / 8.0)));
			groups.add(new ScanGroup(peaks));
		}
		IPeakWriter.writeMassChromatograms(null, groups, new FileOutputStream(xml), "");
		ScanGroupsToImages.main(new String[] { "-i", xml.getPath(), "-o", dir.getPath() });
		// pages of 3 by 3 tiles, named by the number of groups drawn so far; the last page holds the tenth group only
		assertEquals(1050, ImageIO.read(new File(dir, "mc.xml_9.png")).getHeight());
		BufferedImage last = ImageIO.read(new File(dir, "mc.xml_10.png"));
		// A width of 1800 is three tile columns of 600. At 175 the first tile has pixels drawn and
		// the second is left fully transparent.
		assertEquals(1800, last.getWidth());
		assertNotEquals(0, last.getRGB(300, 175));
		assertEquals(0, last.getRGB(900, 175));
	}

	@Test
	public void ticCheck() throws Exception
	{
		File dir = new File("ticcheck"), tic = new File(dir, "tic.txt");
		String run = Inputs.fenletraRaw(new File(dir, "run.txt"), 0).getPath();
		TICCheck.main(new String[] { "-i", run, "-o", tic.getPath() });
		List<String> lines = lines(tic);
		// Two progress lines and the two bin sizes come first, then one row per scan.
		assertEquals(List.of("reading '" + run + "'", "calculation total ion count for:", "  1.0", "  0.1", "0\t100000.0\t20.0\t20.0"), lines.subList(0, 5));
		// 4 leading lines plus one row for each of the 60 scans.
		assertEquals(4 + 60, lines.size());
		// per scan, the binned counts are the TIC in percent of the highest peak (500000)
		for (String line : lines.subList(4, 64))
		{
			String[] v = line.split("\t");
			assertEquals(Double.parseDouble(v[1]) / 5000, Double.parseDouble(v[2]), 1e-6);
			assertEquals(Double.parseDouble(v[2]), Double.parseDouble(v[3]), 1e-6);
		}
	}

	/** Bins that never drop below the minimum are refused, not looped over forever. */
	@Test(timeout = 60000)
	public void ticCheckEndlessBins() throws Exception
	{
		File dir = new File("ticcheck");
		Inputs.fenletraRaw(new File(dir, "run.txt"), 0);
		// The run must end with exit status 1 and name the offending option. The 60 s timeout
		// fails the test if it loops instead.
		Jobs.Result r = Jobs.run(dir, "fenletra.TICCheck", "-i", "run.txt", "-o", "tic1.txt", "-binstep", "1");
		assertEquals(1, r.exit);
		assertTrue(r.err, r.err.contains("-binstep"));
	}

	@Test
	public void test() throws Exception
	{
		File dir = new File("fenletratest");
		// The run is written under dir, using the file name that fenletra.Test opens. Jobs.run
		// runs it from there.
		Inputs.fenletraRaw(new File(dir, "D:/data/0000_2007-02-20_trypanasoma/raw/TrypsCMA1.txt"), 0);
		Jobs.Result r = Jobs.run(dir, "fenletra.Test");
		assertEquals(0, r.exit);
		// the noise level is the lock mass, the only peak of the scans away from the compounds
		assertEquals(1e5, Double.parseDouble(r.out.trim()), 1);
	}

	/** A run 2 scans late on a higher background (30 lock masses to the reference's 12): the TIC shift of least mean deviation puts glucose back at scan 25. */
	@Test
	public void processLCMSDataOnHigherBackground() throws Exception
	{
		File dir = new File("background");
		// The second run is 2 scans late and carries 30 lock masses instead of 12, which raises
		// its TIC everywhere.
		String run1 = Inputs.fenletraRaw(new File(dir, "run1.txt"), 0, 12).getPath(), run2 = Inputs.fenletraRaw(new File(dir, "run2.txt"), 2, 30).getPath();
		ProcessLCMSData.main(new String[] { "-i", run1, "-i", run2, "-ref", run1, "-o", dir.getPath() });
		Matcher m = Pattern.compile("<scan>(\\d+)</scan>\\s*<mass>180\\.").matcher(new String(Files.readAllBytes(new File(dir, "run2.xml").toPath())));
		assertTrue(m.find());
		// Scan 25 means the whole 2-scan delay was taken out, even though the two TICs differ in
		// level.
		assertEquals("25", m.group(1));
	}
}
