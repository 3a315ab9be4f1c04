/*
 * Loads one LCMS run from a fixed path. For each peak with relative intensity of at least 0.1, it
 * looks in the same scan for a peak near half its mass, within 50 ppm. For the closest such peak
 * it prints the original mass and the ppm error of the match.
 */
package orbi.article;

import java.util.Vector;

import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.PeriodicTable;

public class TestDoublyCharged {

	public static void main(String[] args) {
		try {
			LCMS lcms = LCMS.parse("D:/data/0003_2007-12-18_microbial/raw/dAR.xml", "");
			Spectrum<Peak> spectrum = new Spectrum<Peak>(lcms.getAllPeaks());


			double meanintensity = 0.1;
			
			for (Peak peak : spectrum.getPeaks()) {
				if (peak.getRelativeIntensity() < meanintensity) continue;

				double mass = peak.getMass();
				
				// The masses are neutral, so a doubly charged ion of this compound reads as half its
				// mass; the target is searched within 50 ppm.
				double targetmass = peak.getMass()/2.0;
				double delta = PeriodicTable.PPM(targetmass,50);
				
				Vector<Peak> neighbourhood = spectrum.getPeaks(targetmass,delta);
				
				Peak match = null;
				double matchdiff = -1;
				
				// Partners must pass the same intensity threshold and share the scan ID; the one
				// nearest the target wins, and ties keep the earlier peak.
				for (Peak p : neighbourhood) {
					if (p.getRelativeIntensity() < meanintensity) continue;
					if (p.getScanID() != peak.getScanID()) continue;

					double diff = Math.abs(p.getMass()-targetmass);
					if ((match == null) || (diff < matchdiff)) {
						match = p;
						matchdiff = diff;
					}
				}
				
				if (match != null) {
					// The error is expressed in ppm relative to the full mass, not relative to the
					// half-mass target.
					System.out.println(mass+"\t"+PeriodicTable.PPMNr(mass,  match.getMass()-targetmass));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
