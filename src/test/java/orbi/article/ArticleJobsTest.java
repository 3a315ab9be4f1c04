/*
 * Runs the orbi.article programs in-process on small generated inputs and checks their printed
 * lines and images. design and compounds write the shared experimental design (set test with
 * samples s1 and s2) and a standards list of glucose and palmitate into each test's directory.
 * GLUCOSE, DEHP and DBP are exact neutral masses; peak files place ions at these masses shifted by
 * a chosen ppm. Some programs read fixed paths or take the database URL from a system property, so
 * those tests write their inputs there and reset the property in finally.
 */
package orbi.article;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import testutil.CompoundDB;
import testutil.Inputs;
import testutil.Jobs;

/** The orbi.article programs, run in-process on small hand-made inputs. */
public class ArticleJobsTest
{
	/**
	 * Exact monoisotopic masses of glucose, diethylhexyl phthalate and dibutyl phthalate;
	 * multiplying one by (1 + k) shifts it by k times a million ppm.
	 */
	static final double GLUCOSE = 180.063388104, DEHP = 390.277009696, DBP = 278.151809184;

	/** A design of set "test": replicate sets ctrl (sample s1) and treat (sample s2). */
	static String design(String dir) throws Exception
	{
		// Only s1 carries a label; s2 has none.
		return Inputs.text(new File(dir, "design.xml"), "<experimentaldesign><sampleset name=\"test\">",
				"<replicateset name=\"ctrl\"><sample name=\"s1\" label=\"ctrl-1\"/></replicateset>",
				"<replicateset name=\"treat\"><sample name=\"s2\"/></replicateset></sampleset></experimentaldesign>").getPath();
	}

	static String compounds(String dir) throws Exception
	{
		// The line starting with # is a comment; palmitate is never found in these inputs, which
		// gives the none line and the empty cell.
		return Inputs.text(new File(dir, "compounds.txt"), "# standards", "glucose\tC6H12O6", "palmitate\tC16H32O2").getPath();
	}

	@Test
	public void massChromatogramCheck() throws Exception
	{
		String dir = "article/mcc";
		for (int i = 1; i <= 2; i++)
		{
			// Sample i puts glucose at scan 25 + i and i times 1e-4 above its exact mass (about
			// 0.56 and 1.11 ppm, both inside 3 ppm), plus an unlisted ion at 300.1; its raw run is
			// shifted by i scans.
			Inputs.ipeaks(new File(dir + "/peaks/s" + i + ".xml"), "masschromatogram", new double[] { 25 + i, GLUCOSE + i * 1e-4, 5e5 }, new double[] { 38, 300.1, 2e5 });
			Inputs.fenletraRaw(new File(dir + "/raw/s" + i + ".txt"), i);
		}
		new File(dir + "/out").mkdirs();
		String[] args = { "-molecules", compounds(dir), "-design", design(dir), "-set", "test", "-peaks", dir + "/peaks", "-raw", dir + "/raw",
				"-o", dir + "/out", "-width", "300", "-height", "200", "-ppm", "3" };
		String printed = Jobs.out(() -> MassChromatogramCheck.main(args));
		// One line per standard with its exact mass and hit or none; (?s) lets .* run across the
		// lines printed before.
		assertTrue(printed, printed.matches("(?s).*\nglucose - 180\\.063388\\d* - hit\npalmitate - 256\\.2402\\d* - none\n"));
		BufferedImage img = ImageIO.read(new File(dir + "/out/glucose.png"));
		// 600 is twice the -width of 300.
		assertEquals(600, img.getWidth());
		// No image is written for a standard without a hit.
		assertFalse(new File(dir + "/out/palmitate.png").exists());
		// C5H8O5 is found at its M+CH3OH+H m/z, glucose's mass: the raw runs are drawn around that m/z, not around 148.04
		args[1] = Inputs.text(new File(dir, "adduct.txt"), "c5\tC5H8O5").getPath();
		assertTrue(Jobs.out(() -> MassChromatogramCheck.main(args)).matches("(?s).*\nc5 - 148\\.03717\\d* - hit\n"));
		img = ImageIO.read(new File(dir + "/out/c5.png"));
		// 205 is the -height of 200 plus 5; the rest of the height splits into five equal rows, so
		// top lies past the three header rows and the graph.
		int row = (img.getHeight() - 205) / 5, top = 3 * row + 200; // three header rows, the graph, then a row per sample
		Set<Integer> colours = new HashSet<Integer>();
		for (int x = 100; x < 200; x++)
			for (int y = top; y < top + 2 * row; y++)
				colours.add(img.getRGB(x, y));
		// More than five distinct colours across both sample rows shows that the raw runs were
		// drawn there and not left blank.
		assertTrue(colours.toString(), colours.size() > 5);
	}

	@Test
	public void rainerToBlotDiagram() throws Exception
	{
		// Only p1 falls inside scans 100 to 130 and masses 160 to 200; p2 and p3 lie outside.
		String in = Inputs.text(new File("article/rainer.txt"), "ID\tSCAN\tMASS\tmaxmin\tpro-glu log ratio", "p1\t120\t181.07\t5000\t-0.5",
				"p2\t300\t256.24\t200\t0.8", "p3\t200\t220.5\t1000\t0.2").getPath();
		new File("article/rainer.png").delete();
		// 30 scans and 40 m/z: fewer than two labels fit on either axis
		String[] args = { "-i", in, "-o", "article/rainer.png", "-minscan", "100", "-maxscan", "130", "-minmass", "160", "-maxmass", "200" };
		String printed = Jobs.out(() -> RainerToBlotDiagram.main(args));
		// scan, mass, circle size, colour index, x, y
		assertEquals("120.0\t181.07\t95\t0\t20\t21\n", printed);
		BufferedImage img = ImageIO.read(new File("article/rainer.png"));
		// Both plot dimensions get 45 pixels of margin.
		assertEquals(30 + 45, img.getWidth());
		assertEquals(40 + 45, img.getHeight());
		assertEquals(0, img.getRGB(30 + 9, 40 - 40 / 9)); // only the end labels: no tick of m/z label 1
	}

	@Test
	public void testAlignment() throws Exception
	{
		String dir = "article/align";
		// String.format fills in parameter a for each sample: 0 for s1, -2e-6 for s2.
		String function = "<function><description>d</description><linear><parameter name=\"a\">%s</parameter><parameter name=\"b\">0</parameter></linear></function>";
		Inputs.text(new File(dir + "/functions/s1.xml"), String.format(function, "0"));
		Inputs.text(new File(dir + "/functions/s2.xml"), String.format(function, "-2e-6"));
		for (int i = 1; i <= 2; i++)
			Inputs.ipeaks(new File(dir + "/bg/s" + i + ".xml"), "backgroundion", new double[] { 10, DBP * (1 + 2e-6), 1e5 }, new double[] { 10, DEHP * (1 + 2e-6), 1e5 });
		String[] args = { "-design", design(dir), "-set", "test", "-massalign", dir + "/functions", "-backgroundions", dir + "/bg", "-ppm", "5" };
		String[] lines = Jobs.out(() -> TestAlignment.main(args)).split("\n");
		assertEquals(8, lines.length);
		// Column 3 is a ppm deviation with the sign of exact minus measured, so the measured +2
		// ppm shift reads -2.0.
		assertTrue(lines[3].startsWith("dibutyl phthalate\t278.15") && lines[4].startsWith("diethylhexyl phthalate\t390.27"));
		// without alignment the 2 ppm shift remains, the aligned sample has none
		assertEquals(-2.0, Double.parseDouble(lines[4].split("\t")[3]), 0.02);
		assertEquals(0.0, Double.parseDouble(lines[7].split("\t")[3]), 0.02);
	}

	@Test
	public void testDoublyCharged() throws Exception
	{
		// angiotensin II and bradykinin as [M+H]+ and [M+2H]2+ in scans 1 and 3; scan 2 has no [M+2H]2+
		StringBuilder xml = new StringBuilder("<mzXML><msRun>");
		// Scans 1 and 3 hold both charge states of both peptides; scan 2 holds only the singly
		// charged ions.
		for (int n = 1; n <= 3; n++)
		{
			// Pairs of m/z and intensity; e.g. (1046.5418 + 1.00728) / 2 = 523.7745 is the doubly
			// charged form of the first peptide.
			float[] peaks = n == 2 ? new float[] { 1046.5418f, 2000, 1060.5687f, 1500 }
					: new float[] { 523.7745f, 1000, 530.788f, 800, 1046.5418f, 2000, 1060.5687f, 1500 };
			// putFloat writes big-endian, which matches byteOrder network, and base64 is the mzXML
			// encoding for peaks of precision 32.
			ByteBuffer buffer = ByteBuffer.allocate(4 * peaks.length);
			for (float v : peaks)
				buffer.putFloat(v);
			xml.append("<scan num=\"" + n + "\" msLevel=\"1\" polarity=\"+\"><peaks precision=\"32\" byteOrder=\"network\">")
					.append(Base64.getEncoder().encodeToString(buffer.array())).append("</peaks></scan>");
		}
		// The program is run without arguments, so its input is written to this fixed path.
		Inputs.text(new File("D:/data/0003_2007-12-18_microbial/raw/dAR.xml"), xml + "</msRun></mzXML>");
		String[] lines = Jobs.out(() -> TestDoublyCharged.main(new String[0])).split("\n");
		assertEquals(4, lines.length); // each [M+H]+ of scans 1 and 3, by neutral mass
		// 1046.5418 minus the proton mass 1.00728 gives 1045.53452, within 1e-4 of the expected
		// neutral mass.
		assertEquals(1045.53451, Double.parseDouble(lines[0].split("\t")[0]), 1e-4);
		assertEquals(1059.56140, Double.parseDouble(lines[3].split("\t")[0]), 1e-4);
		// Column 1 stays near zero for every line.
		for (String line : lines)
			assertEquals(0, Double.parseDouble(line.split("\t")[1]), 0.1);
	}

	@Test
	public void testSampleMassAccuracy() throws Exception
	{
		String dir = "article/accuracy";
		// s1 has glucose 1 ppm high and palmitate's peak; s2 has glucose 0.5 ppm low and an
		// unlisted mass instead.
		Inputs.ipeaks(new File(dir + "/peaks/s1.xml"), "peak", new double[] { 10, GLUCOSE * (1 + 1e-6), 1000 }, new double[] { 12, 256.240230, 1000 });
		Inputs.ipeaks(new File(dir + "/peaks/s2.xml"), "peak", new double[] { 10, GLUCOSE * (1 - 5e-7), 1000 }, new double[] { 10, 300.1, 1000 });
		String[] args = { "-moleculelist", compounds(dir), "-design", design(dir), "-set", "test", "-path", dir + "/peaks", "-ppm", "2" };
		String[] lines = Jobs.out(() -> TestSampleMassAccuracy.main(args)).split("\n");
		assertEquals("NAME\tMASS\ts1\ts2", lines[0]);
		// The last two lines are glucose and palmitate; the limit -1 keeps trailing empty fields,
		// so s2's empty palmitate cell survives the split.
		String[] glucose = lines[lines.length - 2].split("\t"), palmitate = lines[lines.length - 1].split("\t", -1);
		// Here the deviation is measured minus exact: the 1 ppm high glucose of s1 reads +1.
		assertEquals(1.0, Double.parseDouble(glucose[2]), 0.01);
		assertEquals(-0.5, Double.parseDouble(glucose[3]), 0.01);
		assertEquals("palmitate", palmitate[0]);
		assertEquals("", palmitate[3]); // no peak of s2 within 2 ppm
	}

	@Test
	public void testStructureMatching() throws Exception
	{
		// Three of the C6H12O6 rows have SMILES and alpha-D-Glucose has none; map00520 links
		// glucose to fructose and pyruvate to lactate.
		HttpServer server = CompoundDB.start(new File("article/kegg.txt"), "kegg\tC00031\tD-Glucose\tC6H12O6\tOCC1OC(O)C(O)C(O)C1O\t\t",
				"kegg\tC00095\tD-Fructose\tC6H12O6\tOCC1(O)OCC(O)C(O)C1O\t\t", "kegg\tC00159\tD-Mannose\tC6H12O6\tOC[C@H]1OC(O)[C@@H](O)[C@@H](O)[C@@H]1O\t\t",
				"kegg\tC00022\tPyruvate\tC3H4O3\tCC(=O)C(O)=O\t\t", "kegg\tC00267\talpha-D-Glucose\tC6H12O6\t\t\t", "kegg\tC00186\tLactate\tC3H6O3\tCC(O)C(O)=O\t\t",
				"pathway\tmap00520\tec:5.3.1.9\tC00031\tC00095", "pathway\tmap00520\tec:1.1.1.27\tC00022\tC00186");
		// The clients take the server URL from this property, so it must be set before main runs
		// and cleared in finally.
		System.setProperty("meltatro.database.url", CompoundDB.url(server));
		// Creates d: so that the program's fixed output path under it can be written.
		new File("d:").mkdirs();
		try
		{
			String printed = Jobs.out(() -> TestStructureMatching.main(new String[0]));
			// Fructose's SMILES is printed with score 0.93 and a trailing star.
			assertTrue(printed, printed.contains(" 0.93: OCC1(O)OCC(O)C(O)C1O *\n"));
			Jobs.out(() -> TestStructureMatching.main(new String[] { "-o", "article/matching.txt" }));
		}
		finally
		{
			server.stop(0);
			System.clearProperty("meltatro.database.url");
		}
		// map00520: the product ranks second (position 1) among 3 distinct structures of its formula
		String result = new String(Files.readAllBytes(new File("d:/structure_matching.txt").toPath()));
		assertTrue(result, result.matches("(?s).*map00520\n0\\.928\\d*\t1\t3\t0\\.928\\d*\t1\\.0\n.*"));
		// With -o the same text goes to the named file, so both outputs must match exactly.
		assertEquals(result, new String(Files.readAllBytes(new File("article/matching.txt").toPath())));
	}

	/** A cubic spline alignment function without its yfunctions is a parse error. */
	@Test
	public void testAlignmentSplineWithoutYFunctions() throws Exception
	{
		String dir = "article/spline";
		// Only xfunctions are given, so loading finds the wrong number of y-functions.
		Inputs.text(new File(dir + "/functions/s1.xml"), "<function><cubicspline><value x=\"100\" y=\"0\"/><value x=\"200\" y=\"1\"/>"
				+ "<xfunctions><function a=\"0\" b=\"0\" c=\"100\" d=\"100\"/></xfunctions></cubicspline></function>");
		String[] args = { "-design", design(dir), "-set", "test", "-massalign", dir + "/functions", "-backgroundions", dir + "/bg" };
		// The printout ends with the error, so the run stops while loading the functions, before
		// any background ions are read.
		assertEquals("- loading mass align functions\nEncountered incorrect number of y-functions\n", Jobs.out(() -> TestAlignment.main(args)));
	}
}
