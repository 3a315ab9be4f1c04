package parsers;

/**
 * Simple Adapter for the CSVParserListener
 * Just implementing the functionality needed
 * @ingroup parsers
 */
public class CSVParserAdapter implements CSVParserListener {
	/**
	 * Empty bodies let a subclass override only the callbacks it needs.
	 */
	public void line(String line,String comment) {}
	public void comment(String comment) {}
}
