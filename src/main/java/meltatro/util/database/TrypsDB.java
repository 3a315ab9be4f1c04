package meltatro.util.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;

/**
 * The local TrypsDB compound list, read from a text file of tab-separated lines id, name, formula
 * and an optional SMILES. Empty lines and lines starting with # are skipped, and so are lines whose
 * formula cannot be read. A missing file gives a warning and an empty list.
 */
public class TrypsDB
{
	public TrypsDB(String filename) throws IOException
	{
		// A missing file only warns, so the list stays empty and every lookup finds nothing.
		if (!new File(filename).exists())
		{
			System.err.println("[WARNING]: TrypsDB file '" + filename + "' not found, no compounds are identified from it");
			return;
		}
		BufferedReader in = new BufferedReader(new FileReader(filename));
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			// split drops trailing empty fields, so "id TAB name TAB formula TAB" has three fields
			// and gets an empty SMILES.
			String fields[] = line.split("\t");
			// The length check guards fields[2]. A comment must start with # in the first column.
			if (line.trim().length() == 0 || line.startsWith("#") || fields.length < 3)
				continue;
			try
			{
				molecules.add(new Molecule(ChemicalDB.TRYPSDB, fields[0], fields[1], fields[2], fields.length > 3 ? fields[3] : ""));
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		in.close();
	}

	/** The compounds with the given formula, in the order of the file. */
	public Vector<Molecule> retrieveMolecules(MolecularFormula formula)
	{
		Vector<Molecule> found = new Vector<Molecule>();
		for (Molecule molecule : molecules)
			if (molecule.getFormula().equals(formula))
				found.add(molecule);
		return found;
	}

	/* The compounds of the file. */
	protected Vector<Molecule> molecules = new Vector<Molecule>();
}
