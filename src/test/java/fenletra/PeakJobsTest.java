package fenletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import testutil.CompoundDB;
import testutil.Inputs;
import testutil.Jobs;

/** The fenletra programs that align runs and draw matched masses, locate peaks and lock masses, filter, and identify. */
public class PeakJobsTest
{
	static HttpServer server;
	static String database;

	@BeforeClass
	public static void start() throws Exception
	{
		// Glucose and fructose share the formula C6H12O6, so one mass finds both. Pyruvic acid
		// gives a second mass.
		server = CompoundDB.start(new File("peakjobs/compounds.txt"), "pubchem\t5793\tD-Glucose\tC6H12O6\tOCC1OC(O)C(O)C(O)C1O\t\t",
				"pubchem\t2723872\tD-Fructose\tC6H12O6\tOCC1(O)OCC(O)C(O)C1O\t\t", "pubchem\t1060\tPyruvic acid\tC3H4O3\tCC(=O)C(O)=O\t\t",
				"metlin\t1\tGlucose\tC6H12O6\t\t\t");
		database = CompoundDB.url(server);
	}

	@AfterClass
	public static void stop()
	{
		// Stops at once, with no delay for open exchanges.
		server.stop(0);
	}

	static String text(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Moves every m/z of the run by ppm, the instrument's mass error that LCMS.warpSpectrum takes off (about 3.5 ppm at 180). */
	static String shift(File run, double ppm) throws Exception
	{
		// Only the "Position = " values are rescaled. For example, 180 with ppm -3.5 becomes 180 ×
		// (1 − 3.5e-6) ≈ 179.99937.
		Matcher m = Pattern.compile("Position = ([0-9.]+)").matcher(text(run));
		StringBuffer s = new StringBuffer();
		while (m.find())
			m.appendReplacement(s, "Position = " + Double.parseDouble(m.group(1)) * (1 + ppm * 1e-6));
		// The run is rewritten in place, and its path is returned for use as a program argument.
		Files.write(run.toPath(), m.appendTail(s).toString().getBytes());
		return run.getPath();
	}

	/** Two runs: glucose (the compound at m/z 181.0707) gets a row of two matched scan groups below the chart, palmitate none. */
	@Test
	public void blah() throws Exception
	{
		File dir = new File("blah");
		// Both runs are shifted by -3.5 ppm, the error the warp takes off, so their masses line up
		// after correction.
		String run1 = shift(Inputs.fenletraRaw(new File(dir, "run1.txt"), 0, 12), -3.5), run2 = shift(Inputs.fenletraRaw(new File(dir, "run2.txt"), 2, 12), -3.5);
		String list = Inputs.text(new File(dir, "list.txt"), "# standards", "glucose\tC6H12O6", "palmitate\tC16H32O2").getPath();
		// run1 is also given as the reference run.
		Blah.main(new String[] { "-i", run1, "-i", run2, "-ref", run1, "-list", list, "-o", dir + "/img" });
		// 600 px per run; a 400 px chart, 360 px per set and the 50 px band of the doubly charged
		assertEquals(1200, ImageIO.read(new File(dir, "img/0_glucose.png")).getWidth());
		assertEquals(400 + 360 + 50, ImageIO.read(new File(dir, "img/0_glucose.png")).getHeight());
		// Palmitate has no matched set, so its image is only the chart and the band.
		assertEquals(400 + 50, ImageIO.read(new File(dir, "img/1_palmitate.png")).getHeight());
		assertTrue(new File(dir, "img/3_2.png").exists());
	}

	/** 24 replicate runs: one row per matched set, the compounds found in all of them at their top intensity. */
	@Test
	public void fenletraCompleteAlign() throws Exception
	{
		File dir = new File("completealign");
		// Eight groups of three replicates give the 24 run columns, from TrypsCMA1.txt to
		// TrypsPRS3.txt.
		for (String group : new String[] { "CMA", "CMS", "GLA", "GLS", "NAA", "NAS", "PRA", "PRS" })
			for (int r = 1; r <= 3; r++)
				Inputs.fenletraRaw(new File(dir, "input/fenletra/spectra3/Tryps" + group + r + ".txt"), r - 1, 12);
		assertEquals(0, Jobs.run(dir, "fenletra.FenletraCompleteAlign", "-o", "matrix.txt").exit);
		List<String> rows = Files.readAllLines(new File(dir, "matrix.txt").toPath());
		assertTrue(rows.get(0).startsWith("MASS\tSCAN\tTrypsCMA1.txt\tTrypsCMA2.txt\t"));
		assertTrue(rows.get(0).endsWith("\tTrypsPRS3.txt"));
		// Exactly one row per compound, with the same intensity in all 24 columns.
		assertEquals(1, rows.stream().filter(r -> r.matches("180\\.06\\d+\\t\\d+(\\t500000\\.0){24}")).count());
		assertEquals(1, rows.stream().filter(r -> r.matches("255\\.23\\d+\\t\\d+(\\t200000\\.0){24}")).count());
	}

	/** The compounds are found once each (their single run of scans ends the group), the lock mass is skipped. */
	@Test
	public void estimatePeaks() throws Exception
	{
		File dir = new File("estimatepeaks");
		Inputs.fenletraRaw(new File(dir, "run.txt"), 0);
		String out = Jobs.run(dir, "fenletra.EstimatePeaks", "-i", "run.txt", "-threshold", "60").out;
		assertTrue(out, out.matches("(?s).*found peak at: 180\\.06\\d+ of size: 25 and nrhills: 1\n.*"));
		assertTrue(out.matches("(?s).*found peak at: 255\\.23\\d+ of size: 31 and nrhills: 1\n.*"));
		// Only the two compounds are counted. The lock mass adds no peak.
		assertTrue(out.endsWith("nr peaks: 2\n"));
	}

	@Test
	public void filterS() throws Exception
	{
		File dir = new File("filters");
		Inputs.text(new File(dir, "d:/matrix_filtered_0_01.txt"), "MASS\tSCAN\tA1\tA2\tA3\tS1\tS2\tS3\tB1\tB2\tB3\tT1\tT2\tT3",
				"181.07\t25\t10\t12\t11\t0\t3\t0\t5\t0\t5\t1\t1\t1", "256.24\t38\t10\t12\t11\t0\t0\t0\t5\t5\t5\t0\t0\t0", "300.1\t40\t1\t2\t3\t0\t0\t0\t4\t5\t6\t0\t0\t7");
		Jobs.run(dir, "fenletra.FilterS");
		// Row 181.07 keeps only its A values and 300.1 only its B values, while 256.24 is dropped.
		// Kept values are written as doubles, cleared ones as 0.
		assertEquals(List.of("MASS\tSCAN\tA1\tA2\tA3\tS1\tS2\tS3\tB1\tB2\tB3\tT1\tT2\tT3", "181.07\t25\t10.0\t12.0\t11.0\t0\t0\t0\t0\t0\t0\t0\t0\t0",
				"300.1\t40\t0\t0\t0\t0\t0\t0\t4.0\t5.0\t6.0\t0\t0\t0"), Files.readAllLines(new File(dir, "d:/result.txt").toPath()));
	}

	/** Each mass element holds only the formulas of its own mass. */
	@Test
	public void identifyMasses() throws Exception
	{
		File dir = new File("identifymasses"), xml = new File(dir, "ids.xml");
		String masses = Inputs.text(new File(dir, "masses.txt"), "#m/z\tintensity", "180.063388\t10", "88.016044\t5").getPath();
		// The tool reads the database url from this property. It is cleared afterwards so later
		// tests do not see it.
		System.setProperty("meltatro.database.url", database);
		IdentifyMasses.main(new String[] { "-i", masses, "-o", xml.getPath() });
		System.clearProperty("meltatro.database.url");
		String[] mass = text(xml).split("<mass ");
		// Splitting on "<mass " gives the text before the first element plus one part per mass,
		// hence 3.
		assertEquals(3, mass.length);
		assertTrue(mass[1].startsWith("value=\"180.063388\""));
		// Fructose's id is found under the glucose mass, because the two share a formula.
		assertTrue(mass[1].contains("<formula>C6H12O6</formula>") && mass[1].contains("<id>2723872</id>"));
		assertTrue(mass[2].contains("<formula>C3H4O3</formula>") && mass[2].contains("<name>Pyruvic acid</name>"));
		// The pyruvate element must not include the formulas of the other mass.
		assertFalse(mass[2].contains("C6H12O6"));
		assertTrue(mass[2].trim().endsWith("</compounds>"));
	}

	/** Glucose's isotopes are matched near its own scan, not near that of the first peak (pyruvate, 35 scans later). */
	@Test
	public void identifyQuantification() throws Exception
	{
		File dir = new File("identifyquantification");
		// Glucose at scan 5 with two isotope peaks, and pyruvate at scan 40 with one.
		Inputs.text(new File(dir, "d:/spectrum.txt"), "#m/z\tintensity\trelative\tscan", "180.063388\t1000\t100\t5", "181.066743\t66\t6.6\t5",
				"182.067635\t13\t1.3\t5", "88.016044\t500\t50\t40", "89.019399\t17\t1.7\t40");
		// Here the url reaches the job as a -D option rather than through System.setProperty.
		String out = Jobs.run(dir, new String[] { "-Dmeltatro.database.url=" + database }, "fenletra.IdentifyQuantification").out;
		assertTrue(out, out.startsWith("180.063388\t100.0\nC6H12O6\t0.99"));
		assertTrue(out.contains("  2 - 5793 - D-Glucose - C6H12O6\n"));
		assertTrue(out.matches("(?s).*\t181\\.066\\d+\t6\\.8\\d+\t181\\.066743\t6\\.6\t.*"));
		assertTrue(out.contains("88.016044\t50.0\nC3H4O3\t0.99"));
		assertTrue(out.matches("(?s).*\n2 \\.\\.\\. [0-9.E-]+\n"));
	}

	/** Every peak of the run, sorted by mass, written to /spectrum_CMA1.txt. */
	@Test
	public void lcmsToSpectrum() throws Exception
	{
		// The job writes to the filesystem root, so the file is deleted before the run so a stale
		// file cannot pass, and after it.
		File dir = new File("lcmstospectrum"), spectrum = new File("/spectrum_CMA1.txt");
		spectrum.delete();
		String raw = text(Inputs.fenletraRaw(new File(dir, "input/fenletra/spectra3/TrypsCMA1.txt"), 0));
		Jobs.run(dir, "fenletra.LCMSToSpectrum");
		List<String> lines = Files.readAllLines(spectrum.toPath());
		assertEquals(List.of("#m/z\tIntensity\tRelative\t", ""), lines.subList(0, 2));
		// Splitting on "Packet" gives one part more than there are packets, and lines.size() - 2
		// skips the header and the empty line.
		assertEquals(raw.split("Packet").length - 1, lines.size() - 2);
		assertTrue(lines.get(2).matches("180\\.06\\d+\t\\d+\\.\\d+\t\\d+\\.\\d+\t\\d+"));
		assertTrue(lines.get(lines.size() - 1).matches("390\\.27\\d+\t100000\\.0\t20\\.0\t\\d+"));
		// Masses must not decrease from the first data line on.
		for (int i = 3; i < lines.size(); i++)
			assertTrue(Double.parseDouble(lines.get(i - 1).split("\t")[0]) <= Double.parseDouble(lines.get(i).split("\t")[0]));
		spectrum.delete();
	}

	/** A missing run is reported, not passed over in silence. */
	@Test
	public void lcmsToSpectrumWithoutRun() throws Exception
	{
		// No run file exists in this directory, and the error must name the path it expected.
		String err = Jobs.run(new File("lcmstospectrum-none"), "fenletra.LCMSToSpectrum").err;
		assertTrue(err, err.contains("input/fenletra/spectra3/TrypsCMA1.txt"));
	}

	/** The lock mass is written with its peak in each of the 60 scans; the image shows the run before and after its removal. */
	@Test
	public void locateLockMasses() throws Exception
	{
		File dir = new File("locatelockmasses"), xml = new File(dir, "locks.xml"), png = new File(dir, "locks.png");
		String run = Inputs.fenletraRaw(new File(dir, "run.txt"), 0, 1, 5).getPath();
		LocateLockMasses.main(new String[] { "-i", run, "-o", xml.getPath(), "-img", png.getPath() });
		// The text after the 390.27 mean mass is that lock mass's entry.
		String lock = text(xml).split("<meanmass>390.27")[1];
		// One <peak> per scan in its backgroundion. The split gives one part more than there are
		// tags.
		assertEquals(60, lock.split("</backgroundion>")[0].split("<peak>").length - 1);
		assertTrue(lock.trim().endsWith("</backgroundions>"));
		BufferedImage img = ImageIO.read(png);
		// Two panels, before and after removal, one pixel column per scan.
		assertEquals(2 * 60, img.getWidth());
		// the strongest cell (glucose at scan 25, before removal) in the top colour
		boolean top = false;
		for (int y = 0; y < img.getHeight(); y++)
			top |= img.getRGB(25, y) == 0xffff0000;
		assertTrue(top);
	}

	/** One page of fit plots for the two scan groups, named by the number drawn. */
	@Test
	public void locatePeaks() throws Exception
	{
		File dir = new File("locatepeaks"), png = new File("/locatepeaks_run_img_2.png");
		// The image is written at the filesystem root. Deleting it first stops an old file from
		// passing.
		png.delete();
		String run = Inputs.fenletraRaw(new File(dir, "locatepeaks_run.txt"), 0, 0).getPath();
		LocatePeaks.main(new String[] { "-i", run });
		assertEquals(1500, ImageIO.read(png).getHeight());
		png.delete();
	}

	/** Of three lock masses, the one present in all 8 replicates is printed with its 8 replicates' masses; a second lock of replicate 2 does not stand in for the missing one of replicate 8. */
	@Test
	public void lockmassesOverAll() throws Exception
	{
		File dir = new File("lockmassesoverall");
		// Each replicate block has six tab fields. empty fills a replicate that has no lock.
		String all = "391.2843\t391.2844\tx\t391.2842\tx\tx", seven = "500.1\t500.11\tx\t500.09\tx\tx", empty = "\t\t\t\t\t";
		Inputs.text(new File(dir, "input/fenletra/spectra3/lockmasses_18pc_3ppm.txt"), String.join("\t", all, all, all, all, all, all, all, all),
				String.join("\t", seven, seven, seven, seven, seven, seven, seven, empty), String.join("\t", seven, "600.1\t1\tx\t2\tx\tx"), String.join("\t", empty, seven));
		// Only the first row prints: its three masses per replicate, with the x fields dropped,
		// repeated 8 times and then a newline.
		assertEquals("391.2843\t391.2844\t391.2842\t".repeat(8) + "\n", Jobs.run(dir, "fenletra.LockmassesOverAll").out);
	}
}
