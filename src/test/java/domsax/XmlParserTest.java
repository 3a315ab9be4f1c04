/*
 * Writes peaks through XmlWriter and reads them back with XmlParser. A listener bound to an XPath
 * stores each matching element as its own Document in found, and throws for a peak whose id is
 * "bad". The tests check escaping and gzip round-tripping, then check that faulty input throws
 * XmlParserException only after the earlier matches were delivered.
 */
package domsax;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A document written by XmlWriter and read back by XmlParser at a path. */
public class XmlParserTest {

	/**
	 * JUnit builds a fresh instance per test, but the second test reuses it across inputs and
	 * clears it.
	 */
	final Vector<Document> found = new Vector<Document>();

	XmlParser parser(String xpath) {
		XmlParser parser = new XmlParser();
		parser.addListener(new XmlParserListener() {
			public void onDocument(Document document, String path) throws XmlParserException {
				if (document.getDocumentElement().getAttribute("id").equals("bad"))
					throw new XmlParserException("bad peak");
				found.add(document);
			}
		}, xpath);
		return parser;
	}

	@Test
	public void writtenDocumentReadsBackAtPath() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// close() has to finish the gzip stream
		XmlWriter xml = new XmlWriter(new GZIPOutputStream(bytes), "viewer.xsl");
		xml.writeTag("peaks", XmlWriter.Tag.OPEN);
		for (int i = 0; i < 2; i++) {
			// The id holds <, a quote and &, so attribute escaping is checked on read-back.
			xml.writeTag("peak", XmlWriter.Tag.OPEN, new XmlAttribute("id", "<" + i + "\"&"));
			xml.writeElement("scan", "12");
			xml.writeElement("name", "a & b <c>");
			xml.writeElement("point", null, new XmlAttribute("x", "1.5"), new XmlAttribute("y", null));
			// An empty peak nested in the open one, so each match holds two peak elements.
			xml.writeTag("peak", XmlWriter.Tag.SINGLE);
			xml.writeTag("peak", XmlWriter.Tag.CLOSE);
		}
		xml.writeTag("other", XmlWriter.Tag.SINGLE);
		xml.writeTag("peaks", XmlWriter.Tag.CLOSE);
		xml.close();

		parser("/peaks/peak").parse(new GZIPInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(2, found.size());
		Element peak = (Element) found.get(1).getFirstChild();
		assertEquals("peak", peak.getTagName());
		assertEquals("<1\"&", peak.getAttribute("id"));
		assertEquals("12", peak.getElementsByTagName("scan").item(0).getTextContent());
		assertEquals("a & b <c>", peak.getElementsByTagName("name").item(0).getTextContent());
		assertEquals("1.5", ((Element) peak.getElementsByTagName("point").item(0)).getAttribute("x"));
		// the nested peak is part of the document, not a match of its own
		assertEquals(2, XmlTools.getNodesByTagName(found.get(1), "peak").getLength());
	}

	@Test
	public void faultsThrowAfterEarlierMatches() throws Exception {
		String[] inputs = { "<peaks><peak id='1'/><peak id='2'/>", "<peaks><peak id='1'/><peak id='bad'/><peak/></peaks>", "mass\t12.5\n" };
		// Matches expected before failing: the unclosed document still delivers both peaks, the
		// bad id stops after one, and plain text yields none.
		int[] delivered = { 2, 1, 0 };
		// An empty string is contained in any message, so only the second case checks the text.
		String[] message = { "", "bad peak", "" };
		for (int i = 0; i < inputs.length; i++) {
			found.clear();
			InputStream in = new ByteArrayInputStream(inputs[i].getBytes("UTF-8"));
			try {
				parser("/peaks/peak").parse(in);
				fail(inputs[i]);
			} catch (XmlParserException e) {
				assertEquals(delivered[i], found.size());
				assertTrue(e.getMessage().contains(message[i]));
			}
		}
	}
}
