package domsax;

import org.w3c.dom.Document;

/**
 * Receives the elements found at the path it was registered for with XmlParser.addListener.
 */
public interface XmlParserListener
{
	/**
	 * Called at the end tag of each matching element. The document element of document is a copy
	 * of that element with everything in it; xpath is the path as registered.
	 */
	public void onDocument(Document document, String xpath) throws XmlParserException;
}
