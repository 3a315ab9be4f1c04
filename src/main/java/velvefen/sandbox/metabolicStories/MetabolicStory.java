package velvefen.sandbox.metabolicStories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioPhysicalEntity;

/**
 * A metabolic story: reactions joining compounds of interest, with its sources, intermediates
 * and targets among them. A reaction's tag is the direction a reversible reaction is used in
 * ("__F" as written, "__B" backwards, "" for an irreversible one). Null entries are kept.
 */
public class MetabolicStory {
	ArrayList<BioPhysicalEntity> sources = new ArrayList<BioPhysicalEntity>();
	ArrayList<BioPhysicalEntity> intermediates = new ArrayList<BioPhysicalEntity>();
	ArrayList<BioPhysicalEntity> targets = new ArrayList<BioPhysicalEntity>();
	/** reactions by id + tag */
	LinkedHashMap<String, BioChemicalReaction> reactions = new LinkedHashMap<String, BioChemicalReaction>();
	
	public void addSource(BioPhysicalEntity e){
		sources.add(e);
	}
	
	public void addIntermediate(BioPhysicalEntity e){
		intermediates.add(e);
	}
	
	public void addTarget(BioPhysicalEntity e){
		targets.add(e);
	}
	
	public void addReaction(BioChemicalReaction r, String tag){
		// A reaction used twice with the same tag is stored once. "__F" and "__B" give two
		// entries. A null reaction is stored under "null"+tag.
		reactions.put((r == null ? null : r.getId())+tag, r);
	}
	
	/**
	 * Sorted ids of the sources, intermediates, targets and reactions+tags: two stories are the
	 * same when these are.
	 */
	public String toString(){
		// compare in MetabolicStories uses this string as the story's identity, so changing the
		// format changes what counts as equal.
		return "sources "+ids(sources)+" intermediates "+ids(intermediates)+" targets "+ids(targets)+" reactions "+sorted(reactions.keySet());
	}
	
	private static List<String> ids(List<BioPhysicalEntity> l){
		ArrayList<String> ids = new ArrayList<String>();
		for(BioPhysicalEntity e : l) ids.add(e == null ? null : e.getId());
		return sorted(ids);
	}
	
	private static List<String> sorted(Iterable<String> c){
		ArrayList<String> l = new ArrayList<String>();
		// String.valueOf turns a null into "null", so the sort does not throw.
		for(String s : c) l.add(String.valueOf(s));
		Collections.sort(l);
		return l;
	}
}
