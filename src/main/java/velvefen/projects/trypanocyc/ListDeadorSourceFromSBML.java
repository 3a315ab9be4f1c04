/*
 * Loads the SBML file named by the first argument into a BioNetwork and sorts each compound by the
 * second value of its local topology. Values 1, 2 and 3 go to lists written to
 * source_metabolites.txt, end_metabolites.txt and source_or_end.txt, and 4 is only printed as
 * isolated.
 */
package velvefen.projects.trypanocyc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPhysicalEntity;
import velvefen.io.Sbml2Bionetwork;

public class ListDeadorSourceFromSBML {
	public static void main(String []args){
		
		ListDeadorSourceFromSBML DS = new ListDeadorSourceFromSBML();
		Sbml2Bionetwork S2B = new Sbml2Bionetwork(args[0]);
		
		BioNetwork bionet = S2B.getBioNetwork();
		Set<String> CmpdList = bionet.getPhysicalEntityList().keySet();
		ArrayList<String> source = new ArrayList<String>();
		ArrayList<String> end = new ArrayList<String>();
		ArrayList<String> sourceend = new ArrayList<String>();
		HashMap<String,BioPhysicalEntity> allcmpdlist = bionet.getPhysicalEntityList();
		for (String s : CmpdList){
			ArrayList<Integer> temp = bionet.getLocalTopology(s);
			// Each entry is the id, a tab and the compound name, with nil kept as the name when
			// the id has no entity.
			String name = "nil";
			if(allcmpdlist.containsKey(s)){
				name = allcmpdlist.get(s).getName();
			}
			// Any other value leaves the compound out of every list.
			if(temp.get(1)==1)
				source.add(s+"\t"+name);
			else if (temp.get(1)==2)
				end.add(s+"\t"+name);
			else if (temp.get(1)==3){
				sourceend.add(s+"\t"+name);
			}
			else if (temp.get(1)==4){
				System.out.println("Isolated--->"+s+"\t"+name);
			}
		}
		GetStats GS = new GetStats();
		GS.makeList("source_metabolites.txt", source);
		GS.makeList("end_metabolites.txt", end);
		GS.makeList("source_or_end.txt", sourceend);

	}

}
