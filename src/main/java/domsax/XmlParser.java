package domsax;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML stream with SAX and hands each element found at a registered path, such as
 * "/peaks/peak", to its listeners as a small DOM document of its own. Only the subtree of the
 * current match is kept in memory, so large files stream through.
 */
public class XmlParser
{
	public XmlParser() {
	}

	/**
	 * xpath is an absolute path of element names from the root. A listener added for several paths
	 * is called for each of them.
	 */
	public void addListener(XmlParserListener listener, String xpath) {
		// listeners and xpaths are parallel: index i pairs a listener with its path, so both must
		// always be added together.
		listeners.add(listener);
		xpaths.add(xpath);
	}

	/**
	 * Calls the listeners at the end tag of each match, in document order. Elements nested in a
	 * match are part of its document and are not matched themselves. A malformed document throws
	 * XmlParserException once the matches before the fault have been delivered; an exception from
	 * a listener passes through unchanged.
	 */
	public void parse(InputStream input) throws IOException, XmlParserException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Keeps the parser from loading an external DTD. A parser that does not know this
			// feature makes setFeature throw, and parse then fails with XmlParserException.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(input, new Handler(DocumentBuilderFactory.newInstance().newDocumentBuilder()));
		} catch(SAXException e) {
			// A listener's exception is wrapped to cross the SAX interface; unwrapping it here
			// lets the caller see the listener's own exception.
			if( e.getException() instanceof XmlParserException )
				throw (XmlParserException)e.getException();
			throw new XmlParserException(e.getMessage());
		} catch(ParserConfigurationException e) {
			throw new XmlParserException(e.getMessage());
		}
	}

	/**
	 * Tracks the path and copies the elements of the current match into its document.
	 */
	protected class Handler extends DefaultHandler
	{
		public Handler(DocumentBuilder builder) {
			this.builder = builder;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Every element extends the path, matched or not, so endElement can always trim
			// exactly one segment.
			path.append('/').append(qName);
			// A new match starts only while no document is open; elements inside a match are
			// copied, not matched.
			if( document == null ) {
				if( !xpaths.contains(path.toString()) )
					return;
				document = builder.newDocument();
				current = document;
			}
			Element element = document.createElement(qName);
			for(int i=0; i<attributes.getLength(); i++)
				element.setAttribute(attributes.getQName(i), attributes.getValue(i));
			// current descends into the new element; endElement moves it back up.
			current = current.appendChild(element);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if( document != null ) {
				current = current.getParentNode();
				// Back at the document node means the matched element itself has just closed.
				if( current == document ) {
					Document found = document;
					// Cleared before the listeners run, so the following siblings can match again.
					document = null;
					String xpath = path.toString();
					for(int i=0; i<xpaths.size(); i++)
						if( xpaths.get(i).equals(xpath) ) {
							try {
								listeners.get(i).onDocument(found, xpath);
							} catch(XmlParserException e) {
								throw new SAXException(e);
							}
						}
				}
			}
			// Trimmed after delivery, so the xpath above still ends with the closing element's
			// name.
			path.setLength(path.lastIndexOf("/"));
		}

		/**
		 * Adjacent chunks of text are joined into one text node.
		 */
		public void characters(char[] ch, int start, int length) {
			// Text outside a match is dropped.
			if( document == null )
				return;
			Node last = current.getLastChild();
			if( last != null && last.getNodeType() == Node.TEXT_NODE )
				((Text)last).appendData(new String(ch, start, length));
			else
				current.appendChild(document.createTextNode(new String(ch, start, length)));
		}

		protected DocumentBuilder builder;
		protected StringBuilder path = new StringBuilder();
		protected Document document = null;
		protected Node current = null;
	}

	protected Vector<XmlParserListener> listeners = new Vector<XmlParserListener>();
	protected Vector<String> xpaths = new Vector<String>();
}
