/*
 * Represents a molecule as an undirected graph of labelled vertices, where a single bond is one
 * edge and a bond of order k above 1 is k placeholder vertices labelled "?", each joined to both
 * atoms. Graphs are built from a CDK atom container or by copying another graph, optionally
 * keeping only a list of vertices. createMolecule and createSmiles convert back by folding each
 * placeholder into one step of bond order. Substructure search starts from pairs of equally
 * labelled atoms, and findSubgraph recurses through neighbours to produce SubgraphSet entries that
 * pair sub-graph identifiers with graph identifiers. The replace methods pick non-overlapping
 * matches, fewest overlaps first, and collapse each into one new vertex whose identifier comes
 * from nextVertex; all lookups go by identifier.
 */
package meltatro.elucidation.structure.simann;

import java.util.ArrayList;
import java.util.Iterator;

import meltatro.elucidation.structure.simann.graph.Edge;
import meltatro.elucidation.structure.simann.graph.EdgeList;
import meltatro.elucidation.structure.simann.graph.SubgraphSet;
import meltatro.elucidation.structure.simann.graph.Vertex;

import org.openscience.cdk.Atom;
import org.openscience.cdk.Bond;
import org.openscience.cdk.AtomContainer;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.smiles.SmilesGenerator;

public class AtomGraph {
	/**
	 * Vertices in insertion order. getVertex and createMolecule work by position in this list,
	 * while edges and SubgraphSet entries refer to vertices by identifier.
	 */
	private ArrayList vertices = new ArrayList();
	/**
	 * A bond of order 1 is one edge here. A bond of order k above 1 is 2k edges through k
	 * placeholder vertices.
	 */
	private EdgeList edges = new EdgeList();
	/**
	 * Identifier for the next vertex made by addVertex or replaceSubstructure. Each of those
	 * methods increments it after use.
	 */
	private int nextVertex;

	/**
	 * Creates new Vertex and Edge objects with the same identifiers and labels, so edits to the
	 * copy's lists do not change the lists of g.
	 */
	public AtomGraph(AtomGraph g) {
		for(int n=0;n<g.getVertexCount();n++) {
			Vertex vert = new Vertex(g.getVertex(n).getIdentifier(),g.getVertex(n).getLabel());
			vertices.add(vert);
			nextVertex = n+1;
			// nextVertex is reset on every pass, so it ends as the larger of the vertex count and
			// one past the last copied vertex's identifier. For example, identifiers 0, 1, 5 give
			// 3, which is then raised to 6.
			if(nextVertex<=vert.getIdentifier())
				nextVertex = vert.getIdentifier()+1;
		}

		for(int i=0;i<g.getEdgeCount();i++) {
			Edge edge = g.getEdge(i);
			// Ends are resolved by identifier, not by object, because the new edge must join the
			// copied vertices rather than those of g.
			Vertex v1 = getVertexById(edge.getFirstVertex().getIdentifier());
			Vertex v2 = getVertexById(edge.getSecondVertex().getIdentifier());
			edges.add(new Edge(v1,v2));
		}

		return;
	}

	/**
	 * Copies g, then keeps only the vertices named in verts, given either as Vertex objects or as
	 * Integer identifiers. Removing a vertex also drops its edges, so what remains is the subgraph
	 * induced by verts.
	 */
	public AtomGraph(AtomGraph g,ArrayList verts) {
		for(int n=0;n<g.getVertexCount();n++) {
			Vertex vert = new Vertex(g.getVertex(n).getIdentifier(),g.getVertex(n).getLabel());
			vertices.add(vert);
			nextVertex = n+1;
			if(nextVertex<=vert.getIdentifier())
				nextVertex = vert.getIdentifier()+1;
		}

		for(int i=0;i<g.getEdgeCount();i++) {
			Edge edge = g.getEdge(i);
			Vertex v1 = getVertexById(edge.getFirstVertex().getIdentifier());
			Vertex v2 = getVertexById(edge.getSecondVertex().getIdentifier());
			edges.add(new Edge(v1,v2));
		}

		// l only advances when nothing is removed, because removeVertex shifts the later vertices
		// down one place.
		for(int l=0;l<vertices.size();) {
			Vertex vert = (Vertex)vertices.get(l);
			
			if(!verts.contains(vert)&&!verts.contains(new Integer(vert.getIdentifier())))
				removeVertex(vert);
			else
				l++;
		}

		return;
	}

	/**
	 * Atom i becomes vertex i, labelled with its element symbol. Placeholder vertices for multiple
	 * bonds are numbered on from the atom count.
	 */
	public AtomGraph(IAtomContainer ac) {
		int n;

		for(n=0;n<ac.getAtomCount();n++) {
			Vertex vert = new Vertex(n,ac.getAtom(n).getSymbol());
			vertices.add(vert);
			nextVertex = n+1;
		}

		for(int i=0;i<ac.getBondCount();i++) {
			IBond b = ac.getBond(i);

			// A bond whose numeric order is not 1 becomes that many "?" vertices, each linked to
			// both atoms. For example, a double bond between atoms 0 and 1 of a two-atom container
			// adds vertices 2 and 3 with edges 0-2, 2-1, 0-3 and 3-1, leaving nextVertex at 4.
			if(b.getOrder().numeric()!=1) {
				for(int j=0;j<b.getOrder().numeric();j++) {
					Vertex vert = new Vertex(n,"?");
					vertices.add(vert);
					nextVertex = n+1;
					// getAtomNumber gives the atom's index in ac, which equals its vertex
					// identifier because of how the first loop numbered them.
					Vertex bv1 = getVertexById(ac.getAtomNumber(b.getAtom(0)));
					Vertex bv2 = getVertexById(ac.getAtomNumber(b.getAtom(1)));
					edges.add(new Edge(bv1,vert));
					edges.add(new Edge(vert,bv2));
					n++;
				}
			} else {
				Vertex bv1 = getVertexById(ac.getAtomNumber(b.getAtom(0)));
				Vertex bv2 = getVertexById(ac.getAtomNumber(b.getAtom(1)));
				edges.add(new Edge(bv1,bv2));
			}
		}

		return;
	}

	/**
	 * Rejects on element counts first, then requires equal vertex and edge counts. Only then does
	 * it try to grow a match from this graph's first vertex against each labelled vertex of g in
	 * turn. Placeholders and empty labels are never used as anchors.
	 */
	public boolean isIsomorphic(AtomGraph g) {
		if(!isPossibleSubstructure(g))
			return false;
		if(g.getVertexCount()!=this.getVertexCount()||g.getEdgeCount()!=this.getEdgeCount())
			return false;

		for(int i=0;i<g.getVertexCount();i++) {
			if(g.getLabel(g.getVertex(i)).equals("?")||g.getLabel(g.getVertex(i)).equals(""))
				continue;

			if(findSubgraph(this,this.getVertex(0),g,g.getVertex(i))!=null)
				return true;
		}

		return false;
	}

	/**
	 * True when findAllSubgraphLocations finds at least one location of g in this graph.
	 */
	public boolean isSubgraph(AtomGraph g) {
		if(!isPossibleSubstructure(g))
			return false;
		SubgraphSet res;

		if((res = findAllSubgraphLocations(g))!=null&&res.size()>0)
			return true;
		else
			return false;
	}

	/**
	 * Returns the graph identifiers of the first match whose inexact bond-order difference is at
	 * most dif, taking anchor pairs in order, or null if no anchor pair yields such a match.
	 */
	public ArrayList findInexactSubgraphLocation(AtomGraph g,int dif) {
		if(!isPossibleSubstructure(g))
			return null;

		for(int i=0;i<g.getVertexCount();i++) {
			if(g.getLabel(g.getVertex(i)).equals("?")||g.getLabel(g.getVertex(i)).equals(""))
				continue;

			for(int j=0;j<getVertexCount();j++) {
				if(getLabel(getVertex(j)).equals("?")||getLabel(getVertex(j)).equals(""))
					continue;

				SubgraphSet res;
				if((res = findSubgraph(this,getVertex(j),g,g.getVertex(i)))!=null) {
					// Stores a difference on every entry of res. Its return value, which is the
					// first entry's difference, is not needed here.
					getInexactBondOrderCount(this,g,res);
					// n only advances when an entry stays, since removal shifts the later entries
					// down.
					for(int n=0;n<res.size();) {
						if(res.getInexactDifference(n)>dif)
							res.remove(n);
						else
							n++;
					}
					if(res.size()>0)
						return res.getGraphVertexList(0);
				}
			}
		}

		return null;
	}

	/**
	 * Same anchor search without the difference filter. Vertices of g are scanned in order and,
	 * for each, this graph's vertices in order; the first pair that yields any match wins.
	 */
	public ArrayList findSubgraphLocation(AtomGraph g) {
		if(!isPossibleSubstructure(g))
			return null;

		for(int i=0;i<g.getVertexCount();i++) {
			if(g.getLabel(g.getVertex(i)).equals("?")||g.getLabel(g.getVertex(i)).equals(""))
				continue;
			for(int j=0;j<getVertexCount();j++) {
				if(getLabel(getVertex(j)).equals("?")||getLabel(getVertex(j)).equals(""))
					continue;

				SubgraphSet res;
				if((res = findSubgraph(this,getVertex(j),g,g.getVertex(i)))!=null&&res.size()>0)
					return res.getGraphVertexList(0);
			}
		}

		return null;
	}

	/**
	 * Cheap rejection before the graph search: sub cannot fit if it has more real atoms than this
	 * graph, or more of any element.
	 */
	private boolean isPossibleSubstructure(AtomGraph sub) {
		if(this.getAtomCount()<sub.getAtomCount())
			return false;

		// Each non-placeholder vertex adds its label followed by 1. Composition parses the string
		// and is read back per element below.
		String graphstring = "";
		for(int i=0;i<this.getVertexCount();i++) {
			if(!this.getVertex(i).getLabel().equals("?"))
				graphstring += this.getVertex(i).getLabel()+"1";
		}

		String substring = "";
		for(int i=0;i<sub.getVertexCount();i++) {
			if(!sub.getVertex(i).getLabel().equals("?"))
				substring += sub.getVertex(i).getLabel()+"1";
		}

		Composition gcomp = new Composition(graphstring),scomp = new Composition(substring);
		// Every element listed for sub must have at least the same amount in this graph's
		// composition.
		for(int i=0;i<scomp.size();i++) {
			String atom = scomp.getAtom(i);
			int amount = scomp.getAtomAmount(i);

			if(gcomp.getAtomAmount(atom)<amount)
				return false;
		}

		return true;
	}

	/**
	 * Grows each partial mapping in m by one step. With b null, a is a new sub-graph vertex
	 * hanging from one already-mapped neighbour ea, and every unused graph neighbour of ea's image
	 * with a's label and the same bond order yields a new mapping. With b set, both are already
	 * mapped and the step adds the bond between them, kept only when the graph bond between their
	 * images has the same order. Placeholders of a multiple bond are paired in list order on both
	 * sides.
	 */
	public SubgraphSet getAllExtendedSubgraphLocations(AtomGraph g,SubgraphSet m,Vertex a,Vertex b,boolean truesub) {
		SubgraphSet res = new SubgraphSet();

		for(int n=0;n<m.size();n++) {
			ArrayList subvertlist = m.getSubgraphVertexList(n);
			ArrayList graphvertlist = m.getGraphVertexList(n);

			if(b==null) {
				ArrayList neigh = g.getNeighbors(a);
				// getNeighbors collapses placeholders, so a double bond to ea still counts as one
				// neighbour. Any a with another number of real neighbours adds nothing for this
				// mapping.
				if(neigh.size()==1) {
					Vertex ea = (Vertex)neigh.get(0);
					int subBondOrder = g.getBondOrder(a,ea);
					// The two lists are parallel, so graphvertlist at svlIndex is ea's image in
					// this graph.
					int svlIndex = subvertlist.indexOf(new Integer(ea.getIdentifier()));

					if(svlIndex!=-1) {
						Vertex catom = getVertexById(((Integer)graphvertlist.get(svlIndex)).intValue());
						ArrayList nverts = getNeighbors(catom);
						for(int i=0;i<nverts.size();i++) {
							Vertex posatom = (Vertex)nverts.get(i);

							// A graph vertex already used by this mapping cannot take a second
							// sub-graph vertex.
							if(graphvertlist.contains(new Integer(posatom.getIdentifier())))
								continue;

							int graphBondOrder = getBondOrder(catom,posatom);
							if(graphBondOrder==subBondOrder&&posatom.getLabel().equals(a.getLabel())) {
								// Cloned so each candidate gets its own mapping and the entries of
								// m are left unchanged.
								ArrayList newslist = (ArrayList)subvertlist.clone();
								ArrayList newglist = (ArrayList)graphvertlist.clone();
								newslist.add(new Integer(a.getIdentifier()));
								newglist.add(new Integer(posatom.getIdentifier()));

									// Equal orders above 1 mean both sides have that many
									// placeholders, and the l-th of each are paired. For example,
									// a double bond adds two placeholder pairs after the atom
									// pair.
									if(graphBondOrder>1) {
									ArrayList ghobv = getHighOrderBondVertices(catom,posatom);
									ArrayList shobv = g.getHighOrderBondVertices(a,ea);
									for(int l=0;l<graphBondOrder;l++) {
										newslist.add(new Integer(((Vertex)shobv.get(l)).getIdentifier()));
										newglist.add(new Integer(((Vertex)ghobv.get(l)).getIdentifier()));
									}
								}

								res.addVertexLists(newslist,newglist);
							}
						}
					}
				}
			} else {
				int index1 = subvertlist.indexOf(new Integer(a.getIdentifier()));
				int index2 = subvertlist.indexOf(new Integer(b.getIdentifier()));
				// The order is read from g's own vertices, looked up by identifier, and must be
				// above 0. This means only a bond that exists in the sub-graph is closed.
				int order = g.getBondOrder(g.getVertexById(a.getIdentifier()),g.getVertexById(b.getIdentifier()));

				// Both ends must already be mapped and the bond must exist; otherwise this mapping
				// contributes nothing.
				if(index1>=0&&index2>=0&&order>0) {
					Vertex v1 = getVertexById(((Integer)graphvertlist.get(index1)).intValue());
					Vertex v2 = getVertexById(((Integer)graphvertlist.get(index2)).intValue());
					int graphBondOrder = getBondOrder(v1,v2);

					if(graphBondOrder==order) {
						ArrayList newslist = (ArrayList)subvertlist.clone();
						ArrayList newglist = (ArrayList)graphvertlist.clone();

						if(graphBondOrder>1) {
							ArrayList ghobv = getHighOrderBondVertices(v1,v2);
							ArrayList shobv = g.getHighOrderBondVertices(g.getVertexById(a.getIdentifier()),g.getVertexById(b.getIdentifier()));
							for(int l=0;l<graphBondOrder;l++) {
								newslist.add(new Integer(((Vertex)shobv.get(l)).getIdentifier()));
								newglist.add(new Integer(((Vertex)ghobv.get(l)).getIdentifier()));
							}
						}

						res.addVertexLists(newslist,newglist);
					}
				}
			}
		}

		// Drops later results whose subgraph and graph lists hold the same vertices as an earlier
		// one, in any order.
		for(int p=0;p<res.size();p++) {
			ArrayList vertlist = res.getSubgraphVertexList(p);

			for(int q=p+1;q<res.size();) {
				ArrayList matchlist = res.getSubgraphVertexList(q);
				boolean match = true;
				if(vertlist.size()==matchlist.size()) {
					for(int i=0;i<vertlist.size();i++) {
						// Position i of p's subgraph list and position i of p's graph list are
						// tested separately. Two results therefore count as equal when each holds
						// the other's vertices on both sides, whatever the pairing.
						if(!matchlist.contains(vertlist.get(i))||!res.getGraphVertexList(q).contains(res.getGraphVertexList(p).get(i)))
							match = false;
					}
					// q only advances when nothing is removed, since removal shifts the later
					// results down.
					if(match)
						res.remove(q);
					else
						q++;
				} else
					q++;
			}
		}

		// With truesub, a result stays only if two things hold: the induced graph on its graph
		// vertices has exactly as many bonded atom pairs as g, and isSeperateStructure finds the
		// matched vertices not joined through the rest of the graph.
		if(truesub) {
			for(int l=0;l<res.size();) {
				AtomGraph ag = new AtomGraph(this,res.getGraphVertexList(l));
				int agcon = ag.getAtomConnections();
				int subcon = g.getAtomConnections();
				if(subcon==agcon&&isSeperateStructure(res.getGraphVertexList(l)))
					l++;
				else
					res.remove(l);
			}
		}

		return res;
	}

	/**
	 * Same as the five-argument form, without the truesub filter.
	 */
	public SubgraphSet getAllExtendedSubgraphLocations(AtomGraph g,SubgraphSet m,Vertex a,Vertex b) {
		return getAllExtendedSubgraphLocations(g,m,a,b,false);
	}

	/**
	 * Collects the matches from every pair of labelled anchors, one in g and one in this graph,
	 * into a single set. Returns null when nothing matches or isPossibleSubstructure rejects g.
	 * The same location can be found from several anchor pairs.
	 */
	public SubgraphSet findAllSubgraphLocations(AtomGraph g) {
		if(!isPossibleSubstructure(g))
			return null;

		SubgraphSet out = new SubgraphSet();
		for(int i=0;i<g.getVertexCount();i++) {
			if(g.getLabel(g.getVertex(i)).equals("?")||g.getLabel(g.getVertex(i)).equals(""))
				continue;

			for(int j=0;j<getVertexCount();j++) {
				if(getLabel(getVertex(j)).equals("?")||getLabel(getVertex(j)).equals(""))
					continue;

				SubgraphSet res;
				if((res = findSubgraph(this,getVertex(j),g,g.getVertex(i)))!=null)
					out.addSubgraphSet(res);
			}
		}

		if(out.size()>0)
			return out;
		else
			return null;
	}

	/**
	 * Runs the same search as the one-argument form, then applies the optional truesub filter to
	 * everything collected.
	 */
	public SubgraphSet findAllSubgraphLocations(AtomGraph g,int dif,boolean truesub) {
		if(!isPossibleSubstructure(g))
			return null;

		SubgraphSet out = new SubgraphSet();
		for(int i=0;i<g.getVertexCount();i++) {
			if(g.getLabel(g.getVertex(i)).equals("?")||g.getLabel(g.getVertex(i)).equals(""))
				continue;

			for(int j=0;j<getVertexCount();j++) {
				if(getLabel(getVertex(j)).equals("?")||getLabel(getVertex(j)).equals(""))
					continue;

				SubgraphSet res;
				if((res = findSubgraph(this,getVertex(j),g,g.getVertex(i)))!=null)
					out.addSubgraphSet(res);
			}
		}

		if(truesub) {
			for(int l=0;l<out.size();) {
				AtomGraph ag = new AtomGraph(this,out.getGraphVertexList(l));
				int agcon = ag.getAtomConnections();
				int subcon = g.getAtomConnections();
				if(subcon==agcon&&isSeperateStructure(out.getGraphVertexList(l)))
					l++;
				else
					out.remove(l);
			}
		}

		if(out.size()>0)
			return out;
		else
			return null;
	}

	/**
	 * Anchors in this graph are limited to the entries of vert. These are list positions passed to
	 * getVertex, not identifiers, and positions past the end are skipped.
	 */
	public SubgraphSet findAllSubgraphLocationsAtVertex(AtomGraph g,int[] vert,int dif,boolean truesub) {
		if(!isPossibleSubstructure(g))
			return null;

		SubgraphSet out = new SubgraphSet();
		for(int i=0;i<g.getVertexCount();i++) {
			if(g.getLabel(g.getVertex(i)).equals("?")||g.getLabel(g.getVertex(i)).equals(""))
				continue;

			for(int k=0;k<vert.length;k++) {
				int j = vert[k];
				if(j<getVertexCount()&&!getLabel(getVertex(j)).equals("?")&&!getLabel(getVertex(j)).equals("")) {
					SubgraphSet res;
					if((res = findSubgraph(this,getVertex(j),g,g.getVertex(i)))!=null)
						out.addSubgraphSet(res);
				}
			}
		}

		if(truesub) {
			for(int l=0;l<out.size();) {
				AtomGraph ag = new AtomGraph(this,out.getGraphVertexList(l));
				int agcon = ag.getAtomConnections();
				int subcon = g.getAtomConnections();
				if(subcon==agcon&&isSeperateStructure(out.getGraphVertexList(l)))
					l++;
				else
					out.remove(l);
			}
		}

		if(out.size()>0)
			return out;
		else
			return null;
	}

	public SubgraphSet findAllSubgraphLocations(AtomGraph g,int dif) {
		return findAllSubgraphLocations(g,dif,false);
	}

	/**
	 * Finds every location of sub and collapses a set of mutually disjoint locations, each into a
	 * single vertex labelled l.
	 */
	public SubgraphSet replaceSubstructure(AtomGraph sub,String l) {
		SubgraphSet subnodes = findAllSubgraphLocations(sub);
		if(subnodes!=null&&subnodes.size()>0) {
			ArrayList overlap = new ArrayList();
			// Each count is how many other matches share at least one graph vertex with match i.
			// For example, matches {1,2}, {2,3} and {4,5} get 1, 1 and 0.
			for(int i=0;i<subnodes.size();i++) {
				ArrayList glist = subnodes.getGraphVertexList(i);
				int cnt = 0;
				for(int j=0;j<subnodes.size();j++) {
					if(j==i) continue;
					ArrayList olist = subnodes.getGraphVertexList(j);
					boolean found = false;
					for(int n=0;n<glist.size()&&!found;n++) {
						if(olist.contains(glist.get(n))) {
							found = true;
						}
					}
					if(found) cnt++;
				}
				overlap.add(new Integer(cnt));
			}

			ArrayList replaces = new ArrayList();
			// Greedy pick: take the match with the smallest count, earliest on ties, and accept it
			// only if it shares no vertex with one already accepted. In the example above, {4,5}
			// is taken first, then {1,2}, and {2,3} is rejected.
			while(subnodes.size()>0) {
				int least = 0;
				int leastval = ((Integer)overlap.get(0)).intValue();
				for(int i=1;i<subnodes.size();i++) {
					int oval = ((Integer)overlap.get(i)).intValue();
					if(oval<leastval) {
						leastval = oval;
						least = i;
					}
				}
				// overlap and subnodes lose the same index, so the two lists stay aligned.
				overlap.remove(least);
				ArrayList nodes = subnodes.getGraphVertexList(least);
				subnodes.remove(least);
				boolean unique = true;
				for(int i=0;i<replaces.size();i++) {
					ArrayList rep = (ArrayList)replaces.get(i);
					for(int n=0;n<nodes.size();n++) {
						if(rep.contains(nodes.get(n)))
							unique = false;
					}
				}
				if(unique)
					replaces.add(nodes);
			}

			// Identifiers are turned back into vertices just before each collapse. Because the
			// accepted lists are disjoint, no collapse removes a vertex named by a later list.
			for(int i=0;i<replaces.size();i++) {
				ArrayList nodes = (ArrayList)replaces.get(i);
				ArrayList vertlist = new ArrayList();
				for(int n=0;n<nodes.size();n++) {
					int id = ((Integer)nodes.get(n)).intValue();
					vertlist.add(getVertexById(id));
				}

				replaceSubstructure(vertlist,l);
			}

			// The selection loop has removed every entry, so the returned set is empty when
			// anything was replaced. It is null when nothing matched.
			return subnodes;
		} else
			return subnodes;
	}

	/**
	 * Same selection and collapse as the two-argument form, using the truesub-filtered search.
	 * Returns the accepted graph identifier lists, which are empty when nothing matched.
	 */
	public ArrayList replaceSubstructure(AtomGraph sub,String l,int dif,boolean truesub) {
		SubgraphSet subnodes = findAllSubgraphLocations(sub,dif,truesub);
		ArrayList replaces = new ArrayList();
		if(subnodes!=null&&subnodes.size()>0) {
			ArrayList overlap = new ArrayList();
			for(int i=0;i<subnodes.size();i++) {
				ArrayList glist = subnodes.getGraphVertexList(i);
				int cnt = 0;
				for(int j=0;j<subnodes.size();j++) {
					if(j==i) continue;
					ArrayList olist = subnodes.getGraphVertexList(j);
					boolean found = false;
					for(int n=0;n<glist.size()&&!found;n++) {
						if(olist.contains(glist.get(n))) {
							found = true;
						}
					}
					if(found) cnt++;
				}
				overlap.add(new Integer(cnt));
			}

			while(subnodes.size()>0) {
				int least = 0;
				int leastval = ((Integer)overlap.get(0)).intValue();
				for(int i=1;i<subnodes.size();i++) {
					int oval = ((Integer)overlap.get(i)).intValue();
					if(oval<leastval) {
						leastval = oval;
						least = i;
					}
				}
				overlap.remove(least);
				ArrayList nodes = subnodes.getGraphVertexList(least);
				subnodes.remove(least);
				boolean unique = true;
				for(int i=0;i<replaces.size();i++) {
					ArrayList rep = (ArrayList)replaces.get(i);
					for(int n=0;n<nodes.size();n++) {
						if(rep.contains(nodes.get(n)))
							unique = false;
					}
				}
				if(unique)
					replaces.add(nodes);
			}

			for(int i=0;i<replaces.size();i++) {
				ArrayList nodes = (ArrayList)replaces.get(i);
				ArrayList vertlist = new ArrayList();
				for(int n=0;n<nodes.size();n++) {
					int id = ((Integer)nodes.get(n)).intValue();
					vertlist.add(getVertexById(id));
				}

				replaceSubstructure(vertlist,l);
			}

			return replaces;
		} else
			return replaces;
	}

	public ArrayList replaceSubstructureAtVertex(AtomGraph sub,String l,int[] vert,ArrayList nodeset,int dif,boolean truesub) {
		// Drops from the caller's nodeset, in place, every list holding the identifier of a vertex
		// at one of the positions in vert. Only lists away from those vertices are carried over.
		for(int m=0;m<nodeset.size();) {
			ArrayList nodes = (ArrayList)nodeset.get(m);
			boolean contains = false;
			for(int h=0;h<nodes.size();h++) {
				int nodeid = ((Integer)nodes.get(h)).intValue();
				for(int k=0;k<vert.length;k++) {
					if(vert[k]<getVertexCount()&&getVertex(vert[k]).getIdentifier()==nodeid)
						contains = true;
				}
			}
			if(contains)
				nodeset.remove(m);
			else
				m++;
		}

		SubgraphSet subnodes = findAllSubgraphLocationsAtVertex(sub,vert,dif,truesub);
		// An empty set lets the surviving nodeset lists still be replaced when the new search
		// finds nothing.
		if(subnodes==null&&nodeset.size()>0)
			subnodes = new SubgraphSet();
		ArrayList replaces = new ArrayList();
		if(subnodes!=null&&(subnodes.size()>0||nodeset.size()>0)) {
			for(int i=0;i<nodeset.size();i++) {
				// Each kept list is added as both its subgraph and its graph list, so it competes
				// in the overlap ranking like a fresh match.
				ArrayList nodes = (ArrayList)((ArrayList)nodeset.get(i)).clone();
				subnodes.addVertexLists(nodes,nodes);
			}
			ArrayList overlap = new ArrayList();
			for(int i=0;i<subnodes.size();i++) {
				ArrayList glist = subnodes.getGraphVertexList(i);
				int cnt = 0;
				for(int j=0;j<subnodes.size();j++) {
					if(j==i) continue;
					ArrayList olist = subnodes.getGraphVertexList(j);
					boolean found = false;
					for(int n=0;n<glist.size()&&!found;n++) {
						if(olist.contains(glist.get(n))) {
							found = true;
						}
					}
					if(found) cnt++;
				}
				overlap.add(new Integer(cnt));
			}

			while(subnodes.size()>0) {
				int least = 0;
				int leastval = ((Integer)overlap.get(0)).intValue();
				for(int i=1;i<subnodes.size();i++) {
					int oval = ((Integer)overlap.get(i)).intValue();
					if(oval<leastval) {
						leastval = oval;
						least = i;
					}
				}
				overlap.remove(least);
				ArrayList nodes = subnodes.getGraphVertexList(least);
				subnodes.remove(least);
				boolean unique = true;
				for(int i=0;i<replaces.size();i++) {
					ArrayList rep = (ArrayList)replaces.get(i);
					for(int n=0;n<nodes.size();n++) {
						if(rep.contains(nodes.get(n)))
							unique = false;
					}
				}
				if(unique)
					replaces.add(nodes);
			}

			for(int i=0;i<replaces.size();i++) {
				ArrayList nodes = (ArrayList)replaces.get(i);
				ArrayList vertlist = new ArrayList();
				for(int n=0;n<nodes.size();n++) {
					int id = ((Integer)nodes.get(n)).intValue();
					vertlist.add(getVertexById(id));
				}

				replaceSubstructure(vertlist,l);
			}

			// Contains every accepted list, including those carried over from nodeset.
			return replaces;
		} else
			return replaces;
	}

	public ArrayList replaceSubstructure(AtomGraph sub,String l,int dif) {
		return replaceSubstructure(sub,l,dif,false);
	}

	/**
	 * Cuts every bond inside the induced subgraph of verts in a copy of this graph. Returns false
	 * if a vertex of the piece can still reach another vertex of the piece through the rest of the
	 * graph. For example, for C1-C2-C3 matched inside the ring C1-C2-C3-C4-C1, C1 still reaches C3
	 * through C4, so the result is false.
	 */
	private boolean isSeperateStructure(ArrayList verts) {
		boolean sep = true;

		AtomGraph g = new AtomGraph(this,verts);
		// Only the vertices connected to the piece's first vertex inside the induced subgraph
		// count as conflicts below.
		ArrayList vs = g.getReachableVertices(g.getVertex(0));
		AtomGraph graph = new AtomGraph(this);
		for(int n=0;n<g.getEdgeCount();n++) {
			Edge edge = g.getEdge(n);
			Vertex v1 = edge.getFirstVertex();
			Vertex v2 = edge.getSecondVertex();

			v1 = graph.getVertexById(v1.getIdentifier());
			v2 = graph.getVertexById(v2.getIdentifier());

			// Skips an edge whose end has already left the copy, such as a placeholder removed
			// with a bond cut earlier.
			if(v1==null||v2==null)
				continue;

			// An edge to a placeholder is replaced by the atom pair it stands for, taking the
			// placeholder's first neighbour other than the edge's real end. removeBond on that
			// pair then clears the direct edge and every placeholder between the two atoms.
			if(v1.getLabel().equals("?")) {
				ArrayList neighbors = v1.neighbors();
				v1 = (Vertex)neighbors.get(0);
				for(int i=1;v1.equals(v2);i++)
					v1 = (Vertex)neighbors.get(i);
			} else if(v2.getLabel().equals("?")) {
				ArrayList neighbors = v2.neighbors();
				v2 = (Vertex)neighbors.get(0);
				for(int i=1;v2.equals(v1);i++)
					v2 = (Vertex)neighbors.get(i);
			}

			graph.removeBond(v1,v2);
		}

		for(int i=0;i<g.getVertexCount();i++) {
			Vertex vert = g.getVertex(i);

			// Placeholders are not used as starting points for reachability.
			if(vert.getLabel().equals("?"))
				continue;

			vert = graph.getVertexById(vert.getIdentifier());
			ArrayList vertlist = graph.getReachableVertices(vert);
			for(int j=0;j<vs.size();j++) {
				Vertex vsv = (Vertex)vs.get(j);
				// A vertex reaching itself is ignored. Only reaching another vertex of the piece,
				// matched by identifier, clears sep.
				if(vsv.getIdentifier()==vert.getIdentifier())
					continue;
				for(int h=0;h<vertlist.size();h++) {
					Vertex vlv = (Vertex)vertlist.get(h);
					if(vlv.getIdentifier()==vsv.getIdentifier())
						sep = false;
				}
			}
		}

		return sep;
	}

	/**
	 * Replaces from matches the caller has already found. subcon is the caller's count of bonded
	 * atom pairs for the sub-graph, used by the truesub filter in place of getAtomConnections.
	 * Entries are removed only from the object returned by subset.clone().
	 */
	public SubgraphSet replaceSubstructure(SubgraphSet subset,String l,int dif,boolean truesub,int subcon) {
		SubgraphSet subnodes = (SubgraphSet)subset.clone();
		if(truesub) {
			for(int k=0;k<subnodes.size();) {
				AtomGraph ag = new AtomGraph(this,subnodes.getGraphVertexList(k));
				int agcon = ag.getAtomConnections();
				if(subcon==agcon&&isSeperateStructure(subnodes.getGraphVertexList(k)))
					k++;
				else
					subnodes.remove(k);
			}
		}

		if(subnodes!=null&&subnodes.size()>0) {
			ArrayList overlap = new ArrayList();
			for(int i=0;i<subnodes.size();i++) {
				ArrayList glist = subnodes.getGraphVertexList(i);
				int cnt = 0;
				for(int j=0;j<subnodes.size();j++) {
					if(j==i) continue;
					ArrayList olist = subnodes.getGraphVertexList(j);
					boolean found = false;
					for(int n=0;n<glist.size()&&!found;n++) {
						if(olist.contains(glist.get(n))) {
							found = true;
						}
					}
					if(found) cnt++;
				}
				overlap.add(new Integer(cnt));
			}

			ArrayList replaces = new ArrayList();
			while(subnodes.size()>0) {
				int least = 0;
				int leastval = ((Integer)overlap.get(0)).intValue();
				for(int i=1;i<subnodes.size();i++) {
					int oval = ((Integer)overlap.get(i)).intValue();
					if(oval<leastval) {
						leastval = oval;
						least = i;
					}
				}
				overlap.remove(least);
				ArrayList nodes = subnodes.getGraphVertexList(least);
				subnodes.remove(least);
				boolean unique = true;
				for(int i=0;i<replaces.size();i++) {
					ArrayList rep = (ArrayList)replaces.get(i);
					for(int n=0;n<nodes.size();n++) {
						if(rep.contains(nodes.get(n)))
							unique = false;
					}
				}
				if(unique)
					replaces.add(nodes);
			}

			for(int i=0;i<replaces.size();i++) {
				ArrayList nodes = (ArrayList)replaces.get(i);
				ArrayList vertlist = new ArrayList();
				for(int n=0;n<nodes.size();n++) {
					int id = ((Integer)nodes.get(n)).intValue();
					vertlist.add(getVertexById(id));
				}

				replaceSubstructure(vertlist,l);
			}

			// As in the other forms, the selection loop has emptied subnodes by this point.
			return subnodes;
		} else
			return subnodes;
	}

	public SubgraphSet replaceSubstructure(SubgraphSet subset,String l,int dif) {
		return replaceSubstructure(subset,l,dif,false,0);
	}

	/**
	 * Collapses the given vertices into one new vertex labelled l. Every vertex directly adjacent
	 * to the group, placeholders included, gets one edge to the new vertex, and the group is
	 * removed together with its edges.
	 */
	public void replaceSubstructure(ArrayList verts,String l) {
		// A null or empty list leaves the graph unchanged and uses no identifier.
		if(verts==null||verts.size()<=0)
			return;

		Vertex node = new Vertex(nextVertex,l);
		// Neighbours must be gathered before removal, because removing the vertices deletes the
		// edges that reveal them. For example, if outside atom X has a double bond to group atom Y
		// through placeholders p and q that are not in verts, p and q each get an edge to the new
		// vertex, so X keeps a double bond to it.
		ArrayList neighbors = getConnectedVertices(verts,true);
		for(int i=0;i<verts.size();i++)
			removeVertex((Vertex)verts.get(i));
		vertices.add(node);
		nextVertex++;
		for(int i=0;i<neighbors.size();i++) {
			Edge link = new Edge((Vertex)neighbors.get(i),node);
			edges.add(link);
		}

		return;
	}

	/**
	 * Lists the ways the group sub can grow by one real atom. Each result is a clone of sub plus
	 * an outside atom bonded to a member, any of that atom's placeholders whose other end is
	 * already in the clone, and for a multiple bond the placeholders between the atom and that
	 * member. An atom bonded to two members appears once per member.
	 */
	public ArrayList getVerticesExtentions(ArrayList sub) {
		ArrayList out = new ArrayList();
		// With ignoreBonds false, placeholders next to sub are looked through, so verts holds only
		// atoms beyond them.
		ArrayList verts = getConnectedVertices(sub,false);

		for(int i=0;i<verts.size();i++) {
			for(int j=0;j<sub.size();j++) {
				Vertex vert = (Vertex)verts.get(i);
				int order = getBondOrder(vert,(Vertex)sub.get(j));
				// order is the bond order between the candidate and this member. 0 means they are
				// not bonded, and nothing is added for this pair.
				if(order==1) {
					ArrayList ext = (ArrayList)sub.clone();
					ArrayList nb = vert.neighbors();
					for(int t=0;t<nb.size();t++) {
						Vertex nbv = (Vertex)nb.get(t);
						// A placeholder of vert is taken along when its other end, the neighbour
						// that is not vert, is already in the extension, such as the placeholders
						// of vert's bond to any member of sub.
						if(nbv.getLabel().equals("?")&&!ext.contains(nbv)) {
							ArrayList hobn = nbv.neighbors();
							Vertex tn = (Vertex)hobn.get(0);
							if(tn.equals(vert)) tn = (Vertex)hobn.get(1);
							if(ext.contains(tn))
								ext.add(nbv);
						}
					}
					ext.add(vert);
					out.add(ext);
				} else if(order>1) {
					ArrayList bverts = getHighOrderBondVertices(vert,(Vertex)sub.get(j));
					ArrayList ext = (ArrayList)sub.clone();
					ArrayList nb = vert.neighbors();
					for(int t=0;t<nb.size();t++) {
						Vertex nbv = (Vertex)nb.get(t);
						if(nbv.getLabel().equals("?")&&!ext.contains(nbv)) {
							ArrayList hobn = nbv.neighbors();
							Vertex tn = (Vertex)hobn.get(0);
							if(tn.equals(vert)) tn = (Vertex)hobn.get(1);
							if(ext.contains(tn))
								ext.add(nbv);
						}
					}
					ext.add(vert);
					for(int l=0;l<bverts.size();l++)
						ext.add(bverts.get(l));
					out.add(ext);
				}
			}
		}

		return out;
	}

	/**
	 * Adds an unconnected vertex labelled l under the next free identifier.
	 */
	public Vertex addVertex(String l) {
		Vertex node = new Vertex(nextVertex,l);
		vertices.add(node);
		nextVertex++;

		return node;
	}

	/**
	 * Sets the bond between v1 and v2 to order, replacing any existing bond. Order below 1 only
	 * removes it, order 1 adds one edge, and order k above 1 adds k new placeholders with two
	 * edges each. The returned edges come in pairs: for order 2, v1 to the first placeholder, v2
	 * to it, then the same for the second.
	 */
	public Edge[] addBond(Vertex v1,Vertex v2,int order) {
		removeBond(v1,v2);
		if(order<1)
			return new Edge[0];
		else if(order==1) {
			Edge edge = new Edge(v1,v2);
			edges.add(edge);
			Edge[] edgelist = new Edge[1];
			edgelist[0] = edge;
			return edgelist;
		} else {
			Edge[] edgelist = new Edge[2*order];
			for(int i=0,l=0;i<order;i++) {
				Vertex bvert = addVertex("?");
				Edge e1 = new Edge(v1,bvert);
				Edge e2 = new Edge(v2,bvert);
				edges.add(e1);
				edges.add(e2);
				edgelist[l] = e1;
				edgelist[l+1] = e2;
				l+=2;
			}
			return edgelist;
		}
	}

	/**
	 * Removes every link between v1 and v2 found among the edges touching v1. Direct edges are
	 * dropped, and each placeholder joined to both vertices is removed along with its edges.
	 */
	public void removeBond(Vertex v1,Vertex v2) {
		for(int i=0;i<edges.size();) {
			Edge edge = (Edge)edges.get(i);
			if(edge.getFirstVertex().equals(v1)||edge.getSecondVertex().equals(v1)) {
				Vertex secvert;
				if(edge.getFirstVertex().equals(v1))
					secvert = edge.getSecondVertex();
				else
					secvert = edge.getFirstVertex();
				// i is not advanced after a removal because the list shifts down. Removing a
				// placeholder also removes the edge at i.
				if(secvert.equals(v2))
					edges.remove(i);
				else if(getLabel(secvert).equals("?")) {
					// A placeholder belongs to this bond only if v2 is among its neighbours.
					ArrayList truebond = getConnectedVertices(secvert);
					Vertex vert = null;
					for(int l=0;l<truebond.size();l++)
						if(((Vertex)truebond.get(l)).equals(v2))
							vert = (Vertex)truebond.get(l);
					if(vert!=null)
						removeVertex(secvert);
					else
						i++;
				} else
					i++;
			} else
				i++;
		}

		return;
	}

	/**
	 * Counts direct edges between v1 and v2 plus placeholders joined to both, giving 1 for a
	 * single bond, 2 for two placeholders and 0 if the vertices are unconnected. It scans the
	 * incident edges of whichever vertex has fewer. It reads only the two vertices' own edges and
	 * neighbours, so it gives the same answer when called on a different AtomGraph from the one
	 * holding them.
	 */
	public int getBondOrder(Vertex v1,Vertex v2) {
		int order = 0;
		Vertex cv1,cv2;

		if(v1.bonds()<v2.bonds()) {
			cv1 = v1;
			cv2 = v2;
		} else {
			cv1 = v2;
			cv2 = v1;
		}

		for(int i=0;i<cv1.bonds();i++) {
			Edge edge = cv1.getEdge(i);
			if(edge.getFirstVertex().equals(cv1)||edge.getSecondVertex().equals(cv1)) {
				Vertex secvert;
				if(edge.getFirstVertex().equals(cv1))
					secvert = edge.getSecondVertex();
				else
					secvert = edge.getFirstVertex();
				if(secvert.equals(cv2))
					order++;
				else if(getLabel(secvert).equals("?")) {
					ArrayList truebond = getConnectedVertices(secvert);
					for(int l=0;l<truebond.size();l++)
						if(((Vertex)truebond.get(l)).equals(cv2))
							order++;
				}
			}
		}

		return order;
	}

	/**
	 * Returns the placeholders joined to both vertices, in the order of the incident edges of the
	 * vertex with fewer bonds. Callers pair these lists position by position between two graphs.
	 */
	public ArrayList getHighOrderBondVertices(Vertex v1,Vertex v2) {
		ArrayList bondverts = new ArrayList();
		Vertex cv1,cv2;

		if(v1.bonds()<v2.bonds()) {
			cv1 = v1;
			cv2 = v2;
		} else {
			cv1 = v2;
			cv2 = v1;
		}

		for(int i=0;i<cv1.bonds();i++) {
			Edge edge = cv1.getEdge(i);
			if(edge.getFirstVertex().equals(cv1)||edge.getSecondVertex().equals(cv1)) {
				Vertex secvert;
				if(edge.getFirstVertex().equals(cv1))
					secvert = edge.getSecondVertex();
				else
					secvert = edge.getFirstVertex();
				if(getLabel(secvert).equals("?")) {
					ArrayList truebond = getConnectedVertices(secvert);
					for(int l=0;l<truebond.size();l++)
						if(((Vertex)truebond.get(l)).equals(cv2))
							bondverts.add(secvert);
				}
			}
		}

		return bondverts;
	}

	public Vertex getVertex(int i) {
		return (Vertex)vertices.get(i);
	}

	/**
	 * Linear search. Returns null when no vertex has the identifier, for instance after that
	 * vertex was collapsed or removed.
	 */
	public Vertex getVertexById(int ident) {
		for(int i=0;i<vertices.size();i++) {
			if(((Vertex)vertices.get(i)).getIdentifier()==ident) {
				return (Vertex)vertices.get(i);
			}
		}

		return null;
	}

	public Edge getEdge(int i) {
		return (Edge)edges.get(i);
	}

	public String getLabel(Vertex vert) {
		return vert.getLabel();
	}

	/**
	 * Returns the live list, so changes made through it change this graph.
	 */
	public ArrayList getVertices() {
    	return vertices;
	}

	/**
	 * Returns the live edge list, so changes made through it change this graph.
	 */
	public EdgeList getEdges() {
    	return edges;
	}

	public int getVertexCount() {
		return vertices.size();
	}

	/**
	 * Counts the vertices whose label is not "?".
	 */
	public int getAtomCount() {
		int cnt = 0;
		for(int i=0;i<vertices.size();i++) {
			if(!((Vertex)vertices.get(i)).getLabel().equals("?"))
				cnt++;
		}

		return cnt;
	}

	public int getEdgeCount() {
		return edges.size();
	}

	/**
	 * Sums bond orders. An edge between two non-placeholder vertices counts 1, and each
	 * placeholder contributes two half edges. For example, one double bond gives 0 + 4/2 = 2.
	 */
	public int getBondCount() {
		int count = 0;
		int halfs = 0;
		for(int i=0;i<edges.size();i++) {
			Edge edge = (Edge)edges.get(i);
			if(!edge.getFirstVertex().getLabel().equals("?")&&!edge.getSecondVertex().getLabel().equals("?"))
				count++;
			else
				halfs++;
		}

		return count+halfs/2;
	}

	/**
	 * Counts bonded atom pairs, ignoring order. Each pass takes the first edge of a copy, counts
	 * one, and removes the whole bond. A double bond therefore counts 1 here but 2 in
	 * getBondCount.
	 */
	public int getAtomConnections() {
		AtomGraph g = new AtomGraph(this);
		int count = 0;
		while(g.getEdgeCount()>0) {
			Edge edge = g.getEdge(0);
			Vertex v1 = edge.getFirstVertex();
			Vertex v2 = edge.getSecondVertex();

			// A placeholder end is swapped for the atom on its far side, so removeBond clears
			// every edge of that bond at once and the edge count keeps falling until the loop
			// ends.
			if(v1.getLabel().equals("?")) {
				ArrayList neighbors = v1.neighbors();
				v1 = (Vertex)neighbors.get(0);
				for(int i=1;v1.equals(v2);i++)
					v1 = (Vertex)neighbors.get(i);
			} else if(v2.getLabel().equals("?")) {
				ArrayList neighbors = v2.neighbors();
				v2 = (Vertex)neighbors.get(0);
				for(int i=1;v2.equals(v1);i++)
					v2 = (Vertex)neighbors.get(i);
			}
			count++;
			g.removeBond(v1,v2);
		}

		return count;
	}

	/**
	 * Direct neighbours as stored on the vertex, placeholders included.
	 */
	public ArrayList getConnectedVertices(Vertex vert) {
		return vert.neighbors();
	}

	/**
	 * Real neighbours: a placeholder is replaced by the atom on its other side. An atom reached
	 * through placeholders is added only if it is not already in the result, so a double-bond
	 * partner appears once.
	 */
	public ArrayList getNeighbors(Vertex vert) {
		ArrayList neighborlist = vert.neighbors();
		ArrayList res = new ArrayList();

		for(int i=0;i<neighborlist.size();i++) {
			Vertex nv = (Vertex)neighborlist.get(i);
			if(nv.getLabel().equals("?")) {
				ArrayList vertlist = nv.neighbors();
				Vertex tv = (Vertex)vertlist.get(0);
				if(tv.equals(vert))
					tv = (Vertex)vertlist.get(1);
				if(!res.contains(tv))
					res.add(tv);
			} else
				res.add(nv);
		}

		return res;
	}

	/**
	 * Works on a copy with vert removed. Each neighbour of the copied vert that was not reached
	 * from an earlier neighbour yields its counterpart in this graph, and everything reachable
	 * from it is then marked as reached.
	 */
	public ArrayList getIndependentConnectedVertices(Vertex vert) {
		ArrayList out = new ArrayList();
		ArrayList reached = new ArrayList();
		AtomGraph g = new AtomGraph(this);
		Vertex tv = g.getVertexById(vert.getIdentifier());
		ArrayList vertlist = tv.neighbors();
		g.removeVertex(tv);

		for(int i=0;i<vertlist.size();i++) {
			Vertex nv = (Vertex)vertlist.get(i);
			if(!reached.contains(nv)) {
				out.add(getVertexById(nv.getIdentifier()));
				reached.addAll(this.getReachableVertices(nv));
			}
		}

		return out;
	}

	/**
	 * Gathers the vertices adjacent to the group vl, which may hold Vertex objects or Integer
	 * identifiers, leaving out members and duplicates. With ignoreBonds true, placeholders are
	 * returned as they are; otherwise a placeholder is looked through to the atom on its far side.
	 */
	public ArrayList getConnectedVertices(ArrayList vl,boolean ignoreBonds) {
		ArrayList all = new ArrayList();
		for(int i=0;i<vl.size();i++) {
			Vertex nv;
			if(vl.get(i) instanceof Integer)
				nv = getVertexById(((Integer)vl.get(i)).intValue());
			else
				nv = (Vertex)vl.get(i);
			ArrayList res = getConnectedVertices(nv);
			for(int j=0;j<res.size();j++) {
				Vertex rv = (Vertex)res.get(j);
				if(ignoreBonds||!getLabel((Vertex)res.get(j)).equals("?")) {
        			if(!all.contains(rv)&&!vl.contains(rv)&&!vl.contains(new Integer(rv.getIdentifier())))
      					all.add(rv);
				} else {
					ArrayList truebond = getConnectedVertices(rv);
					for(int l=0;l<truebond.size();l++)
						if(!((Vertex)truebond.get(l)).equals(nv)&&!all.contains(truebond.get(l))&&!vl.contains(truebond.get(l)))
							all.add(truebond.get(l));
				}
			}
		}

		 return all;
	}

	/**
	 * Worklist search from vert over stored neighbours, placeholders included. The result starts
	 * with vert and holds each reachable vertex once.
	 */
	public ArrayList getReachableVertices(Vertex vert) {
		ArrayList connected = getConnectedVertices(vert);
		ArrayList accepted = new ArrayList();
		accepted.add(vert);

		while(connected.size()>0) {
			Vertex cv = (Vertex)connected.remove(0);
			if(!accepted.contains(cv)) {
				accepted.add(cv);
				connected.addAll(getConnectedVertices(cv));
			}
		}

		return accepted;
	}

	/**
	 * Removes del, then every vertex no longer reachable from vert, which leaves only vert's
	 * connected part.
	 */
	public void removeVertexAndUnconnected(Vertex del,Vertex vert) {
		removeVertex(del);
		ArrayList accepted = getReachableVertices(vert);
		ArrayList remove = new ArrayList();

		for(int i=0;i<vertices.size();i++) {
			Vertex vx = (Vertex)vertices.get(i);
			if(!accepted.contains(vx))
				remove.add(vx);
		}

		for(int i=0;i<remove.size();i++)
			removeVertex((Vertex)remove.get(i));
	}

	/**
	 * Does nothing for a vertex not in this graph. Otherwise every edge that has vert as an end is
	 * dropped as well.
	 */
	public void removeVertex(Vertex vert) {
		int i,index;

		index = vertices.indexOf(vert);
		if(index>=0) {
			vertices.remove(index);
		} else
			return;

		// i only advances when the edge stays, since removal shifts the later edges down.
		for(i=0;i<edges.size();) {
			Edge edge = (Edge)edges.get(i);
			Vertex c = edge.getConnectedVertex(vert);
			if(c!=null)
				edges.remove(i);
			else
				i++;
		}

		return;
	}

	/**
	 * Like removeVertex, but afterwards also removes the placeholders that were linked to vert, so
	 * none of vert's multiple bonds leaves a placeholder hanging from the other atom.
	 */
	public void removeVertexAndHighOrderBonds(Vertex vert) {
		int i,index;

		index = vertices.indexOf(vert);
		if(index>=0) {
			vertices.remove(index);
		} else
			return;

		ArrayList remlist = new ArrayList();

		for(i=0;i<edges.size();) {
			Edge edge = (Edge)edges.get(i);
			Vertex c = edge.getConnectedVertex(vert);
			if(c!=null) {
				edges.remove(i);
			} else
				i++;
			// Placeholders are collected here and removed after the scan, so the edge list is not
			// changed by a second removal while it is being walked.
			if(c!=null&&c.getLabel().equals("?"))
				remlist.add(c);
		}

		for(int j=0;j<remlist.size();j++)
			removeVertex((Vertex)remlist.get(j));

		return;
	}

	/**
	 * Every vertex becomes an atom, with placeholders as "R", and every edge becomes a single
	 * bond. Each R atom is then folded into its two neighbours by adding or raising the bond
	 * between them. For example, a double bond stored as two placeholders gives a single bond from
	 * the first R and is raised to double by the second.
	 */
	public AtomContainer createMolecule() {
		AtomContainer out = new AtomContainer();
		// maplist turns an identifier into the vertex's position, which is also its atom index in
		// out because atoms are added in vertex order.
		int[] maplist = orderVertices();

		for(int n=0;n<getVertexCount();n++) {
			Atom a = new Atom(getLabel(getVertex(n)).equals("?") ? "R" : getLabel(getVertex(n)));
			// Implicit hydrogens are set to 0, so only hydrogens present as vertices appear in the
			// molecule.
			a.setImplicitHydrogenCount(0);
			out.addAtom(a);
		}

		for(int i=0;i<getEdgeCount();i++) {
			Edge edge = getEdge(i);
			int a1 = maplist[edge.getFirstVertex().getIdentifier()];
			int a2 = maplist[edge.getSecondVertex().getIdentifier()];
			Bond b = new Bond(out.getAtom(a1),out.getAtom(a2));
			out.addBond(b);
		}

		// n is not advanced after a removal, since later atoms shift down one index.
		for(int n=0;n<out.getAtomCount();) {
			if(out.getAtom(n).getSymbol().equals("R")) {
				IAtom[] alist = out.getConnectedAtomsList(out.getAtom(n)).toArray(new IAtom[0]);
				// An R atom with fewer than two neighbours is removed without adding any bond.
				if(alist.length>1) {
					IBond b = out.getBond(alist[0],alist[1]);
					if(b==null) {
						b = new Bond(alist[0],alist[1]);
						out.addBond(b);
					} else
						org.openscience.cdk.tools.manipulator.BondManipulator.increaseBondOrder(b);
				}

				IBond[] blist = out.getConnectedBondsList(out.getAtom(n)).toArray(new IBond[0]);
				for(int l=0;l<blist.length;l++)
					out.removeBond(blist[l].getAtom(0),blist[l].getAtom(1));

				out.removeAtom(n);
			} else
				n++;
		}

		return out;
	}

	/**
	 * Unless addHydrogen is set, each explicit hydrogen atom becomes one implicit hydrogen on
	 * every atom it was bonded to. Returns a unique SMILES from CDK, or "!" if generation throws.
	 */
	public String createSmiles(boolean addHydrogen) {
		AtomContainer out = createMolecule();

		for(int n=0;n<out.getAtomCount();) {
			if(!addHydrogen&&out.getAtom(n).getSymbol().equals("H")) {
				IBond[] blist = out.getConnectedBondsList(out.getAtom(n)).toArray(new IBond[0]);
				for(int l=0;l<blist.length;l++) {
					IAtom o = blist[l].getOther(out.getAtom(n));
					o.setImplicitHydrogenCount(o.getImplicitHydrogenCount()+1);
					out.removeBond(blist[l].getAtom(0),blist[l].getAtom(1));
				}

				out.removeAtom(n);
			} else
				n++;
		}

		try {
			SmilesGenerator sg = SmilesGenerator.unique();
			return sg.createSMILES(out);
		} catch(Exception e) {
			return "!";
		}
	}

	/**
	 * Maps each identifier to its position in vertices. The array is sized for the largest
	 * identifier, and identifiers not in the graph map to 0.
	 */
	private int[] orderVertices() {
		int largest = 0;

		for(int i=0;i<vertices.size();i++) {
			if(((Vertex)vertices.get(i)).getIdentifier()>largest) {
				largest = ((Vertex)vertices.get(i)).getIdentifier();
			}
		}

		int[] maplist = new int[largest+1];

		for(int i=0;i<vertices.size();i++) {
			Vertex vert = (Vertex)vertices.get(i);
			maplist[vert.getIdentifier()] = i;
		}

		return maplist;
	}

	/**
	 * Recursive matcher that returns, as parallel sub-graph and graph identifier lists, the
	 * combinations pairing sv with gv whose every real neighbour of sv is matched through an
	 * equal-order bond, or null. Each level recurses on copies of both graphs with the anchors and
	 * their placeholders removed, so a branch cannot lead back through them, and the copied
	 * identifiers stay valid in the originals.
	 */
	private SubgraphSet findSubgraph(AtomGraph g,Vertex gv,AtomGraph s,Vertex sv) {
		if(!g.getLabel(gv).equals(s.getLabel(sv)))
			return null;
		if(g.getVertexCount()<s.getVertexCount())
			return null;

		ArrayList gcv = g.getNeighbors(gv);
		ArrayList scv = s.getNeighbors(sv);

		// Two isolated anchors match on their own, giving the single mapping [sv] to [gv]. If only
		// sv is isolated, the column loop below never runs and the same one-pair mapping is
		// returned.
		if(gcv.size()==0&&scv.size()==0) {
			SubgraphSet ret = new SubgraphSet();
			ArrayList slist = new ArrayList();
			ArrayList glist = new ArrayList();
			slist.add(new Integer(sv.getIdentifier()));
			glist.add(new Integer(gv.getIdentifier()));
			ret.addVertexLists(slist,glist);
			return ret;
		}

		// sv still needs neighbours but gv has none to offer.
		if(gcv.size()==0)
			return null;

		// branchtests[i][j] holds the matches of sub neighbour j grown from graph neighbour i. It
		// stays null when the bond orders differ or the branch fails. hobondlist[i] holds the
		// placeholders of gv's bond to graph neighbour i when its order is above 1.
		SubgraphSet[][] branchtests = new SubgraphSet[gcv.size()][scv.size()];
		ArrayList[] hobondlist = new ArrayList[gcv.size()];

		for(int i=0;i<gcv.size();i++) {
			for(int j=0;j<scv.size();j++) {
				int gOrder = g.getBondOrder(gv,(Vertex)gcv.get(i));
				int sOrder = s.getBondOrder(sv,(Vertex)scv.get(j));

				if(gOrder>1&&hobondlist[i]==null)
					hobondlist[i] = getHighOrderBondVertices(gv,(Vertex)gcv.get(i));

				// Fresh copies are made for every pair, since removeVertexAndHighOrderBonds
				// changes the graph it runs on.
				AtomGraph gpass = new AtomGraph(g);
				Vertex gpv = gpass.getVertexById(((Vertex)gcv.get(i)).getIdentifier());
				gpass.removeVertexAndHighOrderBonds(gpass.getVertexById(gv.getIdentifier()));
				AtomGraph spass = new AtomGraph(s);
				Vertex spv = spass.getVertexById(((Vertex)scv.get(j)).getIdentifier());
				spass.removeVertexAndHighOrderBonds(spass.getVertexById(sv.getIdentifier()));

				if(gOrder==sOrder)
					branchtests[i][j] = findSubgraph(gpass,gpv,spass,spv);
			}
		}

		int passcount = 0;
		ArrayList sl = new ArrayList();
		ArrayList gl = new ArrayList();
		sl.add(new Integer(sv.getIdentifier()));
		gl.add(new Integer(gv.getIdentifier()));
		SubgraphSet oldlist = new SubgraphSet();
		oldlist.addVertexLists(sl,gl);
		SubgraphSet newlist = new SubgraphSet();

		// Each column is one sub neighbour. Every partial mapping in oldlist is combined with
		// every branch match for that neighbour from any graph neighbour, and only combinations
		// without a conflict go on to the next column.
		for(int i=0;i<branchtests[0].length;i++) {
			boolean pass = false;
			for(int j=0;j<branchtests.length;j++) {
				if(branchtests[j][i]==null)
					continue;

				for(int y=0;y<branchtests[j][i].size();y++) {
					ArrayList glist = branchtests[j][i].getGraphVertexList(y);
					ArrayList slist = branchtests[j][i].getSubgraphVertexList(y);

					for(int n=0;n<oldlist.size();n++) {
						ArrayList soli = (ArrayList)oldlist.getSubgraphVertexList(n).clone();
						ArrayList goli = (ArrayList)oldlist.getGraphVertexList(n).clone();
						boolean overlap = false;

						for(int x=0;x<glist.size();x++) {
							boolean unique = true;
							Integer svert = (Integer)slist.get(x);
							for(int p=0;p<goli.size();p++) {
								boolean geq = goli.get(p).equals(glist.get(x));
								boolean seq = soli.get(p).equals(svert);

								// A conflict is a graph identifier already paired with a different
								// sub identifier, or a sub identifier already paired with a
								// different graph identifier; entries with sub identifier -1 never
								// cause one. For example, old [s0→g0, s1→g1] with branch entry
								// s3→g1 conflicts, while s2→g2 is appended.
								if((geq&&!seq)||(!geq&&seq)) {
										if(svert.intValue()!=-1)
											overlap = true;
								}

								if(geq)
									unique = false;
							}
							if(unique) {
								goli.add(glist.get(x));
								soli.add(slist.get(x));
							}
						}

						// The placeholders of the bond from gv to this graph neighbour are
						// appended with sub identifier -1, marking them as covered without a
						// sub-graph counterpart.
						if(hobondlist[j]!=null) {
							for(int x=0;x<hobondlist[j].size();x++) {
								Integer ni = new Integer(((Vertex)hobondlist[j].get(x)).getIdentifier());
								if(!goli.contains(ni)) {
									goli.add(ni);
									soli.add(new Integer(-1));
								}
							}
						}

						if(!overlap)
							newlist.addVertexLists(soli,goli);
					}
				}
			}

			// After a column with no survivors oldlist is empty, so every later column fails too.
			oldlist = newlist;
			if(oldlist.size()>0)
				pass = true;
			newlist = new SubgraphSet();

			if(pass)
				passcount++;
		}

		// passcount can reach scv.size() only if every column passed, so success needs every sub
		// neighbour matched and a combined mapping left.
		if(passcount>=scv.size()&&oldlist.size()>0)
			return oldlist;
		else
			return null;
	}

	/**
	 * For each entry of sgs, compares the graph piece and the sub-graph piece bond by bond and
	 * stores the number of atom pairs whose orders differ. It stores -1 when a bond end lies
	 * outside the mapping or the sub-graph has no counterpart bond. Returns the first entry's
	 * value, or -1 when sgs is empty.
	 */
	private int getInexactBondOrderCount(AtomGraph graph,AtomGraph subgraph,SubgraphSet sgs) {
		int res = -1;

		for(int i=0;i<sgs.size();i++) {
			AtomGraph g1 = new AtomGraph(graph,sgs.getGraphVertexList(i));
			AtomGraph g2 = new AtomGraph(subgraph,sgs.getSubgraphVertexList(i));
			int inexact = 0;
			boolean run = true;

			while(g1.getEdgeCount()>0&&run) {
				Edge edge = g1.getEdge(0);
				Vertex v1 = edge.getFirstVertex();
				Vertex v2 = edge.getSecondVertex();

				// Placeholder ends are swapped for the atom beyond, as in getAtomConnections, so
				// each pass handles one whole bond.
				if(v1.getLabel().equals("?")) {
					ArrayList neighbors = v1.neighbors();
					v1 = (Vertex)neighbors.get(0);
					for(int j=1;v1.equals(v2);j++)
						v1 = (Vertex)neighbors.get(j);
				} else if(v2.getLabel().equals("?")) {
					ArrayList neighbors = v2.neighbors();
					v2 = (Vertex)neighbors.get(0);
					for(int j=1;v2.equals(v1);j++)
						v2 = (Vertex)neighbors.get(j);
				}

				ArrayList gvl = sgs.getGraphVertexList(i);
				ArrayList svl = sgs.getSubgraphVertexList(i);
				// The positions of the two atoms in the graph list give, at the same positions in
				// the sub list, the identifiers of their counterparts.
				int ind1 = gvl.indexOf(new Integer(v1.getIdentifier()));
				int ind2 = gvl.indexOf(new Integer(v2.getIdentifier()));

				if(ind1<0||ind2<0) {
					run = false;
					inexact = -1;
					continue;
				}

				Vertex s1 = g2.getVertexById(((Integer)svl.get(ind1)).intValue());
				Vertex s2 = g2.getVertexById(((Integer)svl.get(ind2)).intValue());

				int bo1 = g1.getBondOrder(v1,v2);
				// getBondOrder reads only the vertices' own edges, so calling it on g1 with the
				// sub-graph vertices still gives their order in g2.
				int bo2 = g1.getBondOrder(s1,s2);

				if(bo2==0) {
					run = false;
					inexact = -1;
				} else if(bo1!=bo2) {
					inexact++;
				}

				// Removing the bond from both pieces moves the loop on to the next bond, so none
				// is counted twice.
				g1.removeBond(v1,v2);
				g2.removeBond(s1,s2);
			}

			sgs.setInexactDifference(inexact,i);
			if(i==0)
				res = inexact;
		}

		return res;
	}

	/**
	 * Equal when the vertex lists are equal element by element in order and the edge lists are
	 * equal by EdgeList.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!obj.getClass().equals(AtomGraph.class)) {
			return false;
		}

		AtomGraph other = (AtomGraph) obj;
		if (vertices.equals(other.vertices) && edges.equals(other.edges)) {
			return true;
		}
		return false;
	}

	/**
	 * Prints each vertex, then each edge, on its own indented line between "AtomGraph [" and "]".
	 */
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();

		str.append("AtomGraph\n");
		str.append("[\n");
		for(Iterator it=vertices.iterator();it.hasNext();) {
			str.append("   ");
			str.append(it.next());
			str.append("\n");
		}
		for(Iterator it=edges.iterator();it.hasNext();) {
			str.append("   ");
			str.append(it.next());
			str.append("\n");
		}
		str.append("]\n");
		return str.toString();
	}
}
