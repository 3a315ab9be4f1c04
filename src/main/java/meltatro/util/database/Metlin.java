package meltatro.util.database;

import java.io.IOException;

import meltatro.util.Molecule;

/** Client of the METLIN metabolite database; it needs no connect() before the queries. */
public class Metlin extends ChemicalDB
{
	public Metlin()
	{
		super(METLIN);
	}

	/** The compound with the given METLIN id, or null when there is none. */
	public Molecule retrieveMolecule(String id) throws IOException
	{
		// Only the first compound answered for the id is returned.
		return queryId(id);
	}
}
