package meltatro.massspectrometry;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Vector;

import domsax.XmlParser;
import domsax.XmlParserException;
import domsax.XmlParserListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The design of an experiment: named sample sets, each made of named replicate sets of samples
 * (one measurement file per sample). Read from XML:
 * <pre>
 * &lt;experimentaldesign&gt;
 *   &lt;sampleset name="..."&gt;
 *     &lt;replicateset name="..."&gt;
 *       &lt;sample name="..." label="..."/&gt;   (label is optional and defaults to the name)
 * </pre>
 */
public class ExperimentalDesign
{
	/**
	 * A named group of replicate sets.
	 */
	public static class SampleSet
	{
		public Vector<ReplicateSet> getReplicateSets()
		{
			// The live vector; changes show in the set.
			return this.replicatesets;
		}

		public int getNrReplicateSets()
		{
			return this.replicatesets.size();
		}

		public ReplicateSet getReplicateSet(int index)
		{
			return this.replicatesets.get(index);
		}

		// Member fields
		protected Vector<ReplicateSet> replicatesets = new Vector<ReplicateSet>();
	}

	/**
	 * A named group of samples measured alike. The file of a sample is path/sample.extension (see
	 * setFileProperties).
	 */
	public class ReplicateSet
	{
		public String getName()
		{
			return this.name;
		}

		public int getNrSamples()
		{
			return this.samples.size();
		}

		public String getSample(int index)
		{
			return this.samples.get(index);
		}

		/**
		 * The display name of the sample.
		 */
		public String getLabel(int index)
		{
			return this.labels.get(index);
		}

		public int getNrFilenames()
		{
			return this.samples.size();
		}

		public String getFilename(int index)
		{
			// With path "data" and extension "xml", sample s1 gives data/s1.xml.
			return path + "/" + this.samples.get(index) + "." + extension;
		}

		public Vector<String> getFilenames()
		{
			Vector<String> filenames = new Vector<String>();
			for (int i = 0; i < samples.size(); i++)
				filenames.add(getFilename(i));
			return filenames;
		}

		// Member fields
		protected String name;
		protected Vector<String> samples = new Vector<String>(), labels = new Vector<String>();
	}

	/**
	 * Read a design (see the class description).
	 */
	public static ExperimentalDesign parseXml(InputStream input) throws IOException, XmlParserException
	{
		final ExperimentalDesign design = new ExperimentalDesign();
		XmlParser parser = new XmlParser();
		parser.addListener(new XmlParserListener() {
			// The root element of each handed-over document is taken as the sampleset; its name
			// attribute keys the set.
			public void onDocument(Document document, String xpath) throws XmlParserException
			{
				SampleSet sampleset = new SampleSet();
				NodeList replicatesets = document.getElementsByTagName("replicateset");
				for (int i = 0; i < replicatesets.getLength(); i++)
				{
					Element element = (Element) replicatesets.item(i);
					// The replicate set is an inner object of this design, so getFilename reads
					// the design's current path and extension. setFileProperties after parsing
					// still takes effect.
					ReplicateSet replicateset = design.new ReplicateSet();
					replicateset.name = element.getAttribute("name");
					// getElementsByTagName returns the sample elements at any depth below the
					// replicateset, in document order.
					NodeList samples = element.getElementsByTagName("sample");
					for (int j = 0; j < samples.getLength(); j++)
					{
						Element sample = (Element) samples.item(j);
						replicateset.samples.add(sample.getAttribute("name"));
						// A sample without a label attribute is labelled with its name, so labels
						// and samples always have the same length.
						replicateset.labels.add(sample.hasAttribute("label") ? sample.getAttribute("label") : sample.getAttribute("name"));
					}
					sampleset.replicatesets.add(replicateset);
				}
				// A later sampleset with the same name replaces the earlier one but keeps the
				// earlier one's place in the insertion order.
				design.samplesets.put(document.getDocumentElement().getAttribute("name"), sampleset);
			}
		}, "/experimentaldesign/sampleset");
		parser.parse(input);
		return design;
	}

	/**
	 * Set the directory and the file extension of the sample files.
	 */
	public void setFileProperties(String path, String extension)
	{
		this.path = path;
		this.extension = extension;
	}

	/**
	 * The sample set with the given name, null when there is none.
	 */
	public SampleSet getSampleSet(String name)
	{
		// null for an unknown name, so callers that go straight on to getReplicateSets throw.
		return this.samplesets.get(name);
	}

	/**
	 * Pack a set id (upper byte) and a spectrum id (lower byte) into one id.
	 */
	public static int toID(int setid, int spectrumid)
	{
		// The spectrum id is added unmasked, so it must lie in 0..255 to read back unchanged. For
		// example, toID(2, 5) = 517, which gives set 2 and spectrum 5 back.
		return ((setid & 0xff) << 8) + spectrumid;
	}

	public static int idToSetID(int id)
	{
		// Bits above the set byte are dropped.
		return (id >> 8) & 0xff;
	}

	public static int idToSpectrumID(int id)
	{
		return id & 0xff;
	}

	// Member fields
	protected LinkedHashMap<String, SampleSet> samplesets = new LinkedHashMap<String, SampleSet>();
	protected String path = ".", extension = "";
}
