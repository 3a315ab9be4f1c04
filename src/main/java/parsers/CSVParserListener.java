package parsers;

/**
 * Abstract Listener for CSVParser
 * @ingroup parsers
 */
public interface CSVParserListener {
	/**
	 * Receives data text without any inline comment; comment is "" when the line had none.
	 */
	void line(String line,String comment);
	void comment(String comment);
}
