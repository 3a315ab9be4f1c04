package meltatro.util;

import java.util.Vector;

import meltatro.util.graph.Edge;
import meltatro.util.graph.Graph;
import meltatro.util.graph.Node;

/** A metabolic pathway: compounds and enzymes joined by relations. */
public class Pathway extends Graph<Pathway.Relation, Pathway.Element>
{
	/** A compound or enzyme of the pathway. */
	public static class Element extends Node<Relation>
	{
		public enum Type { COMPOUND, ENZYME }

		/**
		 * Nothing checks that the identifier fits the type; both are fixed once set.
		 */
		public Element(Type type, String keggid)
		{
			this.type = type;
			this.keggid = keggid;
		}

		public Type getType()
		{
			return type;
		}

		/** KEGG identifier, e.g. "C00031" for a compound or "ec:2.7.1.1" for an enzyme. */
		public String getKeggID()
		{
			return keggid;
		}

		protected Type type;
		protected String keggid;
	}

	/** A relation between two elements, e.g. a substrate and its enzyme. */
	public static class Relation extends Edge<Element>
	{
		public Relation(Element start, Element end)
		{
			super(start, end);
		}
	}

	/** All elements of the pathway (the nodes of the graph). */
	public Vector<Element> getElements()
	{
		return getNodes();
	}
}
