package velvefen.io;

import java.io.IOException;

import baobab.hypercyc.connection.IServerPathwayToolsServices;
import baobab.hypercyc.connection.JavacycPlus;
import baobab.hypercyc.connection.ServerPathwayToolsServicesSingleton;
import velvefen.biodata.BioNetwork;

/** Builds the network of a Pathway Tools database and writes it to files. */
public class Cyc2File {

	private BioNetwork network;

	/**
	 * @param org the database (organism) id
	 * @param type the kind of reactions, "metab-all" or "small-molecule"
	 * @param startServer whether the server is started before and stopped after
	 */
	public Cyc2File(String org, String type, boolean startServer) {
		IServerPathwayToolsServices server = ServerPathwayToolsServicesSingleton.getInstance();
		// With startServer false, a Pathway Tools server must already be running; the singleton is
		// shared with any other user.
		if (startServer) server.start();
		network = new BioNetwork(new JavacycPlus(org), type);
		// This stops only a server that this constructor started.
		if (startServer) server.stop();
	}

	/** The network built */
	public BioNetwork getBioNetwork() {
		return network;
	}

	/** Writes the network as SBML (see BioNetwork2SbmlFile); an error is printed */
	public void writeToSbmlFile(boolean onlyPrimaries, boolean keepHolder, String file, boolean extended) {
		try {
			new BioNetwork2SbmlFile(network, onlyPrimaries, keepHolder, file, extended).write();
		} catch (IOException e) {
			// The failure is only printed, not rethrown, so callers cannot detect it.
			System.err.println("[ERROR] Cannot write " + file + ": " + e.getMessage());
		}
	}
}
