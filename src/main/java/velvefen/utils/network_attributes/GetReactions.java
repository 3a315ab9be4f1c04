package velvefen.utils.network_attributes;

import java.io.IOException;
import java.io.PrintWriter;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.io.BioNetwork2TabulatedFile;
import velvefen.io.Cyc2File;
import velvefen.utils.StringUtils;

/** Lists the reactions of a network kept under the filters. */
public class GetReactions {

	private BioNetwork network;
	private boolean onlyPrimaries;
	private boolean keepHolder;

	public GetReactions(BioNetwork network, boolean onlyPrimaries, boolean keepHolder) {
		this.network = network;
		this.onlyPrimaries = onlyPrimaries;
		this.keepHolder = keepHolder;
	}

	/** Builds the network of the reactions of a kind ("metab-all"...) of a Pathway Tools database */
	public GetReactions(String org, String type, boolean onlyPrimaries, boolean keepHolder, boolean startServer) {
		this(new Cyc2File(org, type, startServer).getBioNetwork(), onlyPrimaries, keepHolder);
	}

	/** Writes one line "id TAB name TAB equation TAB reversible|irreversible TAB EC TAB pathway ids" per reaction */
	public void compute(String outFile) throws IOException {
		PrintWriter w = new PrintWriter(outFile, "UTF-8");
		for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
			// This is the same filter as in GetCompounds, so for the same flags both lists cover
			// the same reactions.
			if (!r.isKept(onlyPrimaries, keepHolder)) continue;
			w.println(r.getId() + "\t" + r.getName() + "\t" + BioNetwork2TabulatedFile.equation(r, onlyPrimaries, false) + "\t"
					+ (r.isReversible() ? "reversible" : "irreversible") + "\t" + r.getEcNumber() + "\t" + StringUtils.join(", ", r.getPathwayList().keySet()));
		}
		w.close();
	}
}
