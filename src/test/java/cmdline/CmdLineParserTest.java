/*
 * Checks CmdLineParser on the IPeakIdentify options: given values fill fields by type and absent
 * ones keep their defaults, while malformed arguments throw IllegalArgumentException naming the
 * bad token.
 */
package cmdline;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import orbi.ipeak.IPeakIdentify;

/** Option parsing as the tools use it, on the options of IPeakIdentify (all five field types). */
public class CmdLineParserTest {

	@Test
	public void fillsFieldsByType() throws Exception {
		IPeakIdentify.Options options = new IPeakIdentify.Options();
		new CmdLineParser(options, options.description).parse(new String[] {
			"-i", "peaks.xml", "-ppm", "5.5", "-limit", "-1", "-offset", "3", "-offset", "4",
			"-kegg", "-chemspider", "a", "-chemspider", "b" });
		assertEquals("peaks.xml", options.input);
		assertEquals(5.5, options.ppm, 0);
		// -1 is taken as the value of -limit.
		assertEquals(-1, options.limit);
		// -offset was given twice, and the later 4 replaces 3, whereas repeated -chemspider values
		// collect into a list.
		assertEquals(4, options.offset);
		assertTrue(options.kegg);
		assertEquals(Arrays.asList("a", "b"), options.chemspider);
		// not given: initial values stay
		assertNull(options.output);
		assertFalse(options.metlin);
	}

	@Test
	public void rejectsBadArguments() throws Exception {
		String[][] bad = { { "-x" }, { "-ppm" }, { "-ppm", "abc" }, { "-offset", "1.5" }, { "stray" } };
		// The token each message must contain: unknown option, missing value, non-numeric text,
		// fraction for an integer field, stray word.
		String[] named = { "-x", "-ppm", "abc", "1.5", "stray" };
		for (int i = 0; i < bad.length; i++) {
			IPeakIdentify.Options options = new IPeakIdentify.Options();
			try {
				new CmdLineParser(options, options.description).parse(bad[i]);
				fail(Arrays.toString(bad[i]));
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(named[i]));
			}
		}
	}
}
