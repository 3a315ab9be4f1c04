package velvefen.projects.symbiocyc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import velvefen.utils.network_attributes.GetPathwayReport;

/**Generate all pathway report files*/
public class GenerateAllPathwayReportFiles {

  /**
   * This function generates all the pathwayReport files
   * @param args
   * 	args[0] : tab-separated input file, one organism per line, with the BioCyc id in the second column
   * 	args[1] : output directory
   * 	args[2] : the reference pathway file
   *
   * @throws IOException 
   */
  public static void main(String args[]) throws IOException{
		String fileIn = args[0];
		String rep = args[1];
		String fileRef = args[2];
		
		FileInputStream ips = new FileInputStream(fileIn); 
		InputStreamReader ipsr = new InputStreamReader(ips);
		BufferedReader br = new BufferedReader(ipsr);
		String ligne;

		while((ligne = br.readLine()) != null) {
			if (ligne.matches("^#.*|\\s*")) {continue;}
			String tab[] = ligne.split("\\t");
			// The organism id comes from the second tab-separated column. A line without a tab
			// makes tab[1] throw.
			String id = tab[1];
			

			// We create the directory
  	  		String subDir = rep+"/"+id;
			// rep/id must exist before the report file is written into it.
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
			
			// we create the pathway report file
			String fileOut = subDir+"/pathwayReport.txt";
			System.err.println("Creating the pathway report file of "+id+" in "+fileOut);
			// The same reference pathway file is passed to compute for every organism.
			GetPathwayReport gpr = new GetPathwayReport(id, "metab-all", true);
			gpr.compute(fileRef, fileOut);		
		}
		br.close();
	}

}
