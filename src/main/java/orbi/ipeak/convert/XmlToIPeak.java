/*
 * Converts XML describing plain peaks, mass chromatograms or background ions into the binary iPeak
 * format, reading from a file or standard input and writing to a file or standard output. Each
 * nested Xml parser registers a listener on one repeated element path, so every matching element
 * arrives as its own small DOM document. The listener appends one object to a shared vector, which
 * the parser returns once parsing ends. main picks a parser by -type, fills an IPeakHeader with
 * the item count and hands both to IPeakWriter. With -check it reads the written file back through
 * IPeakParser and reports field differences on standard error through the compare methods.
 */
package orbi.ipeak.convert;

import cmdline.CmdLineParser;
import cmdline.Option;

import domsax.XmlAttribute;
import domsax.XmlParser;
import domsax.XmlParserException;
import domsax.XmlParserListener;
import domsax.XmlWriter;
import domsax.XmlWriter.Tag;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import meltatro.io.IPeakHeader;
import meltatro.io.IPeakParser;
import meltatro.io.IPeakWriter;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;
import meltatro.math.function.LogNormalFunction;
import meltatro.util.Tool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class reads the iPeak XML format and converts it to its own binary format.
 */
public class XmlToIPeak {

	/**
	 * This class is used to parse an XML stream.
	 */
	public static class Xml {

		/**
		 * Parse an XML spectrum stream with only peaks.
		 */
		public static Spectrum<Peak> parseAsPeak(InputStream input) throws IOException, XmlParserException {
			// Declared final so the anonymous listener can append to it; peaks are collected in
			// document order.
			final Vector<Peak> peaks = new Vector<Peak>();
			XmlParser xmlparser = new XmlParser();
			xmlparser.addListener(new XmlParserListener() {
				// Runs once per scangroup element. It takes the first scan, mass and intensity
				// elements in document order; in the layout produced by write these are the
				// group's own values, which come before its nested peaks. The relative intensity
				// starts as -1 and is overwritten below.
				public void onDocument(Document document, String xpath) throws XmlParserException {
					NodeList nodes = document.getElementsByTagName("scan");
					int scan = Integer.parseInt(nodes.item(0).getTextContent());
					nodes = document.getElementsByTagName("mass");
					double mass = Double.parseDouble(nodes.item(0).getTextContent());
					nodes = document.getElementsByTagName("intensity");
					double intensity = Double.parseDouble(nodes.item(0).getTextContent());
					peaks.add(new Peak(scan, mass, intensity, -1));
				}
			}, "/scangroups/scangroup");
			xmlparser.parse(input);

			// Relative intensities can only be computed once every peak is known, so they are set
			// in a second pass after parsing. For example, intensities 50 and 200 give a max of
			// 200 and relative intensities of 25 and 100. If every intensity is 0, the division
			// 0/0 makes each relative intensity NaN.
			double max = 0;
			for (Peak peak : peaks) {
				max = Math.max(max, peak.getIntensity());
			}
			for (Peak peak : peaks) {
				peak.setRelativeIntensity(100 * peak.getIntensity() / max);
			}
			return new Spectrum<Peak>(peaks);
		}

		/**
		 * Parse an XML spectrum stream of mass chromatograms.
		 * @param   input
		 * @return spectrum
		 */
		public static Spectrum<ScanGroup> parse(InputStream input) throws IOException, XmlParserException {
			final Vector<ScanGroup> scangroups = new Vector<ScanGroup>();
			XmlParser xmlparser = new XmlParser();
			xmlparser.addListener(new XmlParserListener() {
				public void onDocument(Document document, String xpath) throws XmlParserException {
					// Any exception from a missing function element or attribute, or from an
					// unparsable number, is swallowed here. The whole scangroup is then left out
					// and parsing carries on with the next one.
					try {
						/// Mass Chromatogram
						Vector<Peak> peaks = new Vector<Peak>();
						Node function = document.getElementsByTagName("function").item(0);
						NamedNodeMap attributes = function.getAttributes();
						double scale = Double.parseDouble(attributes.getNamedItem("scale").getTextContent());
						double mean = Double.parseDouble(attributes.getNamedItem("mean").getTextContent());
						double variance = Double.parseDouble(attributes.getNamedItem("variance").getTextContent());

						NodeList nodes = document.getElementsByTagName("peak");
						for (int i = 0; i < nodes.getLength(); i++) {
							/// Load peak
							Element peak = (Element) nodes.item(i);
							// -1 marks a field that the peak element did not contain.
							int peakscanid = -1;
							double peakmass = -1;
							double peakintensity = -1;
							double peakrelativeintensity = -1;

							NodeList peakchildren = peak.getChildNodes();
							for (int j = 0; j < peakchildren.getLength(); j++) {
								Node node = peakchildren.item(j);
								// Only element children are inspected, so the whitespace text
								// nodes between tags are skipped.
								if (node.getNodeType() == Element.ELEMENT_NODE) {
									String name = ((Element) node).getNodeName();
									String value = ((Element) node).getTextContent();

									if (name.equals("scan")) {
										// The value is parsed as a double and then truncated
										// because write emits scan IDs through Double.toString,
										// for example "12.0", which Integer.parseInt would reject.
										peakscanid = (int) Double.parseDouble(value);
									} else if (name.equals("mass")) {
										peakmass = Double.parseDouble(value);
									} else if (name.equals("intensity")) {
										peakintensity = Double.parseDouble(value);
									} else if (name.equals("relativeintensity")) {
										peakrelativeintensity = Double.parseDouble(value);
									}
								}
							}
							peaks.add(new Peak(peakscanid, peakmass, peakintensity, peakrelativeintensity));
						}
						// Only the peaks and the fitted function reach the ScanGroup; the
						// group-level scan, mass and intensity elements are not read by this
						// parser.
						scangroups.add(new ScanGroup(peaks, new LogNormalFunction(scale, mean, variance)));
					} catch (Exception e) {
					}
				}
			}, "/scangroups/scangroup");
			xmlparser.parse(input);
			return new Spectrum<ScanGroup>(scangroups);
		}

		/**
		 * Write a spectrum of mass chromatograms to a stream as XML.
		 */
		public static void write(OutputStream output, Spectrum<ScanGroup> scangroups) throws IOException {
			XmlWriter xmlwriter = new XmlWriter(output, "viewer.xsl");
			xmlwriter.writeTag("scangroups", Tag.OPEN);
			for (ScanGroup scangroup : scangroups.getPeaks()) {
				LogNormalFunction function = scangroup.getFit();
				double[] parameters;
				// A group without a fit is written with three zero parameters so the function
				// element and all its attributes are always present. parse needs them; without
				// them it throws and drops the group.
				if (function != null) {
					parameters = function.getParameters();
				} else {
					parameters = new double[]{0, 0, 0};
				}

				xmlwriter.writeTag("scangroup", Tag.OPEN, new XmlAttribute("name", scangroup.getName()));
				xmlwriter.writeElement("scan", Integer.toString(scangroup.getScanID()));
				xmlwriter.writeElement("mass", Double.toString(scangroup.getMass()));
				xmlwriter.writeElement("intensity", Double.toString(scangroup.getIntensity()));
				// parameters[2] is written as mean and parameters[1] as variance; parse reads them
				// back by attribute name and passes them as scale, mean, variance.
				xmlwriter.writeElement("function", null,
		    		new XmlAttribute("scale",    Double.toString(parameters[0])),
	    				new XmlAttribute("mean",     Double.toString(parameters[2])),
    				new XmlAttribute("variance", Double.toString(parameters[1]))
		    	);
				xmlwriter.writeTag("peaks", Tag.OPEN);
				for (Peak peak : scangroup.getPeaks()) {
					xmlwriter.writeTag("peak", Tag.OPEN);
					// The scan ID goes through Double.toString, so it appears as "12.0". parse
					// accepts this, but parseLockMasses uses Integer.parseInt on scan values.
					xmlwriter.writeElement("scan", Double.toString(peak.getScanID()));
					xmlwriter.writeElement("mass", Double.toString(peak.getMass()));
					xmlwriter.writeElement("intensity", Double.toString(peak.getIntensity()));
					xmlwriter.writeElement("relativeintensity", Double.toString(peak.getRelativeIntensity()));
					xmlwriter.writeTag("peak", Tag.CLOSE);
				}
				xmlwriter.writeTag("peaks", Tag.CLOSE);
				xmlwriter.writeTag("scangroup", Tag.CLOSE);
				// Flushing after each group pushes output out one scangroup at a time instead of
				// only at the end.
				xmlwriter.flush();
			}
			xmlwriter.writeTag("scangroups", Tag.CLOSE);
			xmlwriter.flush();
		}

		/**
		 * Parse an XML stream with background ions.
		 * @param   in
		 * @return background ions
		 */
		public static Vector<LockMass> parseLockMasses(InputStream in) throws IOException, XmlParserException {
			final Vector<LockMass> lockmasses = new Vector<LockMass>();

			XmlParser xmlparser = new XmlParser();
			xmlparser.addListener(new XmlParserListener() {
				public void onDocument(Document document, String xpath) throws XmlParserException {
					// Unlike parse, a failing ion is reported on standard output with a stack
					// trace, though it is still left out of the result.
					try {
						Vector<Peak> peaks = new Vector<Peak>();
						NodeList nodes = document.getElementsByTagName("peak");
						for (int i = 0; i < nodes.getLength(); i++) {
							Node node = nodes.item(i);

							// Fields missing from a peak default to 0 here, not to -1 as in parse.
							int scan = 0;
							double mass = 0;
							double intensity = 0;
							double relativeintensity = 0;

							NodeList children = node.getChildNodes();
							for (int j = 0; j < children.getLength(); j++) {
								Node child = children.item(j);
								// Every child is compared by name, including text nodes, whose
								// name "#text" matches no branch. A scan written as "12.0" makes
								// Integer.parseInt throw, which drops the whole ion.
								if (child.getNodeName().equals("scan")) {
									scan = Integer.parseInt(child.getTextContent());
								} else if (child.getNodeName().equals("mass")) {
									mass = Double.parseDouble(child.getTextContent());
								} else if (child.getNodeName().equals("intensity")) {
									intensity = Double.parseDouble(child.getTextContent());
								} else if (child.getNodeName().equals("relativeintensity")) {
									relativeintensity = Double.parseDouble(child.getTextContent());
								}
							}
							peaks.add(new Peak(scan, mass, intensity, relativeintensity));
						}
						// One LockMass is built per backgroundion element from all of its peaks.
						lockmasses.add(new LockMass(peaks));
					} catch (Exception e) {
						System.out.println(e.getMessage());
						e.printStackTrace();
					}
				}
			}, "/backgroundions/backgroundion");
			xmlparser.parse(in);
			return lockmasses;
		}

		/**
		 * Parse an XML stream with background ions, but only use the mean of the background ion.
		 * @param   in
		 * @return peaks
		 */
		public static Vector<Peak> parseLockMassesAsPeaks(InputStream in) throws IOException, XmlParserException {
			final Vector<Peak> lockmasses = new Vector<Peak>();

			XmlParser xmlparser = new XmlParser();
			xmlparser.addListener(new XmlParserListener() {
				public void onDocument(Document document, String xpath) throws XmlParserException {
					// Only the first meanmass and meanintensity elements are used; the individual
					// peaks of the ion are ignored.
					NodeList nodes = document.getElementsByTagName("meanmass");
					double mass = Double.parseDouble(nodes.item(0).getTextContent());
					nodes = document.getElementsByTagName("meanintensity");
					double intensity = Double.parseDouble(nodes.item(0).getTextContent());
					// Uses the Peak constructor without a scan ID, with -1 as the relative
					// intensity.
					lockmasses.add(new Peak(mass, intensity, -1));
				}
			}, "/backgroundions/backgroundion");
			xmlparser.parse(in);
			return lockmasses;
		}
	}

	/**
	 * Possible program options.
	 */
	public static class Options {
		/**
		 * CmdLineParser fills these public fields by matching each annotation name to a
		 * command-line flag.
		 */
		@Option(name="i", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String input = null;

		@Option(name="o", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="Optional filename where the output is written. If this is not set the output is written to the standard output.")
		public String output = null;

		/**
		 * main calls equals on this value without a null check, so running without -type raises an
		 * exception that the catch block in main prints.
		 */
		@Option(name="type", param="[peak|masschromatogram|backgroundion]", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String type = null;

		/**
		 * The check reopens the file named by -o, so it reads back what was just written only when
		 * -o is given.
		 */
		@Option(name="check", param="", type=Option.Type.NO_ARGUMENT, usage="")
		public boolean check = false;

		@Option(name="compress", param="", type=Option.Type.NO_ARGUMENT, usage="When this is set, the output is compressed.")
		public boolean compress = false;

		@Option(name="h", param="", type=Option.Type.NO_ARGUMENT, usage="When this is set, the help is shown.")
		public boolean help = false;

		/**
		 * Passed to CmdLineParser as the program description.
		 */
		public String description = "";
	}

	/**
	 * Compare two Peaks.
	 */
	public static void comparePeaks(IPeak peak1, IPeak peak2) {
		// Fields are compared with exact equality, so any difference in a double, however small,
		// is printed. Nothing is returned or thrown, so the caller cannot tell whether a mismatch
		// occurred.
		if (peak1.getScanID() != peak2.getScanID()) {
			System.err.println("[ERROR]: scan: " + peak1.getScanID() + "!=" + peak2.getScanID());
		}
		if (peak1.getMass() != peak2.getMass()) {
			System.err.println("[ERROR]: mass: " + peak1.getMass() + "!=" + peak2.getMass());
		}
		if (peak1.getIntensity() != peak2.getIntensity()) {
			System.err.println("[ERROR]: intensity: " + peak1.getIntensity() + "!=" + peak2.getIntensity());
		}
		if (peak1.getRelativeIntensity() != peak2.getRelativeIntensity()) {
			System.err.println("[ERROR]: rel-intensity: " + peak1.getRelativeIntensity() + "!=" + peak2.getRelativeIntensity());
		}
	}

	/**
	 * Compare two mass chromatograms.
	 */
	public static void compareMassChromatograms(ScanGroup masschromatogram1, ScanGroup masschromatogram2) {
		// The ScanGroup is passed as an IPeak, so its summary scan, mass and intensities are
		// compared before its peaks.
		comparePeaks(masschromatogram1, masschromatogram2);
		if (masschromatogram1.getNrPeaks() != masschromatogram2.getNrPeaks()) {
			System.err.println("[ERROR]: unequal number of peaks: " + masschromatogram1.getNrPeaks() + "!=" + masschromatogram2.getNrPeaks());
		}
		// The loop runs over the first group's peak count and pairs peaks by index.
		for (int i = 0; i < masschromatogram1.getNrPeaks(); i++) {
			comparePeaks(masschromatogram1.getPeak(i), masschromatogram2.getPeak(i));
		}
	}

	/**
	 * Compare two background ions.
	 */
	public static void compareBackgroundIons(LockMass backgroundion1, LockMass backgroundion2) {
		// The ion's own IPeak fields are compared first, then its peaks pair by pair in list
		// order.
		comparePeaks(backgroundion1, backgroundion2);
		if (backgroundion1.getPeaks().size() != backgroundion2.getPeaks().size()) {
			System.err.println("[ERROR]: unequal number of peaks: " + backgroundion1.getPeaks().size() + "!=" + backgroundion2.getPeaks().size());
		}
		for (int i = 0; i < backgroundion1.getPeaks().size(); i++) {
			comparePeaks(backgroundion1.getPeaks().get(i), backgroundion2.getPeaks().get(i));
		}
	}

	/**
	 * Program start.
	 */
	public static void main(String [] args) {
		Tool.init();

		try {
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options, options.description);

			// The banner goes to standard error so standard output stays free for the converted
			// data.
			Tool.printHeader(System.err, "XmlToIPeak");
			cmd.parse(args);
			// With -h only the usage is printed, and no input is opened.
			if (options.help) {
				cmd.printUsage(System.out, "");
				return;
			}
			cmd.printOptions();

			InputStream input = System.in;
			if (options.input != null) {
				input = new FileInputStream(options.input);
			}

			PrintStream output = System.out;
			if (options.output != null) {
				output = new PrintStream(new FileOutputStream(options.output));
			}
			// With -compress, the gzip stream is laid over the stream assigned above (the -o file or
			// the standard output).
			if (options.compress) {
				output = new PrintStream(new GZIPOutputStream(output));
			}

			// Each branch follows the same order: parse the XML, set the header size to the number
			// of items, write, then optionally read back and compare.
			if (options.type.equals("peak")) {
				Spectrum<Peak> spectrum = Xml.parseAsPeak(input);
				IPeakHeader header = new IPeakHeader();
				header.setSize(spectrum.getNrPeaks());

				IPeakWriter.writePeaks(header, spectrum, output, null);
				if (options.check) {
					// The written file is parsed back and compared index by index with the
					// spectrum held in memory.
					Spectrum<Peak> spectrum2 = new Spectrum<Peak>(IPeakParser.parsePeaks(new FileInputStream(options.output)).peaks);
					if (spectrum2.getNrPeaks() != spectrum.getNrPeaks()) {
						System.err.println("[ERROR]: unequal number of peaks: " + spectrum2.getNrPeaks() + "!=" + spectrum.getNrPeaks());
					}
					for (int i = 0; i < spectrum.getNrPeaks(); i++) {
						comparePeaks(spectrum.getPeak(i), spectrum2.getPeak(i));
					}
				}
			} else if (options.type.equals("masschromatogram")) {
				Spectrum<ScanGroup> spectrum = Xml.parse(input);
				IPeakHeader header = new IPeakHeader();
				header.setSize(spectrum.getNrPeaks());

				IPeakWriter.writeMassChromatograms(header, spectrum, output, null);
				if (options.check) {
					// Each mass chromatogram is checked through compareMassChromatograms, which
					// covers both its summary fields and every peak.
					Spectrum<ScanGroup> spectrum2 = new Spectrum<ScanGroup>(IPeakParser.parseMassChromatograms(new FileInputStream(options.output)).peaks);
					if (spectrum2.getNrPeaks() != spectrum.getNrPeaks()) {
						System.err.println("[ERROR]: unequal number of peaks: " + spectrum2.getNrPeaks() + "!=" + spectrum.getNrPeaks());
					}
					for (int i = 0; i < spectrum.getNrPeaks(); i++) {
						compareMassChromatograms(spectrum.getPeak(i), spectrum2.getPeak(i));
					}
				}
			} else if (options.type.equals("backgroundion")) {
				// The vector of lock masses is wrapped in a Spectrum because the writer takes a
				// Spectrum.
				Spectrum<LockMass> spectrum = new Spectrum<LockMass>(Xml.parseLockMasses(input));
				IPeakHeader header = new IPeakHeader();
				header.setSize(spectrum.getNrPeaks());

				IPeakWriter.writeBackgroundIons(header, spectrum, output, null);
				if (options.check) {
					Spectrum<LockMass> spectrum2 = new Spectrum<LockMass>(IPeakParser.parseBackgroundIons(new FileInputStream(options.output)).peaks);
					if (spectrum2.getNrPeaks() != spectrum.getNrPeaks()) {
						System.err.println("[ERROR]: unequal number of peaks: " + spectrum2.getNrPeaks() + "!=" + spectrum.getNrPeaks());
					}
					for (int i = 0; i < spectrum.getNrPeaks(); i++) {
						compareBackgroundIons(spectrum.getPeak(i), spectrum2.getPeak(i));
					}
				}
			} else {
				// An unrecognised type writes nothing, although any -o file has already been
				// created by this point.
				System.err.println("[ERROR]: Unknown type: " + options.type);
			}
		} catch (Exception e) {
			// Any failure in option parsing, I/O or XML parsing ends up here. Its stack trace is
			// printed and the program returns without rethrowing.
			e.printStackTrace();
		}
	}
}
