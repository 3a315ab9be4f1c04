package velvefen.io;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import velvefen.biodata.BioChemicalReaction;
import velvefen.biodata.BioNetwork;
import velvefen.biodata.BioPathway;
import velvefen.biodata.BioPhysicalEntity;

/**
 * Reads an SBML file (level 2) into a BioNetwork: compartments, species, reactions with their
 * reversibility (true when not given) and stoichiometries (1 when not given), and the usual notes
 * ("KEY: value" paragraphs): SUBSYSTEM or PATHWAY, EC Number, GENE_ASSOCIATION, COFACTORS for
 * reactions; FORMULA, MASS, CHARGE, SMILES, INCHI for species. Ids are decoded ("__45__" gives
 * "-", a "_" before a leading digit is dropped).
 */
public class Sbml2Bionetwork {

	private BioNetwork bioNetwork = new BioNetwork();
	/**
	 * The constructor sets this before read() runs.
	 */
	private boolean readNotes = true;

	/** Reads the file; an unreadable file gives an empty network and a message */
	public Sbml2Bionetwork(String path) {
		this(path, true);
	}

	Sbml2Bionetwork(String path, boolean readNotes) {
		this.readNotes = readNotes;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Without namespace awareness the local names are null, and the
			// getElementsByTagNameNS("*", ...) lookups in all() would find nothing.
			f.setNamespaceAware(true);
			read(f.newDocumentBuilder().parse(new File(path)));
		} catch (Exception e) {
			System.err.println("[ERROR] Cannot read the SBML file " + path + ": " + e.getMessage());
		}
	}

	public BioNetwork getBioNetwork() {
		return bioNetwork;
	}

	/** Decodes an SBML id: "__NN__" gives the character of code NN, a "_" before a leading digit is dropped */
	public static String decodeId(String id) {
		// The "_" is dropped only when a digit follows it. For example, "_2__45__oxo" first
		// becomes "2__45__oxo" and then "2-oxo".
		Matcher m = Pattern.compile("__(\\d+)__").matcher(id.replaceAll("^_(\\d)", "$1"));
		StringBuffer sb = new StringBuffer();
		while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
		m.appendTail(sb);
		return sb.toString();
	}

	private static NodeList all(Element e, String tag) {
		// This searches the whole subtree, not only the direct children, and matches any namespace
		// prefix.
		return e.getElementsByTagNameNS("*", tag);
	}

	/** The note of the key, otherwise when there is none */
	private static String note(HashMap<String, String> notes, String key, String otherwise) {
		return notes.containsKey(key) ? notes.get(key) : otherwise;
	}

	private void read(Document doc) {
		Element root = doc.getDocumentElement();
		NodeList models = all(root, "model");
		// Only the first model is used.
		if (models.getLength() > 0) bioNetwork.setId(decodeId(((Element) models.item(0)).getAttribute("id")));
		NodeList l = all(root, "compartment");
		for (int i = 0; i < l.getLength(); i++) {
			Element c = (Element) l.item(i);
			// getAttribute returns "" for a missing attribute, so a compartment without a name
			// maps to "".
			bioNetwork.getCompartments().put(decodeId(c.getAttribute("id")), c.getAttribute("name"));
		}
		l = all(root, "species");
		for (int i = 0; i < l.getLength(); i++) {
			Element s = (Element) l.item(i);
			BioPhysicalEntity e = new BioPhysicalEntity(decodeId(s.getAttribute("id")), s.getAttribute("name"));
			e.setCompartment(decodeId(s.getAttribute("compartment")));
			e.setBoundaryCondition(s.getAttribute("boundaryCondition").equals("true"));
			HashMap<String, String> notes = notes(s);
			e.setFormula(note(notes, "FORMULA", ""));
			e.setMolecularWeight(note(notes, "MASS", ""));
			// A CHARGE note takes precedence over the charge attribute.
			e.setCharge(note(notes, "CHARGE", s.getAttribute("charge")));
			e.setSmiles(note(notes, "SMILES", ""));
			e.setInchi(note(notes, "INCHI", ""));
			bioNetwork.addPhysicalEntity(e);
		}
		l = all(root, "reaction");
		for (int i = 0; i < l.getLength(); i++) {
			Element x = (Element) l.item(i);
			BioChemicalReaction r = new BioChemicalReaction(decodeId(x.getAttribute("id")), x.getAttribute("name"));
			// Only the literal text "false" makes a reaction irreversible; a missing or other
			// value leaves it reversible.
			r.setReversible(!x.getAttribute("reversible").equals("false"));
			for (String side : new String[] { "listOfReactants", "listOfProducts" }) {
				NodeList lists = all(x, side);
				// Only the first list of each kind inside the reaction is read.
				NodeList refs = lists.getLength() == 0 ? null : all((Element) lists.item(0), "speciesReference");
				for (int j = 0; refs != null && j < refs.getLength(); j++) {
					Element ref = (Element) refs.item(j);
					String id = decodeId(ref.getAttribute("species"));
					// Species that are referenced but not declared are created with the id as
					// their name and default fields.
					if (bioNetwork.getBioPhysicalEntityById(id) == null) bioNetwork.addPhysicalEntity(new BioPhysicalEntity(id));
					String st = ref.getAttribute("stoichiometry");
					r.addParticipant(side.equals("listOfReactants"), bioNetwork.getBioPhysicalEntityById(id), st.isEmpty() ? "1" : st);
				}
			}
			NodeList ps = notes(x, "p");
			for (int j = 0; j < ps.getLength(); j++) {
				String[] kv = keyValue(ps.item(j).getTextContent());
				if (kv == null || kv[1].isEmpty()) continue;
				// Keys come from keyValue already upper-cased with spaces and "_" removed, which
				// is why "EC Number" is matched as "ECNUMBER" and "GENE_ASSOCIATION" as
				// "GENEASSOCIATION". A SUBSYSTEM value serves as both pathway id and name.
				if (kv[0].equals("SUBSYSTEM")) r.getPathwayList().put(kv[1], new BioPathway(kv[1], kv[1]));
				if (kv[0].startsWith("PATHWAY")) {
					// The text is split at the first " - " only. For example, "PWY-1 - glycolysis
					// - part" gives id "PWY-1" and name "glycolysis - part".
					String[] p = kv[1].split(" - ", 2);
					r.getPathwayList().put(p[0], new BioPathway(p[0], p.length > 1 ? p[1] : p[0]));
				}
				if (kv[0].equals("ECNUMBER")) r.setEcNumber(kv[1]);
				if (kv[0].equals("GENEASSOCIATION")) r.setGeneAssociation(kv[1]);
				if (kv[0].equals("COFACTORS")) for (String c : kv[1].split(", ")) r.getCofactors().add(c);
			}
			bioNetwork.addBiochemicalReaction(r);
		}
	}

	/** The paragraphs of the notes of an element, none when notes are not read */
	private NodeList notes(Element e, String tag) {
		NodeList n = all(e, "notes");
		// Looking up a tag named "__none__" is only a way to obtain an empty NodeList.
		return readNotes && n.getLength() > 0 ? all((Element) n.item(0), tag) : all(e, "__none__");
	}

	/** The "KEY: value" notes of a species, with keys upper-cased without spaces or _ */
	private HashMap<String, String> notes(Element e) {
		HashMap<String, String> res = new HashMap<String, String>();
		NodeList ps = notes(e, "p");
		for (int j = 0; j < ps.getLength(); j++) {
			String[] kv = keyValue(ps.item(j).getTextContent());
			// When a key appears twice, the later paragraph replaces the earlier one.
			if (kv != null) res.put(kv[0], kv[1]);
		}
		return res;
	}

	private static String[] keyValue(String text) {
		int i = text.indexOf(':');
		if (i < 0) return null;
		return new String[] { text.substring(0, i).toUpperCase().replaceAll("[ _]", ""), text.substring(i + 1).trim() };
	}
}
