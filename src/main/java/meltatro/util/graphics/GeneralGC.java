/*
 * Holds one protected AWT graphics field that starts as null.
 */
package meltatro.util.graphics;

import java.awt.Graphics2D;

public class GeneralGC {
	public GeneralGC() {
		
	}
	
	protected Graphics2D awt = null;	
}
