/*
 * Checks that MolecularFormula parses text into element counts, weighs them with PeriodicTable's
 * monoisotopic masses, and writes a canonical text form that parses back to an equal formula with
 * an equal hash. Malformed text must throw IllegalArgumentException. The periodic table's index
 * order and isotope data are pinned down too, because formulas address elements by index.
 */
package meltatro.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Formula parsing, mass, text form and the periodic table data they rest on. */
public class MolecularFormulaTest
{
	/**
	 * Monoisotopic masses of H, C, N, O, Cl and Na; the expected masses are sums of these, so any
	 * drift in the table's values shows as a mismatch beyond 1e-6.
	 */
	static final double H = 1.00782503223, C = 12, N = 14.00307400443, O = 15.99491461957, CL = 34.968852682, NA = 22.989769282;

	@Test
	public void parseAndMass()
	{
		assertEquals(6 * C + 12 * H + 6 * O, new MolecularFormula("C6H12O6").getMass(MassType.MONOISOTOPIC), 1e-6);
		// Repeated symbols add up, two-letter symbols are read whole, a missing count is 1.
		MolecularFormula f = new MolecularFormula("NaOOCCH2NH3Cl");
		assertEquals(2 * C + 5 * H + N + 2 * O + NA + CL, f.getMass(MassType.MONOISOTOPIC), 1e-6);
		assertEquals(5, f.getAmount(PeriodicTable.getElement("H").id));
		// The text form puts C, then H, then the other symbols alphabetically (Cl, N, Na, O), and
		// omits a count of 1.
		assertEquals("C2H5ClNNaO2", f.toString());
		assertEquals(f, new MolecularFormula(f.toString()));
		assertEquals(f.hashCode(), new MolecularFormula("C2H5ClNNaO2").hashCode());
		assertNotEquals(new MolecularFormula("C2H6O"), new MolecularFormula("C2H4O"));
		assertEquals("", new MolecularFormula().toString());
		assertEquals(C + 4 * H, new Molecule(0, "", "methane", "CH4").getMass(MassType.MONOISOTOPIC), 1e-6);
	}

	@Test
	public void badFormulas()
	{
		// Each text fails for its own reason: an unknown symbol, a lone R, a parenthesised repeat
		// with n, punctuation, lowercase symbols and an embedded space.
		for (String text : new String[] { "Xy2", "R", "(C6H10O5)n", ".", "c6h6", "C6 H6" })
		{
			try
			{
				new MolecularFormula(text);
				// fail is reached only if the constructor accepts the text; the empty catch makes
				// IllegalArgumentException the one passing outcome, and any other exception still
				// fails the test.
				fail(text);
			}
			catch (IllegalArgumentException e)
			{
			}
		}
	}

	@Test
	public void periodicTable()
	{
		// The indices the callers use.
		String symbols[] = { "C", "H", "O", "N" };
		// Carbon, hydrogen, oxygen and nitrogen must sit at indices 0 to 3, and getElement must
		// return those very objects.
		for (int i = 0; i < symbols.length; i++)
			assertSame(PeriodicTable.elements[i], PeriodicTable.getElement(symbols[i]));
		assertEquals(NA, PeriodicTable.elements[8].getMonoIsotopicWeight(), 1e-6);
		assertNull(PeriodicTable.getElement("Xy"));
		// Isotope 0 is the most abundant; the abundances are fractions summing to 1.
		PeriodicTable.Element k = PeriodicTable.elements[9];
		assertEquals(38.9637064864, k.getMonoIsotopicWeight(0), 1e-6);
		assertEquals(1, k.getAbundance(0) + k.getAbundance(1) + k.getAbundance(2), 1e-6);
		PeriodicTable.Element fe = PeriodicTable.getElement("Fe");
		assertEquals(56, Math.round(fe.getMonoIsotopicWeight()));
		// For element 0 (carbon) the call with 1 gives the 13C minus 12C spacing, and the call
		// with 2 gives -1 rather than throwing.
		assertEquals(1.0033548, PeriodicTable.getIsotopeMassDifference(0, 1), 1e-6);
		assertEquals(-1, PeriodicTable.getIsotopeMassDifference(0, 2), 0);
	}
}
