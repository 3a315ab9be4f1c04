/*
 * Two tests of BioNetwork. The first builds a small network with Networks.network and checks the
 * per-compound topology pairs and how removing a reaction, then a compound, then infeasible
 * reactions carries through to compounds and reactions. The second writes Pathway Tools flat files
 * into a scratch folder and loads them through JavacycPlus to check direction, sides,
 * coefficients, classes, names, EC numbers, formulas, pathways and primaries. The second test
 * points the system property pathwaytools.pgdb.dir at that folder and restores it afterwards.
 */
package velvefen.biodata;

import static org.junit.Assert.*;
import static testutil.Networks.network;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import baobab.hypercyc.connection.JavacycPlus;

public class BioNetworkTest {

	@Test
	public void localTopology() {
		BioNetwork n = network("R1 A>B; R2 B>C; R3 C<>D; R4 B<>E; R5 E>F", "I");
		// The first value equals the number of reactions the compound is in (B is in R1, R2 and
		// R4, giving 3). The second is a category code.
		assertEquals(Arrays.asList(1, 1), n.getLocalTopology("A")); // source
		assertEquals(Arrays.asList(3, 0), n.getLocalTopology("B"));
		assertEquals(Arrays.asList(2, 0), n.getLocalTopology("C")); // consumed by the reversible R3
		assertEquals(Arrays.asList(1, 3), n.getLocalTopology("D")); // only in the reversible R3
		assertEquals(Arrays.asList(2, 0), n.getLocalTopology("E")); // produced by the reversible R4
		assertEquals(Arrays.asList(1, 2), n.getLocalTopology("F")); // end
		// Code 4 is shared by a compound in no reaction and an id the network does not hold.
		assertEquals(Arrays.asList(0, 4), n.getLocalTopology("I")); // isolated
		assertEquals(Arrays.asList(0, 4), n.getLocalTopology("UNKNOWN"));
		// removing a reaction updates its compounds
		n.removeBioChemicalReaction("R5");
		// With R5 gone, F is in no reaction, so its code becomes 4, as for I.
		assertEquals(4, (int) n.getLocalTopology("F").get(1));
		// E was in R4 and R5, so only R4 is left.
		assertEquals(1, n.getBioPhysicalEntityById("E").getReactionsAsProduct().size() + n.getBioPhysicalEntityById("E").getReactionsAsSubstrate().size());
		// removing a compound strips it from its reactions, then infeasible reactions go with their orphans
		n.removeCompound("A");
		assertFalse(n.getBiochemicalReactionList().get("R1").getListOfSubstrates().containsKey("A"));
		// R1 has lost its only substrate, which makes it infeasible. F, orphaned since R5 went, is
		// removed too, while B stays because R2 and R4 still use it.
		n.removeInfeasibleReactions();
		assertFalse(n.getBiochemicalReactionList().containsKey("R1"));
		assertNull(n.getBioPhysicalEntityById("F"));
		assertNotNull(n.getBioPhysicalEntityById("B"));
	}

	@Test
	public void fromPathwayToolsFiles() throws Exception {
		// getAbsoluteFile makes db.getParent() an absolute pgdb folder for the property set below.
		File db = new File("pgdb-net/pgdb/ORG3").getAbsoluteFile();
		db.mkdirs();
		// RXN-2 has no REACTION-DIRECTION and is expected to be reversible. RXN-3 puts |Alcohols|
		// with a ^COEFFICIENT of 2 on its right side.
		Files.write(new File(db, "reactions.dat").toPath(), ("# three reactions\n"
				+ "UNIQUE-ID - RXN-1\nCOMMON-NAME - kinase\nLEFT - GLC\nLEFT - ATP\nRIGHT - G6P\nRIGHT - ADP\n"
				+ "REACTION-DIRECTION - PHYSIOL-LEFT-TO-RIGHT\nEC-NUMBER - EC-2.7.1.1\nIN-PATHWAY - PWY-1\n//\n"
				+ "UNIQUE-ID - RXN-2\nLEFT - G6P\nRIGHT - F6P\nIN-PATHWAY - PWY-1\n//\n"
				+ "UNIQUE-ID - RXN-3\nLEFT - FBP\nRIGHT - F6P\nRIGHT - |Alcohols|\n^COEFFICIENT - 2\n"
				+ "REACTION-DIRECTION - IRREVERSIBLE-RIGHT-TO-LEFT\n//\n").getBytes());
		Files.write(new File(db, "compounds.dat").toPath(), "UNIQUE-ID - GLC\nCOMMON-NAME - glucose\nCHEMICAL-FORMULA - (C 6)\nCHEMICAL-FORMULA - (O 6)\n//\n".getBytes());
		Files.write(new File(db, "classes.dat").toPath(), "UNIQUE-ID - Alcohols\nTYPES - Compounds\n//\n".getBytes());
		Files.write(new File(db, "pathways.dat").toPath(), ("UNIQUE-ID - PWY-1\nCOMMON-NAME - glycolysis\n"
				+ "REACTION-LAYOUT - (RXN-1 (:LEFT-PRIMARIES GLC) (:DIRECTION :L2R) (:RIGHT-PRIMARIES G6P))\n//\n").getBytes());
		String old = System.setProperty("pathwaytools.pgdb.dir", db.getParent());
		try {
			// The id is given in lower case, yet the ORG3 folder must still be found for the
			// assertions below to pass.
			BioNetwork n = new BioNetwork(new JavacycPlus("org3"), "metab-all");
			assertEquals(3, n.getBiochemicalReactionList().size());
			BioChemicalReaction r1 = n.getBiochemicalReactionList().get("RXN-1"), r2 = n.getBiochemicalReactionList().get("RXN-2"), r3 = n.getBiochemicalReactionList().get("RXN-3");
			assertFalse(r1.isReversible());
			assertTrue(r2.isReversible());
			// right to left: the sides are swapped
			assertFalse(r3.isReversible());
			// The bars of |Alcohols| are stripped, and its coefficient of 2 moves with it to the
			// left side.
			assertEquals("[F6P, Alcohols]", r3.getListOfSubstrates().keySet().toString());
			assertEquals("2", r3.getLeftCoefficients().get("Alcohols"));
			// Alcohols is read from classes.dat, not compounds.dat, so it is flagged as a holder
			// class.
			assertTrue(n.getBioPhysicalEntityById("Alcohols").isHolderClass());
			assertEquals("kinase", r1.getName());
			assertEquals("2.7.1.1", r1.getEcNumber());
			// The two CHEMICAL-FORMULA lines (C 6) and (O 6) are joined in order into C6O6.
			assertEquals("C6O6", n.getBioPhysicalEntityById("GLC").getFormula());
			BioPathway p = n.getPathwayList().get("PWY-1");
			assertEquals("glycolysis", p.getName());
			// The pathway's reactions come from the IN-PATHWAY lines of RXN-1 and RXN-2.
			assertEquals("[RXN-1, RXN-2]", p.getReactions().keySet().toString());
			// primaries from the layout; a reaction missing from the layouts keeps all its compounds
			assertTrue(r1.isPrimary("GLC") && !r1.isPrimary("ATP") && r2.isPrimary("F6P") && r3.isPrimary("FBP"));
		} finally {
			// setProperty returned null when the property was unset before, so it is cleared
			// rather than set to null.
			if (old == null) System.clearProperty("pathwaytools.pgdb.dir");
			else System.setProperty("pathwaytools.pgdb.dir", old);
		}
	}
}
