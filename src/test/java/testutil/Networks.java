package testutil;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;

/** Small metabolic networks for the tests of velvefen. */
public final class Networks
{
	/**
	 * A network from "id left>right" items (left&lt;&gt;right for a reversible reaction) joined by ";",
	 * + joining compounds, and the isolated compounds.
	 */
	public static BioNetwork network(String spec, String... isolated)
	{
		BioNetwork n = new BioNetwork();
		// Isolated compounds are added first, before any reaction.
		for (String c : isolated)
			n.addPhysicalEntity(new BioPhysicalEntity(c));
		for (String item : spec.split(";"))
		{
			// Splitting on runs of spaces, < and > turns "R3 C<>D" into R3, C, D. Each item needs
			// an id and both sides.
			String[] f = item.trim().split("[ <>]+");
			// The id serves as both id and name.
			BioChemicalReaction r = new BioChemicalReaction(f[0], f[0]);
			r.setReversible(item.contains("<>"));
			for (String c : f[1].split("\\+"))
				r.addParticipant(true, new BioPhysicalEntity(c), "1");
			for (String c : f[2].split("\\+"))
				r.addParticipant(false, new BioPhysicalEntity(c), "1");
			n.addBiochemicalReaction(r);
		}
		return n;
	}
}
