/*
 * Writes x and y pairs as point elements inside a signal document made of an empty header followed
 * by a data element. The constructor opens everything up to data, write appends one point, and
 * close ends data and signal.
 */
package meltatro.io;

import domsax.XmlAttribute;
import domsax.XmlWriter;
import domsax.XmlWriter.Tag;

import java.io.IOException;
import java.io.OutputStream;

import meltatro.math.Signal;

public class SignalWriter
{
	public SignalWriter(OutputStream out) throws IOException {
		this(out, null);
	}

	public SignalWriter(OutputStream out, String stylesheet) throws IOException {
		xml = new XmlWriter(out, stylesheet);
		xml.writeTag("signal", Tag.OPEN);
		xml.writeTag("header", Tag.OPEN);
		xml.writeTag("header", Tag.CLOSE);
		xml.writeBreak();
		xml.writeTag("data", Tag.OPEN);
		xml.flush();
	}

	public void finalize() {
		try {
			close();
		} catch(IOException e) { }
	}

	public void close() throws IOException {
		if( xml == null )
			return;

		xml.writeTag("data", Tag.CLOSE);
		xml.writeTag("signal", Tag.CLOSE);
		xml.flush();
		// The XmlWriter is flushed but not closed here; the null marks the closed state, so a
		// second close writes nothing.
		xml = null;
	}

	/**
	 * Must be called before close, since xml is null afterwards.
	 */
	public void write(double x, double y) throws IOException {
		xml.writeElement("point", null, new XmlAttribute("x", x+""), new XmlAttribute("y", y+""));
	}

	public static void write(OutputStream out, Signal signal) throws IOException {
		SignalWriter writer = new SignalWriter(out);
		for(int i=0; i<signal.getSize(); i++)
			writer.write(signal.getX()[i], signal.getY()[i]);
		writer.close();
	}

	protected XmlWriter xml;
}
