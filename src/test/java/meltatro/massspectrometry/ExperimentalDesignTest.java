/*
 * Parses an experimental design from XML and checks its sample sets, replicate sets, samples,
 * labels and generated file names. It also checks that an id packs a set number and a spectrum
 * number that can be taken apart again.
 */
package meltatro.massspectrometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ExperimentalDesignTest
{
	/** A design file is read back with its sample sets, replicate sets, samples and files; ids pack set and spectrum. */
	@Test
	public void parseXml() throws Exception
	{
		String xml = "<experimentaldesign>\n"
				+ " <sampleset name=\"hilic\">\n"
				+ "  <replicateset name=\"wildtype\"><sample name=\"wt1\" label=\"WT 1\"/><sample name=\"wt2\"/></replicateset>\n"
				+ "  <replicateset name=\"mutant\"><sample name=\"m1\"/></replicateset>\n"
				+ " </sampleset>\n"
				+ " <sampleset name=\"rp\"><replicateset name=\"blank\"><sample name=\"b1\"/></replicateset></sampleset>\n"
				+ "</experimentaldesign>\n";
		ExperimentalDesign design = ExperimentalDesign.parseXml(new ByteArrayInputStream(xml.getBytes()));
		// With directory raw and extension txt, each sample file name becomes raw/<sample>.txt, as
		// the filename check below expects.
		design.setFileProperties("raw", "txt");

		assertNull(design.getSampleSet("none"));
		ExperimentalDesign.SampleSet hilic = design.getSampleSet("hilic");
		assertEquals(2, hilic.getNrReplicateSets());
		ExperimentalDesign.ReplicateSet wildtype = hilic.getReplicateSet(0);
		assertEquals("wildtype", wildtype.getName());
		assertEquals(2, wildtype.getNrSamples());
		assertEquals("wt2", wildtype.getSample(1));
		assertEquals("WT 1", wildtype.getLabel(0));
		// wt2 has no label attribute, so its label falls back to the sample name.
		assertEquals("wt2", wildtype.getLabel(1));
		assertEquals("[raw/wt1.txt, raw/wt2.txt]", wildtype.getFilenames().toString());
		assertEquals("m1", hilic.getReplicateSets().get(1).getSample(0));
		assertEquals("b1", design.getSampleSet("rp").getReplicateSet(0).getSample(0));

		int id = ExperimentalDesign.toID(2, 5);
		// 517 equals 2 * 256 + 5, and the two calls below must recover set 2 and spectrum 5 from
		// it.
		assertEquals(517, id);
		assertEquals(2, ExperimentalDesign.idToSetID(id));
		assertEquals(5, ExperimentalDesign.idToSpectrumID(id));
	}
}
