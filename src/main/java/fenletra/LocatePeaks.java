/*
 * For each input LC-MS file, finds scangroups with fixed detection settings, sorts them by mass
 * and renders them ten to a PNG page in a two-column, five-row grid. One chart with four series
 * (data, local minima, baseline, lognormal fit) is built once; for every scangroup the series are
 * cleared, refilled and drawn into the next cell. Text for mass, intensity, scan range, fit
 * parameters and validity flags is then drawn over each cell. The image and its graphics context
 * are reused for every page, which is repainted gray before it is filled. Each page is written
 * when the grid is full or the scangroups run out.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.ScanGroup;
import meltatro.math.Signal;
import meltatro.math.function.LinearFunction;
import meltatro.math.function.LogNormalFunction;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Locates the ScanGroups in LC-MS spectra measured on the Fenletra and
 * draws a graph for every ScanGroup, showing the measured data, the local
 * minima, the baseline and the fitted lognormal function together with the
 * fit parameters and the validity of the ScanGroup.
 */
public class LocatePeaks {

   /** Commandline parameters */
   public static class Options {
		/**
		 * Input files, processed one after another in the order given.
		 */
		@Option(name="i", param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public Vector<String> input = new Vector<String>();
	   @Option(name="e", param="directory", type=Option.Type.REQUIRED_ARGUMENT, usage="")
	   public String error = null;
      @Option(name="c", param="directory", type=Option.Type.REQUIRED_ARGUMENT, usage="")
      public String correct = null;
      @Option(name="h", param="", type=Option.Type.NO_ARGUMENT, usage="")
	   public boolean help = false;

	   public String description = "";
   }



   public static void main(String[] arg) {
      // An exception in any file aborts all files after it; the catch block prints it.
      try {

		   /* parse commandline */
		   Options options = new Options();
		   CmdLineParser commandline = new CmdLineParser(options, options.description);
		   commandline.parse(arg);
		   // Help prints usage and returns before any file is loaded.
		   if (options.help) {
			   commandline.printUsage(System.out, "");
			   return;
		   }


		   /* for every input file */
		   for(String in : options.input) {
            File f = new File(in);
            // Strips the extension, e.g. "run1.txt" gives "run1"; a name without a dot makes
            // lastIndexOf return -1 and substring throw.
            String name = f.getName().substring(0, f.getName().lastIndexOf("."));
            System.out.println("loading: " + in);
			   /* load the data */
			   Runtime runtime = Runtime.getRuntime();
			   // Heap use is printed in whole megabytes before and after parsing, showing what one
			   // loaded file costs.
			   long occupiedMemory = runtime.totalMemory() - runtime.freeMemory();
			   System.out.println("totalMemory  " + runtime.totalMemory()/1024/1024 + "M" + " freeMemory " + runtime.freeMemory()/1024/1024 + "M" );
			   System.out.println("occupied (total-free):  " + occupiedMemory/1024/1024 + "M");
            LCMS data = LCMS.parserFenletra(new FileInputStream(in), name);
            occupiedMemory = runtime.totalMemory() - runtime.freeMemory();
			   System.out.println("totalMemory  " + runtime.totalMemory()/1024/1024 + "M" + " freeMemory " + runtime.freeMemory()/1024/1024 + "M" );
			   System.out.println("occupied (total-free):  " + occupiedMemory/1024/1024 + "M");

			   System.out.println("locating scangroups");
			   // Detection settings are fixed here and are not taken from the command line.
			   Vector<ScanGroup> scangroups = ScanGroup.findScanGroups(data, 2, 3, 10, 30, 0.1, false, false, false);


			   /* sort the scangroups on increasing mass */
			   Collections.sort(scangroups, IPeak.sort_mass_ascending);
			   System.out.println("nr scangroups: " + scangroups.size());

			   /* prepare graph for all series */
			   System.out.println("generating graphs");
			   // The four series are created once and cleared for each scangroup, so the one chart
			   // is redrawn with new data each time.
			   XYSeries sgdata = new XYSeries("data"), sgminima = new XYSeries("minima"), sgbaseline = new XYSeries("baseline"), sgfit = new XYSeries("lognormal");
			   XYSeriesCollection sgdataset = new XYSeriesCollection();
			   sgdataset.addSeries(sgdata);
			   sgdataset.addSeries(sgminima);
			   sgdataset.addSeries(sgbaseline);
			   sgdataset.addSeries(sgfit);
			   JFreeChart linechart = ChartFactory.createXYLineChart(null, "Scan", "Relative intensity (%)", sgdataset, PlotOrientation.VERTICAL, false, true, false);
			   XYPlot lineplot = (XYPlot) linechart.getPlot();
			   // Series indexes follow the addSeries order: 0 is the measured data, drawn with
			   // points and lines, and 1 is the minima, drawn as black points without lines.
			   XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) lineplot.getRenderer();
			   renderer.setSeriesShapesVisible(0, true);
			   renderer.setSeriesShapesVisible(1, true);
			   renderer.setSeriesLinesVisible(1, false);
			   renderer.setSeriesPaint(1, Color.BLACK);

			   /* generate output */
            int counter = 0, cols = 2, rows = 5, width = 1200, height = 1500;
			   BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			   Graphics2D g = img.createGraphics();
			   // Each pass fills one page. The inner loop stops once counter reaches the size, so
			   // the last page may be partly filled; e.g. 23 scangroups give pages after 10, 20
			   // and 23.
			   while (counter < scangroups.size()) {
               /* the light gray background */
               g.setColor(Color.LIGHT_GRAY);
               // The image is reused, so this gray fill wipes the previous page's drawing.
               g.fillRect(0, 0, width, height);
               for(int itr = 0; itr < rows; itr++) {
					   for(int itc = 0; itc < cols && counter != scangroups.size(); itc++) {

                     /* retrieve the relevant scangroup data */
						   ScanGroup scangroup = scangroups.get(counter++);
						   // Clearing all four series keeps the previous scangroup's points out of
						   // this cell.
						   sgdata.clear();
						   sgminima.clear();
						   sgbaseline.clear();
						   sgfit.clear();

						   /* retrieve the lognormal fit */
						   LogNormalFunction lognormal = scangroup.getFit();
						   // Index 2 is printed as the mean and index 1 as the variance further
						   // down.
						   double[] fitparam = lognormal.getParameters();

						   /* retrieve scan range */
						   int startx = (int) scangroup.estimateStartScan(), endx = (int) scangroup.estimateEndScan();

                     // Scan ids and relative intensities are copied into parallel arrays for the
                     // Signal used by the baseline and the minima.
                     double[] scans = new double[scangroup.getNrPeaks()];
						   double[] intensities = new double[scangroup.getNrPeaks()];
						   for(int it = 0; it < scangroup.getNrPeaks(); it++) {
							   scans[it] = scangroup.getPeak(it).getScanID();
							   intensities[it] = scangroup.getPeak(it).getRelativeIntensity();
						   }

						   sgdata.setKey(scangroup.getMeanMass() + "");
						   for(IPeak peak : scangroup.getPeaks()) sgdata.add(peak.getScanID(), peak.getRelativeIntensity());
						   Signal signal = new Signal(scans, intensities);
						   LinearFunction baseline = signal.getBaseLine(4);

						   /* generate the actual lognormal function
						    * only if the fit-range is reasonable */
						   if(endx-startx < 300) {
							   // Steps of 0.1 give ten points per scan, e.g. a 200-scan range adds
							   // about 2000 points to each of the two series.
							   for(double x = startx; x <= endx; x+=0.1) {
								   // Shifts x so that minScan-1 maps to 0, e.g. minScan 120 and x
								   // 125 give a = 6. The fit value is then scaled into [min, max]
								   // relative intensity as y*(max-min)+min.
								   double a = x - (scangroup.getMinScan()-1);
								   sgfit.add(x, lognormal.getY(a) * (scangroup.getMaxRelativeIntensity()-scangroup.getMinRelativeIntensity()) + scangroup.getMinRelativeIntensity());
								   sgbaseline.add(x, baseline.getY(x));
							   }
						   }

						   // Local minima are plotted on the x axis at intensity 0, only to mark
						   // their scan positions.
						   for(Double minima : signal.getLocalMinima(4)) sgminima.add(+minima, 0);

						   // Cell origin is x = itc*600 and y = itr*300+50, leaving the 50-pixel
						   // text band above the chart.
						   linechart.draw(g, new Rectangle(itc*(width/cols), itr*(height/rows) + 50, (width/cols), (height/rows)-50));

						   g.setColor(Color.BLACK);
						   // Text is laid out in rows at y offsets 15, 30 and 45 and in columns at
						   // x offsets 0, 150, 300 and 450 within the cell.
						   g.drawString(String.format("mass:      %7.4f", scangroup.getMeanMass()), itc*(width/cols), itr*(height/rows)+ 15);
						   g.drawString(String.format("intensity: %7.4f", scangroup.getTotalRelativeIntensity()), itc*(width/cols), itr*(height/rows)+30);
						   g.drawString(String.format("range:     [%d-%d]", startx, endx), itc*(width/cols), itr*(height/rows)+45);

						   g.drawString(String.format("param mean:     %7.4f", fitparam[2]), itc*(width/cols) + 150, itr*(height/rows)+15);
						   g.drawString(String.format("param variance: %7.4f", fitparam[1]), itc*(width/cols) + 150, itr*(height/rows)+30);
						   g.drawString(String.format("chi goodness:   %7.4f", scangroup.getFitQuality()), itc*(width/cols) + 150, itr*(height/rows)+45);

						   g.drawString(String.format("min intensity: %7.4f", scangroup.getMinRelativeIntensity()), itc*(width/cols) + 300, itr*(height/rows)+15);
						   g.drawString(String.format("max intensity: %7.4f", scangroup.getMaxRelativeIntensity()), itc*(width/cols) + 300, itr*(height/rows)+30);

						   // Validity is a bit mask; anything other than VALID is tested flag by
						   // flag, so several reasons can be printed for one scangroup.
						   int validity = scangroup.isValid();
						   if(validity == ScanGroup.VALID) {
							   g.drawString("valid", itc*(width/cols) + 450, itr*(height/rows)+15);
						   } else {
							   if((validity & ScanGroup.INVALID_NO_FUNCTION) == ScanGroup.INVALID_NO_FUNCTION) g.drawString("no function", itc*(width/cols) + 450, itr*(height/rows)+15);
							   if((validity & ScanGroup.INVALID_LOW_QUALITY_FIT) == ScanGroup.INVALID_LOW_QUALITY_FIT) g.drawString("low quality fit", itc*(width/cols) + 450, itr*(height/rows)+15);

							   if((validity & ScanGroup.INVALID_STRANGE_PARAMETERS) == ScanGroup.INVALID_STRANGE_PARAMETERS) g.drawString("parameters out of bounds", itc*(width/cols) + 450, itr*(height/rows)+30);

							   if((validity & ScanGroup.INVALID_FIT_RANGE_TOO_LONG) == ScanGroup.INVALID_FIT_RANGE_TOO_LONG) g.drawString("fit range too long", itc*(width/cols) + 450, itr*(height/rows)+45);
							   if((validity & ScanGroup.INVALID_MEASUREMENT_FIT_RATIO) == ScanGroup.INVALID_MEASUREMENT_FIT_RATIO) g.drawString("insufficient measurements", itc*(width/cols) + 450, itr*(height/rows)+60);
						   }

					   }
				   }
				   // The file lands in the filesystem root and is named by the count so far, e.g.
				   // "run1_img_10.png", then "run1_img_20.png".
				   ImageIO.write(img, "png", new File("/" + name + "_img_" + counter + ".png"));
			   }


		   }


      } catch(Exception e) {
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
   }

}
