/*
 * Reads tab-separated molecule lines into groups keyed by the most recent comment line, with
 * molecules that precede any comment stored under the empty-string key.
 */
package meltatro.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import meltatro.util.Molecule;

import parsers.CSVParser;
import parsers.CSVParserListener;
import parsers.StringTools;

public class MoleculeParser
{
	public static HashMap<String,Vector<Molecule>> parse(InputStream in) throws IOException {
		final HashMap<String,Vector<Molecule>> molecules = new HashMap<String,Vector<Molecule>>();
		molecules.put("", new Vector<Molecule>());

		CSVParser csvparser = new CSVParser();
		csvparser.addListener(new CSVParserListener() {
			String name = "";
			public void comment(String comment) {
				name = comment.trim();
				// A repeated comment replaces its earlier group, so molecules listed under the
				// first occurrence are lost.
				molecules.put(name, new Vector<Molecule>());
			}
			public void line(String line, String comment) {
				String[] tokens = StringTools.split(line, '\t');
				try {
					// Lines with fewer than two tab fields throw here and are silently skipped.
					molecules.get(name).add( new Molecule(0, "", tokens[0], tokens[1]) );
				} catch(Exception e) { }
			}
		});
		csvparser.parse(in);

		return molecules;
	}
}
