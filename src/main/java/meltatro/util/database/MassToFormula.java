package meltatro.util.database;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;

/**
 * Computes the neutral formulas of the elements C, H, N, O, P and S whose mass lies in a range, as
 * molecules of the database MassToFormula with the formula as id and name. Only formulas that can be
 * metabolites are kept: at least one C; the element ratios in the common range of the Seven Golden
 * Rules (Kind and Fiehn 2007: H/C 0.2-3.1, N/C up to 1.3, O/C up to 1.2, P/C up to 0.3, S/C up to
 * 0.8); and a whole, non-negative number of rings plus double bonds, C - H/2 + N/2 + P/2 + 1.
 */
public class MassToFormula
{
	/** The formulas whose mass lies in [min,max], the one closest to the middle of the range first. */
	public Vector<Molecule> retrieveMolecules(double min, double max, MassType type)
	{
		int C = id("C"), H = id("H"), N = id("N"), O = id("O"), P = id("P"), S = id("S");
		double mc = mass(C, type), mh = mass(H, type), mn = mass(N, type), mo = mass(O, type), mp = mass(P, type), ms = mass(S, type);
		Vector<Molecule> molecules = new Vector<Molecule>();
		// Each loop stops once the mass so far passes max. The c bound counts the fewest
		// hydrogens, 0.2 per C: with C at 12, H at about 1.008 and max 100, c goes up to 8 (97.6),
		// since 9 would need 109.8.
		for (int c = 1; c * mc + 0.2 * c * mh <= max; c++)
			for (int n = 0; n <= 1.3 * c && c * mc + n * mn <= max; n++)
				for (int p = 0; p <= 0.3 * c && c * mc + n * mn + p * mp <= max; p++)
					for (int s = 0; s <= 0.8 * c && c * mc + n * mn + p * mp + s * ms <= max; s++)
						for (int o = 0; o <= 1.2 * c && c * mc + n * mn + p * mp + s * ms + o * mo <= max; o++)
						{
							// the numbers of H that fit the range
							double rest = c * mc + n * mn + p * mp + s * ms + o * mo;
							// h starts at the larger of the fewest H that reach min and
							// ceil(0.2c); for c = 6 that is at least 2.
							for (int h = (int) Math.max(Math.ceil((min - rest) / mh), Math.ceil(0.2 * c)); h * mh + rest <= max && h <= 3.1 * c; h++)
							{
								// Rings plus double bonds are (2c - h + n + p + 2) / 2, which is
								// whole only when h + n + p is even. For example, C6H12O6 gives
								// (12 - 12 + 2) / 2 = 1.
								if ((h + n + p) % 2 != 0 || 2 * c - h + n + p + 2 < 0)
									continue;
								MolecularFormula formula = new MolecularFormula();
								formula.setAmount(C, c);
								formula.setAmount(H, h);
								formula.setAmount(N, n);
								formula.setAmount(O, o);
								formula.setAmount(P, p);
								formula.setAmount(S, s);
								String f = formula.toString();
								// The formula text serves as id, name and formula.
								molecules.add(new Molecule(ChemicalDB.MASSTOFORMULA, f, f, f));
							}
						}
		final double middle = (min + max) / 2;
		// Collections.sort is stable, so formulas at equal distance from the middle keep the order
		// they were generated in.
		Collections.sort(molecules, new Comparator<Molecule>() {
			public int compare(Molecule m1, Molecule m2)
			{
				return Double.compare(Math.abs(m1.getMass(type) - middle), Math.abs(m2.getMass(type) - middle));
			}
		});
		return molecules;
	}

	protected static int id(String symbol)
	{
		return PeriodicTable.getElement(symbol).id;
	}

	/* The mass of one atom of the element. */
	protected static double mass(int element, MassType type)
	{
		MolecularFormula formula = new MolecularFormula();
		formula.setAmount(element, 1);
		return formula.getMass(type);
	}
}
