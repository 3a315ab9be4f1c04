package meltatro.util.database;

import java.io.IOException;
import java.util.Vector;

import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;

/** Client of the METLIN metabolite database; it needs no connect() before the queries. */
public class Metlin extends ChemicalDB
{
	public Metlin()
	{
		super(METLIN);
	}

	/** The compounds whose mass lies in [min,max]. */
	public Vector<Molecule> retrieveMolecules(double min, double max, MassType type) throws IOException
	{
		return queryMass(min, max, type);
	}

	/** The compounds with the given formula. */
	public Vector<Molecule> retrieveMolecules(MolecularFormula formula) throws IOException
	{
		return queryFormula(formula);
	}

	/** The compound with the given METLIN id, or null when there is none. */
	public Molecule retrieveMolecule(String id) throws IOException
	{
		return queryId(id);
	}
}
