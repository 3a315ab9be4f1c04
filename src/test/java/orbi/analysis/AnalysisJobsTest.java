package orbi.analysis;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.io.Result;
import meltatro.io.ResultParser;

import org.junit.Test;

import testutil.Inputs;
import testutil.Jobs;

/** The orbi.analysis programs, run in-process on small hand-made inputs. */
public class AnalysisJobsTest
{
	/**
	 * Runs IdentifyMasses on a table as IPeakToSpectrum writes it (RT and three samples): glucose with its M+1 and M+2
	 * isotopes, and a mass of no formula within 2 ppm.
	 */
	static File identify() throws Exception
	{
		// IdentifyMasses reads TrypsDB from this fixed path, so the file is written there first.
		Inputs.text(new File("d:/data/data/TrypsDB_2007-12-07.txt"), "T1\tglucose\tC6H12O6\tOCC1OC(O)C(O)C(O)C1O", "T2\tethanol\tC2H6O\tCCO");
		// The name column holds the mass. Row sums give the intensities: 3000 + 1500 + 500 = 5000
		// and 1000 + 600 + 400 = 2000.
		File table = Inputs.text(new File("analysis/table.txt"), "name\tRT\ts1\ts2\ts3", "180.06339\t25.0\t3000.0\t1500.0\t500.0",
				"181.06683\t25.0\t200.0\t100.0\t43.0", "182.068\t25.0\t40.0\t20.0\t12.0", "255.2329\t38.0\t1000.0\t600.0\t400.0");
		File result = new File("analysis/result.xml");
		IdentifyMasses.main(new String[] { "-i", table.getPath(), "-o", result.getPath(), "-ppm", "2" });
		return result;
	}

	@Test
	public void identifyMasses() throws Exception
	{
		File result = identify();
		String xml = new String(Files.readAllBytes(result.toPath()));
		// The document must be closed off, not cut short.
		assertTrue(xml.trim().endsWith("</peaks>"));
		// Indentation is compared exactly: name and smiles on consecutive lines, the second
		// indented by ten spaces.
		assertTrue(xml.contains("<name>glucose</name>\n          <smiles>OCC1OC(O)C(O)C(O)C1O</smiles>"));
		Vector<Result> peaks = new Vector<Result>();
		ResultParser parser = new ResultParser();
		parser.addListener(peaks::add);
		parser.parse(new FileInputStream(result));
		// Every row becomes a peak, the isotope rows and the mass without formula included.
		assertEquals(4, peaks.size());
		// strongest first; the intensity is the row's sum over the samples
		assertEquals(5000, peaks.get(0).peak.getIntensity(), 0);
		assertEquals("C6H12O6", peaks.get(0).distributions.get(0).formula.toString());
		assertEquals(1.0, peaks.get(0).distributions.get(0).score, 0.01); // the isotope pattern matches
		// The pattern holds M, M+1 and M+2.
		assertEquals(3, peaks.get(0).distributions.get(0).peaks.size());
	}

	@Test
	public void resultReaders() throws Exception
	{
		String in = identify().getPath();
		String[] accuracy = Jobs.out(() -> MassAccuracy.main(new String[] { "-i", in })).trim().split("\t");
		assertEquals(3, accuracy.length);
		assertEquals("180.06339", accuracy[0]);
		// (180.06339 - 180.063388104) / 180.063388104 * 1e6 = 0.0105 ppm.
		assertEquals(0.0105, Double.parseDouble(accuracy[2]), 1e-3);
		String[] isotopes = Jobs.out(() -> IsotopeAccuracy.main(new String[] { "-i", in })).trim().split("\t");
		// Three leading fields, then three per isotope found. The water case with M+1 alone has 6.
		assertEquals(9, isotopes.length); // M+1 and M+2 found
		assertEquals(180.06339, Double.parseDouble(isotopes[0]), 1e-5);
		assertEquals(0.48, Double.parseDouble(isotopes[3]), 1e-2); // M+1 ppm
		// 6.856 % of 5000 is 342.8.
		assertEquals(342.8, Double.parseDouble(isotopes[5]), 0.1); // expected M+1 intensity: 6.856 % of 5000
		String counts = Jobs.out(() -> NrOfIdentifications.main(new String[] { "-i", in }));
		assertTrue(counts.startsWith("180.06339\t5000.0\t5000.0\t-1\n255.2329\t2000.0\t2000.0\t-1\n"));
		assertTrue(counts.contains("\n167.0\t1\t2\n") && counts.contains("\n245.0\t0\t1\n"));
		// -o: the same lines in the file
		File file = new File("analysis/readers.txt");
		IsotopeAccuracy.main(new String[] { "-i", in, "-o", file.getPath() });
		// With -o the file holds exactly what standard output would.
		assertEquals(String.join("\t", isotopes), new String(Files.readAllBytes(file.toPath())).trim());
		MassAccuracy.main(new String[] { "-i", in, "-o", file.getPath() });
		assertEquals(String.join("\t", accuracy), new String(Files.readAllBytes(file.toPath())).trim());
		NrOfIdentifications.main(new String[] { "-i", in, "-o", file.getPath() });
		assertEquals(counts, new String(Files.readAllBytes(file.toPath())));
		// water: a measured peak at M + 13C - 12C, but no generated one within 30 ppm (its M+1 is 17O and D): expected 0 %
		String water = Inputs.text(new File("analysis/water.xml"), "<peaks><peak><scan>1</scan><mass>18.0106</mass><intensity>1000</intensity>",
				"<relative-intensity>100</relative-intensity><distribution><score>1</score><formula>H2O</formula><ppm>0</ppm><pattern>",
				"<peak scan=\"1\" mass=\"18.0106\" intensity=\"1000\" relative-intensity=\"100\"/><peak scan=\"1\" mass=\"19.01396\" intensity=\"50\" relative-intensity=\"5\"/>",
				"</pattern><identifications><identification><database>KEGG</database><database-id>C00001</database-id><name>water</name></identification>",
				"</identifications></distribution></peak></peaks>").getPath();
		isotopes = Jobs.out(() -> IsotopeAccuracy.main(new String[] { "-i", water })).trim().split("\t");
		assertEquals(6, isotopes.length); // M+1 only
		// With no generated M+1 within 30 ppm, the expected intensity is 0.
		assertEquals(-5, Double.parseDouble(isotopes[4]), 1e-9);
		assertEquals(0, Double.parseDouble(isotopes[5]), 0);
	}

	@Test
	public void locateCompounds() throws Exception
	{
		String in = Inputs.ipeaks(new File("analysis/mc.xml"), "masschromatogram", new double[] { 25, 180.06345, 5e5 },
				new double[] { 40, 180.0633, 1e5 }, new double[] { 38, 300.1, 2e5 }).getPath();
		String compounds = Inputs.text(new File("analysis/compounds.txt"), "# standards", "glucose\tC6H12O6", "palmitate\tC16H32O2").getPath();
		// Both glucose peaks are within 5 ppm: 180.06345 is 0.34 ppm off and 180.0633 is 0.49 ppm.
		// Palmitate and 300.1 match nothing, so there is one data line.
		String table = Jobs.out(() -> LocateCompounds.main(new String[] { "-i", in, "-c", compounds, "-ppm", "5" }));
		String[] lines = table.split("\n");
		assertEquals(2, lines.length);
		assertEquals("NAME\tFORMULA\tMASS\tDEVIATION\tPPM\tMEAN\tSTDDEV", lines[0]);
		String[] glucose = lines[1].split("\t");
		assertEquals("glucose", glucose[0]);
		// Theoretical mass minus the strongest peak's mass, hence negative here.
		assertEquals(180.063388 - 180.06345, Double.parseDouble(glucose[3]), 1e-6);
		assertEquals((180.06345 + 180.0633) / 2, Double.parseDouble(glucose[5]), 1e-6);
	}

	@Test
	public void peaksToBlotDiagram() throws Exception
	{
		// 40 scans and 50 m/z: fewer than two scan labels fit, two of m/z
		String in = Inputs.ipeaks(new File("analysis/blot.xml"), "masschromatogram", new double[] { 20, 160.0, 5e5 },
				new double[] { 60, 210.0, 1e5 }).getPath();
		File png = new File("analysis/blot.png");
		png.delete();
		String printed = Jobs.out(() -> PeaksToBlotDiagram.main(new String[] { "-i", in, "-o", png.getPath() }));
		// The strongest ion's mass and its relative intensity.
		assertEquals("160.0\t1.0\n", printed);
		BufferedImage img = ImageIO.read(png);
		assertEquals(40 + 45, img.getWidth());
		assertEquals(50 + 45, img.getHeight());
		assertEquals(0xffff0000, img.getRGB(1, 50 - 46)); // top of the strongest ion's circle, radius 47 around (0,50)
		assertEquals(0xff000000, img.getRGB(50, 50 - 6 * (50 / 9))); // tick of m/z label 6 of 0..9, spaced by the 10 labels
	}

	/** Each candidate keeps its own identifications: the first one above 0.5 with any is the second, of ppm 0.2. */
	@Test
	public void massAccuracyOfTwoCandidates() throws Exception
	{
		String in = Inputs.text(new File("analysis/two.xml"), "<peaks><peak><scan>-1.0</scan><mass>180.06339</mass><intensity>5000.0</intensity>"
				+ "<relative-intensity>5000.0</relative-intensity><distribution><score>0.9</score><formula>C7H16O5</formula><ppm>0.1</ppm><pattern/></distribution>",
				"<distribution><score>0.8</score><formula>C6H12O6</formula><ppm>0.2</ppm><pattern/><identifications><identification><database>TrypsDB</database>"
				+ "<database-id>T1</database-id><name>glucose</name></identification></identifications></distribution></peak></peaks>").getPath();
		// The first candidate has no identifications, so the reported ppm is the second one's 0.2.
		assertEquals("180.06339\t5000.0\t0.2\n", Jobs.out(() -> MassAccuracy.main(new String[] { "-i", in })));
	}
}
