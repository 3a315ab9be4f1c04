package velvefen.sandbox.metabolicStories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;

/**
 * The metabolic stories of a network for a set of compounds of interest (IC).
 * <p>
 * The network is read as a compound graph: an arc from each substrate to each product of a
 * reaction, and back when it is reversible. From each IC compound s, the story is the DAG of the
 * routes from s to the other IC compounds it reaches: the arcs lying on shortest routes (each
 * step one arc). Arcs that lead to no IC compound are left out; reactions that loop on a compound
 * of the story (the same compound on both sides) are added. When parallel reactions make the
 * same arc, each choice gives its own story. IC compounds the story enters nowhere are its
 * sources, those it leaves nowhere its targets, the others its intermediates. A story whose arcs
 * all lie in another story is dropped. Compounds, reactions and arcs are taken in id order, so
 * the result does not depend on hashing.
 */
public class MetabolicStories {
	/**
	 * Stories kept after dropping every story whose arcs all lie in another one.
	 */
	ArrayList<MetabolicStory> stories = new ArrayList<MetabolicStory>();
	
	/** a compound-graph arc: from, to, reaction and tag */
	private static class Arc {
		String from, to, tag;
		BioChemicalReaction r;
		Arc(String from, String to, BioChemicalReaction r, String tag){
			this.from = from;
			this.to = to;
			this.r = r;
			this.tag = tag;
		}
		/**
		 * The tag keeps the forward and backward arcs of one reversible reaction apart, e.g.
		 * "A>B:R1__F" and "B>A:R1__B". Keys set the sort order and are what the containment test
		 * compares.
		 */
		String key(){
			return from+">"+to+":"+r.getId()+tag;
		}
	}
	
	/**
	 * Arcs between two different compounds, by source. Only these are walked.
	 */
	private HashMap<String, ArrayList<Arc>> out = new HashMap<String, ArrayList<Arc>>();
	/**
	 * Arcs whose substrate and product are the same compound, kept apart so the breadth-first walk
	 * never follows them.
	 */
	private HashMap<String, ArrayList<Arc>> loops = new HashMap<String, ArrayList<Arc>>();
	
	/**
	 * ic: ids of the compounds of interest (those absent from the network are ignored);
	 * shortest: routes are always the shortest ones (every caller passes true);
	 * verbose prints the stories.
	 */
	public MetabolicStories(BioNetwork network, Set<String> ic, Boolean shortest, boolean verbose){
		// Id order (TreeMap, TreeSet) makes the arc lists, and so the stories, independent of
		// hashing.
		for(BioChemicalReaction r : new TreeMap<String, BioChemicalReaction>(network.getBiochemicalReactionList()).values()){
			for(String s : new TreeSet<String>(r.getListOfSubstrates().keySet())){
				for(String p : new TreeSet<String>(r.getListOfProducts().keySet())){
					addArc(new Arc(s, p, r, r.isReversible() ? "__F" : ""));
					// A loop gets no backward copy, so a reversible loop is added once, tagged
					// "__F".
					if(r.isReversible() && !s.equals(p)) addArc(new Arc(p, s, r, "__B"));
				}
			}
		}
		Comparator<Arc> byKey = new Comparator<Arc>() {
			public int compare(Arc a, Arc b){
				return a.key().compareTo(b.key());
			}
		};
		// After sorting, arcs from one compound run by target, then reaction id. This fixes the
		// discovery order and the order of alternatives.
		for(ArrayList<Arc> l : out.values()) Collections.sort(l, byKey);
		
		TreeSet<String> cpds = new TreeSet<String>(ic);
		// IC ids with no compound in the network are dropped here.
		cpds.retainAll(network.getPhysicalEntityList().keySet());
		ArrayList<MetabolicStory> found = new ArrayList<MetabolicStory>();
		ArrayList<Set<String>> arcSets = new ArrayList<Set<String>>();
		for(String s : cpds){
			storiesFrom(s, cpds, network, found, arcSets);
		}
		for(int i = 0; i < found.size(); i++){
			boolean kept = true;
			for(int j = 0; j < found.size() && kept; j++){
				Set<String> a = arcSets.get(i), b = arcSets.get(j);
				// Story i is dropped when another story holds all its arcs and more, or exactly
				// the same arcs and comes earlier. Of identical stories only the first survives.
				// The cost is quadratic in the number of stories.
				if(i != j && b.containsAll(a) && (b.size() > a.size() || j < i)) kept = false;
			}
			if(kept) stories.add(found.get(i));
		}
		if(verbose){
			for(MetabolicStory st : stories) System.out.println(st);
		}
	}
	
	private void addArc(Arc a){
		HashMap<String, ArrayList<Arc>> m = a.from.equals(a.to) ? loops : out;
		if(!m.containsKey(a.from)) m.put(a.from, new ArrayList<Arc>());
		m.get(a.from).add(a);
	}
	
	private ArrayList<Arc> arcs(HashMap<String, ArrayList<Arc>> m, String c){
		// Returns a fresh empty list when c has no arcs; adding to it changes nothing.
		return m.containsKey(c) ? m.get(c) : new ArrayList<Arc>();
	}
	
	/**
	 * Adds the stories from s, with the keys of their arcs.
	 */
	private void storiesFrom(String s, Set<String> ic, BioNetwork network, ArrayList<MetabolicStory> found, ArrayList<Set<String>> arcSets){
		// order: the compounds reached from s, by distance (breadth first)
		ArrayList<String> order = new ArrayList<String>();
		HashMap<String, Integer> dist = new HashMap<String, Integer>();
		order.add(s);
		dist.put(s, 0);
		// order grows while it is read, so this is a breadth-first walk. Each compound enters
		// once, at its smallest step count.
		for(int i = 0; i < order.size(); i++){
			for(Arc a : arcs(out, order.get(i))){
				if(!dist.containsKey(a.to)){
					dist.put(a.to, dist.get(a.from)+1);
					order.add(a.to);
				}
			}
		}
		
		// arcs kept, from the end of the order back, towards the compounds that lead to an IC one
		HashSet<String> useful = new HashSet<String>();
		LinkedHashMap<String, ArrayList<Arc>> pairs = new LinkedHashMap<String, ArrayList<Arc>>();
		// order is by nondecreasing distance. Walking it backwards settles every compound at
		// distance d+1 before any at d, so useful is final for a.to when it is tested.
		for(int i = order.size()-1; i >= 0; i--){
			String u = order.get(i);
			if(ic.contains(u)) useful.add(u);
			for(Arc a : arcs(out, u)){
				// Only arcs one step further are kept, which are exactly the arcs on shortest
				// routes. The int on the right unboxes the Integer, so this compares values.
				if(dist.get(a.to) == dist.get(u)+1 && useful.contains(a.to)){
					useful.add(u);
					// Parallel arcs between the same two compounds share one pair and become one
					// choice point.
					String pair = u+">"+a.to;
					if(!pairs.containsKey(pair)) pairs.put(pair, new ArrayList<Arc>());
					pairs.get(pair).add(a);
				}
			}
		}
		// s reaches no other IC compound, so it has no story.
		if(pairs.isEmpty()) return;
		
		HashSet<String> in = new HashSet<String>(), from = new HashSet<String>();
		TreeSet<String> nodes = new TreeSet<String>();
		for(ArrayList<Arc> l : pairs.values()){
			// Every arc of one pair list has the same ends, so the first stands for all.
			in.add(l.get(0).to);
			from.add(l.get(0).from);
			nodes.add(l.get(0).to);
			nodes.add(l.get(0).from);
		}
		// one story per choice of a reaction for each arc
		ArrayList<ArrayList<Arc>> alternatives = new ArrayList<ArrayList<Arc>>(pairs.values());
		// choice is a mixed-radix counter over the alternatives. Lists of sizes 2 and 3 give 6
		// stories, so the count can grow fast.
		int[] choice = new int[alternatives.size()];
		while(true){
			MetabolicStory st = new MetabolicStory();
			Set<String> keys = new HashSet<String>();
			// Kept arcs only go from distance d to d+1, so s is never entered. Every other
			// compound was discovered through a kept arc. So s is the only source.
			for(String c : nodes){
				BioPhysicalEntity e = network.getPhysicalEntityList().get(c);
				if(!ic.contains(c)) continue;
				if(!in.contains(c)) st.addSource(e);
				else if(!from.contains(c)) st.addTarget(e);
				else st.addIntermediate(e);
			}
			for(int i = 0; i < choice.length; i++){
				Arc a = alternatives.get(i).get(choice[i]);
				st.addReaction(a.r, a.tag);
				keys.add(a.key());
			}
			// Loops on any compound of the story, IC or not, go into every variant alike.
			for(String c : nodes){
				for(Arc a : arcs(loops, c)){
					st.addReaction(a.r, a.tag);
					keys.add(a.key());
				}
			}
			found.add(st);
			arcSets.add(keys);
			int i = choice.length-1;
			while(i >= 0 && ++choice[i] == alternatives.get(i).size()) choice[i--] = 0;
			if(i < 0) break;
		}
	}
	
	/**
	 * True when both lists hold the same stories, in any order: the same sources,
	 * intermediates, targets and reactions with their tags (by id).
	 */
	public boolean compare(ArrayList<MetabolicStory> ref, ArrayList<MetabolicStory> test){
		// Stories are compared by their strings, which sort the ids inside. Order does not matter,
		// but how many times a story appears does.
		ArrayList<String> a = new ArrayList<String>(), b = new ArrayList<String>();
		for(MetabolicStory st : ref) a.add(String.valueOf(st));
		for(MetabolicStory st : test) b.add(String.valueOf(st));
		Collections.sort(a);
		Collections.sort(b);
		return a.equals(b);
	}
}
