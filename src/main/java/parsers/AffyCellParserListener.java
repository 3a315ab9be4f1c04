package parsers;

import java.util.HashMap;

/**
 * Abstract listener for the AffyCellParser
 * @ingroup parsers
 */
public interface AffyCellParserListener {
	/**
	 * Called for each Version entry in the [CEL] section.
	 */
	void cell(int version);
	void header(AffyCellHeader header);
	/**
	 * The map is reused for every row and keyed by the CellHeader labels.
	 */
	void intensityValue(HashMap<String,String> values);
}
