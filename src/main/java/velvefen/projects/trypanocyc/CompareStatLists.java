package velvefen.projects.trypanocyc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tab-separated lists (id, then scores or notes) that the curation programs compare.
 */
public class CompareStatLists {
	
	/**
	 * Maps the first field of each line to the rest of the line after the first tab ("" when
	 * none); a file that cannot be read gives what was read so far.
	 */
	public HashMap<String, String> getListFromFile(File f){
		HashMap<String, String> list = new HashMap<String, String>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;
			while((line = br.readLine()) != null){
				int tab = line.indexOf('\t');
				// A line with no tab maps in full to "". When two lines share the same first
				// field, the later line wins.
				if(tab < 0) list.put(line, "");
				else list.put(line.substring(0, tab), line.substring(tab+1));
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
