/*
 * Stand-in for JavacycPlus of the baobab library, the Pathway Tools client with extra queries;
 * it reads the flat-file database of Javacyc.
 */
package baobab.hypercyc.connection;

/** Javacyc with the queries that give "NA" for a missing value. */
public class JavacycPlus extends Javacyc {

	public JavacycPlus(String orgId) {
		super(orgId);
	}

	/** The first value of the slot, or "NA" when it has none (or NIL) */
	public String getSlotValueOrNA(String frame, String slot) {
		String v = getSlotValue(frame, slot);
		return v.equals("NIL") || v.isEmpty() ? "NA" : v;
	}
}
