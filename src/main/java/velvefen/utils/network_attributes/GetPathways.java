package velvefen.utils.network_attributes;

import java.io.IOException;
import java.io.PrintWriter;

import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPathway;
import velvefen.utils.StringUtils;

/** Lists the pathways of a network. */
public class GetPathways {

	private BioNetwork network;

	public GetPathways(BioNetwork network) {
		this.network = network;
	}

	/** Writes one line "id TAB name TAB number of reactions TAB reaction ids" per pathway */
	public void compute(String outFile) throws IOException {
		PrintWriter w = new PrintWriter(outFile, "UTF-8");
		for (BioPathway p : network.getPathwayList().values()) {
			// Reaction ids are joined by commas with no space. A pathway without reactions gives 0
			// and an empty last column.
			w.println(p.getId() + "\t" + p.getName() + "\t" + p.getReactions().size() + "\t" + StringUtils.join(",", p.getReactions().keySet()));
		}
		w.close();
	}
}
