/*
 * Reads compound ids from the file in the second argument and looks each up in the network loaded
 * from the SBML file in the first argument. For each key of the map returned by
 * getListOfPossibleReactionsinSubnetwork with the BIOCYC option, it prints the key followed by its
 * reaction ids, indented.
 */
package velvefen.projects.trypanocyc;

import java.io.File;
import java.util.HashMap;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;
import velvefen.io.Sbml2Bionetwork;

public class ListPossibleReactionsInSubnetwork {
BioNetwork Bionet = new BioNetwork();
	
	public static void main(String []args){
		ListPossibleReactionsInSubnetwork LPRIS = new ListPossibleReactionsInSubnetwork();
		ListDeadorSourceFromSBML DS = new ListDeadorSourceFromSBML();
		CompareStatLists CSL = new CompareStatLists();
		
		HashMap<String, String> query = CSL.getListFromFile(new File(args[1]));
		
		Sbml2Bionetwork S2B = new Sbml2Bionetwork(args[0]);
		LPRIS.Bionet = S2B.getBioNetwork();
		
		HashMap<String, BioPhysicalEntity> cmpdlist = LPRIS.Bionet.getPhysicalEntityList();
		HashMap<String,BioPhysicalEntity> BP = new HashMap<String,BioPhysicalEntity>(); 
		for(String s : query.keySet()){
			// An id not found in the network is still put in, mapped to null, since HashMap.get
			// returns null for a missing key.
			BP.put(s, cmpdlist.get(s));
		}
		
		HashMap<String, HashMap<String,BioChemicalReaction>> x =  LPRIS.Bionet.getListOfPossibleReactionsinSubnetwork(BP,"BIOCYC");
		for(String p:x.keySet()){
			System.out.println(p);
			for(String s:x.get(p).keySet())
				System.out.println("\t\t"+s);
			}
		
		
		
	}

}
