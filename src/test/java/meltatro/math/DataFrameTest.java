/*
 * Writes a small table of doubles with DataFrame.write and parses it back, then parses a
 * hand-written table with a different separator, a blank line and a header that has no label over
 * the row names.
 */
package meltatro.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DataFrameTest
{
	/** A table written by write is parsed back whole; a header may also lack the row-name label. */
	@Test
	public void writtenAndParsedBack() throws Exception
	{
		DataFrame.Double df = new DataFrame.Double(2, 3);
		df.setColName(0, "RT");
		df.setColName(1, "a");
		df.setColName(2, "b");
		df.setRowName(0, "181.0707");
		df.setRowName(1, "256.2402");
		// Cells are set by column name or by index; cells never set read back as 0 in the column
		// checks below.
		df.set(0, "RT", 25);
		df.set(0, 1, 5e5);
		df.set(1, "b", 0.5);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		df.write(new PrintStream(out));

		DataFrame.Double parsed = DataFrame.Double.parse(new ByteArrayInputStream(out.toByteArray()), '\t');
		assertEquals(2, parsed.getNrRows());
		assertEquals("256.2402", parsed.getRowName(1));
		assertEquals(2, parsed.getColIndexOf("b"));
		assertArrayEquals(new double[] { 25, 0 }, parsed.getCol("RT"), 0);
		assertArrayEquals(new double[] { 5e5, 0 }, parsed.getCol("a"), 0);
		assertArrayEquals(new double[] { 0, 0.5 }, parsed.getCol("b"), 0);

		// The header has two names for rows of three fields, so the first field of each row is its
		// name; the blank line is skipped, leaving r2 as row 1.
		parsed = DataFrame.Double.parse(new ByteArrayInputStream("x;y\nr1;1;2\n\nr2;3;4\n".getBytes()), ';');
		assertEquals("r2", parsed.getRowName(1));
		assertEquals("y", parsed.getColName(1));
		assertEquals(3, parsed.get(1, "x"), 0);
	}
}
