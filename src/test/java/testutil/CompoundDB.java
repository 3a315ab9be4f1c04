package testutil;

import java.io.File;

import com.sun.net.httpserver.HttpServer;

import compounddb.CompoundDBServer;

/** The stand-in compound databases (compounddb.CompoundDBServer) on a table of a test's own. */
public final class CompoundDB
{
	/** Writes the table lines to the file and starts the server on it, on a free port. */
	public static HttpServer start(File table, String... lines) throws Exception
	{
		// Port 0 lets the system choose a free port; url reads the chosen one back.
		return new CompoundDBServer(Inputs.text(table, lines)).start(0);
	}

	/** The server's base URL, the value of the property meltatro.database.url. */
	public static String url(HttpServer server)
	{
		// The trailing slash is part of the base URL.
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}
}
