/*
 * Holds the array grid size and offsets read from a CEL file's [HEADER] section; all six fields
 * start at zero and toString prints one per line.
 */
package parsers;

/**
 * Affymetrix cell header info
 * @ingroup parsers
 */
public class AffyCellHeader {

	public String toString()  {
		return "AffyCellHeader[\n" +
			"  columns = "+columns+"\n" +
			"  rows    = "+rows    +"\n" +
			"  totalx  = "+totalx  +"\n" +
			"  totaly  = "+totaly  +"\n" +
			"  offsetx = "+offsetx +"\n" +
			"  offsety = "+offsety +"\n" +
			"]\n";
	}

	public int columns=0;
	public int rows=0;
	public int totalx=0;
	public int totaly=0;
	public int offsetx=0;
	public int offsety=0;
};
