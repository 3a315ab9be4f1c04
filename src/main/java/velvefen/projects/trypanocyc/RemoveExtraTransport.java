/*
 * Removes transport reactions whose substrates and products each occur in no other reaction, then
 * writes the reduced network as SBML. main reads the input and output paths, loads the network and
 * exits with status 1 if it is empty. It then asks getIsolatedTransportReactions which reactions
 * to drop, removes them, writes the result and reports whether the output file exists afterwards.
 */
package velvefen.projects.trypanocyc;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.io.BioNetwork2SbmlFile;
import velvefen.io.Sbml2Bionetwork;

public class RemoveExtraTransport {

	private String infile = "";
	private String outfile = "";
	private BioNetwork bionet1 = new BioNetwork();
	private Sbml2Bionetwork biotransfer1;
	private HashMap<String,BioChemicalReaction> tobRemoved;
	BioNetwork2SbmlFile biotransfer2;

	
	public static void main(String[] args) throws IOException {
		RemoveExtraTransport r = new RemoveExtraTransport();

				// Both arguments are read by position, so two must be given; the empty checks
				// below act only on arguments passed as empty strings.
				r.infile =args[0];
				
				r.outfile = args[1];
			
		if (r.infile.isEmpty()){
			System.out.println("Please provide input SBML file");
			System.out.println("usage: removeExtraTransport SBMLfile");
			System.exit(0);
		}
		if (r.outfile.isEmpty()){
			System.out.println("No output file defined, so will use default 'out.xml'. rerun with option ' -o OutSBMLfile' ");
			r.outfile = "out.xml";
		}
		
		
		
		
		r.biotransfer1 = new Sbml2Bionetwork(r.infile);
		
		
		
		// A second parse of the same file, used only to print the network id.
		Sbml2Bionetwork temptransfer = new Sbml2Bionetwork(r.infile);
		BioNetwork tempnet = temptransfer.getBioNetwork();
		System.out.println(tempnet.getId());
		
		r.bionet1 = r.biotransfer1.getBioNetwork();
		
		
		if (r.bionet1.isEmpty()){			
			System.out.println("Network empty");
			System.exit(1);
		}
		
		r.tobRemoved = r.getIsolatedTransportReactions(r.bionet1);
		
		// Loops over the separate map returned above, so removing reactions from the network does
		// not change the collection being iterated.
		for(String i : r.tobRemoved.keySet()){
			r.bionet1.removeBioChemicalReaction(i);
		}
		System.out.println(r.tobRemoved);
	
		r.biotransfer2 = new BioNetwork2SbmlFile(r.bionet1,false,false,r.outfile);
		r.biotransfer2.write();
		File f = new File(r.outfile);
		if(!f.exists())
			System.out.println("Write failed");
		else
			System.out.println("Write success");
		
	}
	
	
	// Transport reactions whose substrates and products each take part in no other reaction
	public HashMap<String,BioChemicalReaction> getIsolatedTransportReactions(BioNetwork bionet)
	{
		HashMap<String,BioChemicalReaction> biorxn = bionet.getBiochemicalReactionList();
		HashMap<String,BioChemicalReaction> returnrxn = new HashMap<String,BioChemicalReaction>();
		Set<String> biorxnkey=biorxn.keySet();
		Set<String> tobRemoved = new HashSet<String>();
		BioChemicalReaction biochem = new BioChemicalReaction();
		for(String i:biorxnkey){
			if(biorxn.get(i).isTransportReaction()){
				biochem=biorxn.get(i);
				Set<String> products = biochem.getListOfProducts().keySet();
				Set<String> reactants = biochem.getListOfSubstrates().keySet();
				int flag1=0;
				int flag2=0;
				for(String j : reactants){
					// The sum counts every reaction the compound takes part in, and a value of 1
					// means this reaction alone. For example, a substrate used here and also
					// produced by one other reaction gives 1+1=2, so the transport is kept.
					if (bionet.getBioPhysicalEntityById(j).getReactionsAsProduct().keySet().size()+bionet.getBioPhysicalEntityById(j).getReactionsAsSubstrate().keySet().size()!=1){
						flag1=1;
						break;
					}
				}
				for(String j : products){
					if (bionet.getBioPhysicalEntityById(j).getReactionsAsProduct().keySet().size()+bionet.getBioPhysicalEntityById(j).getReactionsAsSubstrate().keySet().size()!=1){
						flag2=1;
						break;
					}
				}
				if(flag1==0&&flag2==0){
					System.out.println(biochem.getId()+"....."+reactants+"->"+products);
					tobRemoved.add(biochem.getId());
				}
				
			}
				
		}
		// Ids are gathered first and then copied into a new map, so the network's own reaction map
		// is only read here.
		for(String i:tobRemoved){
			returnrxn.put(i,biorxn.get(i));
		}
		return returnrxn;
	}
	
}
