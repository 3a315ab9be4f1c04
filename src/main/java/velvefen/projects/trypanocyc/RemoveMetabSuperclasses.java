/*
 * Replaces each SBML species whose ID, once decoded and stripped of its compartment suffix, equals
 * the parent value that makeMetabTable reads for some compound, putting in one species per such
 * compound, and splits every reaction that uses such a species into one copy per compound. main
 * reads the SBML lines into a species map and a map of reaction blocks. decodeID and encodeId
 * convert between the escaped SBML IDs and the table IDs, both when comparing and when
 * substituting. Species are rewritten first. Reactions are then rescanned in repeated passes until
 * a pass splits nothing, and CreateSBMLwithSubMetab splices both maps back into the original
 * lines.
 */
package velvefen.projects.trypanocyc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RemoveMetabSuperclasses {
	
	/**
	 * Maps each compound UNIQUE-ID to the parent text read from the line after it; makeMetabTable
	 * fills it and main only reads it.
	 */
	private HashMap<String, String> metab = new HashMap<String, String>();
	
	public RemoveMetabSuperclasses(){}
	
	/**
	 * The given map itself becomes metab, so a later makeMetabTable call adds its entries to the
	 * caller's map.
	 */
	public  RemoveMetabSuperclasses(HashMap<String, String> MetaboliteHashMapwithSuperclassAsValue){
		metab = MetaboliteHashMapwithSuperclassAsValue;
	}
	
	public static void main(String[] args) {
		
		if (args.length!=3){
			System.out.println("Please check arguments\nUsgae:\tjava RemoveMetabSuperclasses SBMLfile compounds.dat outputSBMLname");
			System.exit(1);
		}
	
		String infile1 = args[0];//SBML
		String infile2 = args[1];//Compunds.dat
		String outfile = args[2];//output SBML
		
		RemoveMetabSuperclasses RMS = new RemoveMetabSuperclasses();
		GenerateUpdateReports gUP = new GenerateUpdateReports ();
		
		
		gUP.readReport(infile1);
		List<String> SBML = gUP.getFcontents();
		HashMap<String, String> metabolites = new HashMap <String, String>();
		HashMap<String, List<String>> reactions = new HashMap <String, List<String>>();
		HashMap<String, String> MetComp = new HashMap <String, String>();
		
		int line = 0;
		int start = 0;
		int stop = 0;
		int Rstart = 0;
		int Rstop = 0;
		String tempstr=  "";
		List<Integer> markedRxn = new ArrayList<Integer>();
		
		for (String m: SBML){
			if (m.contains("<species id=")){
				// The ID starts 13 characters after the match, the length of <species id=", and
				// ends at the first " name=; if that attribute is missing, stop is -1 and
				// substring throws.
				start = m.indexOf("<species id=\"");
				stop = m.indexOf("\" name="); 
				metabolites.put(m.substring(start+13,stop), m);
				// The _IN_CCO_ test must come first because such IDs also contain _CCO_:
				// ABC_IN_CCO_X gives the suffix _IN_CCO_X, ABC_CCO_X gives _CCO_X, and an ID with
				// neither gives "".
				if (m.substring(start+13,stop).contains("_IN_CCO_")) MetComp.put(m.substring(start+13,stop), m.substring(start+13,stop).substring(m.substring(start+13,stop).indexOf("_IN_CCO")));
				else if (m.substring(start+13,stop).contains("_CCO_")) MetComp.put(m.substring(start+13,stop), m.substring(start+13,stop).substring(m.substring(start+13,stop).indexOf("_CCO")));
				else MetComp.put(m.substring(start+13,stop),"");
				
			}
			else if (m.contains("<reaction id=")){
				// A block runs from the <reaction id= line through </reaction>, both lines
				// included; 14 is the length of <reaction id=".
				Rstart = line;
				start = m.indexOf("<reaction id=\"");
				stop = m.indexOf("\" name=");
				tempstr = m.substring(start+14, stop);
			}
			else if (m.contains("</reaction>") ){
				Rstop = line;
				List<String> temp = new ArrayList<String>();
				for (int i=Rstart; i<= Rstop; i++){
					
					temp.add(SBML.get(i));
					
					markedRxn.add(i);
				
				}
				reactions.put(tempstr, temp);
			}
			line++;
		}
			
		System.out.println("Initial number of reactions: "+reactions.size());
		
		RMS.makeMetabTable(infile2);
		String tempFornow = "";
		
		List<String> keyToRemove = new ArrayList<String>();
		HashMap<String,String> Met2Add = new HashMap<String,String>();
		
		// Every species is tested against every compound, so a parent with two matching compounds
		// yields two new species, and the parent species itself is dropped.
		for (String SBMLmetabId: metabolites.keySet()){
			
			for (String metabId: RMS.metab.keySet()){
				if (RMS.metab.get(metabId).equals(RMS.decodeID(SBMLmetabId).replace(MetComp.get(SBMLmetabId), ""))){
					
					String tempStr = metabolites.get(SBMLmetabId);
					
					// Adding 6 skips name=", so the old name text up to " compartment is replaced
					// by the compound ID.
					int Mstart = tempStr.indexOf("name=\"");
					Mstart = Mstart+6;
					int Mstop = tempStr.indexOf("\" compartment");
					tempStr = tempStr.replace(tempStr.substring(Mstart, Mstop), metabId);
					
					
					// Both IDs are encoded and the suffix is re-appended, e.g. parent 2-X with
					// suffix _CCO_C turns _2__45__X_CCO_C into the encoded compound ID plus
					// _CCO_C.
					tempStr = tempStr.replace((RMS.encodeId(RMS.metab.get(metabId))+MetComp.get(SBMLmetabId)), (RMS.encodeId(metabId)+MetComp.get(SBMLmetabId)));
					// The key is the unencoded compound ID plus suffix, while the stored line
					// holds the encoded form.
					Met2Add.put(metabId+MetComp.get(SBMLmetabId),tempStr );
					if (!keyToRemove.contains(SBMLmetabId)) keyToRemove.add(SBMLmetabId);
				}
					
			}	
				
		}
		
		// Removal and insertion run only after the scan, because changing metabolites while
		// iterating its keySet would throw ConcurrentModificationException.
		for (String met2remove : keyToRemove){
			metabolites.remove(met2remove);
		}
		
		for (String met2add: Met2Add.keySet()){
			metabolites.put(met2add,Met2Add.get(met2add));
		}
		
	
		System.out.println(metabolites.size());
		
		HashMap<String, List<String>> Rxn2Add = new HashMap<String, List<String>>();
		List<String> Rxn2Remove = new ArrayList<String>();
		
		int MetStart = 0;
		int MetStop = 0;
		
		Set<String> metabolitesID = RMS.metab.keySet();
		Set<String>goodRxns = new HashSet<String>();
		int tempnum1 =0;
		runs: while (tempnum1 > -1){
			int rxnnume = 0;
			rxn:for (String SBMLrxnId: reactions.keySet()){
				rxnnume++;
				
				// goodRxns holds reactions that got through all their lines without a split, so
				// later passes skip them.
				if (goodRxns.contains(SBMLrxnId) && rxnnume < reactions.size()) continue; 
				
				int runcount = 1;
				
				int version = 0;
				
				List <String> rxnbody = reactions.get(SBMLrxnId);
				
				int lineNum = 0;
				
				for (String rxnline : rxnbody){
					if (rxnline.indexOf("<speciesReference species=\"")!= -1){
						
						// 27 is the length of <speciesReference species="; the ID ends at "
						// stoichiometry.
						MetStart = rxnline.indexOf("<speciesReference species=\"")+27;
						MetStop = rxnline.indexOf("\" stoichiometry");
						
						for (String MetabId :metabolitesID){
							
							// Only IDs among the original species in MetComp are tested, so
							// compound IDs already written into a copy are not matched again,
							// while its other parent species still are.
							if (MetComp.keySet().contains(rxnline.substring(MetStart,MetStop)))
								if (RMS.metab.get(MetabId).equals(RMS.decodeID(rxnline.substring(MetStart,MetStop).replace(MetComp.get(rxnline.substring(MetStart,MetStop)), "")))){
									
									List<String> rxnreplacement = new ArrayList<String>();

											// One copy per matching compound, numbered by version:
											// a reaction R with parent A (compounds a1, a2)
											// becomes R_0 and R_1, and if it also uses parent B
											// (b1, b2), later passes turn those into R_0_0, R_0_1,
											// R_1_0 and R_1_1.
											String ID = SBMLrxnId+"_"+ version;
											version++;
											
											System.out.println(lineNum+ "-------->"+rxnbody.get(lineNum));
											int LN =0;
											for (String tempstr3 : rxnbody){
												
												
												if (LN==0){
													int RxnIDstart = tempstr3.indexOf("<reaction id=\"")+14;
													int RxnIDstop = tempstr3.indexOf("\" name");
													
													rxnreplacement.add(tempstr3.replace(tempstr3.substring(RxnIDstart, RxnIDstop), ID));
												}else {
													if(LN != lineNum)
														rxnreplacement.add(tempstr3);
													
													else{
														System.out.println(ID+"---->"+ tempstr3.substring(MetStart, MetStop)+"--"+MetabId);
														rxnreplacement.add(tempstr3.replace(RMS.encodeId(RMS.metab.get(MetabId))+MetComp.get(tempstr3.substring(MetStart,MetStop)), (RMS.encodeId(MetabId)+MetComp.get(tempstr3.substring(MetStart,MetStop)))));
													}
												}	
												LN++;
												
											}
											
											
											Rxn2Add.put(ID, rxnreplacement);
											if (!Rxn2Remove.contains(SBMLrxnId)) {
												Rxn2Remove.add(SBMLrxnId);
											}
											
										
								}
							
							
						}	
						// Changes are applied here, after each species-reference line, and the
						// break below starts a fresh iterator, since reactions cannot change under
						// a live one.
						for (String r2a : Rxn2Add.keySet()){
							reactions.put(r2a, Rxn2Add.get(r2a));
						}
						
						for (String r2r : Rxn2Remove){
							reactions.remove(r2r);
						}
						
						// the reaction map was changed, so restart the pass over the reactions
						if (Rxn2Remove.size()!=0){
							Rxn2Add = new HashMap<String, List<String>>();
							Rxn2Remove = new ArrayList<String>();
							System.out.println("continue invoked");
							break rxn;
						}
						
					}
					lineNum++;
				}
				
				runcount++;
				
				goodRxns.add(SBMLrxnId);
				
				System.out.println(rxnnume+" == "+reactions.size()+" ?");
				// Ends when a full pass reaches the last reaction without restarting; rxnnume
				// counts visited keys, including ones skipped as already done, and the last one is
				// checked again even when done so that this test is reached.
				if (rxnnume== reactions.size()) break runs;
			}
			tempnum1++;
		}	
		System.out.println("Final number of reactions: "+reactions.size());
		RMS.CreateSBMLwithSubMetab(SBML, reactions, metabolites, outfile);
				
	}

	public void CreateSBMLwithSubMetab(List<String> SBML, HashMap<String, List<String>> reactions, HashMap<String, String> metabolites,
			String filename) {

		ArrayList<String> NewSBML = new ArrayList<String>();
		int trigger = 0;
		boolean metabflag = false;
		boolean rxnflag = false;
		for (String m : SBML){
			// Tags are matched by whole-line equality, so a list tag with surrounding whitespace
			// or other content on its line is not recognised.
			if (m.equals("<listOfSpecies>")) trigger = 1;
			else if (m.equals("</listOfSpecies>")) trigger = 2;
			else if (m.equals("<listOfReactions>")) trigger = 3;
			else if (m.equals("</listOfReactions>")) trigger = 4;
			
			// inside the species or reaction lists the original lines are replaced by the new ones
			if (trigger != 0 && trigger != 2 && trigger != 4){
				// The first line inside each list emits the opening tag and every map entry in
				// HashMap key order; the flags keep the list's remaining original lines from being
				// copied, while the closing tags fall to the else branch and are kept.
				if (trigger == 1 && !metabflag){
					NewSBML.add("<listOfSpecies>");
					for (String n : metabolites.keySet()) NewSBML.add(metabolites.get(n));
					metabflag = true;
				}
				else if (trigger == 3 && !rxnflag){
					NewSBML.add("<listOfReactions>");
					for (String o: reactions.keySet()){
						for(String p : reactions.get(o)) NewSBML.add(p);
						rxnflag = true;	
					}	
				}
			}
			else NewSBML.add(m);
		}
		// The assembled lines and the output name go to makeList.
		GetStats GS = new GetStats();
		GS.makeList(filename, NewSBML);
		
	}

	/**
	 * Undoes encodeId's escapes and strips one leading underscore, e.g. _2__45__OXO becomes 2-OXO.
	 */
	public String decodeID(String name) {

		name = name.replaceAll("__45__", "-");
		name = name.replaceAll("__91__", "\\[");
		name = name.replaceAll("__93__", "\\]");
		name = name.replaceAll("__47__", "/");
		name = name.replaceAll("__46__", "\\.");
		name = name.replaceAll("^_", "");
		return name;
	}

	public String encodeId(String name) {
		// A leading digit gets an underscore prefix; after that the name starts with _, so no
		// later digit in the loop matches.
		for (int n=0; n<=9; n++){
			if (name.startsWith(Integer.toString(n))){
				name = name.replaceFirst(Integer.toString(n), "_"+Integer.toString(n));
			}
		}
		// The patterns are regular expressions, hence the escaped [ ] and .; e.g. 2-OXO becomes
		// _2__45__OXO.
		name = name.replaceAll("-", "__45__");
		name = name.replaceAll("\\[", "__91__");
		name = name.replaceAll("\\]", "__93__");
		name = name.replaceAll("/", "__47__");
		name = name.replaceAll("\\.", "__46__");
		return name;
	}

	public void makeMetabTable (String f2){
		GenerateUpdateReports gUP1 = new GenerateUpdateReports ();
		
		gUP1.readReport(f2);
		List<String> metabolites = gUP1.getFcontents();
		String temp ="";
		
		int flag = 0;
		// A UNIQUE-ID - line sets temp, and the very next line, whatever it holds, gives the value
		// after its first S - ; if that line has no S -, index [1] throws
		// ArrayIndexOutOfBoundsException.
		for (String n: metabolites){
			if (n.contains("UNIQUE-ID - ")){
				flag = 1;
				temp = n.split("ID - ")[1];
				continue;
			}
			else if (flag ==1){
				flag=0;
				metab.put(temp, n.split("S - ")[1]);
			
				continue;
			}	
					
		}
	
	}
	
}
