package domsax;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Writes an XML document tag by tag, one tag or element per line, indented by nesting depth.
 * Output is buffered until flush() or close().
 */
public class XmlWriter
{
	/**
	 * Each CLOSE must follow a matching OPEN; names and balance are never checked.
	 */
	public static enum Tag { OPEN, CLOSE, SINGLE }

	public XmlWriter(OutputStream out) throws IOException {
		this(out, null);
	}

	/**
	 * Writes UTF-8. A non-empty stylesheet is referenced with an xml-stylesheet instruction.
	 */
	public XmlWriter(OutputStream out, String stylesheet) throws IOException {
		this(new OutputStreamWriter(out, StandardCharsets.UTF_8), stylesheet);
	}

	public XmlWriter(Writer out) throws IOException {
		this(out, null);
	}

	/**
	 * The declaration names the encoding of an OutputStreamWriter; for other writers it is left out.
	 */
	public XmlWriter(Writer out, String stylesheet) throws IOException {
		this.out = new BufferedWriter(out);
		// Charset.forName turns the historical name from getEncoding, such as "UTF8", into the
		// canonical "UTF-8".
		String encoding = out instanceof OutputStreamWriter ? " encoding=\"" + Charset.forName(((OutputStreamWriter)out).getEncoding()).name() + "\"" : "";
		this.out.write("<?xml version=\"1.0\"" + encoding + "?>\n");
		if( stylesheet != null && !stylesheet.equals("") )
			this.out.write("<?xml-stylesheet type=\"text/xsl\" href=\"" + escape(stylesheet, true) + "\"?>\n");
	}

	/**
	 * OPEN and CLOSE change the depth; SINGLE writes an empty element.
	 */
	public void writeTag(String name, Tag tag, XmlAttribute... attributes) throws IOException {
		if( tag == Tag.CLOSE ) {
			// Decremented before indenting so the closing tag lines up with its opening tag.
			depth--;
			indent();
			out.write("</" + name + ">\n");
			return;
		}
		indent();
		start(name, attributes);
		// SINGLE leaves depth unchanged.
		out.write(tag == Tag.SINGLE ? "/>\n" : ">\n");
		if( tag == Tag.OPEN )
			depth++;
	}

	/**
	 * Writes the element on one line with value as its exact text; a null value gives an empty
	 * element.
	 */
	public void writeElement(String name, String value, XmlAttribute... attributes) throws IOException {
		indent();
		start(name, attributes);
		// Only the text is escaped; element and attribute names are written as given.
		out.write(value == null ? "/>\n" : ">" + escape(value, false) + "</" + name + ">\n");
	}

	/**
	 * Writes an empty line.
	 */
	public void writeBreak() throws IOException {
		out.write("\n");
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Flushes and closes the underlying stream or writer.
	 */
	public void close() throws IOException {
		// BufferedWriter.close flushes its buffer before closing the wrapped writer.
		out.close();
	}

	protected void indent() throws IOException {
		for(int i=0; i<depth; i++)
			out.write("  ");
	}

	protected void start(String name, XmlAttribute[] attributes) throws IOException {
		out.write("<" + name);
		for(XmlAttribute attribute : attributes)
			out.write(" " + attribute.name + "=\"" + escape(attribute.value == null ? "" : attribute.value, true) + "\"");
	}

	protected static String escape(String str, boolean attribute) {
		// "&" goes first; otherwise the "&" of "&lt;" would be escaped again, turning "<" into
		// "&amp;lt;".
		str = str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// Quotes are escaped only in attributes, whose values are delimited by double quotes.
		return attribute ? str.replace("\"", "&quot;") : str;
	}

	protected Writer out;
	/**
	 * Number of tags opened and not yet closed.
	 */
	protected int depth = 0;
}
