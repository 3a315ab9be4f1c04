package meltatro.elucidation.structure.simann.graph;

public class Edge
{
	private Vertex v1;
	private Vertex v2;
	
	//  CONSTRUCTOR ----------------------------------------------------------
	
	public Edge(Vertex vert1, Vertex vert2)
	{
		v1 = vert1;
		v2 = vert2;
		
		// The endpoints must be assigned before registering, because Vertex.addEdge only accepts
		// an edge whose endpoints include that vertex.
		v1.addEdge(this);
		v2.addEdge(this);
	}
	
	public void delete()
	{
		// notify the left and right vertex
		v1.removeEdge(this);
		v2.removeEdge(this);
	}
	
	public Vertex getFirstVertex()
	{
		return v1;
	}
	
	public Vertex getSecondVertex()
	{
		return v2;
	}
	
	/**
	 * Returns null when v is neither endpoint.
	 */
	public Vertex getConnectedVertex(Vertex v)
	{
		if(v.equals(v1)){
			return v2;
		} else if(v.equals(v2)){
			return v1;
		} else {
			return null;
		}
	}
	
	/**
	 * Orientation does not matter: an edge (a, b) equals an edge (b, a).
	 */
	public boolean equals(Object e)
	{
		if(e instanceof Edge){
			Edge edge = (Edge)e;
			
			if(v1.equals(edge.getFirstVertex())){
				// v1 (Molecule edge vertex 1) == v1 (Object vertex 1) --> v2 == v2
				return v2.equals(edge.getSecondVertex());
			} else if(v2.equals(edge.getFirstVertex())){
				// v2 (Molecule edge vertex 2) == v1 (Object vertex 1) --> v1 == v2
				return v1.equals(edge.getSecondVertex());
			}
		}
		
		return false;
	}
	
	public String toString()
	{
		return "Edge["+v1+", "+v2+"]";
	}
}
