package velvefen.projects.RosaCyc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import testutil.Jobs;
import velvefen.projects.TestPgdb;

/** MakeLinksWithGeneAtlas of RosaCyc, run on the small database of TestPgdb named ROSACYC. */
public class MakeLinksWithGeneAtlasTest {
	
	@Test
	public void makeLinks() throws Exception{
		File d = new File("rosacyc-links").getAbsoluteFile();
		String[] opt = TestPgdb.write(d, "ROSACYC");
		// No options, so the database must be named ROSACYC.
		assertEquals(0, Jobs.run(d, opt, "velvefen.projects.RosaCyc.MakeLinksWithGeneAtlas").exit);
		String atlas = "__wb_function=GeneAtlasForm&accession=", annot = "&docid=";
		List<String> genes = Files.readAllLines(new File(d, "pgdb/ROSACYC/genes.dat").toPath());
		// the old comment is kept; each gene gets its atlas and annotation links, by the id in its name
		assertTrue(genes.get(2), genes.get(2).matches("COMMENT - <a href=http.*"+atlas+"RC1G0001>Gene Expression pattern</a><br /><br /><a href=http.*"+annot+"RC1G0001>Functional Annotation</a>"));
		assertTrue(genes.get(6), genes.get(6).matches("COMMENT - old note<br /><br /><a href=http.*"+atlas+"RC2G0002>Gene Expression pattern</a><br /><br />.*"+annot+"RC2G0002>.*"));
		// the genes of the reactions and pathways: only G-1, of glucokinase
		String rxns = new String(Files.readAllBytes(new File(d, "pgdb/ROSACYC/reactions.dat").toPath()));
		assertTrue(rxns, rxns.contains("ENZRXN-1\nCOMMENT - <a href=http") && rxns.contains(atlas+"RC1G0001>Gene Expression pattern</a>\n//"));
		// A single COMMENT in reactions.dat: only glucokinase has a gene.
		assertEquals(1, rxns.split("COMMENT").length - 1);
		assertTrue(new String(Files.readAllBytes(new File(d, "pgdb/ROSACYC/pathways.dat").toPath())).contains(atlas+"RC1G0001>Gene Expression pattern</a>\n//"));
	}
}
