/*
 * Builds compound graphs from two reactions under three flag settings of BioNetwork2CpdGraph and
 * compares the SIF output. The first flag chooses directed edges, the third keeps only primary
 * compounds and the fourth keeps holder-class compounds; the second is false throughout.
 */
package velvefen.utils.convert;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;

public class BioNetwork2CpdGraphTest {

	@Test
	public void compoundGraph() throws Exception {
		BioNetwork n = new BioNetwork();
		BioChemicalReaction r1 = new BioChemicalReaction("R1", ""), r2 = new BioChemicalReaction("R2", "");
		// R1 is irreversible, while R2 keeps the default, which gives both B to C and C to B in
		// the directed graph.
		r1.setReversible(false);
		r1.addParticipant(true, new BioPhysicalEntity("A"), "1");
		r1.addParticipant(false, new BioPhysicalEntity("B"), "1");
		r1.addParticipant(false, new BioPhysicalEntity("Cl"), "1");
		r2.addParticipant(true, new BioPhysicalEntity("B"), "1");
		r2.addParticipant(false, new BioPhysicalEntity("C"), "1");
		n.addBiochemicalReaction(r1);
		n.addBiochemicalReaction(r2);
		// Cl is marked as a holder class on the entity held by the network.
		n.getBioPhysicalEntityById("Cl").setHolderClass(true);
		// Only R1 gets primaries; R2's B to C edge is still kept when only primaries are drawn.
		r1.setPrimaries(new HashSet<String>(Arrays.asList("A", "B")));
		File f = new File("cpd-graph.sif").getAbsoluteFile();

		BioNetwork2CpdGraph g = new BioNetwork2CpdGraph(n, true, false, false, true);
		g.buildGraph();
		g.getGraph().writeSif(f.getPath(), false);
		assertEquals(Arrays.asList("A\tR1\tB", "A\tR1\tCl", "B\tR2\tC", "C\tR2\tB"), Files.readAllLines(f.toPath()));

		// undirected: each pair once; only primaries: Cl goes
		g = new BioNetwork2CpdGraph(n, false, false, true, true);
		g.buildGraph();
		g.getGraph().writeSif(f.getPath(), false);
		assertEquals(Arrays.asList("A\tR1\tB", "B\tR2\tC"), Files.readAllLines(f.toPath()));

		// without holders: R1 goes
		g = new BioNetwork2CpdGraph(n, true, false, false, false);
		g.buildGraph();
		g.getGraph().writeSif(f.getPath(), false);
		assertEquals(Arrays.asList("B\tR2\tC", "C\tR2\tB"), Files.readAllLines(f.toPath()));
	}
}
