package parsers;

/**
 * Implementation necessary for using FenletraRawParser
 * @ingroup parsers
 */
public interface FenletraRawParserListener {
	/**
	 * Called once a scan header follows the run header info.
	 */
	void runHeader(FenletraRawRunHeader header);
	void scanHeader(FenletraRawScanHeader header);
	/**
	 * Called once per packet, after the next packet, the next scan header or the end of input.
	 */
	void dataPeak(int number,double mass,double intensity);
	/**
	 * Called after the final peak has been emitted.
	 */
	void end();
}
