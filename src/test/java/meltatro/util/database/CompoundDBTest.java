package meltatro.util.database;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import compounddb.CompoundDBServer;
import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;
import meltatro.util.Pathway;

/** The four online database clients against the stand-in server, started on a free port. */
public class CompoundDBTest
{
	static HttpServer server;
	static String base;

	@BeforeClass
	public static void start() throws Exception
	{
		File table = new File("compounddb/table.txt");
		table.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(table))
		{
			out.println("# database\tid\tname\tformula\tsmiles\tinchi\tsources");
			out.println("kegg\tC00031\tD-Glucose\tC6H12O6\tOCC1OC(O)C(O)C(O)C1O\t\t");
			out.println("kegg\tC00095\tD-Fructose\tC6H12O6\tOCC1(O)OCC(O)C(O)C1O\t\t");
			out.println("kegg\tC00022\tPyruvate\tC3H4O3\tCC(=O)C(O)=O\t\t");
			out.println("kegg\tC00369\tStarch\t(C6H10O5)n\t\t\t");
			out.println("pathway\tmap00010\tec:5.3.1.9\tC00031\tC00095");
			out.println("pathway\tmap00010\tec:1.1.1.1\tC00095\tC00022");
			out.println("metlin\t1\tGlucose\tC6H12O6\t\t\t");
			out.println("metlin\t2\tArginine\tC6H14N4O2\t\t\t");
			out.println("pubchem\t5793\tD-Glucose\tC6H12O6\tOCC1OC(O)C(O)C(O)C1O\t\t");
			out.println("chemspider\t5589\tD-Glucose\tC6H12O6\t\tInChI=1S/C6H12O6/c7-1-2-3(8)4(9)5(10)6(11)12-2\tKEGG,Human meltatro Database");
			out.println("chemspider\t388\tL-Sorbose\tC6H12O6\t\t\tLipidMAPS");
		}
		server = new CompoundDBServer(table).start(0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		System.setProperty("meltatro.database.url", base);
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
		System.clearProperty("meltatro.database.url");
	}

	static String ids(Vector<Molecule> molecules)
	{
		StringBuffer str = new StringBuffer();
		for (Molecule molecule : molecules)
			str.append(molecule.getDatabaseID() + " ");
		return str.toString().trim();
	}

	@Test
	public void massRanges() throws IOException
	{
		MassType mono = MassType.MONOISOTOPIC;
		Kegg kegg = new Kegg();
		kegg.connect();
		Vector<Molecule> hits = kegg.retrieveMolecules(180.063, 180.064, mono);
		assertEquals("C00031 C00095", ids(hits));
		assertEquals(ChemicalDB.KEGG, hits.get(0).getDatabase());
		assertEquals("D-Glucose", hits.get(0).getName());
		assertEquals("OCC1OC(O)C(O)C(O)C1O", hits.get(0).getSmiles());
		assertEquals("C00022", ids(kegg.retrieveMolecules(88.0, 88.1, mono)));
		assertEquals("1", ids(new Metlin().retrieveMolecules(180.063, 180.064, mono)));
		assertEquals("2", ids(new Metlin().retrieveMolecules(174.11, 174.12, mono)));
		PubChem pubchem = new PubChem();
		pubchem.connect();
		assertEquals("5793", ids(pubchem.retrieveMolecules(180.063, 180.064, mono)));
		ChemSpider chemspider = new ChemSpider();
		chemspider.connect();
		assertEquals("5589 388", ids(chemspider.retrieveMolecules(180.063, 180.064, mono)));
		// the data sources filter the hits, as IPeakIdentify's -chemspider list
		hits = chemspider.retrieveMolecules(180.063, 180.064, mono, "KEGG", "BioCyc");
		assertEquals("5589", ids(hits));
		assertTrue(hits.get(0).getInChi().startsWith("InChI=1S/C6H12O6/"));
		assertEquals("388", ids(chemspider.retrieveMolecules(180.063, 180.064, mono, new String[] { "lipidmaps" })));
		// a range with no compound, and the edges of the range
		assertEquals(0, kegg.retrieveMolecules(180.064, 180.07, mono).size());
		assertEquals(0, new Metlin().retrieveMolecules(300, 301, mono).size());
		assertEquals(0, pubchem.retrieveMolecules(170, 180.0633, mono).size());
		assertEquals(0, chemspider.retrieveMolecules(180.063, 180.064, mono, "BioCyc").size());
	}

	@Test
	public void idsFormulasAndPathways() throws IOException
	{
		Kegg kegg = new Kegg();
		assertEquals("Pyruvate", kegg.retrieveMolecule("C00022").getName());
		assertNull(kegg.retrieveMolecule("C99999"));
		// a polymer has no plain formula, so it is no Molecule
		assertNull(kegg.retrieveMolecule("C00369"));
		Metlin metlin = new Metlin();
		assertEquals(new MolecularFormula("C6H14N4O2"), metlin.retrieveMolecule("2").getFormula());
		assertNull(metlin.retrieveMolecule("3"));
		MolecularFormula glucose = new MolecularFormula("H12C6O6");
		assertEquals("C00031 C00095", ids(kegg.retrieveMolecules(glucose)));
		assertEquals("1", ids(metlin.retrieveMolecules(glucose)));
		assertEquals("5793", ids(new PubChem().retrieveMolecules(glucose)));
		assertEquals(0, new PubChem().retrieveMolecules(new MolecularFormula("C3H4O3")).size());

		// each enzyme joined to its substrate first, then its product; shared compounds are one node
		Pathway pathway = kegg.retrievePathway("map00010");
		assertEquals(5, pathway.getNrNodes());
		Pathway.Element enzyme = pathway.getElements().get(0);
		assertEquals(Pathway.Element.Type.ENZYME, enzyme.getType());
		assertEquals("C00031", enzyme.getEdge(0).getOtherNode(enzyme).getKeggID());
		assertEquals("C00095", enzyme.getEdge(1).getOtherNode(enzyme).getKeggID());
		assertEquals(Pathway.Element.Type.COMPOUND, enzyme.getEdge(1).getOtherNode(enzyme).getType());
		assertEquals(2, enzyme.getEdge(1).getOtherNode(enzyme).getNrEdges());
		assertNull(kegg.retrievePathway("map00020"));
	}

	@Test
	public void databaseNamesAndConnect() throws IOException
	{
		// the names written to the result files are read back to the same code
		for (int database = ChemicalDB.KEGG; database <= ChemicalDB.MASSTOFORMULA; database++)
			assertEquals(database, ChemicalDB.getDatabaseID(ChemicalDB.getDatabaseName(database).toUpperCase()));
		assertEquals(ChemicalDB.UNKNOWN, ChemicalDB.getDatabaseID("Beilstein"));
		// no compound database at the URL
		System.setProperty("meltatro.database.url", base + "nothing");
		try
		{
			new Kegg().connect();
			fail("connected to no database");
		}
		catch (IOException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("nothing/kegg/"));
		}
		finally
		{
			System.setProperty("meltatro.database.url", base);
		}
	}
}
