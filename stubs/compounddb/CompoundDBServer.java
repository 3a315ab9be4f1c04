/*
 * Stand-in for the online compound databases KEGG, PubChem, ChemSpider and METLIN, which cannot be
 * reached from here: a small HTTP server answering the queries of meltatro.util.database (Kegg,
 * PubChem, ChemSpider, Metlin) by searching a local compound table. Start it with
 *   java compounddb.CompoundDBServer PORT TABLE
 * and point the programs at it with -Dmeltatro.database.url=http://localhost:PORT/
 *
 * The table is a text file of tab-separated lines (empty lines and lines starting with # skipped):
 *   database  id  name  formula  SMILES  InChI  sources
 * with database kegg, pubchem, chemspider or metlin, and sources the comma-separated data sources
 * of a ChemSpider compound. A line "pathway  mapid  enzyme  substrate  product" adds a reaction to
 * a KEGG pathway map.
 *
 * Queries (GET, under /kegg/, /pubchem/, /chemspider/ or /metlin/):
 *   mass?min=&max=&type=MONOISOTOPIC[&sources=a,b]  compounds whose formula's mass is in [min,max]
 *   formula?formula=C6H12O6                         compounds with that formula
 *   id?id=C00031                                    the compound with that id
 *   pathway?id=map00010 (kegg only)                 the map's reactions: enzyme, substrate, product
 *   (no query)                                      the number of compounds, to check the connection
 * Compounds are answered as text lines: id, name, formula, SMILES, InChI, tab-separated. An
 * unknown id or pathway, database or query answers 404; a search that finds nothing, no lines.
 */
package compounddb;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import meltatro.util.MassType;
import meltatro.util.MolecularFormula;

public class CompoundDBServer
{
	static final List<String> DATABASES = Arrays.asList("kegg", "pubchem", "chemspider", "metlin");

	/** One compound of the table; formula is null when the formula text is no plain formula. */
	static class Compound
	{
		String db, id, line;
		MolecularFormula formula;
		List<String> sources = new ArrayList<String>();
	}

	final List<Compound> compounds = new ArrayList<Compound>();
	final Map<String, List<String>> pathways = new HashMap<String, List<String>>();

	/** Loads the table. */
	public CompoundDBServer(File table) throws IOException
	{
		for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8))
		{
			String[] f = Arrays.copyOf(line.split("\t", -1), 7);
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			if (f[0].equals("pathway"))
			{
				if (!pathways.containsKey(f[1]))
					pathways.put(f[1], new ArrayList<String>());
				pathways.get(f[1]).add(f[2] + "\t" + f[3] + "\t" + f[4]);
				continue;
			}
			if (!DATABASES.contains(f[0]))
				throw new IOException("unknown database '" + f[0] + "' in line: " + line);
			Compound c = new Compound();
			c.db = f[0];
			c.id = f[1];
			c.line = f[1] + "\t" + f[2] + "\t" + f[3] + "\t" + orEmpty(f[4]) + "\t" + orEmpty(f[5]);
			try
			{
				c.formula = new MolecularFormula(f[3]);
			}
			catch (IllegalArgumentException e)
			{
			}
			for (String s : orEmpty(f[6]).split(","))
				if (!s.trim().isEmpty())
					c.sources.add(s.trim().toLowerCase());
			compounds.add(c);
		}
	}

	static String orEmpty(String s)
	{
		return s == null ? "" : s;
	}

	/** Starts serving on the given port (0: a free one); returns the running server. */
	public HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				CompoundDBServer.this.handle(exchange);
			}
		});
		server.start();
		return server;
	}

	void handle(HttpExchange exchange) throws IOException
	{
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<String, String> q = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&"))
			{
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		List<String> answer = null;
		try
		{
			answer = path.length >= 2 && DATABASES.contains(path[1]) ? answer(path[1], path.length > 2 ? path[2] : "", q) : null;
		}
		catch (IllegalArgumentException | NullPointerException e)
		{
			send(exchange, 400, "bad query: " + e.getMessage() + "\n");
			return;
		}
		if (answer == null)
			send(exchange, 404, "");
		else
		{
			StringBuilder body = new StringBuilder();
			for (String line : answer)
				body.append(line).append("\n");
			send(exchange, 200, body.toString());
		}
	}

	/** The answer lines of a query on a database; null for an unknown query, id or pathway. */
	List<String> answer(String db, String query, Map<String, String> q)
	{
		List<String> lines = new ArrayList<String>();
		if (query.equals("pathway"))
			return db.equals("kegg") ? pathways.get(q.get("id")) : null;
		int count = 0;
		for (Compound c : compounds)
		{
			if (!c.db.equals(db))
				continue;
			count++;
			boolean hit;
			if (query.equals("mass"))
			{
				double mass = c.formula == null ? Double.NaN : c.formula.getMass(MassType.valueOf(q.get("type")));
				hit = mass >= Double.parseDouble(q.get("min")) && mass <= Double.parseDouble(q.get("max"));
				String sources = q.containsKey("sources") ? q.get("sources") : "";
				if (hit && !sources.isEmpty())
				{
					hit = false;
					for (String s : sources.split(","))
						hit |= c.sources.contains(s.trim().toLowerCase());
				}
			}
			else if (query.equals("formula"))
				hit = c.formula != null && c.formula.equals(new MolecularFormula(q.get("formula")));
			else if (query.equals("id"))
				hit = c.id.equals(q.get("id"));
			else if (query.isEmpty())
				hit = false;
			else
				return null;
			if (hit)
				lines.add(c.line);
		}
		if (query.isEmpty())
			lines.add(count + " compounds");
		return query.equals("id") && lines.isEmpty() ? null : lines;
	}

	static void send(HttpExchange exchange, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		try
		{
			out.write(bytes);
		}
		finally
		{
			out.close();
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("usage: java compounddb.CompoundDBServer PORT TABLE");
			System.exit(1);
		}
		HttpServer server = new CompoundDBServer(new File(args[1])).start(Integer.parseInt(args[0]));
		System.out.println("compound databases at http://localhost:" + server.getAddress().getPort() + "/");
	}
}
