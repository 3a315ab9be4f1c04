/*
 * Keeps three parallel lists indexed alike: a subgraph vertex list, a graph vertex list and an
 * inexact difference per entry. Adding or removing an entry touches all three, so one index
 * addresses the same entry in each.
 */
package meltatro.elucidation.structure.simann.graph;

import java.util.ArrayList;

public class SubgraphSet
{

	// List of submolecules. In each list the indices of the atoms that form the submolecule
	// are stored
	private ArrayList slist;
	// List of graph vertex lists, parallel to slist
	private ArrayList glist;
	private ArrayList diflist;
	
	public SubgraphSet()
	{
		slist = new ArrayList();
		glist = new ArrayList();
		diflist = new ArrayList();
	}
	
	public Object clone()
	{
		// The copy holds the same vertex list objects as this set; only the outer lists and the
		// difference values are new.
		SubgraphSet subset = new SubgraphSet();
		subset.addSubgraphSet(this);
		return subset;
	}
	
	public void addVertexLists(ArrayList s, ArrayList g)
	{
		slist.add(s);
		glist.add(g);
		// A new entry starts with difference 0 until setInexactDifference changes it.
		diflist.add(new Integer(0));
	}
	
	public void addSubgraphSet(SubgraphSet s)
	{
		for(int i=0;i<s.size();i++){
			slist.add(s.getSubgraphVertexList(i));
			glist.add(s.getGraphVertexList(i));
			this.diflist.add(new Integer(s.getInexactDifference(i)));
		}
	}
	
	public ArrayList getGraphVertexList(int index)
	{
		return (ArrayList)this.glist.get(index);
	}
	
	public ArrayList getSubgraphVertexList(int index)
	{
		return (ArrayList)this.slist.get(index);
	}
	
	public void setInexactDifference(int dif, int index)
	{
		this.diflist.set(index, new Integer(dif));
	}
	
	public int getInexactDifference(int index)
	{
		return ((Integer)this.diflist.get(index)).intValue();
	}
	
	public void remove(int index)
	{
		this.slist.remove(index);
		this.glist.remove(index);
		this.diflist.remove(index);
	}
	
	public int size()
	{
		return this.slist.size();
	}
}
