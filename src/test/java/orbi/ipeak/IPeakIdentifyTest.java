/*
 * Runs IPeakIdentify.main end to end against a local HTTP compound database that CompoundDB starts
 * and that the program finds through the meltatro.database.url system property. The result XML is
 * read back and reduced to peak ids and molecule ids. The identify test writes its input in three
 * forms: matched peak sets, mass chromatograms under a plain header, and a text mass list given as
 * a file or on standard input. Every run reuses one output file, so each assertion checks only the
 * latest run. proxyNotHostPort checks only the exit status reported through Jobs.
 */
package orbi.ipeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import meltatro.io.IPeakHeader;
import meltatro.io.IPeakWriter;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import testutil.CompoundDB;
import testutil.Inputs;
import testutil.Jobs;

/** IPeakIdentify against the compound-database stand-in, on matched peak sets, mass chromatograms and a mass list. */
public class IPeakIdentifyTest
{
	/** A mass chromatogram of five scans around apex, of the given set. */
	static ScanGroup chromatogram(double mass, int apex, int set)
	{
		Vector<Peak> peaks = new Vector<Peak>();
		// Intensity falls as 1000/(1+distance from apex), so scans apex-2 to apex+2 get about
		// 333.3, 500, 1000, 500 and 333.3, and the apex is the single maximum.
		for (int s = apex - 2; s <= apex + 2; s++)
			peaks.add(new Peak(s, mass, 1000.0 / (1 + Math.abs(s - apex)), 0));
		ScanGroup group = new ScanGroup(peaks);
		// The spectrum id carries the set index, which ties the chromatogram to a set of the match
		// header.
		group.setSpectrumID(ExperimentalDesign.toID(set, 0));
		return group;
	}

	/** The ids of the molecules found per peak: "id:molecule ids". */
	static String hits(File file) throws Exception
	{
		// Group 1 captures an ipeak id and group 2 a molecule id, and find walks the text in
		// order, so each molecule id follows the id of the ipeak it sits under.
		Matcher m = Pattern.compile("<ipeak>\\s*<id>(\\d+)</id>|<molecule>\\s*<id>([^<]+)</id>").matcher(new String(Files.readAllBytes(file.toPath())));
		StringBuffer str = new StringBuffer();
		while (m.find())
			str.append(m.group(1) != null ? " " + m.group(1) + ":" : " " + m.group(2));
		return str.toString().trim();
	}

	@Test
	public void identify() throws Exception
	{
		File dir = new File("ipeakidentify");
		HttpServer server = CompoundDB.start(new File(dir, "compounds.txt"), "kegg\tC00031\tD-Glucose\tC6H12O6\t\t\t", "kegg\tC00095\tD-Fructose\tC6H12O6\t\t\t",
				"metlin\t7\tDEHP\tC24H38O4\t\t\t", "chemspider\t5589\tD-Glucose\tC6H12O6\t\t\tKEGG", "chemspider\t8040\tDEHP\tC24H38O4\t\t\tLipidMAPS");
		System.setProperty("meltatro.database.url", CompoundDB.url(server));
		try
		{
			// glucose in both sets, DEHP in set 1, and a mass without candidates
			IPeakMatchHeader header = new IPeakMatchHeader();
			header.addSet(0, "a", "a");
			header.addSet(1, "b", "b");
			Vector<IPeak> sets = new Vector<IPeak>();
			sets.add(new IPeakSet<ScanGroup>(Arrays.asList(chromatogram(180.0634, 20, 0), chromatogram(180.0634, 23, 1))));
			sets.add(new IPeakSet<ScanGroup>(Arrays.asList(chromatogram(390.2770, 40, 1))));
			sets.add(new IPeakSet<ScanGroup>(Arrays.asList(chromatogram(100.0, 10, 0))));
			File in = new File(dir, "sets.xml"), out = new File(dir, "out/sets_ids.xml");
			out.getParentFile().mkdirs();
			IPeakWriter.write(header, sets, new FileOutputStream(in), null);

			IPeakIdentify.main(new String[] { "-i", in.getPath(), "-o", out.getPath() });
			// With no database option no ipeak element is written, so the summary is empty.
			assertEquals("", hits(out));
			IPeakIdentify.main(new String[] { "-i", in.getPath(), "-o", out.getPath(), "-ppm", "5", "-kegg", "-metlin", "-chemspider", "KEGG" });
			// The mass-100 set has no candidates and is left out, and ChemSpider is limited to the
			// KEGG source, so the LipidMAPS entry 8040 does not appear.
			assertEquals("0: C00031 C00095 5589 1: 7", hits(out));
			// Images are named by peak id, and peak 2, which has no hits, gets none.
			assertTrue(new File(dir, "out/img/1.png").exists());
			assertFalse(new File(dir, "out/img/2.png").exists());

			// LCMSToPeaks output: mass chromatograms under a plain header
			Vector<ScanGroup> chromatograms = new Vector<ScanGroup>(Arrays.asList(chromatogram(390.2770, 40, 0), chromatogram(180.0634, 20, 0)));
			IPeakWriter.writeMassChromatograms(new IPeakHeader(), chromatograms, new FileOutputStream(in), null);
			IPeakIdentify.main(new String[] { "-i", in.getPath(), "-o", out.getPath(), "-chemspider", "LipidMAPS" });
			// Only the chromatogram at index 0 (390.2770) is reported, with only the LipidMAPS
			// ChemSpider entry.
			assertEquals("0: 8040", hits(out));

			// a list of masses
			File masses = Inputs.text(new File(dir, "masses.txt"), "# masses", "390.2770", "180.0634");
			IPeakIdentify.main(new String[] { "-i", masses.getPath(), "-o", out.getPath(), "-kegg" });
			// The "#" line is not a peak, so 180.0634, the second mass line, becomes peak 1.
			assertEquals("1: C00031 C00095", hits(out));
			// a limit past the last peak
			IPeakIdentify.main(new String[] { "-i", masses.getPath(), "-o", out.getPath(), "-kegg", "-offset", "1", "-limit", "5" });
			// With two peaks, offset 1 and limit 5 run past the end without error and give the
			// same hit, and the document is still closed.
			assertEquals("1: C00031 C00095", hits(out));
			assertTrue(new String(Files.readAllBytes(out.toPath())).trim().endsWith("</ipeakidentify>"));
			// the list on standard input
			InputStream stdin = System.in;
			// Without -i the list is read from System.in. The original stream is restored in
			// finally so that later tests are not affected.
			System.setIn(new FileInputStream(masses));
			try
			{
				IPeakIdentify.main(new String[] { "-o", out.getPath(), "-kegg" });
			}
			finally
			{
				System.setIn(stdin);
			}
			assertEquals("1: C00031 C00095", hits(out));
		}
		finally
		{
			// Stopping the server and clearing the property keep later tests from using this URL.
			server.stop(0);
			System.clearProperty("meltatro.database.url");
		}
	}

	@Test
	public void proxyNotHostPort() throws Exception
	{
		// "-proxy localhost" has no port, and running through Jobs makes the exit status of 1
		// observable.
		assertEquals(1, Jobs.run(new File("ipeakidentify"), "orbi.ipeak.IPeakIdentify", "-o", "out.xml", "-proxy", "localhost").exit);
	}
}
