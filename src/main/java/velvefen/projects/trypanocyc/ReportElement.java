/*
 * Holds one report row of four text fields, built from the fields directly or from a tab-separated
 * line, and joins them back with any delimiter.
 */
package velvefen.projects.trypanocyc;

public class ReportElement {
	
	private String date;
	private String framename;
	private String correction;
	private String comment;
	
	public ReportElement (String date, String framename, String correction, String comment){
		this.date = date;
		this.framename = framename;
		this.correction = correction;
		this.comment = comment;
		
	}
	
	//use this constructor for creating objects from a line in the delimited text file
	public ReportElement (String line){
		// A limit of -1 keeps trailing empty fields, so a row with an empty comment still yields
		// four entries; a line with fewer than three tabs throws on the missing index.
		String [] tempstr = line.split("\t", -1);
		this.date = tempstr[0];
		this.framename = tempstr[1];
		this.correction = tempstr[2];
		this.comment = tempstr[3];
	}
	
	public String getDataAsString(String delim){
		
		String out = date+ delim+framename+delim+correction+delim+comment;
		return out;
	}
	
	public String getDate(){
		return date;
	}
	
	public String getFrameName(){
		return framename;
	}

}
