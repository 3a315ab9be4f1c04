/*
 * A labelled graph vertex that keeps the list of edges touching it. Edge registers itself here
 * when constructed and unregisters in delete(), so the list is kept up through Edge rather than by
 * callers. Two vertices are equal when both identifier and label match.
 */
package meltatro.elucidation.structure.simann.graph;

import java.util.ArrayList;

public class Vertex {
	private int id;
	private String label;
	
	// list of connected edges
	private ArrayList edges;
	
	public Vertex(int ident, String l)
	{
		id = ident;
		label = l;
		edges = new ArrayList();
	}
	
	//  IDENTIFIER ----------------------------------------------------------------
		
	public int getIdentifier()
	{
		return id;
	}
	
	public void setIdentifier(int ident)
	{
		id = ident;
	}
	
	//	LABEL ---------------------------------------------------------------------
	
	public String getLabel()
	{
		return label;
	}
	
	public void setLabel(String l)
	{
		label = l;
	}
	
	// ETC --------------------------------------------------------------------
	
	public void addEdge(Edge e){
		
		// An edge with neither endpoint equal to this vertex is silently ignored.
		if(e.getFirstVertex().equals(this) || e.getSecondVertex().equals(this)){
			edges.add(e);
		}
		
	}
	
	public void removeEdge(Edge e)
	{
		for(int i=0;i<edges.size();i++){
			// Edge.equals matches the endpoint pair in either order, and only the first matching
			// edge is removed.
			if(((Edge)edges.get(i)).equals(e)){
				edges.remove(i);
				return;
			}
		}
	}
	
	public Edge getEdge(int i){
		
		return (Edge)edges.get(i);
		
	}
	
	public ArrayList getEdges()
	{
		return edges;
	}
	
	public int bonds()
	{
		return edges.size();
	}
	
	public int degree()
	{
		return edges.size();
	}
	
	public boolean equals(Object v)
	{
		if(v instanceof Vertex){
			Vertex vert = (Vertex)v;
			if(id == vert.getIdentifier()){
				if(label.equals(vert.getLabel())){
					return true;
				}
			}
		}
		
		return false;
	}
	
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		str.append("Vertex[");
		str.append(id);
		str.append(", ");
		str.append(label);
		str.append("]");
		
		return str.toString();
	}
	
	public ArrayList neighbors()
	{
		ArrayList out = new ArrayList();
		for(int i=0;i<edges.size();i++){
			Edge e = (Edge)edges.get(i);
			// One entry per edge, so parallel edges yield the same neighbour more than once.
			out.add(e.getConnectedVertex(this));
		}
		return out;
	}
	
	public void removeAllBonds()
	{
		// delete() removes the edge from this list, so iterate over a copy
		ArrayList copy = new ArrayList(edges);
		for(int i=0;i<copy.size();i++){
			((Edge)copy.get(i)).delete();
		}
		// The list is replaced after the loop, so it ends empty whatever the deletes left in it.
		edges = new ArrayList();
		return;
	}
	
}
