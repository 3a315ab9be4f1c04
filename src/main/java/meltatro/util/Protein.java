/*
 * Holds a protein's identifier, name and the substrate and product IDs it links, with getters and
 * a one-line text form; the substrate and product lists are filled once in the constructor.
 */
package meltatro.util;

import java.util.Vector;

/** Container for enzymes. */
public class Protein
{
	public Protein(String id, String name, Vector<String> substrates, Vector<String> products)
	{
		this.id = id;
		this.name = name;
		
		// Elements are copied into this protein's own vectors, so later changes to the caller's
		// vectors don't reach it.
		this.products.addAll(products);
		this.substrates.addAll(substrates);
	}

	public String getID()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Vector<String> getProductIDs()
	{
		// Returns the internal vector itself, so a caller's changes alter this protein.
		return products;
	}
	
	public Vector<String> getSubstrateIDs()
	{
		return substrates;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		
		str.append("PROTEIN: ");
		str.append(name);
		
		str.append(" (" + id + ")");
		
		str.append(" ");
		
		// Substrates A, B and product C render as "PROTEIN: n (i) , A, B -> C, ".
		for (String substrate : substrates)
			str.append(", " + substrate);
		
		str.append(" -> ");
		
		for (String product : products)
			str.append(product + ", ");
		
		return str.toString();
	}

	/* The identifier of a protein. */
	protected String id;
	
	/* The name of a protein. */
	protected String name;
	
	/* Synonymous names for this protein. */
	protected Vector<String> synonyms = new Vector<String>();
	
	protected Vector<String> products = new Vector<String>();
	protected Vector<String> substrates = new Vector<String>();
}
