/*
 * Reads a tab-separated table with SCAN, MASS, maxmin and "pro-glu log ratio" columns and draws
 * each row as a circle in a PNG scatter plot of scan against mass. The plot bounds come from the
 * smallest and largest values in the data unless options override them. Circle size follows each
 * row's maxmin relative to the largest maxmin, and colour follows the log ratio scaled against the
 * smallest and largest ratio. Each drawn row is also echoed to standard output with its computed
 * size, colour index and pixel position.
 */
package orbi.article;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import meltatro.math.DataFrame;
import meltatro.util.Tool;
import meltatro.util.graphics.Axis;
import meltatro.util.graphics.Colormap;

public class RainerToBlotDiagram {
	public static class Options {
		@Option(name="i",param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String input = null;
		
		@Option(name="o",param="filename", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public String output = null;

		@Option(name="minscan",param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public double minscan = -1;

		@Option(name="maxscan",param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public double maxscan = -1;

		@Option(name="minmass",param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public double minmass = -1;

		@Option(name="maxmass",param="double", type=Option.Type.REQUIRED_ARGUMENT, usage="")
		public double maxmass = -1;

		@Option(name="h",param="", type=Option.Type.NO_ARGUMENT, usage="")
		public boolean help = false;

		public String description = "";
	}
	
	public static void main(String[] args) {
		try {
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options, options.description);
			cmd.parse(args);
			
			if (options.help) {
				Tool.printHeader(System.out, "RainerToBlotDiagram");
				cmd.printUsage(System.out, "");
				return;
			}
			
			DataFrame.Double df = DataFrame.Double.parse(new FileInputStream(options.input), '\t');

			// autodetect dimensions
			double[] scans = df.getCol("SCAN");
			// Sorting puts the minimum at index 0 and the maximum at the last index. An empty
			// table makes the index 0 lookup below throw, and the outer handler catches it.
			Arrays.sort(scans);

			double[] masses = df.getCol("MASS");
			Arrays.sort(masses);

			double[] maxmins = df.getCol("maxmin");
			Arrays.sort(maxmins);

			double[] ratios = df.getCol("pro-glu log ratio");
			Arrays.sort(ratios);
			
			double minscan = scans[0]; if (options.minscan != -1) minscan = options.minscan;
			double maxscan = scans[scans.length-1]; if (options.maxscan != -1) maxscan = options.maxscan;
			
			double minmass = masses[0]; if (options.minmass != -1) minmass = options.minmass;
			double maxmass = masses[masses.length-1]; if (options.maxmass != -1) maxmass = options.maxmass;

			double maxintensity = maxmins[maxmins.length-1];

			double minratio = ratios[0];
			double maxratio = ratios[ratios.length-1];

			// One pixel per scan unit and per mass unit, truncated by the cast; scans 100.0 to
			// 350.7 give a width of 250. The extra 45 pixels leave room for the axes at the bottom
			// and right.
			int width = (int)(maxscan-minscan);
			int height = (int)(maxmass-minmass);
			BufferedImage img = new BufferedImage(width+45,height+45, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.BLACK);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// make axis labels
			String[] xlabels = new String[10];
			// Ten labels spaced by range/9, so both ends are included; 100 to 1000 gives 100, 200,
			// ..., 1000.
			for (int i=0; i<10; i++) xlabels[i] = String.format("%5.2f",minscan + i*((maxscan-minscan)/9.0 ));

			String[] ylabels = new String[10];
			for (int i=0; i<10; i++) ylabels[i] = String.format("%5.2f",minmass + i*((maxmass-minmass)/9.0 ));
			
			Axis xaxis = new Axis(Axis.HORIZONTAL, "Scans");
			xaxis.setLabels(xlabels);
			// The x axis sits in a 40-pixel strip starting 5 pixels below the plot, and the y axis
			// in a strip to the right of it.
			xaxis.draw(g, new Rectangle(0,height+5,width,40));

			Axis yaxis = new Axis(Axis.VERTICAL, "M/Z (amu)");
			yaxis.setLabels(ylabels);
			yaxis.draw(g, new Rectangle(width+5,0,40,height));

			Colormap colormap = new Colormap(6);

			for (int row=0; row<df.getNrRows(); row++) {
				double scan = df.get(row, "SCAN");

				// Only explicit bounds filter rows; with bounds taken from the data, every row
				// already lies inside them.
				if (options.minscan != -1 && scan < options.minscan) continue;
				if (options.maxscan != -1 && scan > options.maxscan) continue;

				double mass = df.get(row, "MASS");
				if (options.minmass != -1 && mass < options.minmass) continue;
				if (options.maxmass != -1 && mass > options.maxmass) continue;

				int x = (int)(df.get(row,"SCAN")-minscan);
				int y = (int)(df.get(row,"MASS")-minmass);
				
				// circle size grows logarithmically with the relative intensity
				int weight = (int)(Math.ceil(20*Math.log(100*df.get(row,"maxmin")/maxintensity + 1)))+2;
				
				// The colour index is centred at 127. A negative ratio moves it toward 0 by
				// ratio/minratio, and a positive one moves it toward 254 by ratio/maxratio; for
				// example, half of maxratio gives 127+63 = 190.
				int index = 127;
				double ratio = df.get(row, "pro-glu log ratio");
				if (ratio < 0) index -= (int)((ratio/minratio)*127);
				else index += (int)((ratio/maxratio)*127);

				// Circles with a weight of 5 or more get a 3-pixel stroke, and smaller ones get a
				// 1-pixel stroke.
				if (weight >= 5) g.setStroke(new BasicStroke(3));
				else g.setStroke(new BasicStroke(1));

				System.out.println(
						df.get(row,"SCAN")+"\t"+
						df.get(row,"MASS")+"\t"+
						weight+"\t"+
						index+"\t"+
						x+"\t"+
						y);

				g.setColor(new Color(colormap.getColor(index)));
				// Image y grows downward, so height-y puts low masses at the bottom; subtracting
				// weight/2 centres the circle on the point.
				g.drawOval(x - weight/2,height-y - weight/2,weight,weight);
			}

			ImageIO.write(img, "png", new File(options.output));
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
