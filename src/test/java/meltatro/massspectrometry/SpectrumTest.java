package meltatro.massspectrometry;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import meltatro.util.PeriodicTable;

import org.junit.Test;

public class SpectrumTest
{
	/** Two 13C patterns interleaved in mass (200.0 and 200.5, each with its M+1): only the two parents are kept. */
	@Test
	public void monoIsotopicOfInterleavedPatterns()
	{
		// d is the spacing from a parent to its M+1 peak.
		double d = PeriodicTable.getIsotopeMassDifference(0, 1);
		Vector<Peak> peaks = new Vector<Peak>();
		peaks.add(new Peak(200.0, 1000, 100));
		peaks.add(new Peak(200.5, 800, 80));
		// By mass the peaks run 200.0, 200.5, 200.0 + d, 200.5 + d, so neither M+1 directly
		// follows its own parent.
		peaks.add(new Peak(200.0 + d, 100, 10));
		peaks.add(new Peak(200.5 + d, 80, 8));
		Vector<Peak> mono = new Spectrum<Peak>(peaks).createMonoIsotopicSpectrum(5).getPeaks();
		assertEquals(2, mono.size());
		assertEquals(200.0, mono.get(0).getMass(), 0);
		assertEquals(200.5, mono.get(1).getMass(), 0);
	}
}
