package domsax;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lookups in the small documents that XmlParser delivers.
 */
public class XmlTools
{
	/**
	 * All elements named tag below parent, in document order. For a Document this includes its
	 * document element.
	 */
	public static NodeList getNodesByTagName(Node parent, String tag) {
		if( parent instanceof Document )
			return ((Document)parent).getElementsByTagName(tag);
		// Any node other than a Document must be an Element, otherwise the cast throws
		// ClassCastException.
		return ((Element)parent).getElementsByTagName(tag);
	}

	/**
	 * The first element named tag below parent, or null.
	 */
	public static Node getNodeByTagName(Node parent, String tag) {
		// item(0) of an empty NodeList is null.
		return getNodesByTagName(parent, tag).item(0);
	}
}
