package meltatro.util.graphics;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Maps indices to opaque ARGB colours. Type 0 is an intensity scale over 0..255 (blue to red),
 * type 3 a palette of distinct colours for ids, type 6 a diverging scale over 0..254 (green, grey
 * at 127, red). Other types use the type 0 scale.
 */
public class Colormap {
	public Colormap(int type) {
		this.type = type;
	}
	
	/**
	 * Returns the colour of the given index; out-of-range indices are clamped (types 0 and 6) or
	 * wrapped (type 3).
	 * 
	 * @param index The index
	 * @return The colour as ARGB
	 */
	public int getColor(int index) {
		if (type == 3)
			return PALETTE[Math.floorMod(index, PALETTE.length)] | 0xFF000000;
		if (type == 6) {
			// t runs from -1 to 1, with 127 at 0. Index 0 gives (0,255,0), 127 gives grey
			// (160,160,160), and 254 or more gives (255,0,0).
			double t = Math.max(-1, Math.min(1, (index - 127) / 127.0));
			int grey = 160;
			return t < 0 ? toInt((int)(grey * (1 + t)), (int)(grey + (255 - grey) * -t), (int)(grey * (1 + t)))
				: toInt((int)(grey + (255 - grey) * t), (int)(grey * (1 - t)), (int)(grey * (1 - t)));
		}
		float t = Math.max(0, Math.min(255, index)) / 255f;
		// The hue goes from 2/3 (blue) at 0 to 0 (red) at 255. HSBtoRGB already sets alpha to
		// 0xFF.
		return Color.HSBtoRGB((1 - t) * 2 / 3f, 1, 1);
	}
	
	/**
	 * Packs a colour as opaque ARGB
	 * 
	 * @return The colour as ARGB
	 */
	public int toInt(int r, int g, int b) {
		// r, g and b must lie in 0..255; larger values spill into the next channel.
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
	
	/**
	 * Creates a vertical colour bar of the given type, low indices at the bottom
	 * 
	 * @param type The colormap type
	 * @param width Width of the image
	 * @param height Height of the image
	 * @return The image
	 */
	public static BufferedImage createImage(int type, int width, int height) {
		Colormap colormap = new Colormap(type);
		// max is the top index of each type, so the bar spans the whole scale.
		int max = (type == 3) ? PALETTE.length - 1 : ((type == 6) ? 254 : 255);
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			// Math.max keeps a one-row image from dividing by zero. For type 0 with height 256,
			// row y gets index 255 - y.
			int color = colormap.getColor((int)Math.round((height - 1 - y) * (double)max / Math.max(1, height - 1)));
			for (int x = 0; x < width; x++)
				img.setRGB(x, y, color);
		}
		return img;
	}
	
	protected int type;
	
	protected static final int[] PALETTE = { 0x1F77B4, 0xFF7F0E, 0x2CA02C, 0xD62728, 0x9467BD, 0x8C564B, 0xE377C2, 0x7F7F7F, 0xBCBD22, 0x17BECF };
}
