package meltatro.util;

/** A compound from a database: its identifiers, molecular formula and structure. */
public class Molecule
{
	/** The formula text is parsed here; bad text throws IllegalArgumentException. */
	public Molecule(int database, String databaseid, String name, String formula)
	{
		this.database = database;
		this.databaseid = databaseid;
		this.name = name;
		// The formula is parsed here, so bad text stops construction.
		this.formula = new MolecularFormula(formula);
	}

	public Molecule(int database, String databaseid, String name, String formula, String smiles)
	{
		this(database, databaseid, name, formula);
		// A null SMILES is kept, and getStructure then returns null.
		this.smiles = smiles;
	}

	/** Database code, see ChemicalDB. */
	public int getDatabase()
	{
		return database;
	}

	public String getDatabaseID()
	{
		return databaseid;
	}

	public String getName()
	{
		return name;
	}

	public MolecularFormula getFormula()
	{
		return formula;
	}

	/** Mass of the molecular formula. */
	public double getMass(MassType type)
	{
		return formula.getMass(type);
	}

	/** SMILES string, "" when unknown. */
	public String getSmiles()
	{
		return smiles;
	}

	public void setSmiles(String smiles)
	{
		this.smiles = smiles;
		// Clearing the structure makes getStructure build it again from the new SMILES.
		structure = null;
	}

	/** InChI string, "" when unknown. */
	public String getInChi()
	{
		return inchi;
	}

	public void setInChi(String inchi)
	{
		this.inchi = inchi;
	}

	/** Structure built from the SMILES on first use; null when there is no SMILES or it cannot
	 * be parsed. */
	public Structure getStructure()
	{
		// A failed parse leaves structure null, so every call tries the parse again.
		if ((structure == null) && (smiles != null) && !smiles.isEmpty())
		{
			try
			{
				// Any exception from Structure ends in a null result.
				structure = new Structure(name, smiles, databaseid);
			}
			catch (Exception e)
			{
			}
		}
		return structure;
	}

	protected int database;
	protected String databaseid;
	protected String name;
	protected MolecularFormula formula;
	protected String smiles = "";
	protected String inchi = "";
	protected Structure structure = null;
}
