package velvefen.io;

/** Reads an SBML file as Sbml2Bionetwork does, with or without its notes. */
public class Sbml2BioNetworkLite extends Sbml2Bionetwork {

	/**
	 * @param path the SBML file
	 * @param readNotes whether the notes (pathways, EC, formulas, structures...) are read
	 */
	public Sbml2BioNetworkLite(String path, boolean readNotes) {
		// With readNotes false every notes block is skipped, so pathways, EC numbers, formulas and
		// structures stay empty.
		super(path, readNotes);
	}
}
