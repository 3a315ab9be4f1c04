package meltatro.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Structures built from SMILES through CDK, and through a Molecule. */
public class StructureTest
{
	@Test
	public void fromSmiles() throws Exception
	{
		// Hydrogens stay implicit.
		Structure s = new Structure("ethanol", "CCO");
		// Three heavy atoms and two bonds. Implicit hydrogens must not become nodes.
		assertEquals(3, s.structure.getNrNodes());
		assertEquals(2, s.structure.getNrEdges());
		// Element id 0 is C, as in MolecularFormulaTest.
		assertEquals(2, s.formula.getAmount(0));
		assertTrue(s.hasCarbon());

		Structure nitrile = new Structure("CC(=O)C#N");
		assertEquals(5, nitrile.structure.getNrNodes());
		assertEquals(4, nitrile.structure.getNrEdges());
		// Indexed by bond order, so 0 counts nothing. Acetonitrile's skeleton has 2 single bonds,
		// 1 double and 1 triple.
		int orders[] = new int[4];
		for (Structure.BondData bond : nitrile.structure.getEdges())
			orders[bond.getOrder()]++;
		assertArrayEquals(new int[] { 0, 2, 1, 1 }, orders);

		// Aromatic bonds keep the single and double orders of the parsed ring, so an aromatic and a
		// Kekule SMILES of toluene are the same structure.
		Structure benzene = new Structure("c1ccccc1");
		assertEquals(6, benzene.structure.getNrEdges());
		orders = new int[4];
		for (Structure.BondData bond : benzene.structure.getEdges())
			orders[bond.getOrder()]++;
		assertArrayEquals(new int[] { 0, 3, 3, 0 }, orders);
		// Identical structures score exactly 1.
		assertEquals(1.0, benzene.compareTo(new Structure("c1ccccc1")), 1e-9);
		assertEquals(1.0, new Structure("Cc1ccccc1").compareTo(new Structure("CC1=CC=CC=C1")), 1e-9);
		assertFalse(new Structure("[Na+].[Cl-]").hasCarbon());
	}

	/** Methane against methane: equal fingerprints and no bonds to match. A molecule without a
	 * structure (no SMILES) scores -1 instead of failing the comparison. */
	@Test
	public void compareWithoutBonds() throws Exception
	{
		// With no bonds the bond part adds nothing, so identical fingerprints alone reach only
		// 0.5.
		assertEquals(0.5, new Structure("C").compareTo(new Structure("C")), 1e-9);
		// A molecule without SMILES has a null structure (see moleculeStructure), so both
		// comparisons must accept null.
		Structure none = new Molecule(0, "", "x", "C2H4O").getStructure();
		assertEquals(-1.0, new Structure("CCO").compareTo(none), 0);
		assertEquals(-1.0, new Structure("CCO").compareFingerprints(none), 0);
	}

	@Test
	public void moleculeStructure()
	{
		Molecule m = new Molecule(0, "C00469", "ethanol", "C2H6O", "CCO");
		// The structure takes the molecule's database ID as its own.
		assertEquals("C00469", m.getStructure().getID());
		assertEquals(3, m.getStructure().structure.getNrNodes());
		assertNull(new Molecule(0, "", "x", "C2H6O").getStructure());
		// An unparseable SMILES also yields null rather than throwing.
		assertNull(new Molecule(0, "", "x", "C2H6O", "C((").getStructure());
	}
}
