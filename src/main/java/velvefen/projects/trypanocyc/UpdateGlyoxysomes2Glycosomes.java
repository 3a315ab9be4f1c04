/*
 * Finds reactions in the TRYPANO database whose RXN-LOCATIONS hold CCO-GLYOX-LUM, GLYCOSOME or
 * CCO-MICRO-LUM. It also finds reactions of transported chemicals located at
 * CCO-GLYOX-LUM-CCO-CYTOSOL or CCO-GLYOX-MEM. Each match is recorded as a report row stating a
 * change to CCO-GLYCO-LUM, and the rows go to writeReport.
 */
package velvefen.projects.trypanocyc;

import baobab.hypercyc.connection.Javacyc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class UpdateGlyoxysomes2Glycosomes {
		
	public static void main(String[] ARGS){
		String location = "";
		Javacyc cyc = new Javacyc("TRYPANO");
		
		ArrayList<ReportElement> RElist = new ArrayList<ReportElement>();
		GenerateUpdateReports gUR = new GenerateUpdateReports();
		
		Date date = new Date(); 
		DateFormat dateformat = new SimpleDateFormat("dd/MM/yy");
		
		GetStats GS = new GetStats();
		
		ArrayList<String> transmet = cyc.allTransportedChemicals();
		transmet = GS.refineList(transmet);
		
		ArrayList<String> allrxn = cyc.getClassAllInstances("|Reactions|");
		allrxn = GS.refineList(allrxn);
		
		// Prints the position of this one reaction in the refined list, or -1 if it is absent.
		System.out.println(allrxn.indexOf("TRANS-RXN1V8-4"));
		
		Set<String> rxn2add = new HashSet<String>();
		
		for (String s : allrxn){
			
			ArrayList<String> comp = cyc.getSlotValues(s, "RXN-LOCATIONS");
			for (String g : comp){
				// A reaction listing several of these locations gets one row per matching
				// location.
				if (g.equals("CCO-GLYOX-LUM") || g.equals("GLYCOSOME") || g.equals("CCO-MICRO-LUM")){
					System.out.println(s+"---"+ cyc.getSlotValues(s, "RXN-LOCATIONS"));
					ReportElement eR  = new ReportElement (dateformat.format(date), s, "Compartment changed from "+g+" to CCO-GLYCO-LUM", "These reactions belong in glycosome");
					RElist.add(eR);
				}
			}
			
		}
		
		for (String x: transmet){
			// Reactions are reached through each chemical, so one reaction can turn up under
			// several chemicals.
			ArrayList<String> rxn = cyc.reactionsOfCompound(x);
			for (String y: rxn){
				// a reaction moving several of the chemicals is reported once
				if (!rxn2add.add(y)) continue;
				ArrayList<String> comp = cyc.getSlotValues(y, "RXN-LOCATIONS");
				for (String g: comp){
					
					if (g.equals("CCO-GLYOX-LUM-CCO-CYTOSOL") || g.equals("CCO-GLYOX-MEM")){
						ReportElement eR  = new ReportElement (dateformat.format(date), y, "Compartment changed from "+g+" to CCO-GLYCO-LUM", "These reactions belong in glycosome");
						RElist.add(eR);
						System.out.println(y+"---"+ cyc.getSlotValues(y, "RXN-LOCATIONS"));
						continue;
					}
					
					
				}	
			}		
		}
		
		// With argument X the file is X_trypanocyc_report.csv; with none it is
		// trypanocyc_report.csv.
		if (ARGS.length != 0) location = ARGS[0]+"_";
		gUR.createHeader("TRYPANOCYC","Trypanocyc report 2013 version");
		gUR.rElist = RElist;
		gUR.writeReport(location+"trypanocyc_report.csv");
	}


}
