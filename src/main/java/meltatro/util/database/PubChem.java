package meltatro.util.database;

/** Client of the PubChem compound database; the ids are PubChem CIDs. */
public class PubChem extends ChemicalDB
{
	public PubChem()
	{
		// Queries go to the "pubchem/" path under the server URL.
		super(PUBCHEM);
	}
}
