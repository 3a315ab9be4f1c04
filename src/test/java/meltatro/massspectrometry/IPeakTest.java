package meltatro.massspectrometry;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class IPeakTest
{
	static Spectrum<Peak> spectrum(int id, double... masses)
	{
		Vector<Peak> peaks = new Vector<Peak>();
		for (double mass : masses)
			peaks.add(new Peak(-1, mass, 2 - id, 1));
		Spectrum<Peak> spectrum = new Spectrum<Peak>(peaks);
		spectrum.setSpectrumID(id);
		return spectrum;
	}

	/** The masses of each set, by spectrum. */
	static String sets(Vector<IPeakSet<Peak>> sets)
	{
		String text = "";
		for (IPeakSet<Peak> set : sets)
		{
			for (Peak peak : set)
				text += peak.getSpectrumID() + ":" + peak.getMass() + " ";
			text += "| ";
		}
		return text;
	}

	/**
	 * Peaks pair across spectra within ppm (5 ppm of 300 is 0.0015), the closest mass first, one
	 * per spectrum; the rest stay single. With a comparator the smallest distance wins, and a
	 * negative or maximal distance forbids the pair.
	 */
	@Test
	public void match()
	{
		Vector<Spectrum<Peak>> spectra = new Vector<Spectrum<Peak>>();
		spectra.add(spectrum(0, 300.0, 500.0));
		spectra.add(spectrum(1, 300.0014, 300.0009, 500.01));
		// 300.0009 is 3 ppm from 300.0 and 300.0014 is 4.7 ppm, both inside 5, so the closer one
		// pairs. 500.01 is 20 ppm off and stays single.
		assertEquals("0:300.0 1:300.0009 | 0:500.0 | 1:300.0014 | 1:500.01 | ", sets(IPeak.match(spectra, 5)));
		assertEquals("0:300.0 1:300.0014 | 0:500.0 | 1:300.0009 | 1:500.01 | ",
				sets(IPeak.match(spectra, 5, (a, b) -> b.getMass() < 300.001 ? 1 : 0)));
		assertEquals("0:300.0 | 0:500.0 | 1:300.0009 | 1:300.0014 | 1:500.01 | ",
				sets(IPeak.match(spectra, 5, (a, b) -> b.getMass() < 300.001 ? Double.MAX_VALUE : -1)));
	}
}
