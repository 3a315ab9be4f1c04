package meltatro.math;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import domsax.XmlParserException;

import meltatro.io.SignalParser;
import meltatro.io.SignalWriter;

import org.junit.Test;

public class SignalTest
{
	/** SignalParser reads back what SignalWriter writes of a signal. */
	@Test
	public void writtenAndParsedBack() throws Exception
	{
		Signal signal = new Signal(new double[] { 1, 2.5, 4 }, new double[] { 0.125, -3, 1e7 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SignalWriter.write(out, signal);

		// Parsing fills an existing Signal, so the target starts empty. Delta 0 means the written
		// text must keep every double exact, 0.125, -3 and 1e7 included.
		Signal parsed = new Signal(new double[0], new double[0]);
		SignalParser.parse(new ByteArrayInputStream(out.toByteArray()), parsed);
		assertArrayEquals(signal.getX(), parsed.getX(), 0);
		assertArrayEquals(signal.getY(), parsed.getY(), 0);
	}

	/** A point without its y is a parse error, not a signal left partly filled. */
	@Test(expected = XmlParserException.class)
	public void pointWithoutY() throws Exception
	{
		// The bad point sits between two complete ones, so neither an empty data block nor a
		// trailing point can be what triggers the error.
		String xml = "<signal><data><point x=\"1\" y=\"2\"/><point x=\"2\"/><point x=\"3\" y=\"4\"/></data></signal>";
		SignalParser.parse(new ByteArrayInputStream(xml.getBytes()), new Signal(new double[0], new double[0]));
	}
}
