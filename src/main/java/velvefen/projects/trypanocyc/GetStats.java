package velvefen.projects.trypanocyc;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Small list helpers for the TrypanoCyc curation programs.
 */
public class GetStats {
	
	/**
	 * Frame ids as plain strings: enclosing |...| and blanks stripped, empty entries and
	 * duplicates dropped, order kept.
	 */
	public ArrayList<String> refineList(ArrayList<String> list){
		// Keeps the first position of each entry and drops later duplicates.
		LinkedHashSet<String> refined = new LinkedHashSet<String>();
		for(String s : list){
			if(s == null) continue;
			s = s.trim();
			// length > 1 keeps a lone "|" unchanged. For example, " |PWY-1| " gives "PWY-1".
			if(s.length()>1 && s.startsWith("|") && s.endsWith("|")) s = s.substring(1, s.length()-1).trim();
			if(!s.isEmpty()) refined.add(s);
		}
		return new ArrayList<String>(refined);
	}
	
	/**
	 * Writes one element per line, replacing the file; errors are printed.
	 */
	public void makeList(String file, List<String> lines){
		if(file == null){
			System.err.println("No output file given");
			return;
		}
		try {
			FileWriter fw = new FileWriter(file);
			for(String l : lines) fw.write(l+"\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
