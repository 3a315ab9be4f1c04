/*
 * Runs the Kegg and ChemSpider clients against a local HTTP server that testutil.CompoundDB starts
 * from tab-separated rows, then checks mass-range, ID, formula and pathway lookups and a failed
 * connect. start must run first: it points the meltatro.database.url system property at the
 * server, and the clients build their request URLs from it, as the error message in failedConnect
 * shows. stop shuts the server down and clears the property. Rows are tagged by source, so a kegg
 * row answers only Kegg queries and a chemspider row only ChemSpider ones.
 */
package meltatro.util.database;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;
import meltatro.util.Pathway;
import testutil.CompoundDB;

/** The online database clients against the stand-in server, started on a free port: one check per rule of the clients. */
public class CompoundDBTest
{
	/**
	 * Created once in start and shared by every test of the class until stop.
	 */
	static HttpServer server;
	/**
	 * Kept so failedConnect can restore the property after pointing it at a wrong URL.
	 */
	static String base;

	@BeforeClass
	public static void start() throws Exception
	{
		server = CompoundDB.start(new File("compounddb/table.txt"), "kegg\tC00031\tD-Glucose\tC6H12O6\tOCC1OC(O)C(O)C(O)C1O\t\t",
				"kegg\tC00095\tD-Fructose\tC6H12O6\t\t\t", "kegg\tC00022\tPyruvate\tC3H4O3\t\t\t", "kegg\tC00369\tStarch\t(C6H10O5)n\t\t\t",
				"pathway\tmap00010\tec:5.3.1.9\tC00031\tC00095", "pathway\tmap00010\tec:1.1.1.1\tC00095\tC00022",
				"chemspider\t5589\tD-Glucose\tC6H12O6\t\tInChI=1S/C6H12O6/c7-1-2-3(8)4(9)5(10)6(11)12-2\tKEGG", "chemspider\t388\tL-Sorbose\tC6H12O6\t\t\tLipidMAPS");
		base = CompoundDB.url(server);
		System.setProperty("meltatro.database.url", base);
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
		System.clearProperty("meltatro.database.url");
	}

	/**
	 * Joins database IDs with single spaces in result order, so one assertion checks both which
	 * molecules came back and in what order.
	 */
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
		Kegg kegg = new Kegg();
		kegg.connect();
		// The window 180.063 to 180.064 holds the monoisotopic mass of C6H12O6, so glucose and
		// fructose match while pyruvate and the polymer do not.
		Vector<Molecule> hits = kegg.retrieveMolecules(180.063, 180.064, MassType.MONOISOTOPIC);
		assertEquals("C00031 C00095", ids(hits));
		assertEquals(ChemicalDB.KEGG, hits.get(0).getDatabase());
		assertEquals("D-Glucose", hits.get(0).getName());
		assertEquals("OCC1OC(O)C(O)C(O)C1O", hits.get(0).getSmiles());
		// the data sources go with the query, as IPeakIdentify's -chemspider list
		hits = new ChemSpider().retrieveMolecules(180.063, 180.064, MassType.MONOISOTOPIC, "KEGG", "BioCyc");
		// Only 5589 comes back: both chemspider rows have the mass, but L-Sorbose's source,
		// LipidMAPS, is not among the requested KEGG and BioCyc.
		assertEquals("5589", ids(hits));
		assertTrue(hits.get(0).getInChi().startsWith("InChI=1S/C6H12O6/"));
	}

	@Test
	public void idsFormulasAndPathways() throws IOException
	{
		Kegg kegg = new Kegg();
		assertEquals("Pyruvate", kegg.retrieveMolecule("C00022").getName());
		// An unknown ID yields null rather than an exception.
		assertNull(kegg.retrieveMolecule("C99999"));
		// a polymer has no plain formula, so it is no Molecule
		assertNull(kegg.retrieveMolecule("C00369"));
		// The query formula lists its elements in a different order from the table, so matching
		// goes by element counts, not by text.
		assertEquals("C00031 C00095", ids(kegg.retrieveMolecules(new MolecularFormula("H12C6O6"))));

		// each enzyme joined to its substrate first, then its product; shared compounds are one node
		Pathway pathway = kegg.retrievePathway("map00010");
		// Two enzymes plus three compounds: fructose takes part in both reactions and is counted
		// once.
		assertEquals(5, pathway.getNrNodes());
		Pathway.Element enzyme = pathway.getElements().get(0);
		assertEquals(Pathway.Element.Type.ENZYME, enzyme.getType());
		assertEquals("C00031", enzyme.getEdge(0).getOtherNode(enzyme).getKeggID());
		assertEquals("C00095", enzyme.getEdge(1).getOtherNode(enzyme).getKeggID());
		assertEquals(Pathway.Element.Type.COMPOUND, enzyme.getEdge(1).getOtherNode(enzyme).getType());
		// The shared fructose node has two edges, one to each enzyme.
		assertEquals(2, enzyme.getEdge(1).getOtherNode(enzyme).getNrEdges());
		// A map with no pathway rows gives null.
		assertNull(kegg.retrievePathway("map00020"));
	}

	@Test
	public void failedConnect() throws IOException
	{
		// no compound database at the URL
		System.setProperty("meltatro.database.url", base + "nothing");
		// The finally block restores the base URL whatever happens, so the other tests of the
		// class still reach the server.
		try
		{
			new Kegg().connect();
			fail("connected to no database");
		}
		catch (IOException e)
		{
			// The message must carry the URL that was tried, with the kegg path appended to the
			// wrong base.
			assertTrue(e.getMessage(), e.getMessage().contains("nothing/kegg/"));
		}
		finally
		{
			System.setProperty("meltatro.database.url", base);
		}
	}
}
