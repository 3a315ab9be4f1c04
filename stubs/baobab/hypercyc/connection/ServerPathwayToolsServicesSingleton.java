/*
 * Stand-in for the Pathway Tools server control of the baobab library (the host program cannot
 * run here). There is no server: start() only checks the folder of the flat-file databases named
 * by the system property pathwaytools.pgdb.dir (see Javacyc); stop() does nothing. Both can be
 * called any number of times.
 */
package baobab.hypercyc.connection;

import java.io.File;

/** The one server of the process. */
public class ServerPathwayToolsServicesSingleton implements IServerPathwayToolsServices {

	private static ServerPathwayToolsServicesSingleton instance;

	private ServerPathwayToolsServicesSingleton() {
	}

	public static synchronized IServerPathwayToolsServices getInstance() {
		if (instance == null) instance = new ServerPathwayToolsServicesSingleton();
		return instance;
	}

	public void start() {
		File root = Javacyc.root();
		if (!root.isDirectory()) System.err.println("[WARNING] PGDB folder " + root.getAbsolutePath() + " not found (set -D" + Javacyc.DIR_PROPERTY + ")");
	}

	public void stop() {
	}
}
