package meltatro.io;

import domsax.XmlParser;
import domsax.XmlParserException;
import domsax.XmlParserListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.TotalIonCount;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the IPeak files IPeakWriter writes, plain or gzip-compressed. Groups of peaks are rebuilt
 * from their members, so their mass, intensities and scan (and a mass chromatogram's fit) are
 * derived again; the name, pattern id, spectrum id and annotations are read back.
 */
public class IPeakParser
{
	/**
	 * The contents of a file: the header (null when the file has none) and the top-level peaks.
	 */
	public static class Result<T extends IPeak>
	{
		/**
		 * Stays null when the file has no header element.
		 */
		public IPeakHeader header = null;
		public Vector<T> peaks = new Vector<T>();
	}

	/**
	 * Read a file with peaks of any type. The flag has no effect.
	 */
	public static Result<IPeak> parse(InputStream in, boolean flag) throws IOException, XmlParserException
	{
		// A null type accepts top-level peaks of every type.
		return parse(in, null);
	}

	/**
	 * Hand the header and the peaks of a file to the listener as they are read. The flag has no
	 * effect.
	 */
	public static void parse(InputStream in, boolean flag, IPeakParserListener listener) throws IOException, XmlParserException
	{
		parse(in, null, listener);
	}

	/**
	 * Read a file of peaks; another type of peak throws XmlParserException.
	 */
	public static Result<Peak> parsePeaks(InputStream in) throws IOException, XmlParserException
	{
		return parse(in, "peak");
	}

	/**
	 * Read a file of mass chromatograms; another type of peak throws XmlParserException.
	 */
	public static Result<ScanGroup> parseMassChromatograms(InputStream in) throws IOException, XmlParserException
	{
		return parse(in, "masschromatogram");
	}

	/**
	 * Read a file of background ions; another type of peak throws XmlParserException.
	 */
	public static Result<LockMass> parseBackgroundIons(InputStream in) throws IOException, XmlParserException
	{
		return parse(in, "backgroundion");
	}

	@SuppressWarnings("unchecked")
	protected static <T extends IPeak> Result<T> parse(InputStream in, String type) throws IOException, XmlParserException
	{
		final Result<T> result = new Result<T>();
		parse(in, type, new IPeakParserListener() {
			public void onIPeakHeader(IPeakHeader header)
			{
				result.header = header;
			}

			public void onIPeak(IPeak peak)
			{
				// T matches the peak here because onDocument rejects every other top-level type
				// before this is called; with a null type T is IPeak.
				result.peaks.add((T) peak);
			}

			public void onIPeakFinish()
			{
			}
		});
		return result;
	}

	/**
	 * Parse the (gzip-compressed or plain) stream; type, when not null, is the only type of
	 * top-level peak allowed.
	 */
	protected static void parse(InputStream in, final String type, final IPeakParserListener listener) throws IOException, XmlParserException
	{
		in = new BufferedInputStream(in);
		// mark and reset let the two gzip magic bytes 0x1f 0x8b be peeked at and then passed on
		// unread. An empty or one-byte stream reads -1 and is treated as plain.
		in.mark(2);
		boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
		in.reset();
		if (gzip)
			in = new GZIPInputStream(in);

		XmlParser parser = new XmlParser();
		XmlParserListener xmllistener = new XmlParserListener() {
			public void onDocument(org.w3c.dom.Document document, String xpath) throws XmlParserException
			{
				Element element = document.getDocumentElement();
				// xpath is the registered path; it decides between the header and a peak.
				if (xpath.equals("/ipeaks/header"))
				{
					IPeakHeader header = IPeakHeader.parseXml(element);
					// parseXml only knows the subclasses; a plain header is read here
					if (header == null)
					{
						// Only a plain header's type is taken from its type attribute.
						header = new IPeakHeader(element.getAttribute("type"));
						header.parse(element);
					}
					listener.onIPeakHeader(header);
				}
				else
				{
					// Only top-level peaks are checked; the members of a group may be of any type.
					if (type != null && !type.equals(element.getAttribute("type")))
						throw new XmlParserException("Expected ipeak type '" + type + "', found '" + element.getAttribute("type") + "'.");
					listener.onIPeak(parseIPeak(element));
				}
			}
		};
		// Callbacks follow document order, so the header reaches the listener before the peaks
		// only when it comes first in the file.
		parser.addListener(xmllistener, "/ipeaks/header");
		parser.addListener(xmllistener, "/ipeaks/ipeak");
		parser.parse(in);
		// Not called when parsing throws.
		listener.onIPeakFinish();
	}

	/**
	 * Build the IPeak of an ipeak (or peak) element from its type attribute; a peak without a type
	 * is a Peak.
	 */
	@SuppressWarnings("unchecked")
	protected static IPeak parseIPeak(Element element) throws XmlParserException
	{
		try
		{
			String type = element.getAttribute("type");
			Vector<IPeak> members = new Vector<IPeak>();
			// Members are built first, because a group derives its mass, intensity and scan from
			// them.
			Element peaks = child(element, "peaks");
			// Only element children are members; whitespace text between them is skipped.
			for (Node node = peaks == null ? null : peaks.getFirstChild(); node != null; node = node.getNextSibling())
				if (node.getNodeType() == Node.ELEMENT_NODE)
					members.add(parseIPeak((Element) node));

			IPeak peak;
			// The scan is parsed as a double and truncated, so "12.0" becomes 12. A missing child
			// ends in "Malformed ipeak".
			if (type.equals("peak") || type.equals(""))
				peak = new Peak((int) Double.parseDouble(text(element, "scan")), Double.parseDouble(text(element, "mass")), Double.parseDouble(text(element, "intensity")), Double.parseDouble(text(element, "relativeintensity")));
			else if (type.equals("masschromatogram"))
				peak = new ScanGroup((Vector<Peak>) (Vector<?>) members);
			else if (type.equals("backgroundion"))
				peak = new LockMass((Vector<Peak>) (Vector<?>) members);
			else if (type.equals("totalioncount"))
			{
				// A total ion count keeps only the intensities of its members, in member order.
				double[] tic = new double[members.size()];
				for (int i = 0; i < tic.length; i++)
					tic[i] = members.get(i).getIntensity();
				peak = new TotalIonCount(tic);
			}
			else if (type.equals("peakset"))
				peak = new IPeakSet<IPeak>(members);
			else
				throw new XmlParserException("Unknown ipeak type '" + type + "'.");

			String name = text(element, "name");
			// The text "null" is read back as a null name.
			peak.setName(name.equals("null") ? null : name);
			// patternid and spectrumid are required; a missing or non-integer value becomes
			// "Malformed ipeak".
			peak.setPatternID(Integer.parseInt(text(element, "patternid")));
			peak.setSpectrumID(Integer.parseInt(text(element, "spectrumid")));
			Element annotations = child(element, "annotations");
			for (Node node = annotations == null ? null : annotations.getFirstChild(); node != null; node = node.getNextSibling())
				if (node.getNodeType() == Node.ELEMENT_NODE)
					peak.addAnnotation(((Element) node).getAttribute("label"), ((Element) node).getAttribute("value"));
			return peak;
		}
		catch (RuntimeException e)
		{
			// Catches the NullPointerException of a missing child, NumberFormatException and
			// ClassCastException; the message contains the exception's toString.
			throw new XmlParserException("Malformed ipeak: " + e);
		}
	}

	/**
	 * The first child element with the given name, null when there is none.
	 */
	protected static Element child(Element parent, String name)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
				return (Element) node;
		return null;
	}

	protected static String text(Element parent, String name)
	{
		// A missing child throws NullPointerException, which parseIPeak turns into
		// XmlParserException. getTextContent joins all nested text.
		return child(parent, name).getTextContent();
	}
}
