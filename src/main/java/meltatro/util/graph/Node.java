package meltatro.util.graph;

import java.util.Vector;

/**
 * A node holds the edges that the graph has added for it; the vector is shared, not copied.
 */
public class Node<EdgeType> {
	/**
	 * Returns the number of edges
	 * 
	 * @return The number of edges
	 */
	public int getNrEdges() {
		return edges.size();
	}
	
	/**
	 * Returns the edge at the given position
	 * 
	 * @param pos The position of the edge
	 * @return The edge at the given position
	 */
	public EdgeType getEdge(int pos) {
		return edges.get(pos);
	}
	
	/**
	 * Gets all edges
	 * 
	 * @return Vector of edges
	 */
	public Vector<EdgeType> getEdges() {
		// Returns the live vector, so changes by the caller change the node.
		return edges;
	}
	
	/** The edges in the node */
	protected Vector<EdgeType> edges = new Vector<EdgeType>();
	

}
