/*
 * Reads a tab-separated ID map with MakeIDMap and compares its keys with the DNA-Segments
 * instances of the organism database opened through Javacyc. Each key found there gets its mapped
 * ID written into ACCESSION-1 and SYNONYMS, and a ReportElement is recorded. Keys missing under
 * both the old and the new ID are collected in MissingG. The report rows are handed to writeReport
 * with trypanocyc_R.csv, and the missing list to makeList with Trypanocycmissinggenes.txt.
 */
package velvefen.projects.trypanocyc;

import baobab.hypercyc.connection.Javacyc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UpdateGeneID {

	/**
	 * Keys are upper-case Tb IDs from the map file; each value is the upper-case first column of
	 * its line.
	 */
	public HashMap<String,String> IDmaplist = new HashMap <String, String>();
	public ArrayList<String> DBgenelist = new ArrayList<String>();
	public ArrayList<String> MissingG = new ArrayList<String>();

	public static void main (String[] arg){
		String f = arg [0];//geneIDmapfile
		String org = arg[1];//org Abberviation, 
		String location = "";
		UpdateGeneID UGI = new UpdateGeneID();
		Javacyc cyc = new Javacyc(org);
		GetStats gS = new GetStats();
		ArrayList<ReportElement> RElist = new ArrayList<ReportElement>();
		GenerateUpdateReports gUR = new GenerateUpdateReports();
		
		
		Date date = new Date(); 
		DateFormat dateformat = new SimpleDateFormat("dd/MM/yy");
		
		UGI.IDmaplist = UGI.MakeIDMap(f);
		UGI.DBgenelist = cyc.getClassAllInstances("|DNA-Segments|");
		UGI.DBgenelist = gS.refineList(UGI.DBgenelist);
		
				
		for (String m : UGI.IDmaplist.keySet()){
			
			// DBgenelist is an ArrayList, so each contains call scans the whole list.
			if (UGI.DBgenelist.contains(m)){
				// The new ID is sent wrapped in double quotes.
				cyc.putSlotValue(m, "ACCESSION-1","\"" +UGI.IDmaplist.get(m)+"\"");
				cyc.addSlotValue(m, "SYNONYMS", "\"" +UGI.IDmaplist.get(m)+"\"");
				ReportElement eR = new ReportElement (dateformat.format(date), m, "Added "+UGI.IDmaplist.get(m)+" to the ACCESSION-1 and SYNONYM slots", "Updating the IDs");
				RElist.add(eR);
				System.out.println(m+"-----"+cyc.getSlotValue(m, "ACCESSION-1")+"-----"+cyc.getSlotValue(m, "COMMON-NAME"));
			}else if (UGI.DBgenelist.contains(UGI.IDmaplist.get(m))) System.out.println("Gene "+UGI.IDmaplist.get(m)+" already updated");	
				else {
				// Reached when neither the key nor its mapped ID is among the database genes.
				UGI.MissingG.add(UGI.IDmaplist.get(m));
				System.out.println("Gene "+m+" added to list to add");
			}
			
		}
		
		if (arg.length != 0) location = arg[0]+"_";
		gUR.createHeader("TRYPANOCYC","Trypanocyc report 2013 version");
		gUR.rElist = RElist;
		gUR.writeReport("trypanocyc_R.csv");
		gS.makeList("Trypanocycmissinggenes.txt", UGI.MissingG);
		
		
	}
	
	
	
	public HashMap<String,String> MakeIDMap(String f){
		File fin = new File(f);
		List<String> text = new ArrayList<String>();
		HashMap<String, String> IDmap = new HashMap<String, String>();

		try {
			FileReader fr = new FileReader(fin);
			BufferedReader br = new BufferedReader(fr);
			String temp1="";
			
			try {
			while ((temp1=br.readLine()) != null){ 
				text.add(temp1);
			}
			} finally {
				br.close();
			}

		} catch (FileNotFoundException e) {
			// A missing or unreadable file is only printed, leaving text empty or partial, so the
			// returned map is empty or partial too.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		for (int i=0; i<text.size(); i++){
			String[] temparr = text.get(i).split("\t");
			
			for (int j=1; j<temparr.length; j++){
				// The class admits letters, digits, apostrophe and dot, and matches needs the
				// whole column to fit, e.g. Tb927.1.100; every matching column maps to its line's
				// first column, and a later repeat overwrites an earlier one.
				if (temparr[j].matches("^Tb[a-zA-Z0-9'.']*")){
					
					IDmap.put(temparr[j].toUpperCase(), temparr[0].toUpperCase());
				}
			}
			
		}
		
		return IDmap;
	}

}
