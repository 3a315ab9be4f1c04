package meltatro.massspectrometry;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import meltatro.util.PeriodicTable;

import org.junit.Test;

import testutil.Inputs;
import testutil.Jobs;

public class LCMSMainTest
{
	/** Only the noise level of the mzXML run is printed; each MSn scan is written as a peak list named by its own precursor and level. */
	@Test
	public void main() throws Exception
	{
		Inputs.mzXml(new File("G:/test/raw_r3/R3LS04_B.mzXML"));
		File msn = new File("D:/data/0003_2008-01-25_streptomyces/description/msn");
		msn.mkdirs();
		// Earlier output is removed so the listing holds only what this run writes.
		for (File file : msn.listFiles())
			file.delete();
		// The run's noise level is the only thing printed.
		assertEquals("2050.0", Jobs.out(() -> LCMS.main(new String[0])).trim());
		String[] names = msn.list();
		// Sorted because the listing order depends on the file system.
		Arrays.sort(names);
		// the precursor as written in the file; the MS2 of 305.1 holds the MS3 of 182.08
		assertEquals(List.of("182.08_1_msn3.txt", "215.1_3_msn2.txt", "305.1_0_msn2.txt", "411.2_2_msn2.txt"), List.of(names));
		// no relative intensity (-1) for MSn peaks
		assertEquals(List.of(((double)150.05f - PeriodicTable.proton) + "\t80.0\t-1.0"), Files.readAllLines(new File(msn, "305.1_0_msn2.txt").toPath()));
	}
}
