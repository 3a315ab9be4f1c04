package velvefen.utils.network_attributes;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;
import velvefen.io.Cyc2File;

/** Lists the compounds of the reactions of a network kept under the filters. */
public class GetCompounds {

	private BioNetwork network;
	private boolean onlyPrimaries;
	private boolean keepHolder;

	public GetCompounds(BioNetwork network, boolean onlyPrimaries, boolean keepHolder) {
		this.network = network;
		this.onlyPrimaries = onlyPrimaries;
		this.keepHolder = keepHolder;
	}

	/** Builds the network of the reactions of a kind ("metab-all"...) of a Pathway Tools database */
	public GetCompounds(String org, String type, boolean onlyPrimaries, boolean keepHolder, boolean startServer) {
		this(new Cyc2File(org, type, startServer).getBioNetwork(), onlyPrimaries, keepHolder);
	}

	/** Writes one line "id TAB name TAB formula TAB mass" per compound */
	public void compute(String outFile) throws IOException {
		// The map is insertion-ordered and keyed as the side maps are, so a compound shared by
		// several reactions is written once, where it first appears.
		LinkedHashMap<String, BioPhysicalEntity> cpds = new LinkedHashMap<String, BioPhysicalEntity>();
		for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
			if (!r.isKept(onlyPrimaries, keepHolder)) continue;
			// Both sides are taken, so substrates and products are listed alike, under the same
			// onlyPrimaries choice.
			cpds.putAll(r.getSide(true, onlyPrimaries));
			cpds.putAll(r.getSide(false, onlyPrimaries));
		}
		// This overwrites outFile, written as UTF-8.
		PrintWriter w = new PrintWriter(outFile, "UTF-8");
		for (BioPhysicalEntity e : cpds.values()) w.println(e.getId() + "\t" + e.getName() + "\t" + e.getFormula() + "\t" + e.getMolecularWeight());
		w.close();
	}
}
