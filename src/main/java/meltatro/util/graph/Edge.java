package meltatro.util.graph;

/**
 * An edge joins two nodes by reference; start and end give it a direction, but lookups here match
 * either end.
 */
public class Edge<NodeType extends Node> {
	/**
	 * Default constructor
	 * 
	 */
	public Edge() {}
	
	/**
	 * Constructor with the start and end nodes
	 * 
	 * @param start The start node
	 * @param end The end node
	 */
	public Edge(NodeType start, NodeType end) {
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Sets the start node of the edge
	 * 
	 * @param node The node
	 */
	public void setStart(NodeType node) {
		this.start = node;
	}
	
	/**
	 * Gets the start node of the edge
	 * 
	 * @return The start node of the edge
	 */
	public NodeType getStart() {
		return start;
	}
	
	/**
	 * Sets the end node of the edge
	 * 
	 * @param node The end node
	 */
	public void setEnd(NodeType node) {
		this.end = node;
	}
	
	/**
	 * Returns the end node of the edge
	 * 
	 * @return The end node of the edge
	 */
	public NodeType getEnd() {
		return end;
	}
	
	/**
	 * Returns the node that is connected to the given node through this
	 * edge
	 */
	public NodeType getOtherNode(NodeType node) {
		// Matching uses identity, not equals; a node that is neither end yields null.
		if (node == start)
			return end;
		else if (node == end)
			return start;
		return null;
	}	

	/** The start node */
	protected NodeType start = null;
	/** The end node */
	protected NodeType end = null;
}
