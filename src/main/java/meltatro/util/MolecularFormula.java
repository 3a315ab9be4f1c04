package meltatro.util;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Molecular formula: the number of atoms of each element of the periodic table. */
public class MolecularFormula
{
	/** An empty formula. */
	public MolecularFormula()
	{
	}

	/** Parse a formula such as "C6H12O6": element symbols each followed by an optional count
	 * (default 1); repeated symbols are added. Throws IllegalArgumentException on text that is not
	 * a formula or on an unknown element. */
	public MolecularFormula(String formula)
	{
		Matcher m = TOKEN.matcher(formula);
		int pos = 0;
		while (pos < formula.length())
		{
			// find(pos) searches from pos, and requiring the match to start at pos rejects skipped
			// characters. Example: "H2O" reads H with 2, then O with no count; a space or a
			// lowercase start throws.
			if (!m.find(pos) || (m.start() != pos))
				throw new IllegalArgumentException("Not a molecular formula: '" + formula + "'");
			// The pattern is greedy, so "Co" is one symbol while "CO" is C and O.
			PeriodicTable.Element element = PeriodicTable.getElement(m.group(1));
			if (element == null)
				throw new IllegalArgumentException("Unknown element '" + m.group(1) + "' in formula '" + formula + "'");
			// A count too big for an int throws NumberFormatException, which is an
			// IllegalArgumentException.
			amounts[element.id] += m.group(2).isEmpty() ? 1 : Integer.parseInt(m.group(2));
			pos = m.end();
		}
	}

	/** Number of atoms of the element with the given id (0 when absent). */
	public int getAmount(int element)
	{
		return amounts[element];
	}

	/** Set the number of atoms of the element with the given id. */
	public void setAmount(int element, int amount)
	{
		amounts[element] = amount;
	}

	/** Neutral mass of the formula (no electron correction). */
	public double getMass(MassType type)
	{
		double mass = 0;
		// type is not read; the mass is always monoisotopic. Absent elements are skipped, so an
		// element with no natural isotope gives NaN only when it is present.
		for (int i = 0; i < amounts.length; i++)
			if (amounts[i] != 0)
				mass += amounts[i] * PeriodicTable.elements[i].getMonoIsotopicWeight();
		return mass;
	}

	/** The formula in Hill order (C, H, then the other elements alphabetically), e.g. "C6H12O6". */
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		TreeMap<String, Integer> others = new TreeMap<String, Integer>();
		for (int i = 0; i < amounts.length; i++)
			if ((amounts[i] != 0) && (i < 2))	// Element ids 0 and 1 are C and H.
				str.append(PeriodicTable.elements[i].identifier + (amounts[i] == 1 ? "" : amounts[i]));
			else if (amounts[i] != 0)
				others.put(PeriodicTable.elements[i].identifier, amounts[i]);
		// The TreeMap sorts the symbols as strings, e.g. Br, Cl, N, Na, O.
		for (String symbol : others.keySet())
			str.append(symbol + (others.get(symbol) == 1 ? "" : others.get(symbol)));
		return str.toString();
	}

	public boolean equals(Object other)
	{
		// Equal when every element count matches, regardless of the text: "OH2" equals "H2O".
		return (other instanceof MolecularFormula) && Arrays.equals(amounts, ((MolecularFormula)other).amounts);
	}

	public int hashCode()
	{
		return Arrays.hashCode(amounts);
	}

	/* Amount of each element, indexed by element id. */
	protected int amounts[] = new int[PeriodicTable.elements.length];

	protected static final Pattern TOKEN = Pattern.compile("([A-Z][a-z]*)(\\d*)");
}
