/*
 * Looks up candidate molecules for each peak of an ipeak file, or of a plain list of masses, in
 * the databases the options switch on, and writes the hits as XML that points to a copied XSLT
 * stylesheet. main parses the options and sets any HTTP proxy. It then reads the input, falling
 * back to one mass per CSV line when ipeak parsing throws. It walks the chosen range of peaks and
 * queries each enabled database in a ppm window around the peak mass. For ipeak input, each peak
 * with candidates also gets a PNG chart from createGraph, which leaves the series building to the
 * recursive fillGraph.
 */
package orbi.ipeak;

import cmdline.CmdLineParser;
import cmdline.Option;

import domsax.XmlWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.io.IPeakParser;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;
import meltatro.math.Signal;
import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.Tool;
import meltatro.util.database.ChemSpider;
import meltatro.util.database.ChemicalDB;
import meltatro.util.database.Kegg;
import meltatro.util.database.Metlin;
import meltatro.util.graphics.Colormap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import parsers.CSVParser;
import parsers.CSVParserListener;
import parsers.StringTools;

/**
 * <p>
 * Simple tool that queries chemical databases (KEGG, METLIN, ChemSpider) for
 * a set of candidate molecules for each peak in an ipeak file. The result is
 * written to an XML file. For peakml input a plot is created for each peak
 * with candidates.
 * <br><br>
 * A web proxy can be set with the -proxy option.
 * </p>
 */
public class IPeakIdentify {
	/**
	 * Command-line options
	 */
	public static class Options {
		@Option(name = "i", param = "filename", 
				usage = "Optional filename where the input is read. " + 
				"If this is not set the input is read from the standard input.", 
				type = Option.Type.REQUIRED_ARGUMENT)
		public String input = null;
		@Option(name = "o", param = "filename", 
				usage = "Optional filename where the output is written. " + 
				"If this is not set the output is written to the standard output.", 
				type = Option.Type.REQUIRED_ARGUMENT)
		public String output = null;
		/**
		 * Affects only the chart images; fillGraph derives the smoothing window from the signal
		 * length.
		 */
		@Option(name = "smooth", param = "",
				usage = "",
				type = Option.Type.NO_ARGUMENT)
		public boolean smooth = false;
		/**
		 * Tolerance in parts per million, which main turns into an absolute half-width around each
		 * peak mass through PeriodicTable.PPM.
		 */
		@Option(name = "ppm", param = "double", 
				usage = "", 
				type = Option.Type.REQUIRED_ARGUMENT)
		public double ppm = 30;
		/**
		 * Index of the first peak processed; together with limit it selects a slice of the parsed
		 * peak vector.
		 */
		@Option(name = "offset", param = "integer", 
				usage = "",
				type = Option.Type.REQUIRED_ARGUMENT)
		public int offset = 0;
		/**
		 * Number of peaks processed from offset onward; -1 means up to the end of the input.
		 */
		@Option(name = "limit", param = "integer", 
				usage = "",
				type = Option.Type.REQUIRED_ARGUMENT)
		public int limit = -1;
		/**
		 * Must contain exactly one colon; the two parts become the http.proxyHost and
		 * http.proxyPort system properties.
		 */
		@Option(name = "proxy", param = "url:port", 
				usage = "",
				type = Option.Type.REQUIRED_ARGUMENT)
		public String proxy = null;
		@Option(name = "kegg", param = "",
				usage = "",
				type = Option.Type.NO_ARGUMENT)
		public boolean kegg = false;
		@Option(name = "metlin", param = "",
				usage = "",
				type = Option.Type.NO_ARGUMENT)
		public boolean metlin = false;
		/**
		 * Each value is passed on as a ChemSpider database name, and a non-empty list is also what
		 * turns the ChemSpider lookup on.
		 */
		@Option(name = "chemspider", param = "[databases]", 
				usage = "", 
				type = Option.Type.REQUIRED_ARGUMENT)
		public Vector<String> chemspider = new Vector<String>();
		@Option(name = "h", param = "",
				usage = "When this is set, the help is shown.",
				type = Option.Type.NO_ARGUMENT)
		public boolean help = false;
		/**
		 * Handed to CmdLineParser as the program description.
		 */
		public String description = "";
	}
	
	/**
	 * Adds one XY series for each mass chromatogram found in the peak and recurses through peak
	 * sets, so a set holding chromatograms from several samples becomes several overlaid lines.
	 * Classes are matched exactly, so subclasses of ScanGroup or IPeakSet, and any other peak
	 * type, add nothing. dataset must be the collection already bound to linechart, because
	 * colours are set on the chart's renderer by the series index within that dataset.
	 */
	public static void fillGraph(IPeakMatchHeader header, IPeak peak, boolean smooth, JFreeChart linechart, XYSeriesCollection dataset) {
		Colormap colormap = new Colormap(3);
		// Mass chromatogram
		Class<? extends IPeak> c = peak.getClass();
		if (c.equals(ScanGroup.class)) {	
			XYPlot plot = (XYPlot) linechart.getPlot();
			XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
			ScanGroup masschromatogram = (ScanGroup) peak;
			Signal signal = masschromatogram.getSignal();
			// Perform smoothing
			if (smooth) {
				// The window is 20% of the signal length, forced to an odd count: 50 points give
				// 10, which becomes 11; 52 points give 10.4, truncated to 10 and then raised to
				// 11.
				int width = (int) (0.2*signal.getSize());
				if (width%2 == 0)
					width += 1;
				signal = signal.getSmoothSignal(width);
			}
			// The legend label is the name of the set that the chromatogram's spectrum belongs to.
			XYSeries data = new XYSeries(header.idToSetName(masschromatogram.getSpectrumID())); 
			dataset.addSeries(data);
			for (int i=0; i<signal.getSize(); i++)
				data.add(signal.getX()[i], signal.getY()[i]);
			int spectrumid = masschromatogram.getSpectrumID();
			// A negative spectrum id leaves the renderer's default paint. Otherwise the colour
			// comes from the set id decoded from the spectrum id and is applied to the series just
			// added, which is the last index.
			if (spectrumid >= 0)
				renderer.setSeriesPaint(dataset.getSeriesCount()-1, 
						new Color(colormap.getColor(ExperimentalDesign.idToSetID(spectrumid))));
			return;
		}
		// IPeakSet
		if (c.equals(IPeakSet.class)) {
			// Nested sets are flattened by the recursion, and every member is drawn with the same
			// header and smoothing flag.
			IPeakSet<? extends IPeak> peakset = (IPeakSet<? extends IPeak>) peak;
			for (IPeak p : peakset)
				fillGraph(header, p, smooth, linechart, dataset);
			return;
		}
		
	}
	
	/**
	 * Create a {@link BufferedImage} with a line chart of the given {@link IPeak}.
	 * When the header is null an empty image is returned.
	 * 
	 * @param width  of the {@link BufferedImage}
	 * @param height of the {@link BufferedImage}
	 * @return {@link BufferedImage}
	 */
	public static BufferedImage createGraph(IPeakMatchHeader header, IPeak peak, boolean smooth, int width, int height) {
		// The ARGB image starts fully transparent; the chart drawn below covers the whole width by
		// height area.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		if (header == null)
			return img;
		// Data
		XYSeriesCollection dataset = new XYSeriesCollection();
		// Create line chart
		JFreeChart linechart = ChartFactory.createXYLineChart(
				null, "Retention Time (min)", "Intensity", dataset, 
				PlotOrientation.VERTICAL ,true, false, false);
		XYPlot plot = (XYPlot) linechart.getPlot();
		linechart.setBackgroundPaint(Color.white);
		linechart.setBorderVisible(false);
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinesVisible(true);
		// Series are added only after the chart exists, since fillGraph reads the plot's renderer
		// from it to set colours.
		fillGraph(header, peak, smooth, linechart, dataset);
		// Renders the finished chart directly into the image's graphics at full image size.
		linechart.draw(g, new Rectangle(0, 0, width, height));
		return img;
	}

	
	/**
	 * The main function which runs the console application
	 */
	public static void main(String[] args) {
		Tool.init();
		try {
			// Decoding the commandline arguments
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options, options.description);
			Tool.printHeader(System.out, "IPeakIdentify");
			// Parsing fills the public fields of options through their @Option annotations.
			cmd.parse(args);
			if (options.help) {
				cmd.printUsage(System.out, "");
				return;
			}
			cmd.printOptions();
			// Decode commandline parameters
			if (options.output == null) {
				System.err.println("[ERROR]: an output-file needs to be specified");
				System.exit(1);
			}
			// Proxy
			if (options.proxy != null && !options.proxy.trim().equals("")) {
				String[] tokens = StringTools.split(options.proxy, ':');
				if (tokens.length != 2) {
					System.err.println("[ERROR]: The proxy given in the options " +
							"is incorrect. Expecting url:port, got\n" + 
							"  " + options.proxy);
					System.exit(1);
				}
				// These are JVM-wide system properties, read by the standard HTTP URL connections
				// opened later in this process.
				System.setProperty("http.proxySet", "true");
				System.setProperty("http.proxyHost", tokens[0]);
				System.setProperty("http.proxyPort", tokens[1]);
			}
			// Input / Output
			String infile = "stdin";
			InputStream input = System.in;
			if (options.input != null) { 
				// infile keeps only the bare file name for the filename element; standard input is
				// reported as "stdin".
				input = new FileInputStream(options.input);
				infile = new File(options.input).getName();
			} else {
				// Standard input is kept whole, so that it can be read again as a mass list.
				input = new ByteArrayInputStream(System.in.readAllBytes());
			}
			// Opened before any database connects, so the output file is created or truncated even
			// if a connect call throws later.
			OutputStream output = new FileOutputStream(options.output);
			// Databases to retrieve information from
			Kegg kegg = null;
			if (options.kegg) {
				kegg = new Kegg();
				// KEGG and ChemSpider are connected up front, while Metlin gets no connect call
				// here.
				kegg.connect();
			}
			Metlin metlin = null;
			if (options.metlin)
				metlin = new Metlin();
			String[] databases = null;
			ChemSpider chemspider = null;
			if (options.chemspider.size() != 0) {
				chemspider = new ChemSpider();
				chemspider.connect();
				// Copied into an array because retrieveMolecules takes the ChemSpider database
				// names as a String[].
				databases = new String[options.chemspider.size()];
				for (int i=0; i<options.chemspider.size(); i++)
					databases[i] = options.chemspider.get(i);
			}
			// Parse IPeaks; when this fails the input is read as a list of masses
			IPeakMatchHeader header = null;
			Vector<IPeak> peaks = new Vector<IPeak>();
			// Stays true only when ipeak parsing succeeds; it gates both the image directory and
			// the per-peak PNG files.
			boolean peakmldata = true;
			// The input is tried as ipeak data first. On any exception it is re-read from the file
			// (standard input from its start) as a mass list, one mass per CSV line, because the
			// first stream may already be partly consumed.
			try {
				// Peaks of any IPeak type are kept, but the header is kept only when it is a match
				// header. Otherwise header stays null and every chart comes out blank.
				IPeakParser.Result<IPeak> result = IPeakParser.parse(input, false);
				peaks.addAll(result.peaks);
				if (result.header instanceof IPeakMatchHeader) header = (IPeakMatchHeader) result.header;
			} catch(Exception e) {
				// A CSV line that is not a number throws NumberFormatException inside this
				// handler, which ends the run through the outer catch.
				peakmldata = false;
				CSVParser csv = new CSVParser();
				csv.addListener(new CSVParserListener() {
					public void comment(String comment) { }
					public void line(String line, String comment) {
						// Only the mass is taken from the line; the other two constructor values
						// are zero.
						peaks.add(new Peak(Double.parseDouble(line), 0, 0));
					}
				});
				// With no mark set, reset rewinds the ByteArrayInputStream to its first byte; file
				// input is instead opened a second time.
				if (options.input == null)
					input.reset();
				csv.parse(options.input == null ? input : new FileInputStream(options.input));
			}
			// Image directory
			File imgdir = null;
			if (peakmldata) {
				// Images go into an img directory beside the output file, or under the working
				// directory when the output path has no parent.
				File parent = new File(options.output).getParentFile();
				if (parent == null)
					imgdir = new File("img/");
				else
					imgdir = new File(parent + "/img/");
				// An existing directory is reused, so images from an earlier run with other ids
				// can remain next to the new ones.
				if (imgdir.exists())
					System.err.println("[WARNING]: the image directory already exists");
				else
					imgdir.mkdirs();
			}
			// Write stylesheet
			InputStream streamin = options.getClass().getClassLoader().getResourceAsStream("orbi/ipeak/IPeakIdentify.xslt");
			// The stylesheet is copied from the classpath next to the output XML, under the name
			// passed to XmlWriter; when the resource is absent, nothing is copied.
			if (streamin != null) {
				String dir = "";
				if (new File(options.output).getParentFile() != null)
					dir = new File(options.output).getParentFile() + "/";
				OutputStream streamout = new FileOutputStream(dir + "IPeakIdentify.xslt");
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				byte buf[] = new byte[1024];
				int i = 0;
				while ((i = streamin.read(buf)) != -1)
					streamout.write(buf, 0, i);
				streamout.close();
				streamin.close();
			}
			// Set up output XML
			XmlWriter xml = new XmlWriter(output, "IPeakIdentify.xslt");
			xml.writeTag("ipeakidentify", XmlWriter.Tag.OPEN);
			xml.writeElement("filename", infile);
			// Process all the peaks
			for (int id=options.offset; id < (options.limit == -1 ? peaks.size() : Math.min(peaks.size(), options.offset + options.limit)); id++) {
				IPeak peak = peaks.get(id);
				double mass = peak.getMass();
				// Half-width of the search window, so every query covers mass-delta to mass+delta.
				double delta = PeriodicTable.PPM(mass, options.ppm);
				// Retrieve molecules
				Vector<Molecule> molecules = new Vector<Molecule>();
				// Results from all enabled databases are concatenated in KEGG, Metlin, ChemSpider
				// order, and a molecule found by two databases appears twice.
				if (kegg != null)
					for (Molecule molecule : kegg.retrieveMolecules(mass-delta, mass+delta, MassType.MONOISOTOPIC))
						molecules.add(molecule);
				if (metlin != null)
					for (Molecule molecule : metlin.retrieveMolecules(mass-delta, mass+delta, MassType.MONOISOTOPIC))
						molecules.add(molecule);
				if (chemspider != null) {
					for (Molecule molecule : chemspider.retrieveMolecules(mass-delta, mass+delta, MassType.MONOISOTOPIC, databases))
						molecules.add(molecule);
				}
				// Write the results to file
				if (molecules.size() != 0) {
					// Reached only for peaks with candidates; peaks without any produce neither
					// XML nor an image, so the written ids can have gaps.
					xml.writeTag("ipeak", XmlWriter.Tag.OPEN);
					// id is the index in the parsed peak vector, not a count of written peaks.
					xml.writeElement("id", id+"");
					xml.writeElement("scan", peak.getScanID()+"");
					xml.writeElement("mass", peak.getMass()+"");
					xml.writeElement("intensity", peak.getIntensity()+"");
					xml.writeTag("molecules", XmlWriter.Tag.OPEN);
					for (Molecule molecule : molecules) {
						xml.writeTag("molecule", XmlWriter.Tag.OPEN);
						xml.writeElement("id", molecule.getDatabaseID());
						xml.writeElement("db", ChemicalDB.getDatabaseName(molecule.getDatabase()));
						xml.writeElement("name", molecule.getName());
						xml.writeElement("formula", molecule.getFormula().toString());
						xml.writeTag("molecule", XmlWriter.Tag.CLOSE);
					}
					xml.writeTag("molecules", XmlWriter.Tag.CLOSE);
					xml.writeTag("ipeak", XmlWriter.Tag.CLOSE);
					// Flushed after every peak, so results already written reach the file even if
					// a later database query throws.
					xml.flush();
					// Create image
					if (peakmldata) {
						// The image file name reuses the id written above, which ties each ipeak
						// element to its chart.
						ImageIO.write(createGraph(header, peak, options.smooth, 500, 400), "png", new File(imgdir+"/"+id+".png"));
					}
				}
			}
			// The root element is closed only when the loop completes; an exception earlier leaves
			// the XML without its closing tag.
			xml.writeTag("ipeakidentify", XmlWriter.Tag.CLOSE);
			xml.flush();
		}
		catch(Exception e) { e.printStackTrace(); }
	}

}
