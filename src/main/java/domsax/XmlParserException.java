package domsax;

/**
 * Thrown when a document cannot be parsed or a listener rejects what it was given.
 */
public class XmlParserException extends Exception
{
	/**
	 * Only the message is kept; a cause is reduced to its text.
	 */
	public XmlParserException(String message) {
		super(message);
	}
}
