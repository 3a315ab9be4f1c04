package velvefen.utils.filters;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;

/** Filters a network in place. */
public class FilterNetwork {

	private BioNetwork network;

	public FilterNetwork(BioNetwork network) {
		this.network = network;
	}

	/** The network filtered (the one given, changed in place) */
	public BioNetwork getNetwork() {
		return network;
	}

	/**
	 * Sets the direction of the reactions listed in a file of lines "RXN-ID TAB DIRECTION" (#
	 * comments), with a Pathway Tools direction relative to the database's sides: REVERSIBLE, or
	 * ...LEFT-TO-RIGHT, ...RIGHT-TO-LEFT for an irreversible reaction; an id alone means
	 * LEFT-TO-RIGHT. Reactions not listed are left as they are.
	 */
	public void setDirectionReactionsFromFile(String revFile) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(revFile));
		String line;
		while ((line = br.readLine()) != null) {
			// Trimming first keeps leading whitespace from making an empty first field.
			String[] tab = line.trim().split("\\s+");
			BioChemicalReaction r = network.getBiochemicalReactionList().get(tab[0]);
			// Lines starting with "#" and ids unknown to the network are skipped.
			if (line.startsWith("#") || r == null) continue;
			String dir = tab.length > 1 ? tab[1] : "LEFT-TO-RIGHT";
			// Any direction other than REVERSIBLE makes the reaction irreversible.
			r.setReversible(dir.equals("REVERSIBLE"));
			// isSwapped tells whether the sides are currently reversed from the database's. Sides
			// are swapped only when that differs from the wanted orientation, so reading the file
			// twice changes nothing. REVERSIBLE on a swapped reaction swaps it back.
			if (dir.endsWith("RIGHT-TO-LEFT") != r.isSwapped()) {
				// Taken out before its sides change and added back after, so the network registers
				// it with the new sides.
				network.removeBioChemicalReaction(r.getId());
				r.swapSides();
				network.addBiochemicalReaction(r);
			}
		}
		br.close();
	}

	/**
	 * Removes from each reaction both members of each cofactor pair of the file (see
	 * BioNetwork.markCofactors) that sit on opposite sides, then the compounds left in no reaction
	 */
	public void removeCofactorPairs(String cofFile) throws IOException {
		for (String[] pair : BioNetwork.readPairs(cofFile)) {
			for (BioChemicalReaction r : network.getBiochemicalReactionList().values()) {
				if (!BioNetwork.opposite(r, pair[0], pair[1])) continue;
				for (String c : pair) {
					BioPhysicalEntity e = network.getBioPhysicalEntityById(c);
					// Both the compound's reaction links and the coefficients are removed, so the
					// reaction and the compound stay consistent.
					if (r.getListOfSubstrates().remove(c) != null) e.getReactionsAsSubstrate().remove(r.getId());
					if (r.getListOfProducts().remove(c) != null) e.getReactionsAsProduct().remove(r.getId());
					r.getLeftCoefficients().remove(c);
					r.getRightCoefficients().remove(c);
				}
			}
		}
		// Orphans are removed once, after all pairs, since a compound may lose its last reaction
		// only through several pairs.
		network.removeOrphans();
	}
}
