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
	/** A result file as IdentifyMasses writes it: glucose's best candidate has no identification of its own. */
	static final String[] RESULT = {
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<peaks>",
		"<peak><scan>25</scan><mass>180.0634</mass><intensity>500000</intensity><relative-intensity>100</relative-intensity>",
		"<distribution><score>0.9</score><formula>C7H16O5</formula><ppm>-200.0</ppm>",
		"<pattern><peak scan=\"25\" mass=\"180.0634\" intensity=\"500000\" relative-intensity=\"100\"/></pattern></distribution>",
		"<distribution><score>0.8</score><formula>C6H12O6</formula><ppm>0.06</ppm><pattern>",
		"<peak scan=\"25\" mass=\"180.0634\" intensity=\"500000\" relative-intensity=\"100\"/>",
		"<peak scan=\"25\" mass=\"181.0668\" intensity=\"30000\" relative-intensity=\"6\"/></pattern>",
		"<identifications><identification><database>TrypsDB</database><database-id>T1</database-id><name>glucose</name>",
		"<smiles>OCC1OC(O)C(O)C(O)C1O</smiles></identification></identifications></distribution></peak>",
		"<peak><scan>38</scan><mass>255.2330</mass><intensity>200000</intensity><relative-intensity>40</relative-intensity>",
		"<distribution><score>0.3</score><formula>C16H31O2</formula><ppm>0.1</ppm><pattern/></distribution></peak>", "</peaks>" };

	@Test
	public void identifyMasses() throws Exception
	{
		Inputs.text(new File("d:/data/data/TrypsDB_2007-12-07.txt"), "T1\tglucose\tC6H12O6\tOCC1OC(O)C(O)C(O)C1O", "T2\tethanol\tC2H6O\tCCO");
		File table = Inputs.text(new File("analysis/table.txt"), "name\tRT\ts1", "180.06345\t25\t5000", "255.2329\t38\t2000");
		File result = new File("analysis/result.xml");
		IdentifyMasses.main(new String[] { "-i", table.getPath(), "-o", result.getPath(), "-ppm", "2" });
		String xml = new String(Files.readAllBytes(result.toPath()));
		assertTrue(xml.trim().endsWith("</peaks>"));
		assertTrue(xml.contains("<formula>C6H12O6</formula>"));
		assertTrue(xml.contains("<name>glucose</name>\n          <smiles>OCC1OC(O)C(O)C(O)C1O</smiles>"));
		Vector<Result> peaks = new Vector<Result>();
		ResultParser parser = new ResultParser();
		parser.addListener(peaks::add);
		parser.parse(new FileInputStream(result));
		assertEquals(2, peaks.size());
	}

	@Test
	public void resultReaders() throws Exception
	{
		String in = Inputs.text(new File("analysis/hand.xml"), RESULT).getPath();
		// the accepted hit is the identified C6H12O6, not the better scoring C7H16O5
		assertEquals("180.0634\t100.0\t0.06\n", Jobs.out(() -> MassAccuracy.main(new String[] { "-i", in })));
		String[] isotopes = Jobs.out(() -> IsotopeAccuracy.main(new String[] { "-i", in })).trim().split("\t");
		assertEquals(6, isotopes.length);
		assertEquals(180.06339, Double.parseDouble(isotopes[0]), 1e-5);
		assertEquals(0.3151, Double.parseDouble(isotopes[3]), 1e-3); // M+1 ppm
		assertEquals(6.856, Double.parseDouble(isotopes[5]), 1e-2); // expected M+1 relative intensity
		String counts = Jobs.out(() -> NrOfIdentifications.main(new String[] { "-i", in }));
		assertTrue(counts.startsWith("180.0634\t500000.0\t100.0\t25\n255.233\t200000.0\t40.0\t38\n50.0\t0\t0\n"));
		assertTrue(counts.contains("\n167.0\t1\t0\n") && counts.contains("\n245.0\t0\t1\n"));
	}

	@Test
	public void locateCompounds() throws Exception
	{
		String in = Inputs.ipeaks(new File("analysis/mc.xml"), "masschromatogram", new double[] { 25, 180.06345, 5e5 },
				new double[] { 40, 180.0633, 1e5 }, new double[] { 38, 300.1, 2e5 }).getPath();
		String compounds = Inputs.text(new File("analysis/compounds.txt"), "# standards", "glucose\tC6H12O6", "palmitate\tC16H32O2").getPath();
		String table = Jobs.out(() -> LocateCompounds.main(new String[] { "-i", in, "-c", compounds, "-ppm", "5" }));
		String[] lines = table.split("\n");
		assertEquals(2, lines.length);
		assertEquals("NAME\tFORMULA\tMASS\tDEVIATION\tPPM\tMEAN\tSTDDEV", lines[0]);
		String[] glucose = lines[1].split("\t");
		assertEquals("glucose", glucose[0]);
		assertEquals(180.063388 - 180.06345, Double.parseDouble(glucose[3]), 1e-6);
		assertEquals((180.06345 + 180.0633) / 2, Double.parseDouble(glucose[5]), 1e-6);
	}

	@Test
	public void peaksToBlotDiagram() throws Exception
	{
		String in = Inputs.ipeaks(new File("analysis/blot.xml"), "masschromatogram", new double[] { 20, 180.0634, 5e5 },
				new double[] { 300, 390.2771, 1e5 }).getPath();
		File png = new File("analysis/blot.png");
		png.delete();
		String printed = Jobs.out(() -> PeaksToBlotDiagram.main(new String[] { "-i", in, "-o", png.getPath() }));
		assertEquals("180.0634\t1.0\n", printed.replaceAll("(180\\.0634)\\d*", "$1"));
		BufferedImage img = ImageIO.read(png);
		assertEquals(280 + 45, img.getWidth());
		assertEquals(210 + 45, img.getHeight());
		assertEquals(0xffff0000, img.getRGB(1, 210 - 46)); // top of the strongest ion's circle, radius 47 around (0,210)
	}
}
