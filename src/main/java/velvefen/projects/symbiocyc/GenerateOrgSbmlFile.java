/*
 * Writes eight SBML files for one BioCyc database: the metab-all and small-molecule networks, each
 * with primary or all compounds, each under WithClasses or WithoutClasses. The constructor does
 * all the work: it builds one Cyc2File per network and calls writeToSbmlFile four times on each;
 * main passes extended as false.
 */
package velvefen.projects.symbiocyc;

import java.io.File;

import velvefen.io.Cyc2File;

/**Generate an SBML file for a BioCyc database*/
public class GenerateOrgSbmlFile {

	/**
	 * This function generates the desired file
	 * 
	 * @param org
	 * 	org : BioCyc BD 
	 * 	dir : the directory where to write the file
	 * 	extended : generates the 'extended' version
	 */
	public GenerateOrgSbmlFile(String org, String dir, Boolean extended){

		Cyc2File writer = new Cyc2File(org, "metab-all", true);

		// A missing directory is created with mkdirs, and if that fails the JVM exits with status
		// 1.
		String subDir = dir.concat("/WithClasses/"+org+"/");	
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
		// The first flag of writeToSbmlFile goes with the primCpds/allCpds name and the second
		// with the WithClasses/WithoutClasses directory, the same scheme CreateAllFiles.compute
		// uses, e.g. dir/WithoutClasses/org/allCpdsMetabSmmReactionsCompounds.xml.
		String fileName = subDir.concat("primCpdsMetabSmmReactionsCompounds.xml");
        writer.writeToSbmlFile(true, true, fileName, extended);
		fileName = subDir.concat("allCpdsMetabSmmReactionsCompounds.xml");
        writer.writeToSbmlFile(false, true, fileName, extended);

		subDir = dir.concat("/WithoutClasses/"+org+"/");	
		dirFile = new File(subDir);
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

		fileName = subDir.concat("primCpdsMetabSmmReactionsCompounds.xml");
        writer.writeToSbmlFile(true, false, fileName, extended);
		fileName = subDir.concat("allCpdsMetabSmmReactionsCompounds.xml");
        writer.writeToSbmlFile(false, false, fileName, extended);
		
		writer = new Cyc2File(org, "small-molecule", true);

		// The directory checks repeat for the small-molecule writer; the directories normally
		// exist already from the metab-all pass above.
		subDir = dir.concat("/WithClasses/"+org+"/");	
		dirFile = new File(subDir);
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

		fileName = subDir.concat("primCpdsSmmReactionsCompounds.xml");
        writer.writeToSbmlFile(true, true, fileName, extended);
		fileName = subDir.concat("allCpdsSmmReactionsCompounds.xml");
        writer.writeToSbmlFile(false, true, fileName, extended);
		
		subDir = dir.concat("/WithoutClasses/"+org+"/");	
		dirFile = new File(subDir);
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
		fileName = subDir.concat("primCpdsSmmReactionsCompounds.xml");
        writer.writeToSbmlFile(true, false, fileName, extended);
		fileName = subDir.concat("allCpdsSmmReactionsCompounds.xml");
        writer.writeToSbmlFile(false, false, fileName, extended);
	}



	/**
	 * To test the class
	 * @param args
	 * 	args[0] : BioCyc database
	 * 	args[1] : output directory
	 */
	public static void main(String[] args){
		// args[0] serves as both the database name and the name of the subdirectory.
		String org = args[0];
		String dir = args[1];
		// extended is always false when run from this entry point.
		Boolean extended = false;
		new GenerateOrgSbmlFile(org, dir, extended);		
	}

}
