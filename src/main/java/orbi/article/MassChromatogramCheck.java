/*
 * Renders, for each molecule in a molecule file, a PNG showing how mass chromatograms matched
 * across the samples of one experimental sample set lie near the molecule's mass and its positive
 * adduct masses. main loads the molecules, the design and the per-sample mass chromatograms. It
 * packs a set index and a sample index into each sample's spectrum ID with toID, then matches
 * chromatograms across samples within a ppm tolerance and can load raw LC-MS data tagged with the
 * same packed IDs. For each molecule, up to 20 of the most intense nearby matches become tiles
 * that hold a header, an overlaid chromatogram plot, per-sample m/z heatmaps and a per-sample
 * intensity chart, all stacked into one image. The packed IDs are the key that links
 * chromatograms, raw data and the replicate lists, so every loop that assigns or reads them must
 * walk samples.keySet() in the same order.
 */
package orbi.article;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.io.MoleculeParser;
import meltatro.massspectrometry.Adduct;
import meltatro.massspectrometry.Chromatogram;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;
import meltatro.math.Signal;
import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.graphics.Colormap;
import meltatro.util.graphics.Heatmap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class MassChromatogramCheck {
	/**
	 * Pattern ID that filter first gives every match; a match keeps it when at least one replicate
	 * set is fully filled.
	 */
	public static final int MATCH_VALID = 0;
	/**
	 * Pattern ID that filter sets on a match in which no replicate set has a chromatogram count
	 * equal to its sample count.
	 */
	public static final int MATCH_INSUFFICIENT_REPLICATE_FILL = 1;
	
	/**
	 * Command-line settings filled in by cmdline.CmdLineParser from the annotated public fields;
	 * the initial values hold when an option is absent.
	 */
	public static class Options {
		@cmdline.Option(name = "o", param = "directory", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String output = null;
		/**
		 * Pixel width of the plot, the heatmap panel and the intensity chart; tiles are twice this
		 * wide, and BufferedImage rejects a zero width, so the default of 0 must be overridden.
		 */
		@cmdline.Option(name = "width", param = "integer", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public int width = 0;
		/**
		 * Pixel height of the plot and the intensity chart; like width, it must be positive for
		 * the images built in main.
		 */
		@cmdline.Option(name = "height", param = "integer", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public int height = 0;
		/**
		 * Tolerance in ppm, used both to match chromatograms across samples and to search for
		 * matches near each molecule and adduct mass.
		 */
		@cmdline.Option(name = "ppm", param = "double", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double ppm = 1.0;
		@cmdline.Option(name = "molecules", param = "filename", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String molecules = null;
		@cmdline.Option(name = "design", param = "filename", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String design = null;
		/**
		 * Names the sample set in the design; main exits with status 1 if it is missing or has
		 * fewer than two replicate sets.
		 */
		@cmdline.Option(name = "set", param = "string", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String set = null;
		/**
		 * When null, no raw data is loaded, so the heatmap panels get no rows and the intensity
		 * charts get no points.
		 */
		@cmdline.Option(name = "raw", param = "directory", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String raw = null;
		/**
		 * Extension applied to the raw files through design.setFileProperties; peak files use
		 * "xml" instead.
		 */
		@cmdline.Option(name = "extension", param = "file-extension", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String extension = "txt";
		@cmdline.Option(name = "peaks", param = "directory", type = cmdline.Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String peaks = null;
		/**
		 * Plots log10 of intensities, so a zero intensity becomes negative infinity.
		 */
		@cmdline.Option(name = "log", param = "", type = cmdline.Option.Type.NO_ARGUMENT, usage = "")
		public boolean log = false;
		/**
		 * Smooths each signal before plotting, with a window of about a fifth of its length.
		 */
		@cmdline.Option(name = "smooth", param = "", type = cmdline.Option.Type.NO_ARGUMENT, usage = "")
		public boolean smooth = false;
		@cmdline.Option(name = "v", param = "", type = cmdline.Option.Type.NO_ARGUMENT, usage = "")
		public boolean verbose = false;
		@cmdline.Option(name = "h", param = "", type = cmdline.Option.Type.NO_ARGUMENT, usage = "")
		public boolean help = false;
		
		public String description =	""; 
	}
	
	/**
	 * Wraps the matches in a Spectrum and delegates to the overload below, which sets pattern IDs
	 * on the same IPeakSet objects.
	 */
	public static void filter (Vector<IPeakSet<ScanGroup>> matchdata, ExperimentalDesign.SampleSet sampleset, Vector<Integer> replicates) {
		filter (new Spectrum<IPeakSet<ScanGroup>>(matchdata), sampleset, replicates);
	}
	
	/**
	 * Marks each match by whether some replicate set is completely represented in it. replicates
	 * is indexed directly by a chromatogram's spectrum ID and gives its replicate-set index, so it
	 * needs an entry for every spectrum ID that occurs. Example: with replicate sets of 3 and 2
	 * samples, counts of [2,1] match neither size, so the match gets
	 * MATCH_INSUFFICIENT_REPLICATE_FILL, while [3,0] keeps MATCH_VALID.
	 */
	public static void filter (meltatro.massspectrometry.Spectrum<IPeakSet<ScanGroup>> matchdata, ExperimentalDesign.SampleSet sampleset, Vector<Integer> replicates) {
		// Resets every match first, so marks from an earlier call don't remain.
		matchdata.resetPatternIDs(MATCH_VALID);
		int[] nr_matches_per_replicate = new int[sampleset.getNrReplicateSets()];
		for (IPeakSet<ScanGroup> match: matchdata.getPeaks()) {
			for (int i=0; i<sampleset.getNrReplicateSets(); i++)
				nr_matches_per_replicate[i] = 0;
			for (ScanGroup masschromatogram: match)
				nr_matches_per_replicate[replicates.get(masschromatogram.getSpectrumID())]++;
			
			int nr_complete_replicates = 0;
			for (int i=0; i<sampleset.getNrReplicateSets(); i++) {
				int threshold = sampleset.getReplicateSet(i).getNrSamples();
				// Exact equality; several chromatograms from one sample also raise the count, so a
				// count can pass or overshoot the size.
				if (nr_matches_per_replicate[i] == threshold)
					nr_complete_replicates++;
			}
			if (nr_complete_replicates == 0)
				match.setPatternID(MATCH_INSUFFICIENT_REPLICATE_FILL);
		}
	}
	
	public static class Sample {
		LCMS lcms = null;
	}
	
	// packs the set-id into the upper byte and the spectrum-id into the lower byte
	public static int toID (int setid, int spectrumid) {
		// Example: setid 2 and spectrumid 3 give (2 << 8) + 3 = 515, which getSetID and
		// getSpectrumID split back into 2 and 3. Only setid is masked to 8 bits, so the round trip
		// holds for spectrum IDs 0..255.
		return (((setid & 0xff) << 8) + spectrumid);
	}
	
	public static int getSetID (int id) {
		return ((id >> 8) & 0xff);
	}
	
	public static int getSpectrumID (int id) {
		return (id & 0xff);
	}

	/**
	 * Builds a vertical category line chart with no legend, tooltips or URLs, category labels
	 * turned 45 degrees, filled visible point shapes, white backgrounds and both gridlines. The
	 * renderer cast relies on ChartFactory.createLineChart installing a LineAndShapeRenderer.
	 */
	public static JFreeChart createChart (String xlabel, String ylabel, CategoryDataset dataset) {
		JFreeChart linechart = ChartFactory.createLineChart(null, xlabel, ylabel, dataset, PlotOrientation.VERTICAL,false,false,false);
		CategoryPlot plot = (CategoryPlot)linechart.getPlot();
    CategoryAxis axis = plot.getDomainAxis();
    axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);

   	LineAndShapeRenderer renderer = (LineAndShapeRenderer)plot.getRenderer();
   	renderer.setShapesFilled(true);
   	renderer.setShapesVisible(true);
		
		linechart.setBackgroundPaint(Color.WHITE);
		linechart.setBorderVisible(false);
		linechart.setAntiAlias(true);

		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinesVisible(true);
		
		return linechart;
	}
	
	public static BufferedImage createMeanChromatogramChart (Vector<LCMS> rawdata, IPeakSet<ScanGroup> set, int width, int height) {
		return null;
	}
	
	/**
	 * Charts the total intensity of the match's chromatogram for each raw sample, one category per
	 * sample, in rawdata order and labelled with the sample name. Samples with no chromatogram in
	 * the match are left out, so with no raw data the chart is empty.
	 */
	public static BufferedImage createIntensityChart (Vector<LCMS> rawdata, IPeakSet<ScanGroup> set, int width, int height) {
		Vector<ScanGroup> masschromatograms = new Vector<ScanGroup> (set.getPeaks());
		
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// The dataset is filled after the chart is built; the chart reads it when draw is called.
		JFreeChart chart = createChart("sample-id", "log2(total intensity)", dataset);
		
		for (LCMS lcms: rawdata) {
			for (ScanGroup masschromatogram: masschromatograms) {
				// Raw data and chromatograms are paired through the packed toID value set in main.
				if (lcms.getID() != masschromatogram.getSpectrumID())
					continue;
				
				// All values go into one series with an empty row key.
				dataset.addValue(masschromatogram.getTotalIntensity(), "", lcms.getName());
				// Only the first chromatogram of a sample in the match is used.
				break;
			}
		}
		chart.draw(g, new Rectangle(width, height));
		return img;
	}
	
	/**
	 * Any exception, including the one from a file option that was not given, is caught at the end
	 * and printed, and main then returns normally.
	 */
	public static void main(String[] args) {
		try {
			Options options =	new Options();
			cmdline.CmdLineParser	cmd	= new cmdline.CmdLineParser (options, options.description);
			cmd.parse(args);
			
			if (options.help) {
				meltatro.util.Tool.printHeader (System.out, "MassChromatogramCheck");
				cmd.printUsage(System.out, "");
				return;
			}
			if (options.verbose) {
				meltatro.util.Tool.printHeader (System.out, "MassChromatogramCheck");
				cmd.printOptions ();
				System.out.println ("\nProcessing:");
			}
			// LOAD MOLECULES
			if (options.verbose)
				System.out.println("- loading molecule-file");
			FileInputStream in = new FileInputStream (options.molecules);
			HashMap<String,Vector<Molecule>> molecules;
			try {
				// Maps set names to molecule lists; each molecule in every set gets its own image
				// below.
				molecules = MoleculeParser.parse(in);
			} finally {
				in.close();
			}
			// LOAD EXPERIMENTAL DESIGN
			in = new FileInputStream(options.design);
			ExperimentalDesign design;
			try {
				design = ExperimentalDesign.parseXml (in);
			} finally {
				in.close();
			}
			ExperimentalDesign.SampleSet sampleset = design.getSampleSet(options.set);
			if (sampleset == null) {
				System.err.println("[ERROR]: sampleset: '" + options.set + "' does not exist.");
				System.exit(1);
			}
			Vector<ExperimentalDesign.ReplicateSet> replicatesets = sampleset.getReplicateSets();
			if (replicatesets.size() < 2) {
				System.err.println("[ERROR]: This application only supports 2 or more replicate sets.");
				System.exit(1);
			}
			// LOAD MASSCHROMATOGRAMS
			if (options.verbose)
				System.out.println("- loading samples");
			// Sets the design's file location to the peak directory with xml extension before
			// loading; it is reset to the raw directory later, so this call must come first.
			design.setFileProperties(options.peaks, "xml");
			HashMap<String,Vector<Spectrum<ScanGroup>>> samples = ScanGroup.loadMassChromatograms (design, options.set);
			// ASSIGN UNAMBIGUOUS SPECTRUM-ID TO SAMPLES
			int setid = 0;
			int nrsamples = 0;
			for (String setname: samples.keySet()) {
				if (options.verbose)
					System.out.println("  " + setname);
				
				int spectrumid = 0;
				Vector<Spectrum<ScanGroup>> replicates = samples.get(setname);
				for (Spectrum<ScanGroup> replicate: replicates) {
					// Printed whether or not verbose is set, as the sample name with its set and
					// spectrum index.
					System.out.println(replicate.getName() + " - " + setid + ", " + spectrumid);
					if (options.verbose)
						System.out.println("  - " + replicate.getName());
					nrsamples++;
					// Example: the third sample under the second key gets toID(1, 2) = 258.
					replicate.setSpectrumID(toID(setid, spectrumid++));
				}
				setid++;
			}
			// COLLECT 2D LIST OF ALL SAMPLES
			Vector<Vector<Spectrum<ScanGroup>>> replicates = new Vector<Vector<Spectrum<ScanGroup>>> ();
			// Built from the same unchanged HashMap, so index setid holds that set's samples and
			// replicates.get(setid).get(spectrumid) recovers a sample from its ID.
			for (String key: samples.keySet())
				replicates.add(samples.get(key));
			// MATCH MASS-CHROMATOGRAMS
			if (options.verbose)
				System.out.println("- matching samples");
			// Each element is an IPeakSet of chromatograms from different samples matched within
			// options.ppm; the Spectrum wrapper provides the getPeaks(mass, delta) window queries
			// used below.
			Spectrum<IPeakSet<ScanGroup>> matchdata = new Spectrum<IPeakSet<ScanGroup>>(ScanGroup.matchMassChromatograms (samples, options.ppm));
			if (options.verbose)
				System.out.println("  matched " + matchdata.getNrPeaks());
			// LOAD RAW DATA
			Vector<LCMS> rawdata = new Vector<LCMS> ();
			if (options.raw != null) {
				if (options.verbose)
					System.out.println("- loading raw data");
				
				// Points the design's files at the raw directory, which getFilename below
				// reflects.
				design.setFileProperties(options.raw, options.extension);
				for (ExperimentalDesign.ReplicateSet replicateset: design.getSampleSet(options.set).getReplicateSets()) {
					// Position of this replicate set among the sample keys, so raw LCMS IDs equal
					// the IDs of that set's chromatograms; a name absent from samples gives -1,
					// which toID masks to set 255.
					setid = (new Vector<String> (samples.keySet())).indexOf(replicateset.getName());
					
					// The position inside the design's replicate set; raw and chromatogram IDs
					// pair the right samples only when both lists keep the same sample order.
					int spectrumid = 0;
					for (int id=0; id<replicateset.getNrSamples(); id++) {
						String sample = replicateset.getSample(id);
						String filename = replicateset.getFilename(id);
						
						System.out.println(sample + " - " + setid + ", " + spectrumid);
						
						LCMS lcms = LCMS.parse(filename, sample);
						lcms.setName(replicateset.getLabel(id));
						lcms.setID(toID (setid, spectrumid++));
						rawdata.add(lcms);
					}
				}
			}
			
			// Three colours, indexed by set ID, for the heatmap labels and chromatogram lines.
			Colormap colormap = new Colormap (3);
			for (String set: molecules.keySet()) {
				for (Molecule molecule: molecules.get(set)) {
					double mass = molecule.getMass(MassType.MONOISOTOPIC);
					// delta is the absolute mass window PeriodicTable.PPM derives from options.ppm
					// at this mass; the same window is used for every adduct of the molecule.
					double delta = PeriodicTable.PPM (mass, options.ppm);
					Vector<IPeakSet<ScanGroup>> neighbourhood = matchdata.getPeaks(mass, delta);
					// Matches near the neutral mass are left unnamed, so the header shows no
					// adduct unless the loop below renames them.
					for (IPeakSet<ScanGroup> hit: neighbourhood)
						hit.setName(null);
					
					for (int adductid = 0; adductid<8; adductid++) {
						Adduct adduct = Adduct.positive[adductid];
						Vector<IPeakSet<ScanGroup>> hits = matchdata.getPeaks(mass + adduct.getMass(), delta);
						// For the adduct with ID 2, half of mass plus adduct mass is searched as
						// well.
						if (adduct.getID() == 2)
							hits.addAll(matchdata.getPeaks((mass + adduct.getMass())/2.0, delta));
						
						// A match found by several searches is appended once per hit, and all
						// copies are the same object, which carries the last adduct name given to
						// it.
						for (IPeakSet<ScanGroup> hit: hits) {
							hit.setName(adduct.getName());
							neighbourhood.add(hit);
						}
					}
					System.out.println (molecule.getName() + " - " + molecule.getMass(MassType.MONOISOTOPIC) + " - " + (neighbourhood.size() == 0? "none" : "hit"));
					if (neighbourhood.size() == 0)
						continue;
					// At most 20 tiles per molecule; the sort puts the most intense matches first,
					// so those are the ones kept.
					int size = (neighbourhood.size() < 20? neighbourhood.size() : 20);
					Collections.sort(neighbourhood, IPeak.sort_intensity_descending);
					// Scratch image used only to get font metrics for sizing text.
					BufferedImage test_img = new BufferedImage (10, 10, BufferedImage.TYPE_INT_ARGB);
					Graphics2D test_g = test_img.createGraphics();
					
					FontMetrics fontmetrics = test_g.getFontMetrics();
					// The header holds three text lines; each heatmap row is one text line high.
					int header_height = 3 * fontmetrics.getHeight();
					int heatmap_height = fontmetrics.getHeight();
					
					Vector<BufferedImage> images = new Vector<BufferedImage> ();
					for (int index=0; index<size; index++) {
						IPeakSet<ScanGroup> match = neighbourhood.get(index);
						// Space is reserved for every loaded sample, while rows are drawn for each
						// raw-data entry.
						int total_heatmap_height = nrsamples * heatmap_height;
						
						// Tile layout: header on top, plot below it, heatmap panel under the plot
						// on the left half, and intensity chart to the right of the plot, plus 5
						// pixels of padding.
						BufferedImage img = new BufferedImage (2 * options.width, header_height + options.height + total_heatmap_height + 5, BufferedImage.TYPE_INT_ARGB);
						Graphics2D g = img.createGraphics();
						
						images.add(img);
						
						// create heatmap + vertical color bar.
						BufferedImage heatmap_img = new BufferedImage (options.width, total_heatmap_height, BufferedImage.TYPE_INT_ARGB);
						Graphics2D heatmap_g = heatmap_img.createGraphics();
						// Colour bar in the right 15 pixels of the panel, with a 1-pixel margin
						// above and below.
						heatmap_g.drawImage(Colormap.createImage(0, 10, total_heatmap_height - 2), options.width - 15, 1, null);
						
						// Widest sample name, so every heatmap starts at the same x after its
						// label.
						int maxstrwidth = 0;
						for (int ii=0; ii<rawdata.size(); ii++) {
							LCMS lcms = rawdata.get(ii);
							maxstrwidth = Math.max(maxstrwidth, (int)fontmetrics.getStringBounds(lcms.getName(), 0, lcms.getName().length(), test_g).getWidth());
						}
						
						for (int ii=0; ii<rawdata.size(); ii++) {
							LCMS lcms = rawdata.get(ii);
							// The window spans 5 delta on each side of the match's mass, binned at
							// delta/5, which gives about 50 m/z bins.
							Chromatogram chromatogram = new Chromatogram (lcms, 0, lcms.getNrScans(), match.getMass() - 5.0 * delta, match.getMass() + 5.0 * delta, delta/5.0);
							Heatmap heatmap = new Heatmap (chromatogram.getMatrix(), chromatogram.getWidth(), chromatogram.getHeight(), false, 0);
							
							BufferedImage current_heatmap_img = new BufferedImage (chromatogram.getWidth(), chromatogram.getHeight(), BufferedImage.TYPE_INT_ARGB);
							Graphics2D current_heatmap_g = current_heatmap_img.createGraphics();
							heatmap.draw (current_heatmap_g, new Rectangle (0, 0, chromatogram.getWidth(), chromatogram.getHeight()));
							current_heatmap_g.setColor(Color.LIGHT_GRAY);
							current_heatmap_g.drawRect(0, 0, current_heatmap_img.getWidth()-1, current_heatmap_img.getHeight()-1);
							
							heatmap_g.setColor(new Color (colormap.getColor(getSetID(lcms.getID()))));
							// Label baseline sits 4 pixels above the bottom of row ii.
							heatmap_g.drawString(lcms.getName(), 2, ii * heatmap_height + heatmap_height - 4);
							// Scaled to fill the row between the label and the colour bar:
							// starting at x = maxstrwidth + 5 and options.width - maxstrwidth - 25
							// wide, which leaves room for the bar, and the row height minus 2
							// tall.
							heatmap_g.drawImage(current_heatmap_img.getScaledInstance(options.width - maxstrwidth - 25, heatmap_height - 2, Image.SCALE_SMOOTH), maxstrwidth + 5, ii * heatmap_height + 2, null);
						}
						// create graph
						BufferedImage graph_img = new BufferedImage (options.width, options.height, BufferedImage.TYPE_INT_ARGB);
						Graphics2D graph_g = graph_img.createGraphics();
						
						XYSeriesCollection dataset = new XYSeriesCollection();
						JFreeChart linechart = ChartFactory.createXYLineChart(null, "Retention Time (min)", options.log? "log(Intensity)" : "Intensity", dataset, PlotOrientation.VERTICAL,false,false,false);
						XYPlot plot = (XYPlot)linechart.getPlot();
						XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)plot.getRenderer();
						
						linechart.setBackgroundPaint(Color.WHITE);
						linechart.setBorderVisible(false);
						linechart.setAntiAlias(true);

						plot.setBackgroundPaint(Color.WHITE);
						plot.setDomainGridlinesVisible(true);
						plot.setRangeGridlinesVisible(true);
						
						// Series index i also selects the renderer paint, which holds because
						// series are added in this same order.
						for (int i=0; i<match.size(); i++) {
							ScanGroup masschromatogram = match.get(i);
							int mcsetid = getSetID(masschromatogram.getSpectrumID());
							int mcspectrumid = getSpectrumID(masschromatogram.getSpectrumID());
							
							LCMS lcms = null;
							int id = toID (mcsetid, mcspectrumid);
							for (LCMS rawlcms: rawdata) {
								if (rawlcms.getID() == id) {
									lcms = rawlcms;
									break;
								}
							}
							
							// The sample name comes from the 2D list, indexed by the set and
							// spectrum parts of the packed ID.
							Spectrum<ScanGroup> spectrum = replicates.get(mcsetid).get(mcspectrumid);
							XYSeries series = new XYSeries(spectrum.getName());
							Signal signal = masschromatogram.getSignal();
							if (options.smooth) {
								// Window is 20% of the points, made odd: 52 points give 10, then
								// 11; 45 points give 9, which stays.
								int width = (int)(0.2 * signal.getSize());
								if (width % 2 == 0) 
									width++;
								signal = signal.getSmoothSignal(width);
							}
							for (int iii=0; iii<signal.getSize(); iii++) {
								double time = signal.getX()[iii];
								series.add(time, options.log? Math.log10(signal.getY()[iii]) : signal.getY()[iii]);
							}
							dataset.addSeries(series);
							renderer.setSeriesPaint(i, new Color(colormap.getColor(mcsetid)));
						}
						linechart.draw(graph_g, new Rectangle (0, 0, options.width, options.height));
						
						BufferedImage header_img = new BufferedImage (options.width, header_height, BufferedImage.TYPE_INT_ARGB);
						Graphics2D header_g = header_img.createGraphics();
						
						// ppm deviation of the match's mean mass from the molecule's neutral mass,
						// kept for unnamed matches.
						double ppm = PeriodicTable.PPMNr (mass, mass - match.getMeanMass());
						if (match.getName() != null) {
							String name = match.getName();
							// For a named match, the deviation is recomputed against the adduct
							// mass; if it exceeds options.ppm, the halved mass searched for adduct
							// ID 2 is used instead, and this check runs for every adduct name.
							for (int adductid = 0; adductid<8; adductid++) {
								Adduct adduct = Adduct.positive[adductid];
								if (name.equals(adduct.getName())) {
								
									ppm = PeriodicTable.PPMNr (mass, mass + adduct.getMass() - match.getMeanMass());
									if (ppm > options.ppm)
										ppm = PeriodicTable.PPMNr (mass, (mass + adduct.getMass())/2.0 - match.getMeanMass());
									break;
								}
							}
						}
						header_g.setColor(Color.GRAY);
						header_g.drawString(molecule.getName(), 2, fontmetrics.getHeight());
						// Shows match.getMass(), while the ppm value was computed from
						// getMeanMass.
						header_g.drawString(String.format("mass: %8.4f; ppm: %6.2f", match.getMass(), ppm), 2, 2 * fontmetrics.getHeight());
						// Adduct name on the third line at x = 250; unnamed matches draw empty
						// text.
						header_g.drawString(match.getName() == null? "" : "adduct: " + match.getName(), 250, 3 * fontmetrics.getHeight());
						
						BufferedImage img_intensity = createIntensityChart (rawdata, match, options.width, options.height);
						
						// Fills the whole tile with the graphics' current colour before placing
						// the parts.
						g.fillRect(0, 0, img.getWidth(), img.getHeight());
						g.drawImage(header_img, 0, 0, null);
						g.drawImage(graph_img, 0, header_height, null);
						g.drawImage(heatmap_img, 0, header_height + options.height, null);
						g.drawImage(img_intensity, options.width, header_height, null);
						g.setColor(Color.LIGHT_GRAY);
						g.drawRect(0, 0, img.getWidth()-1, img.getHeight()-1);
					}
					
					// Tiles all have the same height, since it depends only on options, font
					// metrics and nrsamples.
					int total_height = 0;
					for (BufferedImage img: images)
						total_height += img.getHeight();
					
					BufferedImage image = new BufferedImage (2 * options.width, total_height, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = image.createGraphics();
					
					int ypos = 0;
					// Stacks the tiles top to bottom in descending intensity order.
					for (BufferedImage img: images) {
						g.drawImage(img, 0, ypos, null);
						ypos += img.getHeight();
					}
					
					// One file per molecule in the output directory, named after the molecule; a
					// molecule with no hits writes no file, and molecules with the same name
					// overwrite each other's file.
					ImageIO.write(image, "png", new File (options.output + "/" + molecule.getName() + ".png"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
