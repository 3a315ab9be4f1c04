package velvefen.projects.trypanocyc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the curation report (a header, then one tab-separated ReportElement per line) and reads
 * text files line by line.
 */
public class GenerateUpdateReports {
	
	/**
	 * Public, and filled directly by callers; writeReport writes the elements in list order.
	 */
	public ArrayList<ReportElement> rElist = new ArrayList<ReportElement>();
	private ArrayList<String> header = new ArrayList<String>();
	private List<String> fcontents = new ArrayList<String>();
	
	/**
	 * Header of the next report: database and title lines, then the column names.
	 */
	public void createHeader(String db, String title){
		// Cleared first, so calling this again replaces the header instead of adding to it.
		header.clear();
		header.add("# "+db);
		header.add("# "+title);
		header.add("Date\tFrame\tCorrection\tComment");
	}
	
	/**
	 * Writes the header and rElist to file, replacing it; errors are printed.
	 */
	public void writeReport(String file){
		try {
			// This replaces any existing file and writes in the platform default charset.
			FileWriter fw = new FileWriter(file);
			for(String h : header) fw.write(h+"\n");
			for(ReportElement e : rElist) fw.write(e.getDataAsString("\t")+"\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every line of file (any text file) into getFcontents(); errors are printed.
	 */
	public void readReport(String file){
		// A new list is made, so a list returned earlier by getFcontents keeps its old lines.
		// After an error this list holds the lines read so far.
		fcontents = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while((line = br.readLine()) != null) fcontents.add(line);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public List<String> getFcontents(){
		return fcontents;
	}
}
