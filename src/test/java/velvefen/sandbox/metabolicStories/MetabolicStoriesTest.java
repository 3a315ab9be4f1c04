package velvefen.sandbox.metabolicStories;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import testutil.Networks;
import velvefen.biodata.BioNetwork;

/** Stories of small networks, as TestStories defines them. */
public class MetabolicStoriesTest {
	
	/** A story from "sources|intermediates|targets|reactions" (space-separated ids, a reaction may end with its tag). */
	static MetabolicStory story(BioNetwork n, String spec){
		// The -1 limit keeps empty fields, as in "E||A|R3". Without it, trailing empty fields
		// would be dropped.
		String[] f = spec.split("\\|", -1);
		MetabolicStory st = new MetabolicStory();
		for(String id : f[0].split(" ")) st.addSource(n.getPhysicalEntityList().get(id));
		// An empty field splits into one empty string, so the check is needed here. Sources and
		// targets must not be empty.
		for(String id : f[1].split(" ")) if(!id.isEmpty()) st.addIntermediate(n.getPhysicalEntityList().get(id));
		for(String id : f[2].split(" ")) st.addTarget(n.getPhysicalEntityList().get(id));
		for(String r : f[3].split(" ")){
			// The tag keeps its "__": "R6__B" gives reaction R6 and tag "__B". An untagged
			// reaction gets "".
			int t = r.indexOf("__");
			st.addReaction(n.getBiochemicalReactionList().get(t < 0 ? r : r.substring(0, t)), t < 0 ? "" : r.substring(t));
		}
		return st;
	}
	
	static void check(BioNetwork n, String[] ic, String... expected){
		ArrayList<MetabolicStory> ref = new ArrayList<MetabolicStory>();
		for(String s : expected) ref.add(story(n, s));
		// ic holds the ids of the compounds of interest; the two flags are passed as given.
		MetabolicStories sts = new MetabolicStories(n, new HashSet<String>(Arrays.asList(ic)), true, false);
		// The message shows the stories found when they differ from the expected ones.
		assertTrue(sts.stories.toString(), sts.compare(ref, sts.stories));
	}
	
	@Test
	public void storiesOfFiveReactions(){
		// cycle A-D-E-A, W made with D, and a longer way W-M-D back to D
		BioNetwork n = Networks.network("R1 A>D+W; R2 D>E; R3 E>A; R4 W>M; R5 M>D");
		check(n, new String[] {"A", "D", "E", "M"},
				"A|D|E M|R1 R2 R4", "D|E A|M|R2 R3 R1 R4", "E|A|D M|R3 R1 R4", "M|D E|A|R5 R2 R3");
		// a dead end: E's story (E to N) lies within A's and is dropped; the longer way A-W-M-E
		// is not a shortest route
		BioNetwork d = Networks.network("R1 A>D+W; R2 D>E; R3 W>M; R4 M>E; R5 E>N");
		check(d, new String[] {"A", "E", "N"}, "A|E|N|R1 R2 R5");
		// stories are compared by content, in any order
		MetabolicStories sts = new MetabolicStories(n, new HashSet<String>(Arrays.asList("A", "E")), true, false);
		ArrayList<MetabolicStory> ref = new ArrayList<MetabolicStory>(Arrays.asList(story(n, "E||A|R3"), story(n, "A|D|E|R1 R2")));
		assertFalse(sts.compare(ref, sts.stories));
		ref.set(1, story(n, "A||E|R1 R2"));
		assertTrue(sts.compare(ref, sts.stories));
		ref.add(story(n, "E||A|R3"));
		assertFalse(sts.compare(ref, sts.stories));
	}
	
	@Test
	public void parallelReversibleReactions(){
		// R1 and R2 both join D and B: one story per choice and per direction, tagged with it
		BioNetwork n = Networks.network("R4 H<>D; R1 D<>B; R2 D<>B; R3 B<>F; R6 F<>G");
		check(n, new String[] {"G", "H"},
				"G||H|R6__B R3__B R1__B R4__B", "G||H|R6__B R3__B R2__B R4__B",
				"H||G|R6__F R3__F R1__F R4__F", "H||G|R6__F R3__F R2__F R4__F");
		// a reaction looping on a compound of the story belongs to it; a lateral cycle does not
		BioNetwork l = Networks.network("R1 E>X; R3 X+Y>X+Z; R2 X>A; R4 X>L; R5 L>X");
		check(l, new String[] {"E", "A"}, "E||A|R1 R3 R2");
	}
}
