package meltatro.util.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Sets up a transparent ARGB image with black drawing colour and two axes.
 */
public class AxisSystem {
	public AxisSystem(int width, int height, double xmin, double xmax, double ymin, double ymax) {
		img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		g = img.createGraphics();
		xaxis = new Axis(Axis.HORIZONTAL);
		yaxis = new Axis(Axis.VERTICAL);
		g.setColor(Color.BLACK);
	}
	
	public BufferedImage getImage() {
		return img; 
	}
	
	/**
	 * Draws a pixel at the specific x and y
	 * 
	 * @param x X
	 * @param y Y
	 * @param color Color
	 */
	public void drawPixel(double x, double y, int color) {
		
	}
	
	public void drawCircle(double x, double y, int pixels) {
		
	}
	
	public static void main(String[] args) {
		
	}
	
	protected Axis xaxis;
	protected Axis yaxis;
	protected Graphics2D g;
	protected BufferedImage img;
}
