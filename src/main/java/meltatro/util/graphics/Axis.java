package meltatro.util.graphics;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Draws one axis line with end ticks and spaced labels; direction is HORIZONTAL or VERTICAL.
 */
public class Axis {
	public Axis(int direction) {
		this.direction = direction;
	}
	
	/**
	 * Constructor with the title of the axis and its direction
	 * 
	 * @param title The title of the axis
	 */
	public Axis(int direction, String title) {
		this.title = title;
		this.direction = direction;
	}
	
	/**
	 * Sets the title of the axis
	 * 
	 * @param title The title of the axis
	 */
	public void setTitle(String title) {
		this.title = title;
	}
		
	/**
	 * Sets the labels of the axis
	 * 
	 * @param labels The labels
	 */
	public void setLabels(String[] labels) {
		this.labels = labels;
	}
	
	/**
	 * Draws this axis on the given graphics device using the rectangle. The axis is assumed to have direction.
	 * 
	 * @param g The graphics device
	 * @param rect The rectangle
	 */
	public void draw(Graphics2D g, Rectangle rect) {
		// Stroke 2 wide, so the line is drawn one pixel inside the rectangle edge.
		g.setStroke(new BasicStroke(2));
		if (direction == HORIZONTAL) {
			g.drawLine(rect.x, rect.y + 1, rect.x + rect.width, rect.y + 1);
			g.drawLine(rect.x, rect.y + 1, rect.x, rect.y + 6);
			g.drawLine(rect.x + rect.width, rect.y + 1, rect.x + rect.width, rect.y + 6);
			
			if (labels == null)
				return;
			// First and last labels always sit at the two ends of the axis.
			drawString(g, labels[0], rect.x, rect.y + 6, CENTER, BOTTOM);
			drawString(g, labels[labels.length - 1], rect.x + rect.width, rect.y + 6, CENTER, BOTTOM);
			int maxwidth = getMaxWidth(g, labels);
			// Number of labels that fit, with 10 pixels of gap each; e.g. width 380 and widest
			// label 40 gives 7.
			int nrlabels = rect.width / (maxwidth + 10);
			if (nrlabels > labels.length)
				nrlabels = labels.length;
			// Where fewer than two labels fit, only the two end labels are drawn.
			if (nrlabels < 2)
				return;
			int stepx = rect.width / (labels.length - 1);
			// Label index step is the label count over the fitting count, rounded; e.g. 11 labels
			// and 7 slots step by 2.
			for (int i = 1; i < labels.length - 1; i += Math.round((double)labels.length / (double)nrlabels)) {
				int pos = Math.round(i * stepx);
				g.drawLine(rect.x + pos, rect.y + 1, rect.x + pos, rect.y + 6);
				drawString(g, labels[i], rect.x + pos, rect.y + 6, CENTER, BOTTOM);
			}
		}
		else {
			g.drawLine(rect.x + 1, rect.y, rect.x + 1, rect.y + rect.height);
			g.drawLine(rect.x + 1, rect.y + rect.height, rect.x + 6, rect.y + rect.height);
			g.drawLine(rect.x + 1, rect.y, rect.x + 6, rect.y);

			if (labels == null)
				return;
			drawString(g, labels[0], rect.x + 10, rect.y + rect.height, RIGHT, CENTER);
			drawString(g, labels[labels.length - 1], rect.x + 10, rect.y, RIGHT, CENTER);
			// Vertical spacing uses the font height, since labels stack upward.
			int maxheight = g.getFontMetrics().getHeight();
			int nrlabels = rect.height / (maxheight + 10);
			if (nrlabels > labels.length)
				nrlabels = labels.length;
			if (nrlabels < 2)
				return;
			int stepy = rect.height / (labels.length - 1);
			// Integer step here, unlike the rounded step above; ticks are placed from the bottom
			// up.
			for (int i = 1; i < labels.length - 1; i += labels.length / nrlabels) {
				g.drawLine(rect.x + 1, rect.y + rect.height - i * stepy, rect.x + 6, rect.y + rect.height - i * stepy);
				drawString(g, labels[i], rect.x + 10, rect.y + rect.height - i * stepy, RIGHT, CENTER);				
			}								
		}
	}

	/**
	 * Draws the string on the given graphics device
	 * 
	 * @param g The graphics device
	 * @param str The string to be drawn
	 * @param x The x, where the alignment is determined by the last two values
	 * @param y The y, where the alignment is determined by the last two values
	 * @param halign Horizontal alignment of the string at x
	 * @param valign Vertical alignment of the string at y
	 */
	private static void drawString(Graphics2D g, String str, int x, int y, int halign, int valign) {
		FontMetrics fm = g.getFontMetrics();
		Rectangle2D size = fm.getStringBounds(str, g);
		
		int posx = x;
		if (halign == CENTER)
			posx = (int)(x - size.getWidth() / 2) + 1;
		else if (halign == LEFT)
			posx = (int)(x - size.getWidth());
		
		int posy = y;		
		if (valign == BOTTOM)
			posy = (int)(y + size.getHeight());
		else if (valign == CENTER)
			posy = (int)(y + size.getHeight() / 2 - 2);
		
		g.drawString(str, posx, posy);
	}
	
	/**
	 * Gets the maximum width of the labels using the provided graphics
	 * 
	 * @param g The graphics
	 * @param labels The label strings
	 */
	private static int getMaxWidth(Graphics2D g, String[] labels) {
		// No labels means a width of zero.
		if (labels == null)
			return 0;
		double maxwidth = 0;
		FontMetrics fm = g.getFontMetrics();
		for (String label : labels) 
			maxwidth = Math.max(maxwidth, fm.getStringBounds(label, g).getWidth());
		
		return (int)maxwidth;
	}
	
	/** Vertical orientation - Y */
	public static int VERTICAL = 0;
	/** Horizontal orientation - X */
	public static int HORIZONTAL = 1;
	/** Axis direction */
	protected int direction;
	/** Horizontal alignment */
	private static final int LEFT = 1, CENTER = 2, RIGHT = 3;
	/** Vertical alignment */
	private static final int BOTTOM = 4;
	
	/** The axis title */
	protected String title = null;
	/** The labels for the axis */
	protected String[] labels = null;
}
