/*
 * Turns a tab-separated table of masses into an XML report of candidate molecular formulas. Each
 * row becomes a peak whose intensity is the row total. Peaks are handled from most to least
 * intense, and any that fail the mass or intensity limits are skipped. For each remaining peak,
 * every molecule in the ppm window around its mass gets a generated isotope pattern scored against
 * the whole spectrum. The candidates are listed best score first, each with the measured peaks its
 * pattern matched and any entries for its formula in a database file at a fixed path.
 */
package orbi.analysis;

import cmdline.CmdLineParser;
import cmdline.Option;

import domsax.XmlAttribute;
import domsax.XmlWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;
import meltatro.math.DataFrame;
import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.Tool;
import meltatro.util.database.ChemicalDB;
import meltatro.util.database.MassToFormula;
import meltatro.util.database.TrypsDB;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds only the entry point and two nested types; there is no instance state.
 */
public class IdentifyMasses {
	
	/**
	 * Filled in by CmdLineParser from the annotated field names. Every numeric limit defaults to
	 * -1, which turns that limit off; ppm defaults to 1.
	 */
	public static class Options {
		@Option(name = "i", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String input = null;
		@Option(name = "o", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String output = null;
		@Option(name = "ppm", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double ppm = 1;
		/**
		 * When set, this score cutoff ends a peak's candidate list at the first distribution
		 * scoring below it.
		 */
		@Option(name = "minmatch", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double minmatch = -1;
		@Option(name = "minmass", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double minmass = -1;
		@Option(name = "maxmass", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double maxmass = -1;
		@Option(name = "minintensity", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double minintensity = -1;
		@Option(name = "maxintensity", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double maxintensity = -1;
		@Option(name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
		public boolean help = false;
		public String description = "";
	}
	
	/**
	 * Pairs one candidate formula with its generated pattern and the score that pattern got
	 * against the measured spectrum; the comparator in main sorts on the score.
	 */
	public static class IsotopeDistribution {
		public double score;
		public MolecularFormula formula;
		public Spectrum<Peak> distribution;
		public IsotopeDistribution( MolecularFormula formula, double score, Spectrum<Peak> distribution ) {
			this.formula = formula;
			this.score = score;
			this.distribution = distribution;
		}
	}
	
	public static void main( String[] args ) { 
		// Logging is configured and then switched off, so no log lines land in the XML when it
		// goes to standard output.
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel( Level.OFF );
		// Higher scores sort first, which the minmatch break below depends on. Ties return 0, and
		// Collections.sort is stable, so tied candidates keep their retrieval order.
		Comparator<IsotopeDistribution> sort_score_descending = new Comparator<IsotopeDistribution>() {
			public int compare( final IsotopeDistribution first, final IsotopeDistribution second ) {
				if ( first.score < second.score ) return 1;
				if ( first.score > second.score ) return -1;
				return 0;
			}
		};
		
		try {
			Options options = new Options();
			CmdLineParser cmd = new CmdLineParser(options, options.description);
			cmd.parse(args);
			
			if (options.help) {
				Tool.printHeader(System.out, "IdentifyMasses");
				cmd.printUsage(System.out, "");
				return;
			}
						
			InputStream input = System.in;
			if (options.input != null) {
				input = new FileInputStream(options.input);
			}
			
			OutputStream output = System.out;
			if (options.output != null) {
				output = new FileOutputStream(options.output);
			}
			
			// The row names are parsed as masses; a row name that is not a number aborts the
			// whole run through the outer catch.
			DataFrame.Double df = DataFrame.Double.parse( input, '\t' );
			Vector<Peak> ppeaks = new Vector<Peak>();
			for( int i=0; i<df.getNrRows(); i++ ) {
				// A peak's intensity is the sum of its row over every column but RT; its scan is
				// left unset.
				double sum = 0;
				for( int c=0; c<df.getNrColumns(); c++ )
					if( !df.getColName(c).equals("RT") )
						sum += df.get( i, c );
				ppeaks.add( new Peak( Double.parseDouble( df.getRowName(i) ), sum, sum ) );
			}
			Spectrum<Peak> spectrum = new Spectrum<Peak>( ppeaks );
			// The sorted copy only sets the report order. spectrum keeps its own order, because
			// indexOf and getPatternID index into spectrum.getPeaks().
			Vector<Peak> peaks = new Vector<Peak>();
			peaks.addAll( spectrum.getPeaks() );
			Collections.sort( peaks, IPeak.sort_intensity_descending );
			MassToFormula masstoformula = new MassToFormula();
			TrypsDB trypsdb = new TrypsDB( "d:/data/data/TrypsDB_2007-12-07.txt" );
			XmlWriter xml = new XmlWriter( new OutputStreamWriter(output), "viewer.xsl" );
			xml.writeTag( "peaks", XmlWriter.Tag.OPEN );
			for( Peak peak:peaks ) {
				double mass = peak.getMass();
				double delta = PeriodicTable.PPM( mass, options.ppm );
				double intensity = peak.getRelativeIntensity();
				// A limit is checked only when it is not -1, and the intensity limits test
				// relative intensity. Example: with -minmass 100 and nothing else set, a peak at
				// mass 90 is skipped and one at 150 is kept whatever its intensity.
				if ( options.minmass != -1 && mass < options.minmass ||
					 options.maxmass != -1 && mass > options.maxmass ||
					 options.minintensity != -1 && intensity < options.minintensity ||
					 options.maxintensity != -1 && intensity > options.maxintensity ) continue;
				// The candidates are molecules whose monoisotopic mass lies between mass-delta and
				// mass+delta.
				Vector<Molecule> molecules = masstoformula.retrieveMolecules( mass-delta, mass+delta, MassType.MONOISOTOPIC );
				Vector<IsotopeDistribution> distributions = new Vector<IsotopeDistribution>();
				for( Molecule molecule:molecules ) {
					MolecularFormula formula = molecule.getFormula();
					// The pattern is generated at this peak's own intensities and then matched
					// from this peak's position in the spectrum's list, not its position in the
					// sorted copy.
					Spectrum<Peak> distribution = Peak.generateIsotopeDistribution1( formula, peak.getIntensity(), peak.getRelativeIntensity() );
					double score = spectrum.match( distribution, spectrum.getPeaks().indexOf(peak), 30 );
					distributions.add( new IsotopeDistribution( formula, score, distribution ) );
				}
				Collections.sort( distributions, sort_score_descending );
				// The peak element is written even when no candidate passes minmatch, so such a
				// peak appears with no distribution children.
				xml.writeTag( "peak", XmlWriter.Tag.OPEN );
				xml.writeElement( "scan", Double.toString(peak.getScanID()) );
				xml.writeElement( "mass", Double.toString(peak.getMass()) );
				xml.writeElement( "intensity", Double.toString(peak.getIntensity()) );
				xml.writeElement( "relative-intensity", Double.toString(peak.getRelativeIntensity()) );
				for( IsotopeDistribution distribution:distributions ) {
					// Uses break rather than continue: after the descending sort, every candidate
					// after the first one under the cutoff is also under it.
					if ( options.minmatch != -1 && distribution.score < options.minmatch ) break;
					xml.writeTag( "distribution", XmlWriter.Tag.OPEN );
					xml.writeElement( "score", Double.toString(distribution.score) );
					xml.writeElement( "formula", distribution.formula.toString() );
					// The ppm value is computed from the signed difference of measured minus
					// formula mass, so it is negative when the formula is heavier than the peak.
					xml.writeElement( "ppm", Double.toString(PeriodicTable.PPMNr(mass, mass - distribution.formula.getMass(MassType.MONOISOTOPIC))) );
					xml.writeTag( "pattern", XmlWriter.Tag.OPEN );
					for( Peak p:distribution.distribution.getPeaks() ) {
						// A generated peak with pattern id -1 has no matched measured peak and is
						// left out. Any other id is an index into spectrum.getPeaks().
						if ( p.getPatternID() == -1 ) continue;
						Peak m = spectrum.getPeaks().get( p.getPatternID() );
						xml.writeTag( "peak", XmlWriter.Tag.SINGLE, 
								new XmlAttribute( "scan", Double.toString(m.getScanID()) ),
								new XmlAttribute( "mass", Double.toString(m.getMass()) ),
								new XmlAttribute( "intensity", Double.toString(m.getIntensity()) ),
								new XmlAttribute( "relative-intensity", Double.toString(m.getRelativeIntensity()) ) );
					}
					xml.writeTag( "pattern", XmlWriter.Tag.CLOSE );
					// The database is searched by exact formula, and the identifications element
					// is written only when that search returns something.
					Vector<Molecule> identifications = new Vector<Molecule>();
					identifications.addAll( trypsdb.retrieveMolecules( distribution.formula ) );
					if ( identifications.size() > 0 ) {
						xml.writeTag( "identifications", XmlWriter.Tag.OPEN );
						for( Molecule identification:identifications ) {
							xml.writeTag( "identification", XmlWriter.Tag.OPEN );
							xml.writeElement( "database", ChemicalDB.getDatabaseName( identification.getDatabase() ) );
							xml.writeElement( "database-id", identification.getDatabaseID() );
							xml.writeElement( "name", identification.getName() );
							// The smiles element is written only for molecules that carry a
							// structure.
							if ( identification.getStructure() != null ) xml.writeElement( "smiles", identification.getStructure().getSmiles() );
							xml.writeTag( "identification", XmlWriter.Tag.CLOSE );
						}
						xml.writeTag( "identifications", XmlWriter.Tag.CLOSE );
					}
					xml.writeTag( "distribution", XmlWriter.Tag.CLOSE );
					// Each distribution and each peak is flushed as soon as it is done, so the
					// output already holds every finished part if a later peak throws.
					xml.flush();
				}
				xml.writeTag( "peak", XmlWriter.Tag.CLOSE );
				xml.flush();
			}
			xml.writeTag( "peaks", XmlWriter.Tag.CLOSE );
			xml.flush();
			
			
		} catch ( Exception e ) {
			System.out.println( e.getMessage() );
			e.printStackTrace();
		}
	}

}
