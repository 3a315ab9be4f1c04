package meltatro.util.database;

import java.io.IOException;
import java.util.Vector;

import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;

/** Client of the PubChem compound database; the ids are PubChem CIDs. */
public class PubChem extends ChemicalDB
{
	public PubChem()
	{
		super(PUBCHEM);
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
}
