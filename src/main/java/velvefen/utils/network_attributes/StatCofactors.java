package velvefen.utils.network_attributes;

import java.io.IOException;
import java.io.PrintWriter;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.io.Sbml2Bionetwork;

/** Counts the cofactor pairs in the reactions of an SBML file. */
public class StatCofactors {

	private BioNetwork network;

	public StatCofactors(String sbmlFile) {
		network = new Sbml2Bionetwork(sbmlFile).getBioNetwork();
	}

	/**
	 * Reads the cofactor pairs (see BioNetwork.markCofactors) and writes for each pair a line "A
	 * TAB B TAB reactions with A and B on opposite sides TAB reactions of A TAB reactions of B"
	 * @param prefix, suffix added to the cofactor ids of the file to give the ids of the network
	 */
	public void count(String cofFile, String outFile, String prefix, String suffix) throws IOException {
		PrintWriter w = new PrintWriter(outFile, "UTF-8");
		w.println("#cofactor1\tcofactor2\tpairReactions\treactions1\treactions2");
		for (String[] pair : BioNetwork.readPairs(cofFile)) {
			// For example, prefix "M_" and suffix "_c" turn the file id X into the network id
			// M_X_c.
			String a = prefix + pair[0] + suffix, b = prefix + pair[1] + suffix;
			int n = 0;
			for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
				// Each reaction adds at most one to n, however many times A and B appear in it.
				if (BioNetwork.opposite(r, a, b)) n++;
			}
			// The first value of each local topology is written as that cofactor's reaction count.
			// The pair ids are written as read, without prefix and suffix.
			w.println(pair[0] + "\t" + pair[1] + "\t" + n + "\t" + network.getLocalTopology(a).get(0) + "\t" + network.getLocalTopology(b).get(0));
		}
		w.close();
	}
}
