package velvefen.projects.trypanocyc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.io.BioNetwork2SbmlFile;
import velvefen.io.Sbml2Bionetwork;

/**
 * 
 * Description:
 *            MAIN CLASS This Class will read the SBMLs to be merged. Make a bioNetwork and merge.
 *            all functions are defined in this class only.
 *
 */

public class MergeComparedSbmls {
	File fin;
	int line;
	ArrayList<File> SBMLs;
	ArrayList<BioNetwork> bionetList;
	
	public static void main(String []ARG){
		
		MergeComparedSbmls mCS = new MergeComparedSbmls();
		mCS.fin=new File(ARG[0]);		
		mCS.SBMLs= new ArrayList<File> ();							// SBML to be read
		mCS.bionetList = new ArrayList<BioNetwork>();
		BioNetwork finalBionet = new BioNetwork();
		
		ArrayList<String> f2AL = mCS.file2ArrayList(mCS.fin);
		for(String temp : f2AL){
			// A file line needs the exact text "File : " with the trailing space. "File :x" passes
			// the regex, but the split then gives one element and temp1[1] fails.
			if (temp.matches("^File :.*$")){
				String[] temp1 = temp.split("File : ");
				mCS.SBMLs.add(new File(temp1[1]));
			}										// get sbml filenames
		}
		// The merge reads X.get(1), so it needs a second network.
		if(mCS.SBMLs.size()<2){
			System.err.println("Atleast two SBML file names have to be detected");
			System.exit(1);
		}
		
		for(int i=0;i<mCS.SBMLs.size();i++){		// for all SBMLs make BioNetwork
			Sbml2Bionetwork sbml2bio = new Sbml2Bionetwork(mCS.SBMLs.get(i).getAbsolutePath());
	    	BioNetwork bionet = sbml2bio.getBioNetwork();
	    	// The id is the file name with every ".xml" removed, e.g. "netA.xml" becomes "netA".
	    	// Merge matches this id inside the third field of report lines.
	    	bionet.setId(mCS.SBMLs.get(i).getName().replace(".xml", ""));
	    	System.out.println(bionet.getId());
	    	mCS.bionetList.add(bionet);
		}
		
		// The whole input file doubles as the report that is searched per reaction.
		finalBionet=mCS.mergeComparedBioNetwork(mCS.bionetList,f2AL);						// Merge
		System.out.println("The merged SBML file has "+finalBionet.getBiochemicalReactionList().size()+" reactions");
		BioNetwork2SbmlFile B2S = new BioNetwork2SbmlFile(finalBionet,false,false,"MERGEDFILEOUT.xml");
		try {
			B2S.write();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public BioNetwork mergeComparedBioNetwork(ArrayList<BioNetwork> X, ArrayList<String> report){
		BioNetwork bio= new BioNetwork();
		System.out.println("Func running");
		for(int i=0;i<X.size();i++){							// all bionetwork that you have loaded
			System.out.println(X.get(i).getId());
			// bio is the first network itself, not a copy, so reactions from later networks are
			// added into that object.
			if(i==0)				// for first network, just copy all features
				bio=X.get(i);
			else {								// for the other networks, skip reactions whose report line names the second network
				HashMap<String, BioChemicalReaction> rxnlist = X.get(i).getBiochemicalReactionList();
				for(String j : rxnlist.keySet() ){
					for(String temp: report){
						// The reaction id is used as a regex prefix. A matching line must have at
						// least three tab-separated fields, or temp1[2] is out of bounds.
						if(temp.matches("^"+j+".*$")){
							String[] temp1 = temp.split("\t");
							if(!temp1[2].matches("^.*"+X.get(1).getId()+".*$"))
								bio.addBiochemicalReaction(rxnlist.get(j));
						}else if(!inReport(report, j))
							bio.addBiochemicalReaction(rxnlist.get(j));
					}
				}
			}
		}
		return bio;
	}
	
	/** True when a line of the report matches the reaction id as in mergeComparedBioNetwork */
	private static boolean inReport(ArrayList<String> report, String id){
		for(String temp : report)
			if(temp.matches("^"+id+".*$"))
				return true;
		return false;
	}

	

	/**
	 * Returns every line read. On an I/O error it returns the lines read so far, possibly none,
	 * and this.line holds that count.
	 */
	public ArrayList<String> file2ArrayList(File fin){
		ArrayList<String> text = new ArrayList<String>();
		int line[] =new int[1];
		try {
			FileReader fr = new FileReader(fin);
			BufferedReader br = new BufferedReader(fr);
			String temp1;
			try {
			while((temp1=br.readLine())!=null){
				text.add(temp1);
				line[0]++;
			}
			} finally {
				br.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.line = line[0];
		return text;
	}
	
	
}
