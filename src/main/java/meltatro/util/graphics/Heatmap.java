/*
 * Renders a value matrix as one-pixel cells, coloured by where each value ranks among the matrix's
 * distinct values. The constructor builds the sorted distinct-value list that draw uses to pick a
 * colormap index for each cell. Both read matrix as [x][y] within width and height.
 */
package meltatro.util.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Heatmap {
	public Heatmap(double[][] matrix, int width, int height, boolean cluster, int colormap) {
		this.width = width;
		this.height = height;
		this.matrix = matrix;
		this.colormap = new Colormap(colormap);
		
		double[] _clusters = new double[width * height];
		int length = 0;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				_clusters[length++] = matrix[x][y];
			}
		}
		// Sorts, then packs distinct values to the front in place: {1,1,2,3,3} becomes {1,2,3}
		// with length 3. Zero width or height throws at _clusters[0].
		Arrays.sort(_clusters);
		length = 1;
		double current = _clusters[0];
		for (int i = 1; i < _clusters.length; i++) {
			if (current != _clusters[i]) {
				current = _clusters[i];
				_clusters[length++] = _clusters[i];
			}
		}
		clusters = new double[length];
		System.arraycopy(_clusters, 0, clusters, 0, length);
	}
	
	public void draw(Graphics2D g, Rectangle rect) {
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int c = 255;
				// Scans 254 bins over the sorted distinct values. With 510 values, bin 0 spans
				// clusters[0] to clusters[2]. The first bin holding the value wins, and c stays
				// 255 if none does.
				for (int i = 0; i < 254; i++) {
					double min = clusters[(int)(i / 255.0 * clusters.length)];
					double max = clusters[(int)((i + 1) / 255.0 * clusters.length)];
					if (min <= matrix[x][y] && matrix[x][y] <= max) {
						c = i;
						break;
					}
				}
				// Zero cells are drawn white whatever bin they matched.
				if (matrix[x][y] == 0)
					g.setColor(Color.WHITE);
				else
					g.setColor(new Color(colormap.getColor(c)));
				// Flips y so that row 0 lands on the map's bottom line.
				g.drawRect(rect.x + x, rect.y + height - (y + 1), 1, 1);
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			BufferedImage img = new BufferedImage(500, 500, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			Axis yaxis = new Axis(Axis.VERTICAL);
			Axis xaxis = new Axis(Axis.HORIZONTAL);
			// draws axis
			String[] lbl_xaxis = { "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven" };
			xaxis.setLabels(lbl_xaxis);
			xaxis.setTitle("Scans");
			String[] lbl_yaxis = { "5", "4", "3", "2" };
			yaxis.setLabels(lbl_yaxis);
			yaxis.setTitle("Mass/Charge");
			g.setColor(Color.BLACK);
			
			// Draws only the two axes, to the right of and below the plot area.
			xaxis.draw(g, new Rectangle(10, 400, 380, 100));
			yaxis.draw(g, new Rectangle(400, 10, 100, 380));
			
			ImageIO.write(img, "png", new File("/img.png"));
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	protected int width, height;
	protected Colormap colormap;
	protected double[][] matrix;
	protected double[] clusters;
}
