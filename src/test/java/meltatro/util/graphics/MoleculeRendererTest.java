package meltatro.util.graphics;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The 2D diagram of a SMILES painted into an image. */
public class MoleculeRendererTest
{
	@Test
	public void paint() throws Exception
	{
		BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 150);
		// Two disconnected fragments, phenol and a sodium ion. Both must be laid out in the area.
		new MoleculeRenderer().paint(g, 200, 150, "Oc1ccccc1.[Na+]");
		// Drawn pixels lie inside the area and reach both halves of it.
		int left = 0, right = 0;
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 150; y++)
				if (img.getRGB(x, y) != Color.WHITE.getRGB())
				{
					if (x < 100)
						left++;
					else
						right++;
				}
		// More than 50 drawn pixels in each half shows the diagram spread across the width rather
		// than squeezed to one side.
		assertTrue(left > 50 && right > 50);
	}
}
