package meltatro.util;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Vector;

import meltatro.util.graph.Edge;
import meltatro.util.graph.Graph;
import meltatro.util.graph.Node;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.fingerprint.ExtendedFingerprinter;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IAtomContainer;

public class Structure
{
	/* Constants defining the type of bond between two atoms. */
	public static final int BOND_SINGLE = 1;
	public static final int BOND_DOUBLE = 2;
	public static final int BOND_TRIPLE = 3;

	/* Data stored in the atoms/nodes of the molecular structure graph. */
	public static class AtomData extends Node<BondData>
	{
		public AtomData(PeriodicTable.Element element)
		{
			this.element = element;
		}
		
		/* Return the chemical element. */
		public PeriodicTable.Element getElement()
		{
			return element;
		}
		
		/* String representation of the atom. */
		public String toString()
		{
			return element.identifier;
		}
		
		///////////////////////////// ALGORITHMS //////////////////////////////
		/* Mark this node being processed or visited. This is used while 
		 * traversing the graph to prevent visiting nodes twice. */
		protected void setProcessed(int id)
		{
			processed = id;
		}
		
		/* Identifier of molecular subgraph when, for example, iterating and
		 * searching for the largest connected molecular structure. */
		protected int processed = -1;
		
		protected PeriodicTable.Element element = null;
	};
	

	// Data stored in the bonds/edges of the molecular structure graph.
	public static class BondData extends Edge<AtomData>
	{
		public BondData(int order, AtomData start, AtomData end)
		{
			super(start, end);
			
			this.order = order;
		}
		
		/* Bond order (from 1 to 3). */
		public int getOrder()
		{
			return order;
		}
		
		/* Matching or subgraph identifier used by the comparison algorithms. */
		protected int processed = -1;
		
		/* Order of bond (from 1 to 3). */
		protected int order = 0;
	}

	public Structure(String smiles) throws InvalidSmilesException
	{
		this.smiles = smiles;
		
		// All constructors parse here, so an invalid SMILES string fails construction with the CDK
		// exception.
		Init();
	}

	public Structure(String name, String smiles) throws InvalidSmilesException
	{
		this.name = name;
		this.smiles = smiles;
		
		Init();
	}

	public Structure(String name, String smiles, String id) throws InvalidSmilesException
	{
		this.id = id;
		this.name = name;
		this.smiles = smiles;
		
		Init();
	}

	/* Compute the fingerprint, the molecular formula and the structure graph. */
	protected void Init() throws InvalidSmilesException
	{
		IAtomContainer molecule = smilesparser.parseSmiles(smiles);
		
		// A fingerprint failure is ignored and leaves the fingerprint null, so compareFingerprints
		// then returns -1.
		try
		{
			// Compute the fingerprint.
			fingerprint = fingerprinter.getFingerprint(molecule);
		}
		catch (Exception e)
		{			
		}
		
		// Extract the structural formula, and create an atom and bond list.
		for (Iterator iter = molecule.atoms().iterator(); iter.hasNext();)
		{
			IAtom atom = (IAtom)iter.next();
			PeriodicTable.Element element = PeriodicTable.getElement(atom.getSymbol());
			// Throws NullPointerException if CDK reports a symbol that the periodic table does not
			// know.
			formula.setAmount(element.id, formula.getAmount(element.id) + 1);
			
			// Nodes are added in CDK atom order, so the atom number from getAtomNumber is the node
			// index used below.
			structure.addNode(new AtomData(element));
		}
		
		// Add numbered edges between nodes.
		for (Iterator iter = molecule.bonds().iterator(); iter.hasNext();)
		{
			IBond bond = (IBond)iter.next();
			double order = bond.getOrder().numeric();
			// Aromatic bonds keep the single or double order the parser gives them; any other order
			// than 1.0 or 2.0 becomes a triple bond.
			int type = (order == 1.0) ? BOND_SINGLE : ((order == 2.0) ? BOND_DOUBLE : BOND_TRIPLE);
			structure.addEdge(new BondData(type,
											structure.getNode(molecule.getAtomNumber(bond.getAtom(0))),
											structure.getNode(molecule.getAtomNumber(bond.getAtom(1)))));
		}
	}

	/** Return the SMILES string that describes the molecular structure. */
	public String getSmiles()
	{
		return smiles;
	}

	/** Return the ID of the molecule. */
	public String getID()
	{
		return id;
	}
	
	/** Set the ID of the molecule. */
	public void setID(String id)
	{
		this.id = id;
	}
	
	/** Return the name of the molecule. */
	public String getName()
	{
		return name;
	}
	
	/** Set the name of the molecule. */
	public void setName(String name)
	{
		this.name = name;
	}

	/** Return true if molecule is an organic chemical. */
	public boolean hasCarbon()
	{
		// Element id 0 is carbon.
		if (formula.getAmount(0) > 0)
			return true;
		
		return false;
	}

	/** Return a score value [0, 1] of how similar the molecule is to the
	 * given molecular structure. */
	public double compareTo(Structure other)
	{
		// Without a fingerprint on either side the score rests on the carbon backbones alone; a
		// null other gives -1.
		double fingerprintscore = compareFingerprints(other);
		if (fingerprintscore == -1)
			return compareCarbonBackbones(other);
		return (fingerprintscore
				+ compareCarbonBackbones(other))
				/ 2.0;
	}

	/** Return a score value [0, 1] of how similar the molecule is to the
	 * given molecular structure based only on the fingerprint. */
	public double compareFingerprints(Structure other)
	{
		if ((other != null) && (fingerprint != null) && (other.fingerprint != null))
		{
			double a = 0, b = 0, c = 0, d = 0;
			
			for (int i = 0; i < fingerprint.size(); i++)
			{
				if (fingerprint.get(i) && other.fingerprint.get(i))			// True positive.
					c++;
				else if (fingerprint.get(i) && !other.fingerprint.get(i))	// False positive.
					a++;
				else if (!fingerprint.get(i) && other.fingerprint.get(i))	// False negative.
					b++;
				else														// True negative.
					d++;
			}

			// Jaccard (Tanimoto) similarity.
			return (c) / (a + b + c);
		}
		
		return -1;
	}

	/** Return a score value [0, 1] of how similar the molecule is to the
	 * given molecular structure, based only on comparing a pair of atoms in 
	 * either molecule. */
	public double compareAtoms(Structure other)
	{
		final int PROCESSED_NONE = 1;
		final int PROCESSED_MATCHED = 2;
				
		if (other == null)
			return -1;
		
		// Since the score is relative to the given number of atoms, it is
		// advantageous to have this molecule have less atoms than the other
		// molecule.
		if (other.structure.getNrNodes() < structure.getNrNodes())
			return other.compareAtoms(this);

		// Every pair of identical atoms between the two molecules is matched.
		// An atom is a match if each of its neighbours can be paired with a
		// neighbour of the same element. An atom can be matched only once.
	
		// Reset the atom matching IDs.
		for (AtomData atom : other.structure.getNodes())
			atom.processed = PROCESSED_NONE;
	
		int nrmatched = 0;
		
		// Find matching atoms.
		for (AtomData atom1 : structure.getNodes())
		{
			for (AtomData atom2 : other.structure.getNodes())
			{
				if (atom2.processed != PROCESSED_NONE)
					continue;
	
				if (atom2.element != atom1.element)		// Atoms must be exactly the same
					continue;							// element.
	
				// Reset the bond matching IDs.
				for (BondData bond : atom2.getEdges())
					bond.processed = PROCESSED_NONE;
				
				// Start counting how many bond-atom tuples match.
				int nrmatchedbonds = 0;
				
				for (BondData bond1 : atom1.getEdges())
				{
					for (BondData bond2 : atom2.getEdges())
					{
						if (bond2.processed != PROCESSED_NONE)
							continue;
	
						// Atoms must be exactly the same element.
						if (bond1.getOtherNode(atom1).element != bond2.getOtherNode(atom2).element)
							continue;
	
						// The neighbouring atoms are the same element, they match!
						bond2.processed = PROCESSED_MATCHED;
						nrmatchedbonds++;
						break;
					}
				}
				
				// Atom matches if the number of bonds between this atom and other atoms
				// match.
				if (nrmatchedbonds == atom1.getNrEdges())
				{
					nrmatched++;
					atom2.processed = PROCESSED_MATCHED;
					break;
				}
			}
		}

		// A molecule with no atoms gives 0/0, which is NaN.
		return ((double)nrmatched) / structure.getNrNodes();
	}

	/** Return a score value [0, 1] of how similar the molecule is to the
	 * given molecular structure, based only on comparing a pair of pair of
	 * atoms connected by an edge. */
	public double compareEdges(Structure other)
	{
		final int PROCESSED_NONE = 1;
		final int PROCESSED_MATCHED = 2;
				
		if (other == null)
			return -1;
		
		// Since the score is relative to the other molecule, it is
		// advantageous to have this molecule have less atoms than the other
		// molecule.
		if (other.structure.getNrNodes() < structure.getNrNodes())
			return other.compareEdges(this);

		// Every pair of identical bonds between the two molecules is matched.
		// An edge can be matched only once.
	
		// Reset the edge matching IDs.
		for (BondData edge : structure.getEdges())
			edge.processed = PROCESSED_NONE;

		for (BondData edge : other.structure.getEdges())
			edge.processed = PROCESSED_NONE;

		int nrmatched = 0;

		for (BondData bond1 : structure.getEdges())
		{
			if (bond1.processed == PROCESSED_MATCHED)
				continue;							// Bond already used in a match.

			PeriodicTable.Element elem1_1 = bond1.getStart().element;
			PeriodicTable.Element elem1_2 = bond1.getEnd().element;

			for (BondData bond2 : other.structure.getEdges())
			{
				if (bond2.processed == PROCESSED_MATCHED)
					continue;

				PeriodicTable.Element elem2_1 = bond2.getStart().element;
				PeriodicTable.Element elem2_2 = bond2.getEnd().element;

				// Note that bond1 a->b may be identical to bond2 b->a.
				if ((bond1.order == bond2.order)
					&& (((elem1_1.id == elem2_1.id) && (elem1_2.id == elem2_2.id))
						||
						((elem1_1.id == elem2_2.id) && (elem1_2.id == elem2_1.id))))
				{
					nrmatched++;
					bond1.processed = PROCESSED_MATCHED;
					bond2.processed = PROCESSED_MATCHED;
					break;
				}
			}
		}

		// Divides by the other molecule's bond count; a molecule with no bonds has none to match
		// and scores 0.
		return ((double)nrmatched) / Math.max(1, other.structure.getNrEdges());
	}

	/** Return a score value [0, 1] of how similar a molecule is to a
	 * given molecular structure, based only on the number of carbon backbone
	 * bonds that match between the two compounds. */
	public double compareCarbonBackbones(Structure other)
	{
		if (other == null)
			return -1;

		final int PROCESSED_NONE = 1;
		final int PROCESSED_MATCHED = 2;
				
		// Extract the carbon backbone.
		Vector<AtomData> backbone1 = getCarbonBackbone();
		Vector<AtomData> backbone2 = other.getCarbonBackbone();
		
		// If any of the fragments is too small to be meaningful, then compare
		// based on the node/edge pairs.
		if ((backbone1.size() < 4) || (backbone2.size() < 4))
			return compareEdges(other);
		
		// Let backbone1 be the smaller of the two backbones.
		if (backbone1.size() > backbone2.size())
		{
			Vector<AtomData> tmp = backbone1;
			backbone1 = backbone2;
			backbone2 = tmp;
		}
		
		// Initialize the backbone matching IDs.
		for (AtomData atom2 : backbone2)
			atom2.processed = PROCESSED_NONE;

		// Match each atom of the first backbone against the best atom of the
		// second backbone. Two edges match if they connect the same pair of
		// elements; an exact match also has the same bond order.
		int nr = 0;
		double overallscore = 0;
		
		// Every edge of atom1 is counted in nr even when no atom2 matches; a nonzero overall score
		// alone does not bound the result.
		for (AtomData atom1 : backbone1)
		{
			double bestscore = 0;
			AtomData bestatom2 = null;
			
			for (AtomData atom2 : backbone2)
			{
				if (atom2.processed == PROCESSED_MATCHED)
					continue;
				
				// Reset the bond matching IDs.
				for (BondData bond2 : atom2.getEdges())
					bond2.processed = PROCESSED_NONE;
	
				double score = 0;
				
				for (BondData bond1 : atom1.getEdges())
				{
					PeriodicTable.Element elem1_1 = bond1.getStart().element;
					PeriodicTable.Element elem1_2 = bond1.getEnd().element;

					// Active edge that matches the right criteria.
					BondData match = null;
					
					// If true, the elements match but the bond order differs.
					boolean incorrect_bond_match = false;
					
					// Find another edge that is a match.
					for (BondData bond2 : atom2.getEdges())
					{
						if (bond2.processed == PROCESSED_MATCHED)
							continue;
	
						PeriodicTable.Element elem2_1 = bond2.getStart().element;
						PeriodicTable.Element elem2_2 = bond2.getEnd().element;
	
						if (((elem1_1.id != elem2_1.id) || (elem1_2.id != elem2_2.id))
							&& ((elem1_1.id != elem2_2.id) || (elem1_2.id != elem2_1.id)))
							continue;
	
						if (bond1.order == bond2.order)
						{
							// Exact match, including bond order.
							match = bond2;
							incorrect_bond_match = false;
							break;
						}
						
						// Possible match, but not ideal; keep looking.
						match = bond2;
						incorrect_bond_match = true;
					}
					
					if (match != null)
					{
						match.processed = PROCESSED_MATCHED;
						
						// Lower the score when the bond order is different.
						score += (incorrect_bond_match ? 1.0 / match.order : 1.0);
					}
				}
				
				// Scale the score by the ratio of the edge counts of the two
				// atoms.
				score *= ((double)Math.min(atom1.getNrEdges(), atom2.getNrEdges())) / Math.max(atom1.getNrEdges(), atom2.getNrEdges());
				
				if (score > bestscore)
				{
					bestatom2 = atom2;
					bestscore = score;
				}
			}
			
			// Each of the edges originating from the current atom were examined
			// in the loop above.
			nr += atom1.getNrEdges();
			
			if (bestatom2 != null)
			{
				// Atom1 and atom2 are the best match amongst all the atoms in the
				// other network.
				bestatom2.setProcessed(PROCESSED_MATCHED);
				overallscore += bestscore;
			}
		}
		
		// nr is always at least 4 here, since a backbone of four or more carbons has edges.
		return overallscore / nr;
	}

	/* Does nothing; the fingerprint is computed in Init(). */
	public void getFingerprint()
	{
	}

	/** Return the carbon backbone of the molecular structure: the largest
	 * connected subgraph of carbon atoms joined by carbon-carbon bonds. */
	public Vector<AtomData> getCarbonBackbone()
	{
		// Element id of carbon.
		final int CARBON = 0;

		// Reset the carbon backbone IDs.
		for (AtomData atom : structure.getNodes())
			atom.processed = -1;

		// Keep track of the number of edges for each subgraph (they are numbered
		// starting from 0).
		int ids[] = new int[structure.getNrEdges()];
		for (int i = 0; i < structure.getNrEdges(); i++)
			ids[i] = 0;
		
		// Current subgraph identifier.
		int id = 0;
	
		// Identifier of subgraph with highest number of edges.
		int maxid = 0;
	
		Vector<AtomData> atoms = new Vector<AtomData>();

		// Find all carbon atoms and subgraphs.
		for (BondData bond : structure.getEdges())
		{
			AtomData atom1 = bond.getStart();
			AtomData atom2 = bond.getEnd();
			
			if ((atom1.element.id != CARBON)
				|| (atom2.element.id != CARBON))
				continue;

			// When both atoms already belong to subgraphs, the bond joins them and the higher id
			// is merged into the lower one.
			if ((atom1.processed != -1) && (atom2.processed != -1))
			{
				// Merge the two connected subgraphs.
				int winner = Math.min(atom1.processed, atom2.processed);
				int loser = Math.max(atom1.processed, atom2.processed);
				
				// Both atoms already belong to the same subgraph.
				if (winner == loser)
					continue;
				
				// The bond that causes the merge is not added to the count, so a counted size can
				// be one lower than the real bond count.
				ids[winner] += ids[loser];
				ids[loser] = 0;
				
				if (ids[winner] > ids[maxid])
					maxid = winner;

				// Relabel the atoms of the merged subgraph.
				for (AtomData a : atoms)
					if (a.processed == loser)
						a.processed = winner;
			}
			else
			{
				int currentid;
				
				if ((atom1.processed != -1) && (atom2.processed == -1))
					currentid = atom1.processed;
				else if ((atom1.processed == -1) && (atom2.processed != -1))
					currentid = atom2.processed;
				else
					currentid = id++;
	
				// The bond is added to the subgraph of whichever atom already has one, or to a new
				// subgraph when neither does.
				ids[currentid]++;
				if (ids[currentid] > ids[maxid])
					maxid = currentid;
	
				bond.processed = atom1.processed = atom2.processed = currentid;
				
				atoms.add(atom1);
				atoms.add(atom2);
			}
		}
		
		// Return the primary (largest) connected carbon subgraph.
		Vector<AtomData> backbone = new Vector<AtomData>();
		// Atoms are added once for each bond, so duplicates are dropped here. With no
		// carbon-carbon bonds the result is empty.
		for (AtomData atom : atoms)
			if ((atom.processed == maxid) && !backbone.contains(atom))
				backbone.add(atom);

		return backbone;
	}

	/** Stringified representation of a molecular structure. */
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		
		str.append(smiles + "\n");
		
		str.append(structure.toString() + "\n");
		
		return str.toString();
	}

	/* Equals algorithm that test if the SMILES string of two molecular
	 * structures are identical. */
	public boolean equals(Object other)
	{
		// Two structures are equal only when their SMILES strings are identical, so different
		// SMILES for the same molecule are not equal. hashCode is not overridden to match.
		if (other instanceof Structure)
			return smiles.equals(((Structure)other).smiles);
		
		return false;
	}

	/* The identifier of a molecular structure (CAS or KEGG IDs) if known. */
	protected String id = null;
	
	/* A descriptive name (or a series of names) describing the structure. */
	protected String name = null;

	/* SMILES string describing the molecular structure. */
	protected String smiles = null;

	/* Molecular formula describing the exact structure of the molecule. */
	protected MolecularFormula formula = new MolecularFormula();

	/* Graph of the atoms and bonds of the molecular structure. */
	protected Graph<BondData, AtomData> structure = new Graph<BondData, AtomData>();

	/* The ID of the pathway that the compound is part of if known. */
	protected int pathwayid = -1;
	
	/* Fingerprint string representing the molecular structure for database search. */
	protected BitSet fingerprint = null;

	/* Algorithm that generates fingerprints from molecular structures. */
	protected static ExtendedFingerprinter fingerprinter = new ExtendedFingerprinter();
	
	protected static org.openscience.cdk.smiles.SmilesParser smilesparser = new org.openscience.cdk.smiles.SmilesParser(DefaultChemObjectBuilder.getInstance());
}
