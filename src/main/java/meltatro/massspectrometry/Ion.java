package meltatro.massspectrometry;

import meltatro.util.MassType;
import meltatro.util.MolecularFormula;

/**
 * A common background ion of electrospray LC/MS, as the neutral mass of its formula (the mass the
 * parsers give its peaks).
 */
public class Ion
{
	/** The common ions per ionisation: [0] negative mode, [1] positive mode. */
	public static final Ion[][] electrospray = {
		{
			new Ion("formic acid", "CH2O2"),
			new Ion("acetic acid", "C2H4O2"),
			new Ion("trifluoroacetic acid", "C2HF3O2"),
		},
		{
			new Ion("diethylene glycol", "C4H10O3"),
			new Ion("dipropylene glycol", "C6H14O3"),
			new Ion("triethylene glycol", "C6H14O4"),
			new Ion("tripropylene glycol", "C9H20O4"),
			new Ion("tetraethylene glycol", "C8H18O5"),
			new Ion("tetrapropylene glycol", "C12H26O5"),
			new Ion("dibutyl phthalate", "C16H22O4"),
			new Ion("dibutyl phthalate +Na-H", "C16H21NaO4"),
			new Ion("diethylhexyl phthalate", "C24H38O4"),
			new Ion("diethylhexyl phthalate +Na-H", "C24H37NaO4"),
		},
	};

	public Ion(String name, String formula)
	{
		this.name = name;
		this.formula = formula;
		// The mass is worked out once, here, from the formula with monoisotopic masses. The static
		// table therefore parses every formula when the class loads.
		this.mass = new MolecularFormula(formula).getMass(MassType.MONOISOTOPIC);
	}

	public String getName()
	{
		return this.name;
	}

	public String getFormula()
	{
		return this.formula;
	}

	public double getMass()
	{
		return this.mass;
	}

	// Member fields
	protected String name;
	protected String formula;
	protected double mass;
}
