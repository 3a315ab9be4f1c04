/*
 * These tests run the TrypanoCyc curation programs on small SBML networks, text files and
 * attribute-value database files written into folders under trypanocyc-jobs. Some programs run in
 * a separate process through Jobs.run, which gives back the exit status and console output; others
 * have their main called in-process. The pgdb helper writes one TRYPANO database file and returns
 * the system-property option the job needs to find it. reactionCommentCreator needs a reachable
 * TrypanoCyc database: it inserts its own rows and always deletes them again in finally.
 */
package velvefen.projects.trypanocyc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

import testutil.Jobs;
import testutil.Networks;
import velvefen.biodata.BioNetwork;
import velvefen.io.BioNetwork2SbmlFile;
import velvefen.io.Sbml2Bionetwork;

/** The TrypanoCyc curation programs, each run from its main on small networks and databases. */
public class TrypanoCycJobsTest {
	
	/**
	 * The folder is made absolute from the test JVM's working directory; an existing folder is
	 * reused as it is.
	 */
	static File dir(String name){
		File d = new File("trypanocyc-jobs/"+name).getAbsoluteFile();
		d.mkdirs();
		return d;
	}
	
	/** Writes a network (e.g. one of Networks.network) as SBML. */
	static String sbml(File f, BioNetwork n) throws Exception{
		// Returns the path so the call can be passed straight on as a job argument.
		new BioNetwork2SbmlFile(n, false, true, f.getPath()).write();
		return f.getPath();
	}
	
	/**
	 * Unlike the other helpers, this one makes no parent folders, so callers must create them
	 * first, as pgdb does.
	 */
	static String write(File f, String text) throws Exception{
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}
	
	static List<String> lines(File f) throws Exception{
		return Files.readAllLines(f.toPath());
	}
	
	static TreeSet<String> reactions(File sbml){
		// A sorted set makes toString give a stable order for comparison.
		return new TreeSet<String>(new Sbml2Bionetwork(sbml.getPath()).getBioNetwork().getBiochemicalReactionList().keySet());
	}
	
	@Test
	public void listDeadOrSource() throws Exception{
		File d = dir("deadorsource");
		// GLC is only consumed and LAC only produced, while F6P touches only the reversible R2.
		sbml(new File(d, "net.xml"), Networks.network("R1 GLC>G6P; R2 G6P<>F6P; R3 G6P>LAC"));
		assertEquals(0, Jobs.run(d, "velvefen.projects.trypanocyc.ListDeadorSourceFromSBML", "net.xml").exit);
		// Each line is id, a tab, then the name, which here equals the id.
		assertEquals(Arrays.asList("GLC\tGLC"), lines(new File(d, "source_metabolites.txt")));
		assertEquals(Arrays.asList("LAC\tLAC"), lines(new File(d, "end_metabolites.txt")));
		assertEquals(Arrays.asList("F6P\tF6P"), lines(new File(d, "source_or_end.txt")));
	}
	
	@Test
	public void listPossibleReactions() throws Exception{
		File d = dir("possible");
		String net = sbml(new File(d, "net.xml"), Networks.network("R1 A>B; R2 B<>C; R3 C+D>E"));
		// The query has the id in its first column; Z is in no reaction.
		Jobs.Result r = Jobs.run(d, "velvefen.projects.trypanocyc.ListPossibleReactionsInSubnetwork", net, write(new File(d, "query.txt"), "A\tfirst\nB\nC\nZ\n"));
		TreeMap<String, TreeSet<String>> found = new TreeMap<String, TreeSet<String>>();
		String cpd = null;
		// Output lines starting with two tabs are reactions of the last compound line; any other
		// line starts a new compound with an empty set.
		for(String l : r.out.split("\n")){
			if(l.startsWith("\t\t")) found.get(cpd).add(l.trim());
			else found.put(cpd = l, new TreeSet<String>());
		}
		// B is listed for both R1 and R2, and Z for none.
		assertEquals("{A=[R1], B=[R1, R2], C=[R2], Z=[]}", found.toString());
	}
	
	@Test
	public void mergeComparedSbmls() throws Exception{
		File d = dir("merge");
		sbml(new File(d, "netA.xml"), Networks.network("R1 A>B; R2 B>C"));
		// netB gives R1 the product E in place of B.
		sbml(new File(d, "netB.xml"), Networks.network("R2 B>C; R3 C>D; R1 A>E; R4 E>F"));
		// the report names netB for R3 and R4: those are not merged; R1 has no line of its own
		write(new File(d, "report.txt"), "File : netA.xml\nFile : netB.xml\nR3\tC>D\tnetB\nR4\tE>F\tnetB\n");
		// The merged network is written to MERGEDFILEOUT.xml in the working folder.
		assertEquals(0, Jobs.run(d, "velvefen.projects.trypanocyc.MergeComparedSbmls", "report.txt").exit);
		BioNetwork merged = new Sbml2Bionetwork(new File(d, "MERGEDFILEOUT.xml").getPath()).getBioNetwork();
		assertEquals("[R1, R2]", new TreeSet<String>(merged.getBiochemicalReactionList().keySet()).toString());
		// The merged R1 carries netB's product E.
		assertEquals("[E]", merged.getBiochemicalReactionList().get("R1").getListOfProducts().keySet().toString());
	}
	
	@Test
	public void mergeConfidenceScoreLists() throws Exception{
		File d = dir("scores"), out = new File(d, "merged.txt");
		// a larger positive score wins, a negative one wins over a stored 0 or above; an id with no score is left out
		String a = write(new File(d, "a.txt"), "RXN-1\t3\nRXN-2\t0\nRXN-3\n"), b = write(new File(d, "b.txt"), "RXN-1\t4\nRXN-2\t-1\n");
		// -in takes several files and -out takes one.
		MergeConfidenceScoreLists.main(new String[] {"-in", a, b, "-out", out.getPath()});
		// Sets are compared because the line order of the output is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("RXN-1\t4", "RXN-2\t-1")), new HashSet<String>(lines(out)));
	}
	
	@Test
	public void removeExtraTransport() throws Exception{
		File d = dir("transport");
		BioNetwork n = Networks.network("TG GLC_e>GLC_c; TU URA_e>URA_c; HK GLC_c>G6P_c");
		// Each compartment is the id's last character, so GLC_e gets "e" and G6P_c gets "c".
		for(String id : n.getPhysicalEntityList().keySet()) n.getBioPhysicalEntityById(id).setCompartment(id.substring(id.length()-1));
		// uracil is moved in for no other reaction: its transport goes
		RemoveExtraTransport.main(new String[] {sbml(new File(d, "in.xml"), n), new File(d, "out.xml").getPath()});
		// TG stays because HK uses GLC_c.
		assertEquals("[HK, TG]", reactions(new File(d, "out.xml")).toString());
	}
	
	@Test
	public void removeMetabSuperclasses() throws Exception{
		File d = dir("superclasses");
		File out = removeMetabSuperclasses(d, "ADH");
		// one copy of the reaction per subclass, which keeps the compartment suffix
		assertEquals("[ADH_0, ADH_1, OX]", reactions(out).toString());
		BioNetwork res = new Sbml2Bionetwork(out.getPath()).getBioNetwork();
		HashSet<String> alcohols = new HashSet<String>(res.getBiochemicalReactionList().get("ADH_0").getListOfSubstrates().keySet());
		alcohols.addAll(res.getBiochemicalReactionList().get("ADH_1").getListOfSubstrates().keySet());
		// The subclass copies get the superclass's compartment suffix, and NAD is kept as it is.
		assertEquals(new HashSet<String>(Arrays.asList("ETOH_CCO_CYTOSOL", "METOH_CCO_CYTOSOL", "NAD")), alcohols);
		String text = new String(Files.readAllBytes(out.toPath()));
		assertTrue(text.contains("<species id=\"ETOH_CCO_CYTOSOL\" name=\"ETOH\""));
		// The superclass compound is gone from the whole file.
		assertFalse(text.contains("Alcohols"));
		// a wrong number of arguments is an error
		assertEquals(1, Jobs.run(d, "velvefen.projects.trypanocyc.RemoveMetabSuperclasses", "in.xml").exit);
	}
	
	/**
	 * The timeout turns a loop that never ends into a test failure.
	 */
	@Test(timeout = 20000)
	public void removeMetabSuperclassesEndsWhenTheLastReactionIsDone() throws Exception{
		// OX, done in the first pass, comes last in the map once R1 is split into R1_0 and R1_1
		assertEquals("[OX, R1_0, R1_1]", reactions(removeMetabSuperclasses(dir("superclasses-last"), "R1")).toString());
	}
	
	/** Runs RemoveMetabSuperclasses on reaction id (an alcohol, with subclasses ETOH and METOH) and OX; returns d/out.xml. */
	private static File removeMetabSuperclasses(File d, String id) throws Exception{
		// Each reaction is given as "id substrates>products"; the parameter names the first
		// reaction.
		BioNetwork n = Networks.network(id + " Alcohols_CCO_CYTOSOL+NAD>Aldehydes+NADH; OX NADH>NAD");
		n.getBioPhysicalEntityById("Alcohols_CCO_CYTOSOL").setName("an alcohol");
		// Records end with "//"; TYPES makes both ETOH and METOH subclasses of Alcohols, so one
		// copy is made per subclass.
		write(new File(d, "compounds.dat"), "UNIQUE-ID - ETOH\nTYPES - Alcohols\n//\nUNIQUE-ID - METOH\nTYPES - Alcohols\n//\n");
		File out = new File(d, "out.xml");
		// The arguments are the input SBML, the compounds file and the output path.
		RemoveMetabSuperclasses.main(new String[] {sbml(new File(d, "in.xml"), n), new File(d, "compounds.dat").getPath(), out.getPath()});
		return out;
	}
	
	/** A TRYPANO database for the stand-in of Pathway Tools, in d/pgdb. */
	static String[] pgdb(File d, String file, String text) throws Exception{
		// The folder is made here because write does not create parent folders.
		new File(d, "pgdb/TRYPANO").mkdirs();
		write(new File(d, "pgdb/TRYPANO/"+file), text);
		// The option gives a relative path, "pgdb".
		return new String[] {"-Dpathwaytools.pgdb.dir=pgdb"};
	}
	
	@Test
	public void updateGeneID() throws Exception{
		File d = dir("geneid");
		String[] opt = pgdb(d, "genes.dat", "UNIQUE-ID - TB09.211.0100\nCOMMON-NAME - hexokinase\n//\nUNIQUE-ID - TB927.2.200\n//\n");
		// new id, then old ids: the first gene is renamed, the second is already, the third is missing
		write(new File(d, "map.txt"), "Tb927.1.100\tTb09.211.0100\nTb927.2.200\tTb09.160.0200\nTb927.3.300\tTb11.02.0300\n");
		Jobs.Result r = Jobs.run(d, opt, "velvefen.projects.trypanocyc.UpdateGeneID", "map.txt", "TRYPANO");
		// The console line joins the upper-cased old id, the new id and the gene name with
		// "-----".
		assertTrue(r.out, r.out.contains("TB09.211.0100-----TB927.1.100-----hexokinase"));
		List<String> report = lines(new File(d, "trypanocyc_R.csv"));
		// The last of the four report lines records the renaming of the first gene.
		assertEquals(4, report.size());
		assertTrue(report.get(3).endsWith("\tTB09.211.0100\tAdded TB927.1.100 to the ACCESSION-1 and SYNONYM slots\tUpdating the IDs"));
		assertEquals(Arrays.asList("TB927.3.300"), lines(new File(d, "Trypanocycmissinggenes.txt")));
	}
	
	@Test
	public void updateGlyoxysomes2Glycosomes() throws Exception{
		File d = dir("glyoxysomes");
		// Only MALSYN-RXN and the transport are in the glyoxysome; MDH-RXN is in the cytosol.
		String[] opt = pgdb(d, "reactions.dat", "UNIQUE-ID - MALSYN-RXN\nLEFT - GLYOX\nRIGHT - MAL\nRXN-LOCATIONS - CCO-GLYOX-LUM\n//\n"
				+"UNIQUE-ID - MDH-RXN\nLEFT - MAL\nRIGHT - OAA\nRXN-LOCATIONS - CCO-CYTOSOL\n//\n"
				+"UNIQUE-ID - TRANS-RXN1V8-4\nTYPES - Transport-Reactions\nLEFT - MAL\nLEFT - PROTON\nRIGHT - MAL\nRIGHT - PROTON\nRXN-LOCATIONS - CCO-GLYOX-LUM-CCO-CYTOSOL\n//\n");
		// the transport moves two chemicals and has one row
		assertEquals(0, Jobs.run(d, opt, "velvefen.projects.trypanocyc.UpdateGlyoxysomes2Glycosomes", "v1").exit);
		List<String> report = lines(new File(d, "v1_trypanocyc_report.csv"));
		// Apart from the rows for MALSYN-RXN and the transport, the report's lines are not those
		// reactions; MDH-RXN has no row.
		assertEquals(5, report.size());
		assertTrue(report.get(3).contains("\tMALSYN-RXN\tCompartment changed from CCO-GLYOX-LUM to CCO-GLYCO-LUM\t"));
		assertTrue(report.get(4).contains("\tTRANS-RXN1V8-4\tCompartment changed from CCO-GLYOX-LUM-CCO-CYTOSOL to"));
	}
	
	static void update(Connection c, String sql, Object... values) throws Exception{
		PreparedStatement s = c.prepareStatement(sql);
		// JDBC parameters are 1-based, so value i binds placeholder i+1.
		for(int i = 0; i < values.length; i++) s.setObject(i+1, values[i]);
		s.executeUpdate();
	}
	
	@Test
	public void reactionCommentCreator() throws Exception{
		Connection c = new TrypanoCycConnection().getConnection();
		// The remainder lies strictly between -1e9 and 1e9, so it fits an int and makes a clash
		// with existing user ids unlikely.
		int user = (int) (System.nanoTime() % 1000000000);
		try {
			update(c, "INSERT INTO trypuser (id, name) VALUES (?, ?)", user, "Ann");
			// The flag values 2 and 1 go into the activeProcyclic and presentCytosol columns.
			update(c, "INSERT INTO trypreaction (dbIdReaction, txtComment, idUser, activeProcyclic, presentCytosol) VALUES (?, ?, ?, 2, 1)", "SPERMIDINESYN-RXN", "in cytosol", user);
			Jobs.Result r = Jobs.run(dir("comment"), "velvefen.projects.trypanocyc.ReactionCommentCreator");
			// The output writes its quotes as backslash-escaped quotes.
			assertTrue(r.out, r.out.startsWith("<a href=\\\"http://annotation-portal.example/annotate?dbid=SPERMIDINESYN-RXN\\\""));
			assertTrue(r.out, r.out.contains("<td>Ann</td><td>Yes</td><td>?</td><td>?</td><td>?</td><td>No</td>"));
			assertTrue(r.out, r.out.contains("<td><i>in cytosol</i></td></tr>"));
			// the same with the rows fetched one at a time
			r = Jobs.run(dir("comment"), new String[] {"-Dtrypanocyc.db.url=jdbc:mariadb://localhost:3306/trypanocyc?defaultFetchSize=1"}, "velvefen.projects.trypanocyc.ReactionCommentCreator");
			assertTrue(r.out, r.out.contains("<td>Ann</td><td>Yes</td><td>?</td><td>?</td><td>?</td><td>No</td>"));
		} finally {
			// The reaction rows that name the user are removed before the user row.
			update(c, "DELETE FROM trypreaction WHERE idUser = ?", user);
			update(c, "DELETE FROM trypuser WHERE id = ?", user);
			c.close();
		}
	}
}
