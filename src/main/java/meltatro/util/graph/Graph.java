package meltatro.util.graph;

import java.util.Vector;

/**
 * Edges are kept both in the graph list and in the edge lists of their two nodes.
 */
public class Graph<EdgeType extends Edge,NodeType extends Node> {
	/**
	 * Resets the graph to be empty
	 * 
	 */
	public void clear() {
		nodes.clear();
		edges.clear();
	}
	
	/**
	 * Adds a node to the graph
	 * 
	 * @param node Adds a node to the graph
	 */
	public void addNode(NodeType node) {
		nodes.add(node);
	}
	
	/**
	 * Returns the number of nodes in the graph
	 * 
	 * @return The number of nodes in the graph
	 */
	public int getNrNodes() {
		return nodes.size();
	}
	
	/**
	 * Returns the node at the given position
	 * 
	 * @param pos Position of the node
	 * @return The node at the given position
	 */
	public NodeType getNode(int pos) {
		return nodes.get(pos);
	}
	
	/**
	 * Returns the nodes vector
	 * 
	 * @return The nodes vector itself, not a copy
	 */
	public Vector<NodeType> getNodes() {
		return nodes;
	}
	
	/**
	 * Adds an edge to the graph.
	 * 
	 * @param edge The edge
	 */
	public void addEdge(EdgeType edge) {
		// Both end nodes must be set before adding, since each end node's own edge list is updated
		// too; a self-loop is listed twice on its node.
		edges.add(edge);
		
		edge.end.edges.add(edge);
		edge.start.edges.add(edge);
	}
	
	/**
	 * Gets the number of edges in the graph
	 * 
	 * @return The number of edges
	 */
	public int getNrEdges() {
		return edges.size();
	}
	
	/**
	 * Gets the edge at the given position
	 * 
	 * @param pos The position of the edge
	 * @return The edge at the given position
	 */
	public EdgeType getEdge(int pos) {
		return edges.get(pos);
	}
	
	/**
	 * Returns the edges vector
	 * 
	 * @return The edges vector itself, not a copy
	 */
	public Vector<EdgeType> getEdges() {
		return edges;
	}
	
	/**
	 * Returns all the edges that go in or out this node
	 * 
	 * @param node The node
	 * @return All the edges that are connected to this node
	 */
	public Vector<EdgeType> getEdges(NodeType node) {
		// Scans every graph edge by identity, so it also finds edges never registered on the node
		// itself; cost grows with the edge count.
		Vector<EdgeType> myedges = new Vector<EdgeType>();
		for (EdgeType edge : edges) {
			if (edge.start == node || edge.end == node)
				myedges.add(edge);
		}
		return myedges;
	}
	
	/**
	 * Gets the nodes connected to the given node by edges
	 * 
	 * @param node The node
	 * @param recurse If true, returns all nodes connected to the given node
	 * @return Gets the nodes connected to the given node by edges
	 */	
	@SuppressWarnings("unchecked")
	public Vector<NodeType> getConnectedNodesFor(NodeType node, boolean recurse) {
		Vector<NodeType> mynodes = new Vector<NodeType>();
		if (!recurse) {
			// The given node is always first in the result, even if it has no edges.
			mynodes.add(node);
			for (EdgeType edge : getEdges(node)) {
				if (!mynodes.contains(edge.end))
					mynodes.add((NodeType) edge.end);
				if (!mynodes.contains(edge.start))
					mynodes.add((NodeType) edge.start);
			}
		}
		else {
			class Recursive {
				public void getNodesFor(Graph<EdgeType, NodeType> graph, NodeType node, Vector<NodeType> mynodes) {
					// The visited check stops recursion on cycles; recursion depth grows with the
					// component size.
					if (mynodes.contains(node))
						return;
					mynodes.add(node);
					
					// Both ends are visited, so edge direction is ignored and the whole connected
					// component is returned.
					for (EdgeType edge : graph.getEdges(node)) {						
						getNodesFor(graph, (NodeType) edge.getEnd(), mynodes);
						getNodesFor(graph, (NodeType) edge.getStart(), mynodes);
					}
				}
			}
			new Recursive().getNodesFor(this, node, mynodes);
		}
		return mynodes;
	}
	
	/**
	 * Gets the edges connected to the given node
	 * 
	 * @param node The node
	 * @param recurse If true, all edges connected to this node are returned
	 * @return The edges connected to the given node
	 */
	@SuppressWarnings("unchecked")
	public Vector<EdgeType> getConnectedEdgesFor(NodeType node, boolean recurse) {
		Vector<EdgeType> myedges = new Vector<EdgeType>();
		if (!recurse) 
			myedges.addAll(getEdges(node));
		else {			
			class Recursive {
				public void getEdgesFor(Graph<EdgeType, NodeType> graph, NodeType node, Vector<EdgeType> myedges) {
					for (EdgeType edge : graph.getEdges(node)) {
						// Each edge is added once, which ends recursion on cycles; lookup is a
						// linear scan of the result.
						if (myedges.contains(edge))
							continue;
						myedges.add(edge);						
						
						getEdgesFor(graph, (NodeType) edge.end, myedges);
						getEdgesFor(graph, (NodeType) edge.start, myedges);
					}
				}
			}
			new Recursive().getEdgesFor(this, node, myedges);						
		}
		return myedges;
	}
	
	public void getShortestPath() {
		
	}
	
	/** The nodes in the graph */
	protected Vector<NodeType> nodes = new Vector<NodeType>();
	/** The edges in the graph */
	protected Vector<EdgeType> edges = new Vector<EdgeType>();
}
