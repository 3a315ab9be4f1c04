package meltatro.massspectrometry;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import meltatro.util.PeriodicTable;

import org.junit.Test;

import testutil.Inputs;
import testutil.Jobs;

public class LCMSMainTest
{
	/** The noise level of the mzXML run is printed and its nested MS2 scan is written as a peak list. */
	@Test
	public void main() throws Exception
	{
		Inputs.mzXml(new File("G:/test/raw_r3/R3LS04_B.mzXML"));
		File msn = new File("D:/data/0003_2008-01-25_streptomyces/description/msn");
		msn.mkdirs();
		assertEquals("2050.0", Jobs.out(() -> LCMS.main(new String[0])).trim());
		// mzXML gives no precursor mass (0.0) and no relative intensity (-1) to MSn peaks
		assertEquals(List.of(((double)150.05f - PeriodicTable.proton) + "\t80.0\t-1.0"), Files.readAllLines(new File(msn, "0.0_0_msn2.txt").toPath()));
	}
}
