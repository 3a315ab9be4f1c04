/*
 * Builds, for each organism listed in a text file, a set of network files for the symbiocyc
 * article. create reads organism ids line by line. For each one it loads the metab-all network and
 * then the small-molecule network from the Pathway Tools server through the shared singleton
 * connection, orients the reactions from the reversibility file and writes a pathway report. Each
 * network is passed to compute four times as loaded and four times after cofactor pairs and WATER
 * are removed, once per combination of keepHolder and onlyPrimaries. compute turns those flags
 * into a file-name prefix and writes compound and reaction lists, SBML, tabulated and SIF graph
 * files, cofactor statistics and Cytoscape attribute files under it.
 */
package velvefen.projects.symbiocyc;

import baobab.hypercyc.connection.IServerPathwayToolsServices;
import baobab.hypercyc.connection.JavacycPlus;
import baobab.hypercyc.connection.ServerPathwayToolsServicesSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import velvefen.biodata.BioNetwork;
import velvefen.io.BioNetwork2SbmlFile;
import velvefen.io.BioNetwork2TabulatedFile;
import velvefen.utils.convert.BioNetwork2CpdGraph;
import velvefen.utils.convert.BioNetwork2ReactionGraph;
import velvefen.utils.filters.FilterNetwork;
import velvefen.utils.graphe.BaobabGraph;
import velvefen.utils.network_attributes.GetCompounds;
import velvefen.utils.network_attributes.GetPathways;
import velvefen.utils.network_attributes.GetReactions;
import velvefen.utils.network_attributes.StatCofactors;
import velvefen.utils.network_attributes.cytoscape.CompoundsAttributesForReactions;
import velvefen.utils.network_attributes.cytoscape.FormulaAttributes;
import velvefen.utils.network_attributes.cytoscape.MassAttribute;
import velvefen.utils.network_attributes.cytoscape.NameAttributes;
import velvefen.utils.network_attributes.cytoscape.PathwayAttributes;
import velvefen.utils.network_attributes.cytoscape.PathwaysAttributesForCompounds;
import velvefen.utils.network_attributes.cytoscape.ReversibilityAttributes;

/**Creating the files for the paper*/
public class CreateAllFiles {

	/**
	 * Generates all the files for the files/article symbiocyc
	 * @param fileIn : file containing the organism list
	 * @param dir : the directory where to write the files
	 * @param fileRev : the file containing a list of irreversible reactions
	 * @param fileCof : the cofactors file
	 * @param filter : not used
	 * 
	 * @throws IOException
	 */
	public void create(String fileIn, String dir, String fileRev, String fileCof, Boolean filter) throws IOException{

		// The stream is closed in the finally at the end, so the input file is released even when
		// building or writing a network throws partway through the list.
		FileInputStream ips = new FileInputStream(fileIn); 
		InputStreamReader ipsr = new InputStreamReader(ips);
		BufferedReader br = new BufferedReader(ipsr);
		String ligne;

		try {
		// Organisms are handled one at a time, and nothing inside the loop catches exceptions, so
		// a failure for one organism ends the run for all the rows after it.
		while((ligne = br.readLine()) != null) {
			// Lines starting with # and blank lines are skipped. Any other line is taken as an
			// organism.
			if (ligne.matches("^#.*|\\s*")) {continue;}
			// Only the first tab-separated field is used as the organism id, and further columns
			// are ignored; a line with no tab is taken whole.
			String tab[] = ligne.split("\\t");
			String org = tab[0];
  	  		System.err.println("------------------------------\nOrganism : "+org);

			// We connect to the PGDB
			IServerPathwayToolsServices myConnection = ServerPathwayToolsServicesSingleton.getInstance();
			// The connection comes from a singleton and stays open only while the network is
			// pulled from the database; the finally stops it even if building the network throws.
			myConnection.start();
			JavacycPlus cyc = new JavacycPlus(org);
			BioNetwork bioNetworkBase;
			try {
				bioNetworkBase = new BioNetwork(cyc, "metab-all");
			} finally {
				myConnection.stop();
			}

			// We create the directory
  	  		String subDir = dir+"/"+org;
			// The directory dir/org receives the pathway report and completeNetwork.xml; if it
			// cannot be created, the JVM exits with status 1 instead of throwing.
			File dirFile = new File(subDir);
			if (! dirFile.exists()){
				Boolean success = dirFile.mkdirs();
				if (! success){
				    System.err.println("Creation of "+subDir+" impossible !");
				    System.exit(1);
				}
				else{
					System.err.println("Directory "+subDir+" created");
				}
			}

			// We set the direction of the reactions from the reversibility file
			FilterNetwork fsf = new FilterNetwork(bioNetworkBase);
			// Reaction directions are fixed first, because the pathway report and every later
			// output are built from the network returned on the next line.
			fsf.setDirectionReactionsFromFile(fileRev);
			bioNetworkBase = fsf.getNetwork();

			// Creating the file with the small molecule metabolism pathways
			System.err.println("Creation du fichier des pathways");
			String fileOut = dir+"/"+org+"/MetabSmmPathwayReport.txt";
			GetPathways gp = new GetPathways(bioNetworkBase);
			gp.compute(fileOut);

			// getting the complete network
			String xmlFileName = dir+ "/"+org+"/completeNetwork.xml";
			// The writer is built from the oriented network, and its write comes after the
			// cofactors are marked and before removeInfeasibleReactions, so this file is written
			// before the infeasible reactions are dropped.
			BioNetwork2SbmlFile writerSbml = new BioNetwork2SbmlFile(bioNetworkBase, false, true, xmlFileName, true);
			// We mark the cofactors
			bioNetworkBase.markCofactors(fileCof);
			writerSbml.write();
			// We remove the infeasible reactions
			bioNetworkBase.removeInfeasibleReactions();
			// The four calls below go through every combination of keepHolder and onlyPrimaries
			// with filtered false; each combination maps to its own directory and prefix, so no
			// call overwrites another's files.
			Boolean keepHolder = false;
			Boolean onlyPrimaries = false;
			System.err.println("compute 1");
			compute(bioNetworkBase, org, dir, keepHolder, onlyPrimaries, "MetabSmm", fileCof, false);
			keepHolder = true;
			onlyPrimaries = false;
			System.err.println("compute 2");
			compute(bioNetworkBase, org, dir, keepHolder, onlyPrimaries, "MetabSmm", fileCof, false);
			keepHolder = true;
			onlyPrimaries = true;
			System.err.println("compute 3");
			compute(bioNetworkBase, org, dir, keepHolder, onlyPrimaries, "MetabSmm", fileCof, false);
			keepHolder = false;
			onlyPrimaries = true;
			System.err.println("compute 4");
			compute(bioNetworkBase, org, dir, keepHolder, onlyPrimaries, "MetabSmm", fileCof, false);
			
			// we filter the cofactors
			fsf = new FilterNetwork(bioNetworkBase);
			// The cofactor pairs listed in fileCof and the WATER compound are removed to make the
			// filtered variant; the next four calls pass filtered true, which adds Filtered to the
			// names, e.g. allCpdsFilteredMetabSmmReactionsCompounds.
			fsf.removeCofactorPairs(fileCof);
			fsf.getNetwork().removeCompound("WATER");
			BioNetwork bioNetworkFilt = fsf.getNetwork();

			keepHolder = false;
			onlyPrimaries = false;
			System.err.println("compute 5");
			compute(bioNetworkFilt, org, dir, keepHolder, onlyPrimaries, "MetabSmm", fileCof, true);
			keepHolder = true;
			onlyPrimaries = false;
			System.err.println("compute 6");
			compute(bioNetworkFilt, org, dir, keepHolder, onlyPrimaries, "MetabSmm", fileCof, true);
			keepHolder = true;
			onlyPrimaries = true;
			System.err.println("compute 7");
			compute(bioNetworkFilt, org, dir, keepHolder, onlyPrimaries, "MetabSmm", fileCof, true);
			keepHolder = false;
			onlyPrimaries = true;
			System.err.println("compute 8");
			compute(bioNetworkFilt, org, dir, keepHolder, onlyPrimaries, "MetabSmm", fileCof, true);


			// We now deal with the small-molecule networks

			// We connect to the PGDB
			System.err.println("Creation des fichiers Smm");
			// The same sequence is repeated for the small-molecule network with the Smm label; the
			// connection is started again because it was stopped after the first build.
			myConnection = ServerPathwayToolsServicesSingleton.getInstance();
			myConnection.start();
			cyc = new JavacycPlus(org);
			try {
				bioNetworkBase = new BioNetwork(cyc, "small-molecule");
			} finally {
				myConnection.stop();
			}

			// We set the direction of the reactions from the reversibility file
			fsf = new FilterNetwork(bioNetworkBase);
			fsf.setDirectionReactionsFromFile(fileRev);
			bioNetworkBase = fsf.getNetwork();

			// Creating the file with the small molecule metabolism pathways
			System.err.println("Creation du fichier des pathways");
			fileOut = dir+"/"+org+"/SmmPathwayReport.txt";
			gp = new GetPathways(bioNetworkBase);
			gp.compute(fileOut);

			// We mark the cofactors and remove the infeasible reactions
			bioNetworkBase.markCofactors(fileCof);
			// Unlike the metab-all pass, no complete SBML file is written here, and the cofactors
			// are marked only after the pathway report has been written.
			bioNetworkBase.removeInfeasibleReactions();
			keepHolder = false;
			onlyPrimaries = false;
			System.err.println("compute 9");
			compute(bioNetworkBase, org, dir, keepHolder, onlyPrimaries, "Smm", fileCof, false);
			keepHolder = true;
			onlyPrimaries = false;
			System.err.println("compute 10");
			compute(bioNetworkBase, org, dir, keepHolder, onlyPrimaries, "Smm", fileCof, false);
			keepHolder = true;
			onlyPrimaries = true;
			System.err.println("compute 11");
			compute(bioNetworkBase, org, dir, keepHolder, onlyPrimaries, "Smm", fileCof, false);
			keepHolder = false;
			onlyPrimaries = true;
			System.err.println("compute 12");
			compute(bioNetworkBase, org, dir, keepHolder, onlyPrimaries, "Smm", fileCof, false);
			
			// We remove the cofactors
			// And we filter the network
			fsf = new FilterNetwork(bioNetworkBase);
			// This is the same filtering as for metab-all, and its results go to names containing
			// FilteredSmm.
			fsf.removeCofactorPairs(fileCof);
			fsf.getNetwork().removeCompound("WATER");
			bioNetworkFilt = fsf.getNetwork();
			keepHolder = false;
			onlyPrimaries = false;
			System.err.println("compute 13");
			compute(bioNetworkFilt, org, dir, keepHolder, onlyPrimaries, "Smm", fileCof, true);
			keepHolder = true;
			onlyPrimaries = false;
			System.err.println("compute 14");
			compute(bioNetworkFilt, org, dir, keepHolder, onlyPrimaries, "Smm", fileCof, true);
			keepHolder = true;
			onlyPrimaries = true;
			System.err.println("compute 15");
			compute(bioNetworkFilt, org, dir, keepHolder, onlyPrimaries, "Smm", fileCof, true);
			keepHolder = false;
			onlyPrimaries = true;
			System.err.println("compute 16");
			compute(bioNetworkFilt, org, dir, keepHolder, onlyPrimaries, "Smm", fileCof, true);
		}
		} finally {
			ips.close();
		}
	}
	
	
	/**
	 * Writes all the files for one variant of the network
	 * 
	 * @param network
	 * @param org
	 * @param dir
	 * @param keepHolder
	 * @param onlyPrimaries
	 * @param metab : label of the network used in the file names ('MetabSmm' or 'Smm')
	 * @param fileCof : file of cofactors
	 * @param filtered : whether the network has been filtered of its cofactors
	 * 
	 * @throws IOException
	 */
	private void compute(BioNetwork network, String org, String dir, Boolean keepHolder, Boolean onlyPrimaries, String metab, String fileCof, Boolean filtered) throws IOException{

		// keepHolder chooses the top directory: dir/WithClasses/org/ when true,
		// dir/WithoutClasses/org/ otherwise.
		String subDir;
		if (keepHolder){
			subDir = dir.concat("/WithClasses/"+org+"/");	
		}
		else{
			subDir = dir.concat("/WithoutClasses/"+org+"/");	
		}

		File dirFile = new File(subDir);
		if (! dirFile.exists()){
			Boolean success = dirFile.mkdirs();
			if (! success){
			    System.err.println("Creation of "+subDir+" impossible !");
			    System.exit(1);
			}
			else{
				System.err.println("Directory "+subDir+" created");
			}
		}

		// The prefix is primCpds or allCpds, then Filtered when filtered is set, then the metab
		// label, then ReactionsCompounds. with a trailing dot; e.g. keepHolder true, onlyPrimaries
		// false, filtered true and metab Smm give
		// dir/WithClasses/org/allCpdsFilteredSmmReactionsCompounds., so the SBML file ends in
		// ReactionsCompounds.xml.
		String baseFileName = new String(subDir);
		if (onlyPrimaries){
			baseFileName = baseFileName.concat("primCpds");
		}
		else{
			baseFileName = baseFileName.concat("allCpds");		
		}
		if (filtered){
			baseFileName = baseFileName.concat("Filtered");
		}
		baseFileName = baseFileName.concat(metab);
		baseFileName = baseFileName.concat("ReactionsCompounds.");
		System.err.println("Creation du fichier des composes");
		String fileOut = baseFileName+"listOfCompounds.txt";
		// The list, SBML, tabulated and graph writers below all receive the same onlyPrimaries and
		// keepHolder flags as this one.
		GetCompounds gc = new GetCompounds(network, onlyPrimaries, keepHolder);
		gc.compute(fileOut);

		System.err.println("Creation du fichier des reactionNodes");
		fileOut = baseFileName+"listOfReactions.txt";
		GetReactions gr = new GetReactions(network, onlyPrimaries, keepHolder);
		gr.compute(fileOut);

		String xmlFileName = baseFileName.concat("xml");
		BioNetwork2SbmlFile writerSbml = new BioNetwork2SbmlFile(network, onlyPrimaries, keepHolder, xmlFileName);
		writerSbml.write();
		
		String fileName = baseFileName.concat("col");
		BioNetwork2TabulatedFile writerTab = new BioNetwork2TabulatedFile(network, onlyPrimaries, keepHolder, fileName);
		writerTab.write();

		fileName = baseFileName.concat("directedGraphReactions.sif");
		// The reaction count printed here is read back from the tabulated writer's network after
		// its write.
		System.err.println("Nb de reactionNodes : "+writerTab.getBioNetwork().getBiochemicalReactionList().size());
		// The second constructor argument selects directed (true) or undirected (false); the
		// compound graphs below follow the same pattern, which gives four SIF files per prefix.
		BioNetwork2ReactionGraph reacWriter = new BioNetwork2ReactionGraph(network, true, false, onlyPrimaries, keepHolder);
		reacWriter.buildGraph();
		BaobabGraph g = reacWriter.getGraph();
		g.writeSif(fileName, false);
		
		fileName = baseFileName.concat("undirectedGraphReactions.sif");
		reacWriter = new BioNetwork2ReactionGraph(network, false, false, onlyPrimaries, keepHolder);
		reacWriter.buildGraph();
		g = reacWriter.getGraph();
		g.writeSif(fileName, false);

		fileName = baseFileName.concat("directedGraphCpds.sif");
		BioNetwork2CpdGraph cpdWriter = new BioNetwork2CpdGraph(network, true, false, onlyPrimaries, keepHolder);
		cpdWriter.buildGraph();
		g = cpdWriter.getGraph();
		g.writeSif(fileName, false);
		
		fileName = baseFileName.concat("undirectedGraphCpds.sif");
		cpdWriter = new BioNetwork2CpdGraph(network, false, false, onlyPrimaries, keepHolder);
		cpdWriter.buildGraph();
		g = cpdWriter.getGraph();
		g.writeSif(fileName, false);
		
		System.err.println(xmlFileName);
		// StatCofactors reads back the SBML file written above by its name, so the SBML write has
		// to stay before this call; its counts go to the prefix plus Cofacteurs.txt.
		StatCofactors sc = new StatCofactors(xmlFileName);
		sc.count(fileCof, baseFileName+"Cofacteurs.txt", "", "");

		// Then the Cytoscape attributes
		// Pathway - reactionNodes association
		PathwayAttributes pathwayAtt = new PathwayAttributes(network, baseFileName.concat("pathwayReactions.attr"), false);
		// Each attribute kind is constructed twice, with the last flag false for the plain file
		// name and true for the file whose name contains Sbml.
		PathwayAttributes pathwayAttSbml = new PathwayAttributes(network, baseFileName.concat("pathwayReactionsSbml.attr"), true);
		
		// Compounds associated to reactionNodes
		CompoundsAttributesForReactions compAtt = new CompoundsAttributesForReactions(network, baseFileName.concat("substrates.attr"), true,false);
		// Substrates and products use the same class; the two trailing flags, true/false or
		// false/true, choose between the substrates and products files.
		compAtt = new CompoundsAttributesForReactions(network, baseFileName.concat("products.attr"), false,true);

		// mass
		MassAttribute massAtt = new MassAttribute(network, baseFileName.concat("masse.attr"), false);
		MassAttribute massAttSbml = new MassAttribute(network, baseFileName.concat("masseSbml.attr"), true);

		// Compounds - pathways association
		PathwaysAttributesForCompounds pathCompAtt = new PathwaysAttributesForCompounds(network, baseFileName.concat("pathwayCds.attr"), false);
		PathwaysAttributesForCompounds pathCompAttSbml = new PathwaysAttributesForCompounds(network, baseFileName.concat("pathwayCpdsSbml.attr"), true);
		
		// Compounds' names
		NameAttributes nomAtt = new NameAttributes(network, baseFileName.concat("nameCds.attr"), false);
		NameAttributes nomAttSbml = new NameAttributes(network, baseFileName.concat("nameCdsSbml.attr"), true);
		
		// rev reactions
		ReversibilityAttributes revSbmlAtt = new ReversibilityAttributes(network, baseFileName.concat("revSbml.attr"), true);
		ReversibilityAttributes revAtt = new ReversibilityAttributes(network, baseFileName.concat("rev.attr"), false);
		
		// formulae
		FormulaAttributes formAtt = new FormulaAttributes(network, baseFileName.concat("formulaCpds.attr"), false);
		FormulaAttributes formAttSbml = new FormulaAttributes(network, baseFileName.concat("formulaCpdsSbml.attr"), true);
	}

	

	/**
	 * To test the class
	 * @param args
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException{
		// The input and output locations are fixed in the code rather than read from args.
		String fileIn = "/home/user/Data/ListeOrganismsComplete.txt";
		String dir = "/home/user/Data/BioCyc15.0/";
		String fileRev = "/home/user/Data/BioCyc15.0/META/reversibilityMeta.txt";
		String fileCof = "/home/user/Data/listeCofacteurs.txt";
		
		CreateAllFiles c = new CreateAllFiles();
		c.create(fileIn, dir, fileRev, fileCof, true);
	}

}
