package meltatro.util.database;

import java.io.IOException;
import java.util.Vector;

import meltatro.util.MassType;
import meltatro.util.Molecule;

/** Client of the ChemSpider compound database; the ids are ChemSpider ids (CSID). */
public class ChemSpider extends ChemicalDB
{
	public ChemSpider()
	{
		super(CHEMSPIDER);
	}

	/**
	 * The compounds whose mass lies in [min,max] that come from at least one of the given data sources
	 * (such as "KEGG" or "LipidMAPS"); with no data source given, those of all sources.
	 */
	public Vector<Molecule> retrieveMolecules(double min, double max, MassType type, String... datasources) throws IOException
	{
		// The data sources are sent joined by commas; with none given, the sources parameter is
		// empty.
		return queryMass(min, max, type, datasources);
	}
}
