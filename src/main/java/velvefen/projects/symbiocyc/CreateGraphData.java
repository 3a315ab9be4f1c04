package velvefen.projects.symbiocyc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import velvefen.applications.convert.Sbml2CpdGraph;
import velvefen.applications.convert.Sbml2ReactionGraph;
import velvefen.utils.graphe.BaobabGraph;

/**Creating the files for the paper, from the sbml files*/
public class CreateGraphData {

	/**
	 * Generates the graph files from the sbml files of each organism
	 * @param fileIn : file containing the organism list
	 * @param rep : the directory containing one subdirectory of sbml files per organism
	 * 
	 * @throws IOException
	 */
	public CreateGraphData(String fileIn, String rep) throws IOException{

		FileInputStream ips = new FileInputStream(fileIn); 
		InputStreamReader ipsr = new InputStreamReader(ips);
		BufferedReader br = new BufferedReader(ipsr);
		String ligne;

		// The organism id is read from the second tab-separated column. A line without a tab makes
		// tab[1] throw.
		try {
		while((ligne = br.readLine()) != null) {
			// Comment and blank lines are echoed to standard output, while progress goes to standard
			// error.
			if (ligne.matches("^#.*|\\s*")) {// a comment
				System.out.println(ligne);
				continue;
			}
			String tab[] = ligne.split("\\t");
			String id = tab[1];
			System.err.println("Generating graph files for "+id);
			String repOrg = rep+"/"+id;
			System.err.println("Directory : "+repOrg);
			File repOrgPt = new File(repOrg);
			// list() returns null when repOrg is not a readable directory, so every listed
			// organism needs its directory under rep.
			String[] listOfFiles = repOrgPt.list();
			for (int i = 0; i < listOfFiles.length; i++) {
				String fileName = repOrgPt+"/"+listOfFiles[i];
				System.err.println("filename : "+fileName);
				// Only .xml files are converted, so the .sif outputs are never read back as input.
				if (fileName.matches("^.*\\.xml$")){
					// This strips the four characters of ".xml". For example, "r/ECO/a.xml" gives
					// "r/ECO/a", and then "r/ECO/a.directedGraphReactions.sif".
					String fileBase = fileName.substring(0, fileName.length()-4);
					String fileBase2 = fileBase.concat(".directedGraphReactions");
					String fileOut = fileBase2.concat(".sif");
					Sbml2ReactionGraph s2r = new Sbml2ReactionGraph(fileName, true, false);
					BaobabGraph g = s2r.getGraphe();
					g.writeSif(fileOut, false);
					fileBase2 = fileBase.concat(".undirectedGraphReactions");
					fileOut = fileBase2.concat(".sif");
					s2r = new Sbml2ReactionGraph(fileName, false, false);
					g = s2r.getGraphe();
					g.writeSif(fileOut, false);
					fileBase2 = fileBase.concat(".directedGraphCpds");
					fileOut = fileBase2.concat(".sif");
					Sbml2CpdGraph s2c = new Sbml2CpdGraph(fileName, true, false);
					g = s2c.getGraphe();
					g.writeSif(fileOut, false);
					fileBase2 = fileBase.concat(".undirectedGraphCpds");
					fileOut = fileBase2.concat(".sif");
					s2c = new Sbml2CpdGraph(fileName, false, false);
					g = s2c.getGraphe();
					g.writeSif(fileOut, false);
				}
			}
		}
		} finally {
			br.close();
		}
	}

	/**
	 * To test the class
	 * @param args
	 * 	args[0] : tab-separated file, one organism per line, with the BioCyc id in the second column
	 * 	args[1] : directory where the sbml files are stored (one subdir in this directory per organism)
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException{
		String fileIn = args[0];
		String rep = args[1];
		new CreateGraphData(fileIn, rep);
	}

}
