package meltatro.io.ipeak;

import domsax.XmlAttribute;
import domsax.XmlParserException;
import domsax.XmlWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import meltatro.io.IPeakHeader;
import meltatro.massspectrometry.ExperimentalDesign;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Header of a file of matched peak sets: the sets (data-sets) that were matched, each with its
 * samples. A peak's spectrum id is ExperimentalDesign.toID(set id, index of its sample in the set).
 * Written inside the header as &lt;sets&gt;&lt;set id="0" name=".."&gt;&lt;sample&gt;..&lt;/sample&gt;&lt;/set&gt;&lt;/sets&gt;.
 */
public class IPeakMatchHeader extends IPeakHeader
{
	/**
	 * A matched set with its samples.
	 */
	public static class Set
	{
		public int id;
		public String name;
		/**
		 * A sample's index here is the sample part of its spectrum id, so the order must not
		 * change.
		 */
		public Vector<String> samples = new Vector<String>();
	}

	public IPeakMatchHeader()
	{
		super("match");
	}

	/**
	 * The sets (the live vector).
	 */
	public Vector<Set> getSets()
	{
		return sets;
	}

	public void addSet(int id, String name, String... samples)
	{
		addSet(id, name, new Vector<String>(Arrays.asList(samples)));
	}

	public void addSet(int id, String name, Vector<String> samples)
	{
		Set set = new Set();
		set.id = id;
		set.name = name;
		// The samples are copied, so the caller's vector can change afterwards.
		set.samples.addAll(samples);
		sets.add(set);
	}

	/**
	 * The spectrum id of the sample of the named set; -1 when there is no such set or sample.
	 */
	public int toID(String setname, String sample)
	{
		// The first set with that name wins, and indexOf takes the first occurrence of a repeated
		// sample.
		for (Set set : sets)
			if (set.name.equals(setname) && set.samples.contains(sample))
				return ExperimentalDesign.toID(set.id, set.samples.indexOf(sample));
		return -1;
	}

	/**
	 * The sample name of the spectrum id; throws when the header has no such set or sample.
	 */
	public String idToSpectrumName(int spectrumid)
	{
		// An unknown set gives NullPointerException; an index beyond the samples gives
		// ArrayIndexOutOfBoundsException.
		return getSet(spectrumid).samples.get(ExperimentalDesign.idToSpectrumID(spectrumid));
	}

	/**
	 * The set name of the spectrum id, "unknown" when the header has no such set.
	 */
	public String idToSetName(int spectrumid)
	{
		// Negative ids, such as the -1 that toID returns, give "unknown" without being looked up.
		Set set = spectrumid < 0 ? null : getSet(spectrumid);
		return set == null ? "unknown" : set.name;
	}

	protected Set getSet(int spectrumid)
	{
		// The first set whose id matches wins.
		for (Set set : sets)
			if (set.id == ExperimentalDesign.idToSetID(spectrumid))
				return set;
		return null;
	}

	protected void write(XmlWriter xml) throws IOException
	{
		xml.writeTag("sets", XmlWriter.Tag.OPEN);
		for (Set set : sets)
		{
			xml.writeTag("set", XmlWriter.Tag.OPEN, new XmlAttribute("id", Integer.toString(set.id)), new XmlAttribute("name", set.name));
			for (String sample : set.samples)
				xml.writeElement("sample", sample);
			xml.writeTag("set", XmlWriter.Tag.CLOSE);
		}
		xml.writeTag("sets", XmlWriter.Tag.CLOSE);
	}

	protected void parse(Node parent) throws XmlParserException
	{
		// The base header fields are read first; the sets are appended to any already present.
		super.parse(parent);
		try
		{
			// getElementsByTagName searches the whole subtree, so a "set" at any depth counts, not
			// only one under sets.
			NodeList nodes = ((Element) parent).getElementsByTagName("set");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element element = (Element) nodes.item(i);
				Vector<String> samples = new Vector<String>();
				NodeList nodes_samples = element.getElementsByTagName("sample");
				for (int j = 0; j < nodes_samples.getLength(); j++)
					samples.add(nodes_samples.item(j).getTextContent());
				// A missing id attribute reads as "", and parseInt of that throws, which becomes
				// XmlParserException.
				addSet(Integer.parseInt(element.getAttribute("id")), element.getAttribute("name"), samples);
			}
		}
		catch (Exception e)
		{
			throw new XmlParserException("Unexpected exception: " + e.getMessage());
		}
	}

	/**
	 * The header with its sets.
	 */
	public String toString()
	{
		// Each insert lands after the one before it, because the end moves with every insert, so
		// the sets stay in order.
		StringBuffer str = new StringBuffer(super.toString());
		// before the closing bracket
		for (Set set : sets)
			str.insert(str.length() - 2, "  set " + set.id + ":   " + set.name + " " + set.samples + "\n");
		return str.toString();
	}

	protected Vector<Set> sets = new Vector<Set>();
}
