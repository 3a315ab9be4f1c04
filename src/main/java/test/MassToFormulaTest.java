/*
 * Looks up each listed monoisotopic mass in ChemSpider within a ppm window and prints the
 * candidate molecules from the named data sources, each with its deviation from the queried mass.
 * The test connects once. For every mass it prints a header line, then one tab-separated row per
 * candidate, then a blank line. main calls Tool.init() before handing the class to the text-mode
 * JUnit runner.
 */
package test;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import junit.framework.JUnit4TestAdapter;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.Tool;
import meltatro.util.database.ChemSpider;
import meltatro.util.database.MassToFormula;

/**
 * Test Class.
 */

public class MassToFormulaTest extends TestCase
{
	@Override
	protected void setUp()			//inheritdoc
	{
	}

	@org.junit.Test
	public void testPubChem()
		throws IOException
	{
		// Tolerance in parts per million; PeriodicTable.PPM turns it into the absolute half-width
		// of the search window for each mass.
		double ppm = 2;
		double masses[] = new double[] { 175.095691 };

		ChemSpider mass_elucidator = new ChemSpider();
		mass_elucidator.connect();
		MassToFormula elucidator = new MassToFormula();

		PrintStream out = System.out;
		for(double mass : masses)
		{
			out.println("* " + mass);

			double delta = PeriodicTable.PPM(mass, ppm);
			// Only molecules whose monoisotopic mass lies in mass ± delta and that come from one
			// of the four listed sources are returned.
			Vector<Molecule> metabolites = mass_elucidator.retrieveMolecules(mass - delta, mass + delta, MassType.MONOISOTOPIC, "KEGG", "BioCyc", "LipidMAPS", "Human meltatro Database");
			
			for(Molecule metabolite : metabolites)
			{
				// Columns are name, formula, the PPMNr of the absolute mass difference, and InChI.
				out.println("\t" + metabolite.getName()+"\t"+metabolite.getFormula() + "\t" + PeriodicTable.PPMNr(mass, Math.abs(mass-metabolite.getMass(MassType.MONOISOTOPIC))) + "\t"+metabolite.getInChi());
			}
			out.println();
		}
	}

	public static void main(String[] args)
	{
		Tool.init();
		TestRunner.run(new JUnit4TestAdapter(MassToFormulaTest.class));
	}
}
