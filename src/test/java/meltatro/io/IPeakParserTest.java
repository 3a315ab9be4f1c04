/*
 * Round-trips peak data through IPeakWriter and IPeakParser: the peaks helper builds sample peaks,
 * write serialises them under a chosen header with optional gzip, and the test compares a rewrite
 * of what was parsed with the original text. It also checks that the typed mass chromatogram
 * parser refuses files of other peak types.
 */
package meltatro.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.TotalIonCount;

import org.junit.Test;

public class IPeakParserTest
{
	/**
	 * Builds n peaks on scans 0 to n-1 whose mass drifts by 1e-5 per scan and whose intensity is
	 * highest at scan 3 (1000, then 500 at scans 2 and 4), with relative intensity one hundredth
	 * of that. Spectrum ids alternate 0 and 1.
	 */
	static Vector<Peak> peaks(int n)
	{
		Vector<Peak> peaks = new Vector<Peak>();
		for (int scan = 0; scan < n; scan++)
		{
			Peak peak = new Peak(scan, 200.1 + scan * 1e-5, 1000.0 / (1 + Math.abs(scan - 3)), 10.0 / (1 + Math.abs(scan - 3)));
			peak.setSpectrumID(scan % 2);
			peaks.add(peak);
		}
		return peaks;
	}

	static byte[] write(IPeakHeader header, Vector<IPeak> peaks, boolean gzip) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = gzip ? new GZIPOutputStream(bytes) : bytes;
		// A TotalIonCount has its own writer that takes one object, so only the first element of
		// such a list is written.
		if (peaks.get(0) instanceof TotalIonCount)
			IPeakWriter.writeTotalIonCount(header, (TotalIonCount) peaks.get(0), out, null);
		else
			IPeakWriter.write(header, peaks, out, null);
		return bytes.toByteArray();
	}

	/**
	 * Every type of ipeak, under a plain and a match header, gzip-compressed or not, is read back
	 * as it was written: writing what was read gives the same file.
	 */
	@Test
	public void writtenAndParsedBack() throws Exception
	{
		Peak peak = peaks(1).get(0);
		peak.setName("alanine");
		peak.setPatternID(4);
		peak.addAnnotation("charge", "1");
		// The ampersand, angle brackets and quotes make the round trip pass through XML escaping.
		peak.addAnnotation("sequence", "A&<\"B\">");
		ScanGroup scangroup = new ScanGroup(peaks(7));
		// Set id 1 matches the mutant set added to the match header below, which the final lookup
		// reads back.
		scangroup.setSpectrumID(ExperimentalDesign.toID(1, 0));
		IPeakSet<IPeak> nested = new IPeakSet<IPeak>(Arrays.<IPeak>asList(peaks(2).get(1)));
		// One set nesting every other peak type, including a set inside it, so that nested writing
		// and parsing are covered as well.
		IPeakSet<IPeak> set = new IPeakSet<IPeak>(Arrays.<IPeak>asList(scangroup, new LockMass(peaks(3)), peak, nested, new TotalIonCount(new double[] { 1, 2 })));
		set.setName("M+Na");
		IPeak[][] types = { { peak, new Peak(2.5, 3, 4) }, { scangroup }, { new LockMass(peaks(5)) }, { set }, { new TotalIonCount(new double[] { 5, 0, 7.25 }) } };

		IPeakMatchHeader match = new IPeakMatchHeader();
		match.addSet(0, "wild type", "wt1", "wt2");
		match.addSet(1, "mutant", new Vector<String>(Arrays.asList("m1")));
		for (IPeakHeader header : new IPeakHeader[] { new IPeakHeader(), match })
			for (IPeak[] type : types)
			{
				Vector<IPeak> written = new Vector<IPeak>(Arrays.asList(type));
				// The uncompressed output is the reference that both the plain and the gzip round
				// trips must reproduce.
				String plain = new String(write(header, written, false), "UTF-8");
				for (boolean gzip : new boolean[] { false, true })
				{
					IPeakParser.Result<IPeak> result = IPeakParser.parse(new ByteArrayInputStream(write(header, written, gzip)), false);
					assertEquals(header.getClass(), result.header.getClass());
					// Writing the parsed header and peaks again must give the same text, so any
					// field the parser drops or changes shows up here.
					assertEquals(plain, new String(write(result.header, result.peaks, false), "UTF-8"));
				}
			}
		assertEquals("mutant", ((IPeakMatchHeader) IPeakParser.parse(new ByteArrayInputStream(write(match, new Vector<IPeak>(Arrays.asList(types[0])), true)), false).header).idToSetName(ExperimentalDesign.toID(1, 0)));

		// the typed parsers refuse other types
		assertEquals(1, IPeakParser.parseMassChromatograms(new ByteArrayInputStream(write(null, new Vector<IPeak>(Arrays.asList(types[1])), false))).peaks.size());
		// Plain peaks are not mass chromatograms, so this parse must throw XmlParserException;
		// reaching fail() means the file was accepted.
		try
		{
			IPeakParser.parseMassChromatograms(new ByteArrayInputStream(write(null, new Vector<IPeak>(Arrays.asList(types[0])), false)));
			fail();
		}
		catch (domsax.XmlParserException e)
		{
		}
	}
}
