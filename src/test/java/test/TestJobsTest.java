package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import meltatro.io.IPeakParser;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.IPeak;
import testutil.CompoundDB;
import testutil.Inputs;
import testutil.Jobs;

/** The programs of package test, each run in a directory of its own on the input its hard-coded paths name. */
public class TestJobsTest
{
	/**
	 * One server is shared by every test in the class, started once and stopped after all of them.
	 */
	static HttpServer server;
	static String[] database;

	@BeforeClass
	public static void start() throws Exception
	{
		server = CompoundDB.start(new File("testjobs/compounds.txt"),
				"chemspider\t9750\tL-Citrulline\tC6H13N3O3\t\tInChI=1S/C6H13N3O3/c7-4(5(10)11)2-1-3-9-6(8)12\tKEGG,BioCyc",
				"chemspider\t833\tCitrulline\tC6H13N3O3\t\t\tPubChem", "metlin\t1\tArginine\tC6H14N4O2\t\t\t",
				"metlin\t2\tGlucose\tC6H12O6\t\t\t", "metlin\t3\tFructose\tC6H12O6\t\t\t", "kegg\tC00186\tLactate\tC3H6O3\tCC(O)C(O)=O\t\t",
				"kegg\tC00022\tPyruvate\tC3H4O3\tCC(=O)C(O)=O\t\t", "pathway\tmap00620\tec:1.1.1.27\tC00186\tC00022");
		// The programs run in their own JVM, so the url is passed as a -D option rather than set
		// with System.setProperty.
		database = new String[] { "-Dmeltatro.database.url=" + CompoundDB.url(server) };
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	static String text(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** An ipeak element of type peak, as IPeakWriter writes it. */
	static String peak(int scan, double mass, double intensity)
	{
		// The relative intensity is intensity / 10, so 500 becomes 50.0.
		return "<ipeak type=\"peak\"><scan>" + scan + "</scan><mass>" + mass + "</mass><intensity>" + intensity + "</intensity><relativeintensity>"
				+ intensity / 10 + "</relativeintensity><name>p</name><patternid>-1</patternid><spectrumid>-1</spectrumid></ipeak>";
	}

	static IPeakParser.Result<IPeak> parse(File file) throws Exception
	{
		// Try-with-resources closes the file once it is parsed.
		try (InputStream in = new FileInputStream(file))
		{
			return IPeakParser.parse(in, false);
		}
	}

	/** ChemSpider is asked for the mass of citrulline in the named data sources only. */
	@Test
	public void massToFormulaTest() throws Exception
	{
		Jobs.Result r = Jobs.run(new File("testjobs/masstoformula"), database, "test.MassToFormulaTest");
		// Entry 9750 (KEGG, BioCyc) must appear and entry 833 (PubChem) must not.
		assertTrue(r.out, r.out.contains("\tL-Citrulline\tC6H13N3O3\t0.00") && r.out.contains("OK (1 test)"));
		assertFalse(r.out, r.out.contains("\tCitrulline\t"));
	}

	/** One row per METLIN id; glucose has fructose inside every window, arginine nothing but itself. */
	@Test
	public void metlinPPMAccuracy() throws Exception
	{
		File dir = new File("testjobs/metlin");
		// Outputs on "d:/..." land in a "d:" folder below the working directory, so it has to
		// exist first.
		new File(dir, "d:").mkdirs();
		Jobs.run(dir, database, "test.MetlinPPMAccuracy");
		String[] lines = text(new File(dir, "d:/metlin_ppm_id.txt")).split("\n");
		assertEquals("mass\t10.0\t5.0\t2.0\t1.0\t0.5\t0.2\t0.1", lines[0]);
		assertTrue(lines[1], lines[1].matches("174\\.1116\\d*(\t1){7}"));
		assertTrue(lines[2], lines[2].matches("180\\.0633\\d*(\t2){7}"));
		// There is one header line plus one row each for arginine, glucose and fructose.
		assertEquals(4, lines.length);
	}

	/** Peaks within 30 ppm of their cluster's mean mass share a pattern id, also when the mean drifts. */
	@Test
	public void peakPicker() throws Exception
	{
		File dir = new File("testjobs/peakpicker");
		// 200.0 lies 0.011/200, or 55 ppm, from 200.011 and stays alone. 200.011 to 200.0135 spans
		// 12.5 ppm, and 300.0 to 300.005 spans 16.7 ppm. The output is sorted by mass.
		Inputs.text(new File(dir, "input/fenletra/spectra2/CMA3.txt"), "#m/z\tIntensity\tRelative\t", "", "300.005\t50\t5\t2", "200.0\t10\t1\t1",
				"200.011\t10\t1\t1", "200.0125\t10\t1\t2", "200.013\t10\t1\t3", "200.0135\t10\t1\t4", "300.0\t100\t10\t1");
		Jobs.run(dir, "test.PeakPicker");
		assertEquals("200.0\t10.0\t0\n200.011\t10.0\t1\n200.0125\t10.0\t1\n200.013\t10.0\t1\n200.0135\t10.0\t1\n300.0\t100.0\t2\n300.005\t50.0\t2\n",
				text(new File(dir, "input/fenletra/spectra2/CMA3_clusters.txt")));
	}

	/** Gene note, mRNA product (also over two and three lines) and CDS location of each EMBL feature block, the blocks in a row. */
	@Test
	public void sangerParser() throws Exception
	{
		File dir = new File("testjobs/sanger");
		Inputs.text(new File(dir, "d:/leishmania_chromosome27.txt"), "ID   LmjF27; SV 1; linear", "XX", "FT   gene            1..100",
				"FT                   /note=\"LmjF27.0010\"", "FT   mRNA            1..100", "FT                   /product=\"hypothetical protein\"",
				"FT   CDS             complement(1..100)", "FT                   /codon_start=1", "FT   gene            200..500",
				"FT                   /note=\"LmjF27.0020\"", "FT   mRNA            200..500", "FT                   /product=\"glucose",
				"FT                   transporter\"", "FT   CDS             200..500", "FT   gene            600..900",
				"FT                   /note=\"LmjF27.0030\"", "FT   mRNA            600..900", "FT                   /product=\"kinase\"",
				"FT   CDS             600..900", "FT   gene            1000..1100", "FT                   /note=\"LmjF27.0040\"",
				"FT   mRNA            1000..1100", "FT                   /product=\"ATP-binding", "FT                   cassette protein,",
				"FT                   putative\"", "FT   CDS             complement(1000..1100)", "XX");
		Jobs.run(dir, "test.SangerParser");
		// Product lines are joined with a space, and the CDS location is given without
		// complement().
		assertEquals("LmjF27.0010\thypothetical protein\t1..100\nLmjF27.0020\tglucose transporter\t200..500\nLmjF27.0030\tkinase\t600..900\n"
				+ "LmjF27.0040\tATP-binding cassette protein, putative\t1000..1100\n",
				text(new File(dir, "d:/chr27.txt")));
	}

	/** Lactate to pyruvate: the product ranks first among the 1 ppm candidates by structure and by fingerprint. */
	@Test
	public void structureTest() throws Exception
	{
		File dir = new File("testjobs/structure");
		new File(dir, "d:").mkdirs();
		Inputs.text(new File(dir, "input/structure_matching_performance_2008-06-26.txt"), "<structures><enzyme><keggid>ec:1.1.1.27</keggid>",
				"<substrate><keggid>C00186</keggid><formula>C3H6O3</formula><smiles>CC(O)C(O)=O</smiles></substrate>",
				"<product><keggid>C00022</keggid><formula>C3H4O3</formula><smiles>CC(=O)C(O)=O</smiles></product><hits>",
				"<hit><keggid>C00546</keggid><formula>C3H4O3</formula><smiles>O=CC(=O)CO</smiles></hit>",
				"<hit><keggid>C00022</keggid><formula>C3H4O3</formula><smiles>CC(=O)C(O)=O</smiles></hit>",
				"<hit><keggid>C00163</keggid><formula>C3H6O2</formula><smiles>CCC(O)=O</smiles></hit></hits></enzyme></structures>");
		Jobs.Result r = Jobs.run(dir, "test.StructureTest");
		assertTrue(r.out, r.out.matches("(?s).*ec:1\\.1\\.1\\.27\tC00186-C00022\t1\t[12]\t1\n.*OK \\(1 test\\).*"));
		String results = text(new File(dir, "d:/structure_matching_performance_2008-06-26_results.txt"));
		assertTrue(results, results.matches("ec:1\\.1\\.1\\.27\tC00186-C00022\t1\t[12]\t1\n"));
	}

	/** Runs StructureTest.generate as a program, in the working directory the test gives it. */
	public static class Generate
	{
		public static void main(String[] args)
		{
			// StructureTest.generate is wrapped in a main so it can run as a separate program
			// under the binary name TestJobsTest$Generate.
			StructureTest.generate(args);
		}
	}

	/** generate writes the two-edge enzymes of the KEGG maps with their substrate, product and hits, and ends the document. */
	@Test
	public void structureTestGenerate() throws Exception
	{
		File dir = new File("testjobs/generate");
		new File(dir, "d:").mkdirs();
		Jobs.run(dir, database, "test.TestJobsTest$Generate");
		String xml = text(new File(dir, "d:/structure_matching_performance_2008-06-26.txt"));
		assertTrue(xml, xml.contains("<keggid>ec:1.1.1.27</keggid>") && xml.endsWith("</structures>\n"));
	}

	/** Sets 3 and 2 leave the match header of each .xml file, written gzipped to the name with a 2 appended. */
	@Test
	public void ttt() throws Exception
	{
		File dir = new File("testjobs/ttt"), neg = new File(dir, "C:/Documents and Settings/user/Desktop/New Folder/neg");
		StringBuffer sets = new StringBuffer();
		for (int i = 0; i < 4; i++)
			sets.append("<set id=\"" + i + "\" name=\"s" + i + "\"><sample>s" + i + "</sample></set>");
		// There are four sets s0 to s3, and the output keeps only s0 and s1.
		Inputs.text(new File(neg, "a.xml"), "<ipeaks><header type=\"match\"><size>2</size><sets>" + sets + "</sets></header>", peak(5, 180.0634, 500),
				peak(9, 255.2329, 100), "</ipeaks>");
		// This non-.xml file must stay unread, and the count of 3 (a.xml, notes.txt, a.xml2) shows
		// nothing else was written.
		Inputs.text(new File(neg, "notes.txt"), "not read");
		Jobs.Result r = Jobs.run(dir, "test.TTT");
		assertEquals(r.err, 0, r.exit);
		// A gzip stream that yields a byte proves the output is compressed.
		assertTrue(new GZIPInputStream(new FileInputStream(new File(neg, "a.xml2"))).read() != -1);
		IPeakParser.Result<IPeak> out = parse(new File(neg, "a.xml2"));
		assertEquals("s0 s1", ((IPeakMatchHeader) out.header).getSets().get(0).name + " " + ((IPeakMatchHeader) out.header).getSets().get(1).name);
		assertEquals(2, ((IPeakMatchHeader) out.header).getSets().size());
		assertEquals(255.2329, out.peaks.get(1).getMass(), 1e-9);
		assertEquals(3, neg.list().length);
	}

	/** The first column of every file in the folder, with the file name up to its first dot (all of a name without one). */
	@Test
	public void test() throws Exception
	{
		File dir = new File("testjobs/test"), folder = new File(dir, "C:/Documents and Settings/jdoe/Desktop/New Folder (2)");
		// The output reads "C00095\tmap00010", so the space before the tab must be dropped.
		Inputs.text(new File(folder, "map00010.txt"), "C00031\tglucose", "C00095 \tfructose");
		Inputs.text(new File(folder, "map00020.ec.txt"), "ec:1.1.1.1");
		Inputs.text(new File(folder, "map00030"), "C00022");
		Jobs.Result r = Jobs.run(dir, "test.Test");
		assertEquals(r.err, 0, r.exit);
		assertTrue(r.out, r.out.contains("C00031\tmap00010\nC00095\tmap00010\n") && r.out.contains("ec:1.1.1.1\tmap00020\n"));
		assertTrue(r.out, r.out.contains("C00022\tmap00030\n"));
		assertEquals(4, r.out.split("\n").length);
	}

	/** Subtitle times shifted back: two-digit fields, minutes borrowing hours as needed, a time before the shift at zero. */
	@Test
	public void timestamp()
	{
		assertEquals("01:02:02,456", test.Test.Timestamp.deduct("01:02:03,456", 1));
		// 3700 s is 1:01:40, and 02:00:00 minus that is 00:58:20.
		assertEquals("00:58:20,000", test.Test.Timestamp.deduct("02:00:00,000", 3700));
		// 10.5 s minus 17 s would be negative, so it clamps to zero, milliseconds included.
		assertEquals("00:00:00,000", test.Test.Timestamp.deduct("00:00:10,500", 17));
	}

	/** IPeakIdentify output: per ipeak its mass and distinct formulas without an adduct. */
	@Test
	public void waaaaaaaaaaaaaaaa() throws Exception
	{
		File dir = new File("testjobs/waaa");
		String glucose = "<molecule><id>C00031</id><db>KEGG</db><name>D-Glucose</name><formula>C6H12O6</formula></molecule>";
		Inputs.text(new File(dir, "D:/asmith/kegg50ppm.xml"), "<ipeakidentify><filename>x.xml</filename>",
				"<ipeak><id>0</id><scan>25</scan><mass>180.0634</mass><intensity>5.0</intensity><molecules>" + glucose + glucose.replace("Glucose", "Fructose")
						+ "<molecule><name>Pyruvate+Na</name><formula>C3H4O3</formula><adduct>Na</adduct></molecule>"
						+ "<molecule><name>Citrulline</name><formula>C6H13N3O3</formula><adduct></adduct></molecule></molecules></ipeak>",
				"<ipeak><id>1</id><mass>88.016</mass><molecules><molecule><formula>C3H4O3</formula><adduct>H</adduct></molecule></molecules></ipeak>",
				"</ipeakidentify>");
		// Glucose and fructose share one formula and are listed once. An empty adduct counts as
		// none. Ipeak 1 has only adducted molecules and gets no line.
		assertEquals("180.0634\tC6H12O6\tC6H13N3O3\n", Jobs.run(dir, "test.WAAAAAAAAAAAAAAAA").out);
	}

	/** Per peak the number of METLIN molecules within 20, 10, 5, 2, 1, 0.5, 0.2 and 0.1 ppm. */
	@Test
	public void yingjuan() throws Exception
	{
		File dir = new File("testjobs/yingjuan");
		Inputs.text(new File(dir, "d:/spectrum.txt"), "#m/z\tIntensity\tRelative\t", "", "180.0634\t1000\t100\t3", "174.1117\t500\t50\t4");
		// Output is sorted by mass. 174.1117 falls outside only the 0.1 ppm window of arginine,
		// while both hexoses fall in every window.
		assertEquals("174.1117\t1\t1\t1\t1\t1\t1\t1\t0\n180.0634\t2\t2\t2\t2\t2\t2\t2\t2\n", Jobs.run(dir, database, "test.Yingjuan").out);
	}

	/** Negative and positive peaks matched on mass and scaled scan; of a pair the more intense is kept. */
	@Test
	public void blblbl() throws Exception
	{
		File dir = new File("testjobs/blblbl");
		String base = "D:/data/0000_2007-10-03_trypanasoma/";
		Inputs.text(new File(dir, base + "negative_combined/filtered/negative_pellet_ethanol_filtered.xml"), "<ipeaks>", peak(8, 180.0634, 900),
				peak(50, 300.1, 10), "</ipeaks>");
		Inputs.text(new File(dir, base + "positive_combined/filtered/positive_pellet_ethanol_filtered.xml"),
				"<ipeaks><header type=\"ipeakheader\"><size>2</size><name>positive</name></header>", peak(25, 180.0634, 500), peak(40, 255.2329, 100),
				"</ipeaks>");
		new File(dir, base + "combined").mkdirs();
		// The 180.0634 peaks pair up, and the more intense 900 of the negative file is kept, which
		// leaves 3 peaks under the positive file's header.
		Jobs.run(dir, "test.blblbl");
		IPeakParser.Result<IPeak> out = parse(new File(dir, base + "combined/pellet_neg_pos.xml"));
		assertEquals("positive", out.header.getName());
		assertEquals(3, out.header.getSize());
		assertEquals(3, out.peaks.size());
		assertEquals(900.0, out.peaks.get(0).getIntensity(), 0);
		assertEquals(300.1, out.peaks.get(2).getMass(), 1e-9);
	}

	/** The peaks within 5 ppm of a digest mass, annotated with its table row. */
	@Test
	public void dffdf() throws Exception
	{
		File dir = new File("testjobs/dffdf");
		// "+2" on the mass gives the charge. The last column is the sequence annotation.
		Inputs.text(new File(dir, "F:/data/New Folder/01and02.txt"), "1\t180.0634\tx\tnone\t1\t10\t0\tPEPTIDE",
				"2\t255.2329+2\tx\tOxidation (M)\t11\t20\t1\tMPEPTIDE", "3\t500.0\tx\tnone\t21\t30\t0\tAAA");
		Inputs.text(new File(dir, "F:/data/New Folder/peaks/2008_10_03YV02.xml"), "<ipeaks>", peak(5, 180.0635, 500), peak(9, 255.2, 100),
				peak(12, 255.2330, 100), "</ipeaks>");
		assertEquals("3", Jobs.run(dir, "test.dffdf").out.trim());
		IPeakParser.Result<IPeak> out = parse(new File(dir, "F:/data/New Folder/peaks/2008_10_03YV02_selected.xml"));
		// 180.0635 lies 0.55 ppm off and 255.2330 lies 0.4 ppm off, while 255.2 lies 128 ppm off
		// and 500.0 has no peak.
		assertEquals(2, out.peaks.size());
		assertEquals("PEPTIDE", out.peaks.get(0).getAnnotations().get("sequence").getValue());
		assertEquals(255.2330, out.peaks.get(1).getMass(), 1e-9);
		assertEquals("2", out.peaks.get(1).getAnnotations().get("charge").getValue());
		assertEquals("Oxidation (M)", out.peaks.get(1).getAnnotations().get("modifications").getValue());
	}
}
