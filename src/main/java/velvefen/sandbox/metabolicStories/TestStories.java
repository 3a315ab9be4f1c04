/*
 * Loads small example networks from SBML files and, for chosen sets of compound ids, builds by
 * hand the list of MetabolicStory objects that MetabolicStories is expected to produce. Each case
 * has the same steps: load a network, fill cpds, build storiesRef, construct MetabolicStories,
 * then check with compare. Every expected story is made from entities and reactions fetched by id
 * from the network loaded for that case, so the network must be loaded before its stories are
 * built. One test method holds all the cases. It reuses the variables network, cpds, storiesRef
 * and St1 to St5, reassigning them between cases, and repeats the whole sequence 50 times.
 */
package velvefen.sandbox.metabolicStories;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

import velvefen.biodata.BioNetwork;
import velvefen.io.Sbml2Bionetwork;

/**
 * JUnit 3 style test case: a public method whose name starts with test and that takes no arguments
 * is run by the framework, and fail raises the failure that the runner reports.
 */
public class TestStories extends TestCase{
	/**
	 * TEST(S)
	 */
	
	public void testFailure()
			throws Exception {	
		
		// Passed as the third constructor argument to every MetabolicStories call below, so
		// changing it switches the mode of all cases at once.
		Boolean shortest = true;
	
		// Each iteration re-reads every file and rebuilds every network, compound set and expected
		// list from scratch. A result that differed between runs on the same input would therefore
		// fail in at least one of the 50 iterations.
		for (int iterTest=0; iterTest<50; iterTest++) {
			
			
		/*------- Test 0 -----*/
		System.out.println("Exemple 1" );
		// The file must exist at this absolute path; the reader below parses it as soon as it is
		// constructed and used.
		String sbmlFile = "/home/user/MetabolicStories/Exemples/ex1.xml";
		
		Sbml2Bionetwork reader = new Sbml2Bionetwork(sbmlFile);
		// The network gives two maps keyed by id, physical entities and biochemical reactions, and
		// every expected story below is assembled from their entries.
		BioNetwork network = reader.getBioNetwork();
		System.out.println("-----------------");
		System.out.println(network.networkAsString());
		System.out.println("-----------------");
		// Compound ids given to MetabolicStories, printed as IC. In every expected story of a
		// case, the source, intermediates and targets together are exactly these ids: here E as
		// source with A as target, and A as source with E as target.
		Set<String> cpds = new HashSet<String>();
		cpds.add("A");
		cpds.add("E");
		System.out.println("\nIC =  "+ cpds);
		
		ArrayList<MetabolicStory> storiesRef = new ArrayList<MetabolicStory>();
		//E - R5 - A - R2 - E
		MetabolicStory St2 = new MetabolicStory();
		// A story gets its compounds through addSource, addIntermediate and addTarget, then its
		// reactions through addReaction. Here the second argument is the empty string; the ex4
		// case below passes a non-empty one.
		St2.addSource(network.getPhysicalEntityList().get("E"));
		St2.addTarget(network.getPhysicalEntityList().get("A"));
		St2.addReaction(network.getBiochemicalReactionList().get("R5"), "");
		St2.addReaction(network.getBiochemicalReactionList().get("R2"), "");	
		storiesRef.add(St2);	
		//A - R4 - E - R1 - A
		MetabolicStory St3 = new MetabolicStory();
		St3.addSource(network.getPhysicalEntityList().get("A"));
		St3.addTarget(network.getPhysicalEntityList().get("E"));
		St3.addReaction(network.getBiochemicalReactionList().get("R4"), "");
		St3.addReaction(network.getBiochemicalReactionList().get("R1"), "");
		storiesRef.add(St3);
		/*MetabolicStories*/
		MetabolicStories Sts = new MetabolicStories(network, cpds, shortest, false);	
		// The result is read from the public stories field right after construction, so the
		// computation is finished by the time the constructor returns.
		ArrayList<MetabolicStory> storiesTest = Sts.stories; 		
		// compare takes the expected list first and the computed list second; the failure message
		// names the file and the compound set so a failing case can be told apart from the others
		// in the same iteration.
		if(!Sts.compare(storiesRef, storiesTest)) fail("Failure Test "+sbmlFile+" with IC = " + cpds);
		
		
		// A new set is created instead of clearing the old one, so the earlier MetabolicStories
		// instance is left untouched if it kept the set it was given.
		cpds = new HashSet<String>();
		cpds.add("A");
		cpds.add("D");
		cpds.add("E");
		System.out.println("\nIC =  "+ cpds);
		
		storiesRef = new ArrayList<MetabolicStory>();

		//D - R5 - E - R4 - A - R2 - D 
		St3 = new MetabolicStory();
		St3.addSource(network.getPhysicalEntityList().get("D"));
		// With three compounds, each expected story has one source, one intermediate and one
		// target, covering A, D and E between them.
		St3.addIntermediate(network.getPhysicalEntityList().get("E"));
		St3.addTarget(network.getPhysicalEntityList().get("A"));
		St3.addReaction(network.getBiochemicalReactionList().get("R5"), "");
		St3.addReaction(network.getBiochemicalReactionList().get("R2"), "");	
		St3.addReaction(network.getBiochemicalReactionList().get("R4"), "");	

		storiesRef.add(St3);	
		
		//A - R4 - E - R1 - D - R2 - A		
		MetabolicStory St4 = new MetabolicStory();
		St4.addSource(network.getPhysicalEntityList().get("A"));
		St4.addIntermediate(network.getPhysicalEntityList().get("D"));
		St4.addTarget(network.getPhysicalEntityList().get("E"));
		St4.addReaction(network.getBiochemicalReactionList().get("R4"), "");
		St4.addReaction(network.getBiochemicalReactionList().get("R1"), "");
		storiesRef.add(St4);
		
		//E - R5 - A - R2 - D - R4 - E
		MetabolicStory St5 = new MetabolicStory();
		St5.addSource(network.getPhysicalEntityList().get("E"));
		St5.addIntermediate(network.getPhysicalEntityList().get("A"));
		St5.addTarget(network.getPhysicalEntityList().get("D"));
		St5.addReaction(network.getBiochemicalReactionList().get("R5"), "");
		St5.addReaction(network.getBiochemicalReactionList().get("R2"), "");
		St5.addReaction(network.getBiochemicalReactionList().get("R1"), "");
		storiesRef.add(St5);
		
		/*MetabolicStories*/
		 Sts = new MetabolicStories(network, cpds, shortest, false);	
		 storiesTest = Sts.stories; 		
		if(!Sts.compare(storiesRef, storiesTest)) fail("Failure Test "+sbmlFile+" with IC = " + cpds);
		
		
		// The same example file is parsed again, and the stories below are built from entities of
		// this new network object, not of the earlier one.
		sbmlFile = "/home/user/MetabolicStories/Exemples/ex1.xml";
		
		 reader = new Sbml2Bionetwork(sbmlFile);
		 network = reader.getBioNetwork();
		cpds = new HashSet<String>();
		cpds.add("A");
		cpds.add("D");
		cpds.add("E");		
		cpds.add("M");
		cpds.add("N");	
		System.out.println("\nIC =  "+ cpds);
		
		storiesRef = new ArrayList<MetabolicStory>();
		
		//A - R4 - E - R1 - D - R11 - "" - R12 => "N" and M here
		MetabolicStory St1 = new MetabolicStory();
		St1.addSource(network.getPhysicalEntityList().get("A"));
		St1.addIntermediate(network.getPhysicalEntityList().get("D"));
		St1.addIntermediate(network.getPhysicalEntityList().get("M"));
		St1.addTarget(network.getPhysicalEntityList().get("E"));
		St1.addTarget(network.getPhysicalEntityList().get("N"));	
		
		// The reactions are added in an order that differs from the path in the comment above (R11
		// first, then R4, R1, R12). The check is therefore on which reactions the story holds, as
		// far as compare treats them.
		St1.addReaction(network.getBiochemicalReactionList().get("R11"), "");
		St1.addReaction(network.getBiochemicalReactionList().get("R4"), "");
		St1.addReaction(network.getBiochemicalReactionList().get("R1"), "");
		St1.addReaction(network.getBiochemicalReactionList().get("R12"), "");
		storiesRef.add(St1);

		St2 = new MetabolicStory();
		St2.addSource(network.getPhysicalEntityList().get("E"));
		St2.addIntermediate(network.getPhysicalEntityList().get("A"));
		St2.addIntermediate(network.getPhysicalEntityList().get("M"));
		St2.addTarget(network.getPhysicalEntityList().get("N"));
		St2.addTarget(network.getPhysicalEntityList().get("D"));
		
		St2.addReaction(network.getBiochemicalReactionList().get("R5"), "");
		St2.addReaction(network.getBiochemicalReactionList().get("R2"), "");
		St2.addReaction(network.getBiochemicalReactionList().get("R1"), "");
		St2.addReaction(network.getBiochemicalReactionList().get("R11"), "");
		St2.addReaction(network.getBiochemicalReactionList().get("R12"), "");
				
		storiesRef.add(St2);
		// This story has one source, three intermediates and a single target, N, and six
		// reactions, more than St1 (four) or St2 (five).
		St3 = new MetabolicStory();
		St3.addSource(network.getPhysicalEntityList().get("D"));
		St3.addIntermediate(network.getPhysicalEntityList().get("E"));
		St3.addIntermediate(network.getPhysicalEntityList().get("A"));
		St3.addIntermediate(network.getPhysicalEntityList().get("M"));
		St3.addTarget(network.getPhysicalEntityList().get("N"));
		
		St3.addReaction(network.getBiochemicalReactionList().get("R5"), "");
		St3.addReaction(network.getBiochemicalReactionList().get("R2"), "");
		St3.addReaction(network.getBiochemicalReactionList().get("R4"), "");
		
		St3.addReaction(network.getBiochemicalReactionList().get("R11"), "");
		St3.addReaction(network.getBiochemicalReactionList().get("R12"), "");
		St3.addReaction(network.getBiochemicalReactionList().get("R1"), "");

		storiesRef.add(St3);
		
		/*MetabolicStories*/
		Sts = new MetabolicStories(network, cpds, shortest, false);	
		 storiesTest = Sts.stories; 		
		if(!Sts.compare(storiesRef, storiesTest)) fail("Failure Test "+sbmlFile+" with IC = " + cpds);
		
		cpds = new HashSet<String>();
		cpds.add("A");
		cpds.add("D");
		cpds.add("E");		
		cpds.add("G");
		System.out.println("\nIC =  "+ cpds);
		
		// Four expected stories for A, D, E and G, one per compound as source: A, E, D and G in
		// turn.
		storiesRef = new ArrayList<MetabolicStory>();
		
		//A - R4 - E - R1 - D - R6 - G
		St1 = new MetabolicStory();
		St1.addSource(network.getPhysicalEntityList().get("A"));
		St1.addIntermediate(network.getPhysicalEntityList().get("D"));
		St1.addTarget(network.getPhysicalEntityList().get("G"));
		St1.addTarget(network.getPhysicalEntityList().get("E"));	
		
		St1.addReaction(network.getBiochemicalReactionList().get("R6"), "");
		St1.addReaction(network.getBiochemicalReactionList().get("R4"), "");
		St1.addReaction(network.getBiochemicalReactionList().get("R1"), "");
		storiesRef.add(St1);	
		//E - R5 - A - R2 - D - R6 - G
		St2 = new MetabolicStory();
		St2.addSource(network.getPhysicalEntityList().get("E"));
		St2.addIntermediate(network.getPhysicalEntityList().get("A"));
		St2.addTarget(network.getPhysicalEntityList().get("G"));
		St2.addTarget(network.getPhysicalEntityList().get("D"));
			
		St2.addReaction(network.getBiochemicalReactionList().get("R5"), "");
		St2.addReaction(network.getBiochemicalReactionList().get("R2"), "");
		St2.addReaction(network.getBiochemicalReactionList().get("R1"), "");
		St2.addReaction(network.getBiochemicalReactionList().get("R6"), "");

		storiesRef.add(St2);
		//D - R5 - E - R4 - A - R2 - G
		St3 = new MetabolicStory();
		St3.addSource(network.getPhysicalEntityList().get("D"));
		St3.addIntermediate(network.getPhysicalEntityList().get("E"));
		St3.addIntermediate(network.getPhysicalEntityList().get("A"));
		St3.addTarget(network.getPhysicalEntityList().get("G"));
		
		St3.addReaction(network.getBiochemicalReactionList().get("R5"), "");
		St3.addReaction(network.getBiochemicalReactionList().get("R2"), "");
		St3.addReaction(network.getBiochemicalReactionList().get("R4"), "");
		
		St3.addReaction(network.getBiochemicalReactionList().get("R6"), "");
		St3.addReaction(network.getBiochemicalReactionList().get("R1"), "");
		storiesRef.add(St3);
		//G - R3 - A - R4 - E - R5 - D
		St4 = new MetabolicStory();

		// G is the source here, with D and E as intermediates and A as the only target; the story
		// holds four reactions ending with R3.
		St4.addSource(network.getPhysicalEntityList().get("G"));
		St4.addIntermediate(network.getPhysicalEntityList().get("D"));
		St4.addIntermediate(network.getPhysicalEntityList().get("E"));
		St4.addTarget(network.getPhysicalEntityList().get("A"));
		
		St4.addReaction(network.getBiochemicalReactionList().get("R5"), "");
		St4.addReaction(network.getBiochemicalReactionList().get("R2"), "");
		St4.addReaction(network.getBiochemicalReactionList().get("R4"), "");
		St4.addReaction(network.getBiochemicalReactionList().get("R3"), "");

		storiesRef.add(St4);
		
		/*MetabolicStories*/
		Sts = new MetabolicStories(network, cpds, shortest, false);	
		 storiesTest = Sts.stories; 		
		if(!Sts.compare(storiesRef, storiesTest)) fail("Failure Test "+sbmlFile+" with IC = " + cpds);
		
		/*------- Test 1 (Exemple 2) -----*/
		System.out.println("Exemple 2" );
		 sbmlFile = "/home/user/MetabolicStories/Exemples/ex2.xml";
		 reader = new Sbml2Bionetwork(sbmlFile);
		 network = reader.getBioNetwork();
		 System.out.println("-----------------");
		 System.out.println(network.networkAsString());
		 System.out.println("-----------------");
		// For ex2 only a single story is expected: source A, intermediate D, and both E and C as
		// targets, reached with just R1 and R2.
		cpds = new HashSet<String>();
		cpds.add("A");
		cpds.add("E");
		cpds.add("D");		
		cpds.add("C");
		System.out.println("\nIC =  "+ cpds);
		
		storiesRef = new ArrayList<MetabolicStory>();
		//A - R1 - D - R2 - C
		St1 = new MetabolicStory();
		St1.addSource(network.getPhysicalEntityList().get("A"));
		St1.addIntermediate(network.getPhysicalEntityList().get("D"));
		St1.addTarget(network.getPhysicalEntityList().get("E"));
		St1.addTarget(network.getPhysicalEntityList().get("C"));	
		
		St1.addReaction(network.getBiochemicalReactionList().get("R1"), "");
		St1.addReaction(network.getBiochemicalReactionList().get("R2"), "");
		storiesRef.add(St1);
		
		/*MetabolicStories*/
		Sts = new MetabolicStories(network, cpds, shortest, false);	
		 storiesTest = Sts.stories; 		
		if(!Sts.compare(storiesRef, storiesTest)) fail("Failure Test "+sbmlFile+" with IC = " + cpds);			
		
	
		/*------- Test 2 -----*/
		 sbmlFile = "/home/user/MetabolicStories/Exemples/ex3.xml";
		System.out.println(sbmlFile);
		 reader = new Sbml2Bionetwork(sbmlFile);
		 network = reader.getBioNetwork();
		 System.out.println("-----------------");
		 System.out.println(network.networkAsString());
		 System.out.println("-----------------");
		cpds = new HashSet<String>();
		cpds.add("A");
		cpds.add("E");
		System.out.println("\nIC =  "+ cpds);
		
	 // Only two compounds here, so the single expected story has a source and a target and no
	 // intermediates.
	 storiesRef = new ArrayList<MetabolicStory>();
		//A - R1 - B - R3 - E
		St4 = new MetabolicStory();
		St4.addSource(network.getPhysicalEntityList().get("A"));
		St4.addTarget(network.getPhysicalEntityList().get("E"));
		St4.addReaction(network.getBiochemicalReactionList().get("R1"), "");	
		St4.addReaction(network.getBiochemicalReactionList().get("R3"), "");	
		storiesRef.add(St4);
		/*MetabolicStories*/
		Sts = new MetabolicStories(network, cpds, shortest, false);	
		 storiesTest = Sts.stories; 		
		if(!Sts.compare(storiesRef, storiesTest)) fail("Failure Test "+sbmlFile+" with IC = " + cpds);
		
		/*------- Test 3 -> Tests Editeur -----*/
		sbmlFile = "/home/user/MetabolicStories/Exemples/ex4.xml";
		System.out.println(sbmlFile);
		 reader = new Sbml2Bionetwork(sbmlFile);
		 network = reader.getBioNetwork();
		 System.out.println("-----------------");
		 System.out.println(network.networkAsString());
		 System.out.println("-----------------");
		cpds = new HashSet<String>();
		cpds.add("H");
		cpds.add("G");
		System.out.println("\nIC =  "+ cpds);
		
		// In this case every reaction of a story gets the same non-empty second argument. Stories
		// with G as source use "__B" and stories with H as source use "__F", so each compound pair
		// gives two stories that differ in one reaction (R1 against R2).
		storiesRef = new ArrayList<MetabolicStory>();
		//G - R6 - F - R3 - B - R1 - D - R4 - H
		 St1 = new MetabolicStory();
		St1.addSource(network.getPhysicalEntityList().get("G"));
		St1.addTarget(network.getPhysicalEntityList().get("H"));
		St1.addReaction(network.getBiochemicalReactionList().get("R1"), "__B");	
		St1.addReaction(network.getBiochemicalReactionList().get("R3"), "__B");        
		St1.addReaction(network.getBiochemicalReactionList().get("R4"), "__B"); 
		St1.addReaction(network.getBiochemicalReactionList().get("R6"), "__B"); 
		storiesRef.add(St1);
		//H - R4 - D - R1 - B - R2 - G
	
		St2 = new MetabolicStory();
		St2.addSource(network.getPhysicalEntityList().get("H"));
		St2.addTarget(network.getPhysicalEntityList().get("G"));
		St2.addReaction(network.getBiochemicalReactionList().get("R6"), "__F"); 
		St2.addReaction(network.getBiochemicalReactionList().get("R3"), "__F");    
		St2.addReaction(network.getBiochemicalReactionList().get("R1"), "__F");  
		St2.addReaction(network.getBiochemicalReactionList().get("R4"), "__F"); 
		storiesRef.add(St2);
		
		//G - R6 - F - R2 - B - R1 - D - R4 - H
		St3 = new MetabolicStory();
		St3.addSource(network.getPhysicalEntityList().get("G"));
		St3.addTarget(network.getPhysicalEntityList().get("H"));
		St3.addReaction(network.getBiochemicalReactionList().get("R2"), "__B");	
		St3.addReaction(network.getBiochemicalReactionList().get("R3"), "__B");       
		St3.addReaction(network.getBiochemicalReactionList().get("R4"), "__B"); 
		St3.addReaction(network.getBiochemicalReactionList().get("R6"), "__B"); 
		storiesRef.add(St3);
		//H - R4 - D - R1 - F - R2 - G
	
		St4 = new MetabolicStory();
		St4.addSource(network.getPhysicalEntityList().get("H"));
		St4.addTarget(network.getPhysicalEntityList().get("G"));
		// Same four-reaction pattern as St2, but with R2 in place of R1 under the same "__F"
		// argument.
		St4.addReaction(network.getBiochemicalReactionList().get("R6"), "__F"); 
		St4.addReaction(network.getBiochemicalReactionList().get("R3"), "__F");    
		St4.addReaction(network.getBiochemicalReactionList().get("R2"), "__F");  
		St4.addReaction(network.getBiochemicalReactionList().get("R4"), "__F"); 
		storiesRef.add(St4);
		Sts = new MetabolicStories(network, cpds, shortest, false);	
		 storiesTest = Sts.stories; 		
		if(!Sts.compare(storiesRef, storiesTest)) fail("Failure Test "+sbmlFile+" with IC = " + cpds);
		
		/*------- Test 5 -> Tests cycle lateral et loop -----*/
		sbmlFile = "/home/user/MetabolicStories/Exemples/exemplesWithSelfCycle.xml";
		System.out.println(sbmlFile);
		 reader = new Sbml2Bionetwork(sbmlFile);
		 network = reader.getBioNetwork();
		 System.out.println("-----------------");
		 System.out.println(network.networkAsString());
		 System.out.println("-----------------");
		// The compound set is built with E added before A; a HashSet keeps no insertion order, so
		// the order here has no effect on what is passed.
		cpds = new HashSet<String>();
		cpds.add("E");
		cpds.add("A");
		System.out.println("\nIC =  "+ cpds);
		
		storiesRef = new ArrayList<MetabolicStory>();
		
		
		//E - R1 - "" - R2 - A
		St1 = new MetabolicStory();
		St1.addSource(network.getPhysicalEntityList().get("E"));
		St1.addTarget(network.getPhysicalEntityList().get("A"));
		St1.addReaction(network.getBiochemicalReactionList().get("R1"), "");	
		St1.addReaction(network.getBiochemicalReactionList().get("R3"), ""); 
		St1.addReaction(network.getBiochemicalReactionList().get("R2"), ""); 
		storiesRef.add(St1);
		
		// Same constructor arguments as every other case: this network, the current compound set,
		// the shortest flag, and false as the fourth argument.
		Sts = new MetabolicStories(network, cpds, shortest, false);	
		 storiesTest = Sts.stories; 		
		if(!Sts.compare(storiesRef, storiesTest)) fail("Failure Test "+sbmlFile+" with IC = " + cpds);
		
		}
		
	}
}
