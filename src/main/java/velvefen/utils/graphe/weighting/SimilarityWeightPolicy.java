package velvefen.utils.graphe.weighting;

import java.util.BitSet;
import java.util.HashMap;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.fingerprint.Fingerprinter;
import org.openscience.cdk.similarity.Tanimoto;
import org.openscience.cdk.smiles.SmilesParser;

import velvefen.biodata.BioPhysicalEntity;
import velvefen.utils.graphe.BioGraph;
import velvefen.utils.graphe.ReactionEdge;
import velvefen.utils.graphe.WeightingPolicy;

/**
 * An edge weighs the Tanimoto similarity of the CDK path fingerprints of its two compounds
 * (from their SMILES), or 1 - similarity as a distance, to the power pow; NaN when a structure
 * is missing or unreadable.
 */
public class SimilarityWeightPolicy implements WeightingPolicy {
	private int pow;
	private boolean asDistance;
	/**
	 * The cache is kept across calls to setWeight. A null value records a compound without
	 * fingerprint, so its SMILES is not parsed again.
	 */
	private HashMap<BioPhysicalEntity, BitSet> fingerprints = new HashMap<BioPhysicalEntity, BitSet>();
	
	/**
	 * pamc asks for the PAMC measure, which is not distinguished here: the same fingerprint
	 * similarity is used.
	 */
	public SimilarityWeightPolicy(int pow, boolean pamc, boolean asDistance){
		this.pow = pow;
		this.asDistance = asDistance;
	}
	
	public void setWeight(BioGraph g){
		for(ReactionEdge e : g.edgeSet()){
			double s = tanimoto(g.getEdgeSource(e), g.getEdgeTarget(e));
			// With asDistance, similarity 0.8 and pow 2 give (1-0.8)^2 = 0.04. NaN stays NaN,
			// except with pow 0, where Math.pow returns 1.
			g.setEdgeWeight(e, Math.pow(asDistance ? 1-s : s, pow));
		}
	}
	
	/**
	 * Tanimoto similarity of the two compounds' fingerprints, NaN when one has none.
	 */
	public double tanimoto(BioPhysicalEntity a, BioPhysicalEntity b){
		BitSet fa = fingerprint(a), fb = fingerprint(b);
		try {
			// A missing fingerprint on either side gives NaN rather than 0, so such edges can be
			// removed with WeightUtils.removeEdgeWithNaNWeight.
			return fa == null || fb == null ? Double.NaN : Tanimoto.calculate(fa, fb);
		} catch (CDKException ex) {
			return Double.NaN;
		}
	}
	
	private BitSet fingerprint(BioPhysicalEntity e){
		// This tests containsKey rather than whether get returns null, so compounds without
		// fingerprint are cached too.
		if(!fingerprints.containsKey(e)){
			BitSet fp = null;
			String smiles = e.getSmiles();
			if(smiles != null && !smiles.trim().isEmpty()){
				try {
					fp = new Fingerprinter().getBitFingerprint(new SmilesParser(DefaultChemObjectBuilder.getInstance()).parseSmiles(smiles.trim())).asBitSet();
				} catch (CDKException ex) {
					// A parse failure is reported and then cached as null, which gives NaN weights
					// on every edge of that compound.
					System.err.println("No fingerprint for "+e.getId()+": "+ex.getMessage());
				}
			}
			fingerprints.put(e, fp);
		}
		return fingerprints.get(e);
	}
}
