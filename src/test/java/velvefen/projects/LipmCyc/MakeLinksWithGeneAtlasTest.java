/*
 * Runs MakeLinksWithGeneAtlas in child JVMs through Jobs.run, on a database written by TestPgdb
 * and with the JVM option TestPgdb returns. It checks the error messages and exit codes for
 * missing or bad options, and the COMMENT lines the program writes into genes.dat, reactions.dat
 * and pathways.dat.
 */
package velvefen.projects.LipmCyc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import testutil.Jobs;
import velvefen.projects.TestPgdb;

/** MakeLinksWithGeneAtlas of LipmCyc, run on the small database of TestPgdb. */
public class MakeLinksWithGeneAtlasTest {
	
	@Test
	public void makeLinks() throws Exception{
		// Each test uses its own folder, because the program rewrites the .dat files in place.
		File d = new File("lipmcyc-links").getAbsoluteFile();
		String[] opt = TestPgdb.write(d, "LIPMTEST");
		// No -pgdb option is given.
		Jobs.Result r = Jobs.run(d, opt, "velvefen.projects.LipmCyc.MakeLinksWithGeneAtlas", "-maskFatal", "F=");
		assertTrue(r.err, r.err.contains("[ERROR] The pgdb id must be provided !"));
		// old comments kept (-removeComments false); the functional annotation link takes the name without "lcl|"
		r = Jobs.run(d, opt, "velvefen.projects.LipmCyc.MakeLinksWithGeneAtlas", "-pgdb", "lipmtest", "-maskFatal", "F=", "-maskGeneAtlas", "A=", "-removeComments", "false");
		assertEquals(r.err, 0, r.exit);
		List<String> genes = Files.readAllLines(new File(d, "pgdb/LIPMTEST/genes.dat").toPath());
		assertEquals("COMMENT - <a href=A=RC1G0001>Cluster Expression</a><br /><br /><a href=F=RC1G0001_42_AA>Functional Annotation</a>", genes.get(2));
		assertEquals("COMMENT - old note<br /><br /><a href=A=RC2G0002>Cluster Expression</a><br /><br /><a href=F=RC2G0002_7_AA>Functional Annotation</a>", genes.get(6));
		String rxns = new String(Files.readAllBytes(new File(d, "pgdb/LIPMTEST/reactions.dat").toPath()));
		// Only ENZRXN-1 gets a comment, holding just the atlas link, because only G-1 is reached
		// through MONOMER-1 and GLUCOKIN-RXN.
		assertTrue(rxns, rxns.contains("ENZRXN-1\nCOMMENT - <a href=A=RC1G0001>Cluster Expression</a>\n//"));
		assertEquals(1, rxns.split("COMMENT").length - 1);
		// PWY-GLC holds GLUCOKIN-RXN, so it gets G-1's atlas link too.
		assertTrue(new String(Files.readAllBytes(new File(d, "pgdb/LIPMTEST/pathways.dat").toPath())).contains("COMMENT - <a href=A=RC1G0001>Cluster Expression</a>\n//"));
	}
	
	@Test
	public void emptyAndWrongOptions() throws Exception{
		File d = new File("lipmcyc-options").getAbsoluteFile();
		String[] opt = TestPgdb.write(d, "LIPMTEST");
		String job = "velvefen.projects.LipmCyc.MakeLinksWithGeneAtlas";
		// an unknown option, an empty pgdb id and a pgdb without reactions are errors
		assertEquals(1, Jobs.run(d, opt, job, "-pgdb", "lipmtest", "-bogus").exit);
		Jobs.Result r = Jobs.run(d, opt, job, "-pgdb", "", "-maskFatal", "F=");
		assertTrue(r.err, r.err.contains("[ERROR] The pgdb id must be provided !"));
		assertEquals(1, r.exit);
		// No folder is written for nosuch.
		assertEquals(1, Jobs.run(d, opt, job, "-pgdb", "nosuch", "-maskGeneAtlas", "A=").exit);
		// an empty gene atlas mask gives no gene atlas link
		assertEquals(0, Jobs.run(d, opt, job, "-pgdb", "lipmtest", "-maskFatal", "F=", "-maskGeneAtlas", "").exit);
		// genes.dat and reactions.dat are joined so one check covers both files.
		String dat = new String(Files.readAllBytes(new File(d, "pgdb/LIPMTEST/genes.dat").toPath()))+new String(Files.readAllBytes(new File(d, "pgdb/LIPMTEST/reactions.dat").toPath()));
		assertTrue(dat, dat.contains("<a href=F=RC1G0001_42_AA>Functional Annotation</a>") && !dat.contains("Cluster Expression"));
	}
}
