/*
 * Checks formula generation by mass and the TrypsDB file reader. formulas turns a ppm tolerance
 * into an absolute window with PeriodicTable.PPM and asks MassToFormula for every formula inside
 * it. The results must be sorted by closeness, lie within the window, contain carbon, and have a
 * whole, non-negative count of rings plus double bonds. trypsDB writes its own input file and
 * reads it back through a TrypsDB built on that path.
 */
package meltatro.util.database;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import org.junit.Test;

import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;

/** MassToFormula's formulas in a mass range, and TrypsDB's file. */
public class MassToFormulaTest
{
	static Vector<Molecule> formulas(double mass, double ppm)
	{
		// The window is symmetric: the mass minus and plus the absolute deviation that ppm stands
		// for at that mass.
		double delta = PeriodicTable.PPM(mass, ppm);
		return new MassToFormula().retrieveMolecules(mass - delta, mass + delta, MassType.MONOISOTOPIC);
	}

	@Test
	public void formulasInRange()
	{
		Vector<Molecule> molecules = formulas(180.0634, 5);
		// the closest to the measured mass first
		assertEquals("C6H12O6", molecules.get(0).getName());
		assertEquals(ChemicalDB.MASSTOFORMULA, molecules.get(0).getDatabase());
		for (Molecule molecule : molecules)
			assertEquals(0, PeriodicTable.PPMNr(180.0634, molecule.getMass(MassType.MONOISOTOPIC) - 180.0634), 5);
		// One mass unit higher, the glucose formula lies far outside a 5 ppm window.
		for (Molecule molecule : formulas(181.0634, 5))
			assertNotEquals("C6H12O6", molecule.getName());
		// rings plus double bonds whole and not negative: no C6H13O6 radical, no C6H16O6
		assertEquals(0, formulas(new MolecularFormula("C6H13O6").getMass(MassType.MONOISOTOPIC), 0.1).size());
		// Even a 0.1 ppm window centred on each exact mass stays empty, so these formulas are
		// ruled out by the rings-plus-double-bonds rule and not by distance.
		assertEquals(0, formulas(new MolecularFormula("C6H16O6").getMass(MassType.MONOISOTOPIC), 0.1).size());
		// H3PO4 has no carbon
		for (Molecule molecule : formulas(97.9769, 5))
			assertTrue(molecule.getName(), molecule.getName().startsWith("C"));
	}

	@Test
	public void trypsDB() throws Exception
	{
		File file = new File("trypsdb/TrypsDB.txt");
		// The directory may not exist yet, and the PrintWriter cannot create the file without it.
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file))
		{
			out.println("# id\tname\tformula\tsmiles");
			out.println("T1\tGlucose\tC6H12O6\tOCC1OC(O)C(O)C(O)C1O");
			out.println("T2\tTrypanothione\t(C27H47N9O10S2)n");
			out.println("");
			out.println("T3\tFructose\tC6H12O6");
		}
		Vector<Molecule> molecules = new TrypsDB(file.getPath()).retrieveMolecules(new MolecularFormula("C6H12O6"));
		// Only T1 and T3 have the query formula, and they come back in file order; the polymer row
		// and the blank line add nothing.
		assertEquals(2, molecules.size());
		assertEquals(ChemicalDB.TRYPSDB, molecules.get(0).getDatabase());
		// T1's SMILES gives a structure; T3 has no SMILES, so its structure stays null.
		assertNotNull(molecules.get(0).getStructure());
		assertEquals("Fructose", molecules.get(1).getName());
		assertNull(molecules.get(1).getStructure());
		// A missing file yields an empty result rather than an exception.
		assertEquals(0, new TrypsDB("trypsdb/none.txt").retrieveMolecules(new MolecularFormula("C6H12O6")).size());
	}
}
