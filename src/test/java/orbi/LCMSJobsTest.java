/*
 * Runs the orbi command-line programs in-process on synthetic raw runs from testutil.Inputs and
 * reads their XML output back with IPeakParser. peaks is the common first step: LCMSToPeaks turns
 * a raw run into mass chromatograms at 3 ppm, and those files feed CombinePeaks2. design lays out
 * two raw runs and an experimental design with one sample that has no file, for the TIC and TMC
 * programs. Several checks capture standard output through Jobs.out to make sure that, without -o,
 * only XML is printed.
 */
package orbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import meltatro.io.IPeakHeader;
import meltatro.io.IPeakParser;
import meltatro.io.IPeakWriter;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.TotalIonCount;

import org.junit.Test;

import testutil.Inputs;
import testutil.Jobs;

/** The orbi programs that turn a raw run into mass chromatograms, background ions, TIC and TMC, and match runs. */
public class LCMSJobsTest
{
	/** Neutral mass of an ion of the raw runs (positive mode). */
	static double neutral(double mz)
	{
		// Subtracts the proton mass to get a neutral mass from a singly charged positive ion; e.g.
		// 181.0707 becomes 180.06342.
		return mz - 1.00728;
	}

	static IPeakParser.Result<ScanGroup> peaks(File raw, File out) throws Exception
	{
		// -mcwidth 40 sets the mass chromatogram width that the header then reports.
		LCMSToPeaks.main(new String[] { "-i", raw.getPath(), "-o", out.getPath(), "-ppm", "3", "-mcwidth", "40" });
		return IPeakParser.parseMassChromatograms(new FileInputStream(out));
	}

	@Test
	public void lcmsToPeaks() throws Exception
	{
		File dir = new File("lcmstopeaks");
		// The second argument shifts the run's scans; 0 leaves this run unshifted, while
		// combinePeaks2 shifts its second run by 3.
		IPeakParser.Result<ScanGroup> result = peaks(Inputs.fenletraRaw(new File(dir, "run.txt"), 0), new File(dir, "peaks.xml"));
		assertEquals(3, result.header.getSize());
		assertEquals(40, result.header.getMassChromatogramWidth());
		// by intensity: the two compounds, then the lock mass
		double[] masses = { neutral(181.0707), neutral(256.2402), neutral(Inputs.LOCKMASS) };
		for (int i = 0; i < 3; i++)
			assertEquals(masses[i], result.peaks.get(i).getMass(), 0.001);
		ScanGroup top = result.peaks.get(0);
		// Scan 25 is the apex of the strongest compound, with intensity 5e5.
		assertEquals(25, top.getScanID());
		assertEquals(5e5, top.getIntensity(), 1);
		// above 100 from scan 13 up to 37
		assertEquals(25, top.getNrPeaks());
		assertEquals(13, top.getMinScan());
		// mzXML to standard output (no -o): nothing but the XML
		File mzxml = Inputs.mzXml(new File(dir, "run.mzXML"));
		// Without -o the program writes to standard output; Jobs.out captures it, and the parser
		// must read it as complete XML.
		String xml = Jobs.out(() -> LCMSToPeaks.main(new String[] { "-i", mzxml.getPath() }));
		assertEquals(neutral(200.1), IPeakParser.parseMassChromatograms(new ByteArrayInputStream(xml.getBytes())).peaks.get(0).getMass(), 0.001);
	}

	@Test
	public void combinePeaks2() throws Exception
	{
		File dir = new File("combinepeaks");
		File p1 = new File(dir, "p1.xml"), p2 = new File(dir, "p2.xml"), blank = new File(dir, "blank.xml"), out = new File(dir, "combined.xml");
		IPeakParser.Result<ScanGroup> run1 = peaks(Inputs.fenletraRaw(new File(dir, "run1.txt"), 0), p1);
		peaks(Inputs.fenletraRaw(new File(dir, "run2.txt"), 3), p2);
		// the blank holds the lock mass only
		Vector<ScanGroup> lock = new Vector<ScanGroup>(run1.peaks.subList(2, 3));
		// Given as -blank, this file removes the lock mass from the combined result, leaving the
		// two compounds; without it, toStandardOutput gets three sets.
		IPeakWriter.writeMassChromatograms(new IPeakHeader(), lock, new FileOutputStream(blank), null);

		CombinePeaks2.main(new String[] { "-i", p1.getPath(), "-i", p2.getPath(), "-blank", blank.getPath(), "-o", out.getPath() });
		IPeakParser.Result<IPeak> result = IPeakParser.parse(new FileInputStream(out), false);
		IPeakMatchHeader header = (IPeakMatchHeader) result.header;
		// Each input file becomes a set named after the file, whose spectrum ID is built from the
		// input's index and 0.
		assertEquals("p1.xml", header.idToSetName(ExperimentalDesign.toID(0, 0)));
		assertEquals("p2.xml", header.idToSetName(ExperimentalDesign.toID(1, 0)));
		assertEquals(2, result.peaks.size());
		for (int i = 0; i < 2; i++)
		{
			IPeakSet<?> set = (IPeakSet<?>) result.peaks.get(i);
			assertEquals(2, set.size());
			assertEquals(neutral(Inputs.COMPOUNDS[i][0]), set.getMass(), 0.001);
			assertEquals(ExperimentalDesign.toID(0, 0), set.get(0).getSpectrumID());
			assertEquals(ExperimentalDesign.toID(1, 0), set.get(1).getSpectrumID());
			// Run 2 was generated 3 scans later, so each matched peak in set 1 sits exactly 3
			// scans after the one in set 0.
			assertEquals(set.get(0).getScanID() + 3, set.get(1).getScanID());
		}
	}

	@Test
	public void lcmsToBackgroundIons() throws Exception
	{
		File dir = new File("backgroundions"), out = new File(dir, "bg.xml"), png = new File(dir, "bg.png");
		File raw = Inputs.fenletraRaw(new File(dir, "run.txt"), 0, 1, 5);
		LCMSToBackgroundIons.main(new String[] { "-i", raw.getPath(), "-o", out.getPath(), "-img", png.getPath() });
		// the compounds are in more than 18 % of the 60 scans as well
		Vector<LockMass> ions = IPeakParser.parseBackgroundIons(new FileInputStream(out)).peaks;
		// Both compounds pass the background threshold along with the lock mass, so there are
		// three ions, the lock mass last.
		assertEquals(3, ions.size());
		LockMass lock = ions.get(2);
		assertEquals(neutral(Inputs.LOCKMASS), lock.getMass(), 0.001);
		// The lock mass contributes one peak per scan.
		assertEquals(60, lock.getPeaks().size());
		assertEquals(1e5, lock.getIntensity(), 1e-6);
		// before and after removal side by side: 2 x 60 scans by 900 mass units
		BufferedImage img = ImageIO.read(png);
		// The image has one pixel column per scan for each of its two halves and one row per mass
		// unit.
		assertEquals(120, img.getWidth());
		assertEquals(900, img.getHeight());
		// the strongest cell (glucose at scan 25, before removal) in the top colour
		boolean top = false;
		// Column 25 is scan 25 in the before-removal half; some pixel in it must be pure red.
		for (int y = 0; y < 900; y++)
			top |= img.getRGB(25, y) == 0xffff0000;
		assertTrue(top);
	}

	static File design(File dir) throws Exception
	{
		Inputs.fenletraRaw(new File(dir, "raw/run1.txt"), 0);
		Inputs.fenletraRaw(new File(dir, "raw/run2.txt"), 3);
		new File(dir, "out").mkdirs();
		new File(dir, "img").mkdirs();
		// run2 is shifted by 3 scans, and replicate set b lists a sample named missing that has no
		// raw file.
		return Inputs.text(new File(dir, "design.xml"), "<experimentaldesign><sampleset name=\"s\">",
				"<replicateset name=\"a\"><sample name=\"run1\"/></replicateset>",
				"<replicateset name=\"b\"><sample name=\"run2\"/><sample name=\"missing\"/></replicateset>", "</sampleset></experimentaldesign>");
	}

	static TotalIonCount tic(File file) throws Exception
	{
		// The cast fails if the first element of the file is not a total ion count.
		return (TotalIonCount) IPeakParser.parse(new FileInputStream(file), false).peaks.get(0);
	}

	@Test
	public void lcmsToTIC() throws Exception
	{
		File dir = new File("lcmstotic"), design = design(dir);
		// Each sample's raw file is found as path/name.extension, and its outputs are written per
		// sample under out and img.
		String[] args = { "-design", design.getPath(), "-set", "s", "-path", dir + "/raw", "-extension", "txt", "-o", dir + "/out", "-img", dir + "/img" };
		LCMSToTIC.main(args);
		TotalIonCount tic = tic(new File(dir, "out/run1.xml"));
		assertEquals(60, tic.getNrScans());
		// Scan 0 holds only the lock mass, 1e5; scan 25 adds glucose's apex of 5e5, within 2e3.
		assertEquals(1e5, tic.get(0), 1e-6);
		assertEquals(1e5 + 5e5, tic.get(25), 2e3);
		assertEquals(400, ImageIO.read(new File(dir, "img/run2.png")).getHeight());
		// only the listed compound (glucose, not palmitate at 256.24) counts
		File list = Inputs.text(new File(dir, "list.txt"), "# standards", "glucose\tC6H12O6", "palmitate\tC16H32O2");
		Vector<String> withlist = new Vector<String>(java.util.Arrays.asList(args));
		withlist.addAll(java.util.Arrays.asList("-molecules", list.getPath(), "-ppm", "3"));
		// The same arguments plus a molecule list; the TIC of run2 then counts only ions within 3
		// ppm of listed compounds.
		LCMSToTIC.main(withlist.toArray(new String[0]));
		tic = tic(new File(dir, "out/run2.xml"));
		// The lock mass is not on the list, so scan 0 drops to 0.
		assertEquals(0, tic.get(0), 0);
		// Run2 is shifted by 3, so glucose's apex moves from scan 25 to 28 and makes up the whole
		// count there.
		assertEquals(5e5, tic.get(28), 1e-6);
		assertEquals(0, tic.get(41), 0);
	}

	@Test
	public void lcmsToTMC() throws Exception
	{
		File dir = new File("lcmstotmc"), design = design(dir);
		LCMSToTMC.main(new String[] { "-design", design.getPath(), "-set", "s", "-path", dir + "/raw", "-extension", "txt", "-o", dir + "/out", "-img", dir + "/img" });
		String xml = new String(Files.readAllBytes(new File(dir, "out/run1.xml").toPath()));
		// Captures each point's x and y; y allows E because large sums can print in exponent
		// notation.
		Matcher m = Pattern.compile("<point x=\"([\\d.]+)\" y=\"([\\d.E]+)\"/>").matcher(xml);
		int n = 0;
		double lock = 0;
		while (m.find())
		{
			n++;
			// x is the offset from the first bin at 100, so 290.0 is the bin from 390 to 391 that
			// holds the lock mass.
			if (m.group(1).equals("290.0"))
				lock = Double.parseDouble(m.group(2));
		}
		// 900 bins of 1 from 100; the lock mass 390.28 at 20 % in all 60 scans
		assertEquals(900, n);
		// 20 per scan over 60 scans gives 1200 in the lock-mass bin.
		assertEquals(60 * 20, lock, 1e-6);
		assertTrue(new File(dir, "img/run2.png").exists());
	}

	@Test
	public void toStandardOutput() throws Exception
	{
		// without -o: nothing but the XML on standard output
		File dir = new File("stdout"), p1 = new File(dir, "p1.xml"), p2 = new File(dir, "p2.xml");
		File raw = Inputs.fenletraRaw(new File(dir, "run1.txt"), 0);
		peaks(raw, p1);
		peaks(Inputs.fenletraRaw(new File(dir, "run2.txt"), 3), p2);
		String xml = Jobs.out(() -> CombinePeaks2.main(new String[] { "-i", p1.getPath(), "-i", p2.getPath() }));
		// Without -blank the lock mass is not removed, so three sets remain where combinePeaks2
		// had two.
		assertEquals(3, IPeakParser.parse(new ByteArrayInputStream(xml.getBytes()), false).peaks.size());
		xml = Jobs.out(() -> LCMSToBackgroundIons.main(new String[] { "-i", raw.getPath() }));
		// The lock mass is still the third background ion when the list is printed instead of
		// written to a file.
		assertEquals(neutral(Inputs.LOCKMASS), IPeakParser.parseBackgroundIons(new ByteArrayInputStream(xml.getBytes())).peaks.get(2).getMass(), 0.001);
	}
}
