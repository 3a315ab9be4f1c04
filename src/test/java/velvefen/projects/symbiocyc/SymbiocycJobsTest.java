/*
 * These tests run each symbiocyc program from its main in a separate working folder under
 * symbiocyc-jobs. Before the run, the small SYMTEST database is written there by TestPgdb and an
 * organism list naming it is added. Each test then checks the files the job wrote, and most also
 * check that a job exits with status 1 when its output folder cannot be created. The
 * createAllFiles test is the exception: it reads and writes a fixed data folder rather than its
 * working folder, so it first clears that folder's earlier outputs.
 */
package velvefen.projects.symbiocyc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testutil.Jobs;
import testutil.Networks;
import velvefen.io.BioNetwork2SbmlFile;
import velvefen.io.Sbml2Bionetwork;
import velvefen.projects.TestPgdb;

/** The symbiocyc programs, each run from its main on the small database of TestPgdb. */
public class SymbiocycJobsTest {
	
	/**
	 * The folder is resolved against the test JVM's working directory; mkdirs keeps an existing
	 * folder and its old contents.
	 */
	static File dir(String name){
		File d = new File("symbiocyc-jobs/"+name).getAbsoluteFile();
		d.mkdirs();
		return d;
	}
	
	/**
	 * Files.readAllLines reads UTF-8 and does not return an empty last element for a trailing
	 * newline, so the expected lists hold only real lines.
	 */
	static List<String> lines(File f) throws Exception{
		return Files.readAllLines(f.toPath());
	}
	
	/**
	 * Parent folders are made first so nested paths such as META/reversibilityMeta.txt can be
	 * written; an existing file is replaced. The path is returned so a call can be passed straight
	 * on as a job argument.
	 */
	static String write(File f, String text) throws Exception{
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}
	
	/**
	 * Parses the SBML and renders its reactions as text, one "id : substrates -> products" line
	 * each, with <-> for reversible ones.
	 */
	static String network(File sbml){
		return new Sbml2Bionetwork(sbml.getPath()).getBioNetwork().networkAsString();
	}
	
	/** Runs a job of this package on the database SYMTEST, with an organism list whose second column is SYMTEST (and a blank last line). */
	static File run(String name, String job, String... args) throws Exception{
		File d = dir(name);
		// TestPgdb.write returns options that are handed to Jobs.run ahead of the class name.
		String[] opt = TestPgdb.write(d, "SYMTEST");
		write(new File(d, "orgs.txt"), "# name\tid\nTest organism\tSYMTEST\n\n");
		// Asserting exit 0 here makes a failing job fail the test at once, rather than on a
		// missing file later.
		assertEquals(0, Jobs.run(d, opt, "velvefen.projects.symbiocyc."+job, args).exit);
		return d;
	}
	
	/** Runs a job of this package whose output folders cannot be made (they would be under a file) and returns its exit status. */
	static int runIntoFile(File d, String job, String... args) throws Exception{
		// An empty plain file named "file" is created, so an output path of "file" would need
		// folders under a file.
		write(new File(d, "file"), "");
		return Jobs.run(d, "velvefen.projects.symbiocyc."+job, args).exit;
	}
	
	@Test
	public void createAllFiles() throws Exception{
		File data = new File("/home/user/Data"), out = new File(data, "BioCyc15.0");
		// Old outputs are removed so the folder counts below see only this run; listFiles returns
		// null for a missing folder, which the loop guard allows.
		for(String sub : new String[] {"SYMTEST", "WithClasses/SYMTEST", "WithoutClasses/SYMTEST"}){
			File[] old = new File(out, sub).listFiles();
			for(int i = 0; old != null && i < old.length; i++) old[i].delete();
		}
		new File(out, "completeNetwork.xml").delete();
		// This organism list has the id first and the name second, unlike orgs.txt.
		write(new File(data, "ListeOrganismsComplete.txt"), "# id\tname\nSYMTEST\tTest organism\n\n");
		// G6PASE-RXN is fixed left to right and ALCOHOL-RXN right to left; both rules show up in
		// the filtered outputs below.
		write(new File(out, "META/reversibilityMeta.txt"), "G6PASE-RXN\tLEFT-TO-RIGHT\nALCOHOL-RXN\tRIGHT-TO-LEFT\n");
		write(new File(data, "listeCofacteurs.txt"), "# cofactors\nATP\tADP\n");
		run("createallfiles", "CreateAllFiles");
		// The row holds the pathway id, its name, the count 2 and the two reactions found.
		assertEquals(Arrays.asList("PWY-GLC\tglucose cycle\t2\tGLUCOKIN-RXN,G6PASE-RXN"), lines(new File(out, "SYMTEST/SmmPathwayReport.txt")));
		// the blank last line is no organism, whose files would go to the folder itself
		assertFalse(new File(out, "completeNetwork.xml").exists());
		String complete = new String(Files.readAllBytes(new File(out, "SYMTEST/completeNetwork.xml").toPath()));
		assertTrue(complete.contains("<html:p>COFACTORS: ATP, ADP</html:p>"));
		// The dash of the id is written as __45__ (ASCII 45), and reversible is false because of
		// the reversibility file.
		assertTrue(complete.contains("<reaction id=\"G6PASE__45__RXN\" name=\"G6PASE-RXN\" reversible=\"false\">"));
		// 23 files for each of the 8 variants (2 networks, filtered or not, primary or all compounds)
		assertEquals(184, new File(out, "WithClasses/SYMTEST").list().length);
		assertEquals(184, new File(out, "WithoutClasses/SYMTEST").list().length);
		// without ATP, ADP and WATER, nor the reaction on a class; the alcohol reaction turned round
		assertEquals(Arrays.asList("GLUCOKIN-RXN\tglucokinase\tGLC -> GLC-6-P\tirreversible\t2.7.1.2\tPWY-GLC", "G6PASE-RXN\tG6PASE-RXN\tGLC-6-P -> GLC + Pi\tirreversible\t\tPWY-GLC"),
				lines(new File(out, "WithoutClasses/SYMTEST/allCpdsFilteredMetabSmmReactionsCompounds.listOfReactions.txt")));
		// ALCOHOL-RXN appears only as ACETALD to Alcohols, the turned-round direction.
		assertEquals(Arrays.asList("GLC\tGLUCOKIN-RXN\tGLC-6-P", "GLC-6-P\tG6PASE-RXN\tGLC", "GLC-6-P\tG6PASE-RXN\tPi", "ACETALD\tALCOHOL-RXN\tAlcohols"),
				lines(new File(out, "WithClasses/SYMTEST/primCpdsFilteredSmmReactionsCompounds.directedGraphCpds.sif")));
		// Index 1 skips the file's header line.
		assertEquals("ATP\tADP\t1\t1\t1", lines(new File(out, "WithClasses/SYMTEST/allCpdsMetabSmmReactionsCompounds.Cofacteurs.txt")).get(1));
	}
	
	@Test
	public void generateOrgSbmlFile() throws Exception{
		File d = run("orgsbml", "GenerateOrgSbmlFile", "SYMTEST", "out");
		// Four SBML files are written for each of the two class variants.
		assertEquals(4, new File(d, "out/WithClasses/SYMTEST").list().length);
		assertEquals(4, new File(d, "out/WithoutClasses/SYMTEST").list().length);
		assertEquals("GLUCOKIN-RXN : GLC -> GLC-6-P\nG6PASE-RXN : GLC-6-P + WATER <-> GLC + Pi\n", network(new File(d, "out/WithoutClasses/SYMTEST/primCpdsMetabSmmReactionsCompounds.xml")));
		assertTrue(network(new File(d, "out/WithClasses/SYMTEST/allCpdsSmmReactionsCompounds.xml")).endsWith("\nALCOHOL-RXN : Alcohols <-> ACETALD\n"));
		// Output under the plain file cannot be made, so the job exits with 1.
		assertEquals(1, runIntoFile(d, "GenerateOrgSbmlFile", "SYMTEST", "file"));
	}
	
	@Test
	public void generateAllReactionsFiles() throws Exception{
		File d = run("allreactions", "GenerateAllReactionsFiles", "orgs.txt", "out");
		// The columns are id, name, equation, reversibility, EC number and pathways; empty fields
		// still keep their tabs.
		assertEquals(Arrays.asList("GLUCOKIN-RXN\tglucokinase\tGLC + ATP -> GLC-6-P + ADP\tirreversible\t2.7.1.2\tPWY-GLC",
				"G6PASE-RXN\tG6PASE-RXN\tGLC-6-P + WATER <-> GLC + Pi\treversible\t\tPWY-GLC", "ALCOHOL-RXN\tALCOHOL-RXN\tAlcohols <-> ACETALD\treversible\t\t"),
				lines(new File(d, "out/SYMTEST/listOfReactions.txt")));
		assertEquals(1, runIntoFile(d, "GenerateAllReactionsFiles", "orgs.txt", "file"));
	}
	
	@Test
	public void generateAllCpdFiles() throws Exception{
		File d = run("allcpds", "GenerateAllCpdFiles", "orgs.txt", "out");
		List<String> cpds = lines(new File(d, "out/SYMTEST/listOfCompounds.txt"));
		// The list has eight rows; the columns are id, name, formula and mass.
		assertEquals(8, cpds.size());
		assertEquals("GLC\tglucose\tC6H12O6\t180.16", cpds.get(0));
		// CHEMICAL-FORMULA (H 2) (O 1): a count of 1 is not written
		assertEquals("WATER\tWATER\tH2O\t", cpds.get(4));
		assertEquals("Alcohols\tan alcohol\t\t", cpds.get(6));
		assertEquals(1, runIntoFile(d, "GenerateAllCpdFiles", "orgs.txt", "file"));
	}
	
	@Test
	public void generateAllPathwayReportFiles() throws Exception{
		// The folder is made first so ref.txt exists before run, which reuses the same folder.
		File d = dir("pathwayreport");
		// The reference gives each pathway an id, a name and a total of 3 and 5 reactions.
		write(new File(d, "ref.txt"), "# reference\nPWY-GLC\tglucose cycle\t3\nPWY-OTHER\tother\t5\n");
		run("pathwayreport", "GenerateAllPathwayReportFiles", "orgs.txt", "out", "ref.txt");
		assertEquals(Arrays.asList("PWY-GLC\tglucose cycle\t1\t2\t3", "PWY-OTHER\tother\t0\t0\t5"), lines(new File(d, "out/SYMTEST/pathwayReport.txt")));
		assertEquals(1, runIntoFile(d, "GenerateAllPathwayReportFiles", "orgs.txt", "file", "ref.txt"));
	}
	
	@Test
	public void createGraphData() throws Exception{
		File d = dir("graphdata");
		// write makes rep/SYMTEST and an empty net.xml, and the SBML is then written over it.
		new BioNetwork2SbmlFile(Networks.network("R1 A>B; R2 B<>C"), false, true, write(new File(d, "rep/SYMTEST/net.xml"), "")).write();
		run("graphdata", "CreateGraphData", "orgs.txt", "rep");
		// The reversible R2 yields both C to B and B to C, while the irreversible R1 yields only A
		// to B.
		assertEquals(Arrays.asList("A\tR1\tB", "B\tR2\tC", "C\tR2\tB"), lines(new File(d, "rep/SYMTEST/net.directedGraphCpds.sif")));
		assertEquals(Arrays.asList("A\tR1\tB", "B\tR2\tC"), lines(new File(d, "rep/SYMTEST/net.undirectedGraphCpds.sif")));
		// The reaction graph links R1 to R2 through their shared compound B.
		assertEquals(Arrays.asList("R1\tB\tR2"), lines(new File(d, "rep/SYMTEST/net.directedGraphReactions.sif")));
		assertTrue(new File(d, "rep/SYMTEST/net.undirectedGraphReactions.sif").exists());
	}
}
