/*
 * Merges per-reaction confidence scores from several input files into one tab-separated list. The
 * arguments are scanned once: input files follow -in and the output name follows -out. Each id
 * from every file then gets a single score, and each id is written with its final score through
 * GetStats.makeList.
 */
package velvefen.projects.trypanocyc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MergeConfidenceScoreLists {
	private ArrayList<String> infile;
	private String outfile;
	static boolean flag=false;
	public static void main(String []args){
		MergeConfidenceScoreLists MCSL = new MergeConfidenceScoreLists();
		MCSL.infile = new ArrayList<String>();
		for(int i=0;i<args.length;i++){
			// Arguments before the first -in are ignored. After it, anything other than -in and
			// -out is taken as an input file, and a second -in stops the program with status 0.
			if(flag == false &&args[i].equals("-in"))
				flag=true;
			else if (flag==true && args[i].equals("-in")){
				System.err.println("Provide atleast one input file. Please check syntax");
				System.exit(0);
			}else if (flag==true && (!args[i].equals("-in")) && (!args[i].equals("-out") )){
				MCSL.infile.add(args[i]);
				System.out.println("Infile is "+MCSL.infile);
			} else if (flag == true && (!args[i].equals("-in")) && (args[i].equals("-out"))){
				// -out must be followed by a name, and i is advanced so that the name is not read
				// as an input file.
				MCSL.outfile=args[i+1];
				System.out.println("Outfile is "+MCSL.outfile);
				i=i+1;
			}
		}
		CompareStatLists CSL = new CompareStatLists();
		GetStats GS = new GetStats();
		HashMap<String, Integer> ConfscoreList = new HashMap<String,Integer>();
		ArrayList<String> output = new ArrayList<String>();
		
		for(String fname : MCSL.infile){
			File f = new File(fname);
			HashMap<String,String> fcontents = CSL.getListFromFile(f);
			for(String fcontent:fcontents.keySet()){
				for(int j=-2;j<5;j++){
					// contains matches substrings, so a value of -1 matches both j=-1 and j=1.
					// Since -1 is tried first and stored, the later 1 finds -1 and changes
					// nothing.
					if(fcontents.get(fcontent).contains(j+"")){
						if(ConfscoreList.keySet().contains(fcontent)){
							if(ConfscoreList.get(fcontent) == 0){
								System.out.println("New Submitted score found "+j);
								ConfscoreList.put(fcontent,j);
							}							
							else if (j>0&&ConfscoreList.get(fcontent)>0 && ConfscoreList.get(fcontent)<j)
							{	
								System.out.println("higher score found for "+fcontent+"\t"+j);
								ConfscoreList.put(fcontent, j);}
							else if (j<0&&ConfscoreList.get(fcontent)>j){
								System.out.println("higher negative score found for "+fcontent+"\t"+j);
								ConfscoreList.put(fcontent, j);
								System.out.println("higher negative score found for "+fcontent+"\t"+ConfscoreList.get(fcontent));
							}
						}else
							ConfscoreList.put(fcontent, j);
					}
				}
			}
		}
		for(String rxnID : ConfscoreList.keySet()){
			output.add(rxnID+"\t"+ConfscoreList.get(rxnID));
		}
		GS.makeList(MCSL.outfile, output);
	}
}
