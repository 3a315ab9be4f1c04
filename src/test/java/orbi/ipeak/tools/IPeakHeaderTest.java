/*
 * Writes a named match header with a mass-chromatogram width and two sets through a gzip stream.
 * It then runs IPeakHeader through Jobs in that directory and checks the exit status and the
 * indented lines it prints.
 */
package orbi.ipeak.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import meltatro.io.IPeakWriter;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.Peak;

import org.junit.Test;

import testutil.Jobs;

/** IPeakHeader prints the header of a (gzip-compressed) IPeak file. */
public class IPeakHeaderTest
{
	@Test
	public void header() throws Exception
	{
		File dir = new File("ipeakheader");
		dir.mkdirs();
		IPeakMatchHeader header = new IPeakMatchHeader();
		header.setName("combined");
		header.setMassChromatogramWidth(30);
		header.addSet(0, "wt", "wt1", "wt2");
		header.addSet(1, "mutant", "mutant");
		Vector<IPeak> peaks = new Vector<IPeak>();
		peaks.add(new Peak(1, 181.07, 10, 100));
		IPeakWriter.write(header, peaks, new GZIPOutputStream(new FileOutputStream(new File(dir, "sets.xml"))), null);
		Jobs.Result r = Jobs.run(dir, "orbi.ipeak.tools.IPeakHeader", "-i", "sets.xml");
		assertEquals(0, r.exit);
		assertTrue(r.out, r.out.contains("type:    match\n  name:    combined\n"));
		// Each set prints as its id and name, then its samples in brackets, so wt with samples wt1
		// and wt2 prints as "wt [wt1, wt2]".
		assertTrue(r.out, r.out.contains("mcwidth: 30\n  set 0:   wt [wt1, wt2]\n  set 1:   mutant [mutant]\n]"));
	}
}
