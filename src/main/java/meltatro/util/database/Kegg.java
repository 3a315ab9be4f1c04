package meltatro.util.database;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import meltatro.util.Molecule;
import meltatro.util.Pathway;

/** Client of the KEGG database: compounds (ids such as "C00031") and pathway maps. */
public class Kegg extends ChemicalDB
{
	public Kegg()
	{
		super(KEGG);
	}

	/** The compound with the given KEGG id, or null when there is none. */
	public Molecule retrieveMolecule(String keggid) throws IOException
	{
		return queryId(keggid);
	}

	/**
	 * The pathway map with the given id (such as "map00010"), or null when there is none. Each
	 * reaction of the map becomes an enzyme node joined first to its substrate and then to its
	 * product; a compound is one node however many reactions it takes part in.
	 */
	public Pathway retrievePathway(String mapid) throws IOException
	{
		// Each answered line is enzyme id, substrate id, product id.
		Vector<String[]> reactions = query("pathway", "id", mapid);
		if (reactions.size() == 0)
			return null;
		Pathway pathway = new Pathway();
		HashMap<String, Pathway.Element> compounds = new HashMap<String, Pathway.Element>();
		for (String[] reaction : reactions)
		{
			Pathway.Element enzyme = new Pathway.Element(Pathway.Element.Type.ENZYME, reaction[0]);
			pathway.addNode(enzyme);
			// i = 1 is the substrate, joined compound to enzyme; i = 2 is the product, joined
			// enzyme to compound.
			for (int i = 1; i < 3; i++)
			{
				// Compound nodes are shared by id across reactions. Enzyme nodes are not shared,
				// so an enzyme on two lines gives two nodes.
				Pathway.Element compound = compounds.get(reaction[i]);
				if (compound == null)
				{
					compound = new Pathway.Element(Pathway.Element.Type.COMPOUND, reaction[i]);
					compounds.put(reaction[i], compound);
					pathway.addNode(compound);
				}
				pathway.addEdge(i == 1 ? new Pathway.Relation(compound, enzyme) : new Pathway.Relation(enzyme, compound));
			}
		}
		return pathway;
	}
}
