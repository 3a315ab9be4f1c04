/*
 * Runs Benchmark.main with its fixed paths. Before the run, it writes the network SBML, an atom
 * conservation table and the output folders. The network links oaa to succoa either in three steps
 * through cit or in four steps through asp and glu. The test then checks the ten result rows of
 * summary.tsv and their xgmml files. It also checks one recomputed weight in the AtomConservation
 * graph file.
 */
package velvefen.utils.graphe.sandbox.benchmarking;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import testutil.Networks;
import velvefen.biodata.BioNetwork;
import velvefen.io.BioNetwork2SbmlFile;

/** Benchmark's own run: the network, atom conservation file and output folders at its fixed paths. */
public class BenchmarkMainTest {
	
	@Test
	public void mainOnOaaToSuccoa() throws Exception{
		String recon = "/home/researcher/recon/recon2v3/", bench = "/home/researcher/benchMark/";
		// Benchmark reads or writes every one of these folders, so they must exist before the run.
		for(String d : new String[] {recon, bench+"graphs", bench+"oaa-succoa"}) new File(d).mkdirs();
		// oaa to succoa through cit (3 steps), or through asp and glu, which conserve more atoms
		BioNetwork n = Networks.network("R_CS M_oaa>M_cit; R_ICDH M_cit>M_akg+M_co2; R_AKGD M_akg>M_succoa+M_co2; R_ASPTA M_oaa<>M_asp; R_GLUX M_asp>M_glu; R_GLUDH M_glu>M_akg");
		// The array alternates a compound id and its SMILES, so even indices hold the ids.
		String[] smiles = {"M_oaa", "OC(=O)CC(=O)C(O)=O", "M_cit", "OC(=O)CC(O)(CC(O)=O)C(O)=O", "M_akg", "OC(=O)CCC(=O)C(O)=O", "M_co2", "O=C=O",
				"M_succoa", "OC(=O)CCC(=O)SC", "M_asp", "NC(CC(O)=O)C(O)=O", "M_glu", "NC(CCC(O)=O)C(O)=O"};
		for(int i = 0; i < smiles.length; i += 2) n.getBioPhysicalEntityById(smiles[i]).setSmiles(smiles[i+1]);
		new BioNetwork2SbmlFile(n, false, true, recon+"recon2.v03_ext_flatIV.xml", true).write();
		// Each row gives the source, target, reaction and weight of one atom-carrying step.
		Files.write(new File(recon+"recon2.v03_ext_flatII_atomConservation.tsv").toPath(), ("source\ttarget\treaction\tweight\nM_oaa\tM_cit\tR_CS\t1.0\n"
				+"M_cit\tM_akg\tR_ICDH\t0.3\nM_cit\tM_co2\tR_ICDH\t0.2\nM_akg\tM_succoa\tR_AKGD\t0.9\nM_akg\tM_co2\tR_AKGD\t0.1\nM_oaa\tM_asp\tR_ASPTA\t1.0\n"
				+"M_asp\tM_oaa\tR_ASPTA\t1.0\nM_asp\tM_glu\tR_GLUX\t0.9\nM_glu\tM_akg\tR_GLUDH\t1.0\n").getBytes());
		Benchmark.main(new String[0]);
		
		List<String> summary = Files.readAllLines(new File(bench+"oaa-succoa/summary.tsv").toPath());
		assertEquals(12, summary.size());
		for(String line : summary.subList(2, 12)){
			String[] row = line.split("\t");
			// Atom conservation variants pick the four-step route through asp and glu; every other
			// row reports 3.
			assertEquals(line, row[0].contains("AtomConservation") ? "4" : "3", row[4]);
			assertEquals("2", row[5]);
			assertTrue(new File(bench+"oaa-succoa/"+row[0]+".xgmml").exists());
		}
		// The stored 0.7 equals 1 minus the 0.3 given for M_cit to M_akg.
		assertTrue(Files.readAllLines(new File(bench+"graphs/AtomConservation.tsv").toPath()).contains("M_cit\tM_akg\tR_ICDH\t0.7"));
	}
}
