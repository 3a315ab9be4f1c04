package meltatro.util.graphics;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class HeatmapTest
{
	/** The demo axes: the x axis along y 400 from x 10 to 390, the y axis along x 400, all labels within reach. */
	@Test
	public void main() throws Exception
	{
		File file = new File("/img.png");
		// Deleted first so the check reads this run's output. Heatmap.main writes to /img.png.
		file.delete();
		Heatmap.main(new String[0]);
		BufferedImage img = ImageIO.read(file);
		assertEquals(500, img.getWidth());
		assertEquals(0xff000000, img.getRGB(200, 401));
		assertEquals(0xff000000, img.getRGB(401, 200));
		// nothing (no tick nor label) right of the x axis' last label
		for (int x = 420; x < 500; x++)
			for (int y = 395; y < 500; y++)
				assertEquals(0, img.getRGB(x, y));
	}
}
