package meltatro.io;

import domsax.XmlParser;
import domsax.XmlParserException;
import domsax.XmlParserListener;

import java.io.IOException;
import java.io.InputStream;

import meltatro.math.Signal;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignalParser
{
	/**
	 * Fills signal from the point elements under /signal/data, sized by their count. Errors are
	 * rethrown as XmlParserException carrying only the message.
	 */
	public static void parse(InputStream input, final Signal signal) throws IOException, XmlParserException {
		XmlParser xml = new XmlParser();

		XmlParserListener listener = new XmlParserListener() {
			public void onDocument(Document document, String xpath) throws XmlParserException {
				try {
					NodeList nodes = document.getElementsByTagName("point");
					signal.Init( nodes.getLength() );
					for(int i=0; i<nodes.getLength(); i++) {
						Node node = nodes.item(i);
						NamedNodeMap attributes = node.getAttributes();
						// A missing x or y attribute throws NullPointerException. This ends the
						// parse with an error.
						signal.getX()[i] = Double.parseDouble( attributes.getNamedItem("x").getNodeValue() );
						signal.getY()[i] = Double.parseDouble( attributes.getNamedItem("y").getNodeValue() );
					}
				} catch(Exception e) {
					throw new XmlParserException( e.getMessage() );
				}
			}
		};

		xml.addListener(listener, "/signal/data");
		xml.parse(input);
	}
}
