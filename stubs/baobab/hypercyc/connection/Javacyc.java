/*
 * Stand-in for Javacyc, the Java client of the Pathway Tools server (the host program cannot run
 * here). It answers the called queries from a pathway/genome database kept as Pathway Tools'
 * attribute-value flat files: reactions.dat, compounds.dat, pathways.dat, classes.dat, genes.dat,
 * proteins.dat, enzrxns.dat (every *.dat file found is read; all are optional). The database of
 * organism ORG is the folder <root>/ORG (name matched ignoring case), where <root> is the system
 * property pathwaytools.pgdb.dir (default: "pgdb" in the working directory).
 *
 * File format: "# ..." comment lines, "ATTRIBUTE - value" lines, "^ANNOTATION - value" lines
 * annotating the value above, "/..." lines continuing the value above, "//" ending a frame. The
 * frame id is its UNIQUE-ID. Frames of classes.dat are classes; the TYPES of a frame are its
 * classes, and those of a class its superclasses. Each file also puts its frames in a root class:
 * reactions.dat Reactions, compounds.dat Compounds, pathways.dat Pathways, genes.dat Genes and
 * DNA-Segments, proteins.dat Proteins (and Polypeptides when without COMPONENTS), enzrxns.dat
 * Enzymatic-Reactions.
 *
 * putSlotValue and addSlotValue change the frames in memory; saveKB writes the changed files back.
 */
package baobab.hypercyc.connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/** Queries on one pathway/genome database. */
public class Javacyc {

	/** The system property naming the folder of the databases */
	public static final String DIR_PROPERTY = "pathwaytools.pgdb.dir";

	private File dir;
	/** frame id -> lines {attribute, value}, in file order */
	private LinkedHashMap<String, ArrayList<String[]>> frames = new LinkedHashMap<String, ArrayList<String[]>>();
	/** frame id -> file name */
	private HashMap<String, String> fileOf = new HashMap<String, String>();
	/** file name -> comment lines at its top */
	private LinkedHashMap<String, ArrayList<String>> headers = new LinkedHashMap<String, ArrayList<String>>();
	private HashSet<String> changed = new HashSet<String>();

	/** The folder holding one folder per database */
	static File root() {
		return new File(System.getProperty(DIR_PROPERTY, "pgdb"));
	}

	/** Opens the database of an organism */
	public Javacyc(String orgId) {
		File[] orgs = root().listFiles();
		for (int i = 0; orgs != null && i < orgs.length; i++) {
			if (orgs[i].isDirectory() && orgs[i].getName().equalsIgnoreCase(orgId)) dir = orgs[i];
		}
		if (dir == null) {
			System.err.println("[WARNING] No database " + orgId + " in " + root().getAbsolutePath());
			return;
		}
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.getName().endsWith(".dat")) load(f);
		}
	}

	private void load(File f) {
		ArrayList<String> header = new ArrayList<String>();
		headers.put(f.getName(), header);
		ArrayList<String[]> lines = new ArrayList<String[]>();
		boolean top = true;
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("#")) {
					if (top) header.add(line);
					continue;
				}
				top = false;
				if (line.startsWith("//")) {
					store(f.getName(), lines);
					lines = new ArrayList<String[]>();
				} else if (line.startsWith("/") && !lines.isEmpty()) {
					String[] last = lines.get(lines.size() - 1);
					last[1] += "\n" + line.substring(1);
				} else if (!line.trim().isEmpty()) {
					int i = line.indexOf(" - ");
					lines.add(i < 0 ? new String[] { line.replaceAll(" -$", "").trim(), "" } : new String[] { line.substring(0, i), line.substring(i + 3) });
				}
			}
			br.close();
			store(f.getName(), lines);
		} catch (IOException e) {
			System.err.println("[WARNING] Cannot read " + f + ": " + e.getMessage());
		}
	}

	private void store(String file, ArrayList<String[]> lines) {
		for (String[] l : lines) {
			if (l[0].equals("UNIQUE-ID")) {
				frames.put(l[1], lines);
				fileOf.put(l[1], file);
				return;
			}
		}
	}

	private static String strip(String id) {
		return id.replaceAll("^\\|(.*)\\|$", "$1");
	}

	/** All values of a slot; empty for an unknown frame or slot */
	public ArrayList<String> getSlotValues(String frame, String slot) {
		ArrayList<String> res = new ArrayList<String>();
		ArrayList<String[]> lines = frames.get(strip(frame));
		for (int i = 0; lines != null && i < lines.size(); i++) {
			if (lines.get(i)[0].equals(slot)) res.add(lines.get(i)[1]);
		}
		return res;
	}

	/** The first value of a slot, "NIL" when it has none */
	public String getSlotValue(String frame, String slot) {
		ArrayList<String> v = getSlotValues(frame, slot);
		return v.isEmpty() ? "NIL" : v.get(0);
	}

	/** The annotation of one value of a slot (e.g. the COEFFICIENT of a LEFT compound), "NIL" when none */
	public String getValueAnnot(String frame, String slot, String value, String annot) {
		ArrayList<String[]> lines = frames.get(strip(frame));
		for (int i = 0; lines != null && i < lines.size(); i++) {
			if (lines.get(i)[0].equals(slot) && lines.get(i)[1].equals(value)) {
				for (int j = i + 1; j < lines.size() && lines.get(j)[0].startsWith("^"); j++) {
					if (lines.get(j)[0].equals("^" + annot)) return lines.get(j)[1];
				}
			}
		}
		return "NIL";
	}

	/** Replaces the values of a slot by one value (a Lisp string "\"...\"" loses its quotes) */
	public void putSlotValue(String frame, String slot, String value) {
		ArrayList<String[]> lines = edit(frame);
		if (lines == null) return;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i)[0].equals(slot)) {
				lines.remove(i);
				while (i < lines.size() && lines.get(i)[0].startsWith("^")) lines.remove(i);
				i--;
			}
		}
		lines.add(new String[] { slot, unquote(value) });
	}

	/** Adds a value to a slot (a Lisp string "\"...\"" loses its quotes) */
	public void addSlotValue(String frame, String slot, String value) {
		ArrayList<String[]> lines = edit(frame);
		if (lines != null) lines.add(new String[] { slot, unquote(value) });
	}

	private ArrayList<String[]> edit(String frame) {
		ArrayList<String[]> lines = frames.get(strip(frame));
		if (lines == null) System.err.println("[WARNING] No frame " + frame);
		else changed.add(fileOf.get(strip(frame)));
		return lines;
	}

	private static String unquote(String v) {
		return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
	}

	/** True if the frame is a class (a frame of classes.dat) */
	public boolean isClass(String frame) {
		return "classes.dat".equals(fileOf.get(strip(frame)));
	}

	/** True if the frame is an instance or subclass of cls, through TYPES and its file's root class */
	private boolean isA(String frame, String cls) {
		ArrayList<String> todo = getSlotValues(frame, "TYPES");
		String file = fileOf.get(frame);
		if ("reactions.dat".equals(file)) todo.add("Reactions");
		if ("compounds.dat".equals(file)) todo.add("Compounds");
		if ("pathways.dat".equals(file)) todo.add("Pathways");
		if ("enzrxns.dat".equals(file)) todo.add("Enzymatic-Reactions");
		if ("genes.dat".equals(file)) {
			todo.add("Genes");
			todo.add("DNA-Segments");
		}
		if ("proteins.dat".equals(file)) {
			todo.add("Proteins");
			if (getSlotValues(frame, "COMPONENTS").isEmpty()) todo.add("Polypeptides");
		}
		HashSet<String> seen = new HashSet<String>();
		while (!todo.isEmpty()) {
			String t = strip(todo.remove(todo.size() - 1));
			if (t.equals(cls)) return true;
			if (seen.add(t) && isClass(t)) todo.addAll(getSlotValues(t, "TYPES"));
		}
		return false;
	}

	/** Ids of the frames (not classes) that are instances of the class "|X|", in file order */
	public ArrayList<String> getClassAllInstances(String cls) {
		ArrayList<String> res = new ArrayList<String>();
		for (String f : frames.keySet()) {
			if (!isClass(f) && isA(f, strip(cls))) res.add(f);
		}
		return res;
	}

	private boolean isTransport(String rxn) {
		if (isA(rxn, "Transport-Reactions")) return true;
		for (String side : new String[] { "LEFT", "RIGHT" }) {
			for (String c : getSlotValues(rxn, side)) {
				if (!getValueAnnot(rxn, side, c, "COMPARTMENT").equals("NIL")) return true;
			}
		}
		return false;
	}

	/**
	 * Reactions of a kind: "transport" (Transport-Reactions or compartments given), "metab-all"
	 * (the others), "small-molecule" (Small-Molecule-Reactions, or when the database has none,
	 * the non-transport reactions between compounds only), "all"; none for another kind
	 */
	public ArrayList<String> allRxns(String type) {
		ArrayList<String> all = getClassAllInstances("Reactions"), res = new ArrayList<String>();
		boolean smm = !getClassAllInstances("Small-Molecule-Reactions").isEmpty();
		for (String r : all) {
			boolean t = isTransport(r);
			boolean cpds = true;
			for (String c : getSlotValues(r, "LEFT")) cpds &= isA(strip(c), "Compounds");
			for (String c : getSlotValues(r, "RIGHT")) cpds &= isA(strip(c), "Compounds");
			if (type.equals("all") || (type.equals("transport") && t) || (type.equals("metab-all") && !t)
					|| (type.equals("small-molecule") && (smm ? isA(r, "Small-Molecule-Reactions") : !t && cpds))) {
				res.add(r);
			}
		}
		return res;
	}

	/** Compounds found on both sides of a transport reaction */
	public ArrayList<String> allTransportedChemicals() {
		LinkedHashSet<String> res = new LinkedHashSet<String>();
		for (String r : allRxns("transport")) {
			ArrayList<String> right = getSlotValues(r, "RIGHT");
			for (String c : getSlotValues(r, "LEFT")) {
				if (right.contains(c)) res.add(c);
			}
		}
		return new ArrayList<String>(res);
	}

	/** Reactions having the compound on one side */
	public ArrayList<String> reactionsOfCompound(String cpd) {
		ArrayList<String> res = new ArrayList<String>();
		for (String r : getClassAllInstances("Reactions")) {
			if (getSlotValues(r, "LEFT").contains(cpd) || getSlotValues(r, "RIGHT").contains(cpd)) res.add(r);
		}
		return res;
	}

	/** Genes of a protein: its GENE, else those of its COMPONENTS */
	public ArrayList<String> genesOfProtein(String protein) {
		LinkedHashSet<String> res = new LinkedHashSet<String>(getSlotValues(protein, "GENE"));
		if (res.isEmpty()) {
			for (String c : getSlotValues(protein, "COMPONENTS")) res.addAll(genesOfProtein(c));
		}
		return new ArrayList<String>(res);
	}

	/** Genes of the enzymes of a reaction (ENZYMATIC-REACTION, then ENZYME) */
	public ArrayList<String> genesOfReaction(String rxn) {
		LinkedHashSet<String> res = new LinkedHashSet<String>();
		for (String er : getSlotValues(rxn, "ENZYMATIC-REACTION")) {
			for (String p : getSlotValues(er, "ENZYME")) res.addAll(genesOfProtein(p));
		}
		return new ArrayList<String>(res);
	}

	/** Genes of the reactions of a pathway and of its sub-pathways */
	public ArrayList<String> genesOfPathway(String pathway) {
		LinkedHashSet<String> res = new LinkedHashSet<String>();
		for (String r : getSlotValues(pathway, "REACTION-LIST")) {
			res.addAll(isA(strip(r), "Pathways") ? genesOfPathway(r) : genesOfReaction(r));
		}
		return new ArrayList<String>(res);
	}

	/** All pathways */
	public ArrayList<String> allPathways() {
		return getClassAllInstances("Pathways");
	}

	/** Writes the changed files back */
	public void saveKB() {
		for (String file : changed) {
			try {
				PrintWriter w = new PrintWriter(new File(dir, file));
				for (String h : headers.get(file)) w.println(h);
				for (String f : frames.keySet()) {
					if (!file.equals(fileOf.get(f))) continue;
					for (String[] l : frames.get(f)) w.println(l[0] + " - " + l[1].replace("\n", "\n/"));
					w.println("//");
				}
				w.close();
			} catch (IOException e) {
				System.err.println("[ERROR] Cannot write " + file + ": " + e.getMessage());
			}
		}
		changed.clear();
	}
}
