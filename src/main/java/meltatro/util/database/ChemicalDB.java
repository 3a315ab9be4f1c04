package meltatro.util.database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;

/**
 * Common base of the compound databases: the database codes stored in each Molecule, and the HTTP
 * queries of the online databases. The server is found at the URL of the system property
 * meltatro.database.url (default http://localhost:8765/), plus the database's path ("kegg/" ...);
 * a proxy set with http.proxyHost is used by HttpURLConnection itself. Each query answers text
 * lines of tab-separated fields, a compound as id, name, formula, SMILES and InChI.
 */
public abstract class ChemicalDB
{
	/**
	 * The codes index the names array, so both must keep the same order.
	 */
	public static final int UNKNOWN = 0, KEGG = 1, PUBCHEM = 2, CHEMSPIDER = 3, METLIN = 4, TRYPSDB = 5, MASSTOFORMULA = 6;

	/** The name of a database code; "unknown" for a code of no database. */
	public static String getDatabaseName(int database)
	{
		// Code 0, negative codes and codes past the end all give "unknown".
		return database > 0 && database < names.length ? names[database] : names[UNKNOWN];
	}

	/** The code of a database name (any case), the inverse of getDatabaseName; 0 for an unknown name. */
	public static int getDatabaseID(String name)
	{
		// The search starts at 0, so "unknown" maps to 0 as well. A null name matches nothing and
		// gives UNKNOWN.
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return i;
		return UNKNOWN;
	}

	protected ChemicalDB(int database)
	{
		this.database = database;
		url = System.getProperty("meltatro.database.url", "http://localhost:8765/");
		if (!url.endsWith("/"))
			url += "/";
		// The code must be a valid one, since it indexes names.
		url += names[database].toLowerCase() + "/";
	}

	/** Checks that the database answers; throws an IOException when it cannot be reached. */
	public void connect() throws IOException
	{
		// The empty query asks the database root. An answer with no lines, including a 404, counts
		// as no database.
		if (query("").size() == 0)
			throw new IOException("no " + names[database] + " database at " + url);
	}

	/** The compounds whose mass lies in [min,max], of the named data sources only when some are given. */
	protected Vector<Molecule> queryMass(double min, double max, MassType type, String... sources) throws IOException
	{
		// For example, {"KEGG", "LipidMAPS"} gives "KEGG,LipidMAPS", and no sources give "".
		String list = "";
		for (int i = 0; i < sources.length; i++)
			list += (i == 0 ? "" : ",") + sources[i];
		return molecules(query("mass", "min", "" + min, "max", "" + max, "type", type.name(), "sources", list));
	}

	/** The compounds whose mass lies in [min,max]. */
	public Vector<Molecule> retrieveMolecules(double min, double max, MassType type) throws IOException
	{
		return queryMass(min, max, type);
	}

	/** The compounds with the given formula. */
	public Vector<Molecule> retrieveMolecules(MolecularFormula formula) throws IOException
	{
		return molecules(query("formula", "formula", formula.toString()));
	}

	/** The compound with the given id, or null. */
	protected Molecule queryId(String id) throws IOException
	{
		Vector<Molecule> molecules = molecules(query("id", "id", id));
		return molecules.size() == 0 ? null : molecules.get(0);
	}

	/**
	 * Sends the query with the given name/value parameter pairs and returns the answered lines split
	 * at the tabs; a 404 answer (nothing found) gives no lines.
	 */
	protected Vector<String[]> query(String query, String... parameters) throws IOException
	{
		StringBuffer str = new StringBuffer(url + query);
		// Parameters must come as name/value pairs. Only the values are URL-encoded, so names must
		// need no encoding.
		for (int i = 0; i < parameters.length; i += 2)
			str.append((i == 0 ? "?" : "&") + parameters[i] + "=" + URLEncoder.encode(parameters[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(str.toString()).openConnection();
		Vector<String[]> lines = new Vector<String[]>();
		int code = connection.getResponseCode();
		// A 404 means nothing found, not a failure, so it gives an empty result instead of an
		// exception.
		if (code == HttpURLConnection.HTTP_NOT_FOUND)
			return lines;
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException(str + ": HTTP " + code + " " + connection.getResponseMessage());
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine())
			if (line.length() != 0)
				lines.add(line.split("\t", -1));
		in.close();
		return lines;
	}

	/**
	 * Turns compound lines into molecules of this database. A compound whose formula is no plain
	 * formula (such as a polymer's "(C6H10O5)n") cannot be a Molecule and is left out.
	 */
	protected Vector<Molecule> molecules(Vector<String[]> lines)
	{
		Vector<Molecule> molecules = new Vector<Molecule>();
		for (String[] line : lines)
		{
			try
			{
				// Each line needs at least five fields. Only an IllegalArgumentException from
				// Molecule drops a line; the other lines are kept.
				Molecule molecule = new Molecule(database, line[0], line[1], line[2], line[3]);
				molecule.setInChi(line[4]);
				molecules.add(molecule);
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		return molecules;
	}

	/* The names of the database codes, as written to the result files. */
	protected static final String names[] = { "unknown", "KEGG", "PubChem", "ChemSpider", "METLIN", "TrypsDB", "MassToFormula" };

	/* The code of this database. */
	protected int database;

	/* The URL of this database on the server, ending with a slash. */
	protected String url;
}
