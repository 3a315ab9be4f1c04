/*
 * Reads a hand-written SBML level 2 model with Sbml2Bionetwork and checks the decoded ids,
 * defaults and parsed notes. It then writes the network back with BioNetwork2SbmlFile in two
 * modes: the first output is checked line by line, and the second is reread and compared with the
 * first network through describe.
 */
package velvefen.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;

public class SbmlRoundTripTest {

	/**
	 * The model exercises id encoding (__45__ for "-", a leading underscore before a digit), an
	 * &amp; entity, FORMULA and SMILES notes on a species, and SUBSYSTEM and EC Number notes on a
	 * reaction. It also has a reaction without a reversible attribute or products, and a species
	 * used only as a modifier.
	 */
	static final String SBML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<sbml xmlns=\"http://www.sbml.org/sbml/level2/version4\" level=\"2\" version=\"4\">\n"
			+ "  <model id=\"net1\">\n"
			+ "    <listOfCompartments><compartment id=\"c\" name=\"cytosol\"/><compartment id=\"e\"/></listOfCompartments>\n"
			+ "    <listOfSpecies>\n"
			+ "      <species id=\"M_glc\" name=\"glucose &amp; co\" compartment=\"e\" boundaryCondition=\"true\">\n"
			+ "        <notes><body xmlns=\"http://www.w3.org/1999/xhtml\"><p>FORMULA: C6H12O6</p><p>SMILES: OCC1OC(O)C(O)C(O)C1O</p></body></notes>\n"
			+ "      </species>\n"
			+ "      <species id=\"_2__45__OXO\" compartment=\"c\"/>\n"
			+ "      <species id=\"ISOLATED\" name=\"alone\" compartment=\"c\"/>\n"
			+ "    </listOfSpecies>\n"
			+ "    <listOfReactions>\n"
			+ "      <reaction id=\"R__45__1\" name=\"one\" reversible=\"false\">\n"
			+ "        <notes><html:p xmlns:html=\"http://www.w3.org/1999/xhtml\">SUBSYSTEM: glycolysis</html:p>"
			+ "<html:p xmlns:html=\"http://www.w3.org/1999/xhtml\">EC Number: 2.7.1.1</html:p></notes>\n"
			+ "        <listOfReactants><speciesReference species=\"M_glc\" stoichiometry=\"2\"/></listOfReactants>\n"
			+ "        <listOfProducts><speciesReference species=\"_2__45__OXO\"/></listOfProducts>\n"
			+ "        <listOfModifiers><modifierSpeciesReference species=\"ISOLATED\"/></listOfModifiers>\n"
			+ "      </reaction>\n"
			+ "      <reaction id=\"R2\"><listOfReactants><speciesReference species=\"_2__45__OXO\"/></listOfReactants></reaction>\n"
			+ "    </listOfReactions>\n"
			+ "  </model>\n"
			+ "</sbml>\n";

	/** Everything the SBML holds about a network, sorted */
	static String describe(BioNetwork n) {
		// The TreeMaps sort keys, so two networks compare equal regardless of the order in which
		// their maps iterate.
		TreeMap<String, String> d = new TreeMap<String, String>();
		d.put("model", n.getId());
		d.put("compartments", new TreeMap<String, String>(n.getCompartments()).toString());
		for (BioPhysicalEntity e : n.getPhysicalEntityList().values()) {
			// Each species becomes one key whose value joins every field the round trip must keep.
			d.put("S " + e.getId(), e.getName() + "|" + e.getCompartment() + "|" + e.getBoundaryCondition() + "|" + e.getFormula() + "|" + e.getSmiles());
		}
		for (BioChemicalReaction r : n.getBiochemicalReactionList().values()) {
			// The coefficient maps are copied into TreeMaps, and pathways are reduced to their
			// sorted ids.
			d.put("R " + r.getId(), r.getName() + "|" + r.isReversible() + "|" + new TreeMap<String, String>(r.getLeftCoefficients()) + "|"
					+ new TreeMap<String, String>(r.getRightCoefficients()) + "|" + r.getEcNumber() + "|" + new TreeMap<>(r.getPathwayList()).keySet());
		}
		return d.toString();
	}

	@Test
	public void readWriteRead() throws Exception {
		File in = new File("sbml-roundtrip/in.xml").getAbsoluteFile(), out = new File(in.getParentFile(), "out.xml");
		in.getParentFile().mkdirs();
		// The bytes are written as UTF-8 to match the encoding the XML declaration names.
		Files.write(in.toPath(), SBML.getBytes("UTF-8"));
		BioNetwork n1 = new Sbml2Bionetwork(in.getPath()).getBioNetwork();
		assertEquals("net1", n1.getId());
		// _2__45__OXO is decoded to 2-OXO. ISOLATED is kept even though it appears only as a
		// modifier.
		assertEquals(new TreeSet<String>(Arrays.asList("M_glc", "2-OXO", "ISOLATED")), new TreeSet<String>(n1.getPhysicalEntityList().keySet()));
		assertEquals(new TreeSet<String>(Arrays.asList("R-1", "R2")), new TreeSet<String>(n1.getBiochemicalReactionList().keySet()));
		BioChemicalReaction r1 = n1.getBiochemicalReactionList().get("R-1");
		assertFalse(r1.isReversible());
		// R2 has no reversible attribute and is read as reversible.
		assertTrue(n1.getBiochemicalReactionList().get("R2").isReversible());
		// Coefficients are kept as strings: stoichiometry 2 gives "2", and a missing stoichiometry
		// gives "1".
		assertEquals("2", r1.getLeftCoefficients().get("M_glc"));
		assertEquals("1", r1.getRightCoefficients().get("2-OXO"));
		// The SUBSYSTEM note becomes a pathway whose id and name are both glycolysis.
		assertEquals("glycolysis", r1.getPathwayList().get("glycolysis").getName());
		assertEquals("C6H12O6", n1.getBioPhysicalEntityById("M_glc").getFormula());
		// The &amp; entity is decoded in the name.
		assertEquals("glucose & co", n1.getBioPhysicalEntityById("M_glc").getName());

		// the non-extended file: one element per line, ids encoded, only the species of the reactions
		new BioNetwork2SbmlFile(n1, false, true, out.getPath()).write();
		List<String> lines = Files.readAllLines(out.toPath());
		assertTrue(lines.contains("<listOfSpecies>") && lines.contains("</listOfReactions>"));
		// The id is re-encoded, while the name holds the decoded id because the species had no
		// name.
		assertTrue(lines.contains("<species id=\"_2__45__OXO\" name=\"2-OXO\" compartment=\"c\" boundaryCondition=\"false\"/>"));
		assertFalse(lines.toString().contains("ISOLATED") || lines.toString().contains("notes"));

		// This output is the one reread, so it must carry names, formulas, SMILES, EC numbers and
		// pathways for describe to match.
		new BioNetwork2SbmlFile(n1, false, true, out.getPath(), true).write();
		BioNetwork n2 = new Sbml2Bionetwork(out.getPath()).getBioNetwork();
		// ISOLATED is dropped from n1 before comparing, since the reread network is expected to
		// lack it.
		n1.getPhysicalEntityList().remove("ISOLATED");
		assertEquals(describe(n1), describe(n2));
	}
}
