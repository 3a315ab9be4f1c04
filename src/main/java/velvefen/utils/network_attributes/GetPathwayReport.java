package velvefen.utils.network_attributes;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPathway;
import velvefen.io.Cyc2File;

/** Compares the pathways of an organism with a reference list. */
public class GetPathwayReport {

	private BioNetwork network;

	/** Builds the network of the reactions of a kind ("metab-all"...) of a Pathway Tools database */
	public GetPathwayReport(String org, String type, boolean startServer) {
		network = new Cyc2File(org, type, startServer).getBioNetwork();
	}

	/**
	 * Reads the reference pathways (lines "id [TAB name [TAB number of reactions]]", # comments)
	 * and writes for each one a line "id TAB name TAB present (1/0) TAB number of its reactions in
	 * the organism TAB number in the reference (NA when not given)"
	 */
	public void compute(String refPathwayFile, String outFile) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(refPathwayFile));
		PrintWriter w = new PrintWriter(outFile, "UTF-8");
		String line;
		while ((line = br.readLine()) != null) {
			// Comment and blank lines produce no output line.
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] tab = line.split("\t");
			// The id is trimmed for the lookup and the output, but the name column is taken as
			// written.
			BioPathway p = network.getPathwayList().get(tab[0].trim());
			// A name from the file wins. A pathway absent from the organism and not named in the
			// file gets an empty name.
			String name = tab.length > 1 ? tab[1] : p == null ? "" : p.getName();
			// For example, the line "P1\tn\t10" with no P1 in the organism gives "P1 n 0 0 10"
			// (tab separated).
			w.println(tab[0].trim() + "\t" + name + "\t" + (p == null ? 0 : 1) + "\t" + (p == null ? 0 : p.getReactions().size()) + "\t" + (tab.length > 2 ? tab[2] : "NA"));
		}
		br.close();
		w.close();
	}
}
