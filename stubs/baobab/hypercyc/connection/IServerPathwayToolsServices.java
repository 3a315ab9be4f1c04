/*
 * Stand-in for the Pathway Tools server control of the baobab library (the host program cannot
 * run here). See Javacyc for the flat-file database that replaces the server.
 */
package baobab.hypercyc.connection;

/** Starts and stops the Pathway Tools server. */
public interface IServerPathwayToolsServices {

	/** Starts the server (here: checks that the database folder exists) */
	void start();

	/** Stops the server */
	void stop();
}
