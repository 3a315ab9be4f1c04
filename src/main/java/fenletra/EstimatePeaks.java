/*
 * Scans one Fenletra file for masses that recur over nearby scans. main puts all peaks into one
 * Spectrum and walks it by position, skipping masses near a lock mass. For each remaining position
 * it takes the peaks in a window above that mass; if a later peak in the window heads a larger
 * window, the walk moves there instead. Otherwise the window is split into runs by scan, each run
 * of five or more peaks becomes a PeakEstimate printed with its intensities, and the number of
 * estimates is printed at the end.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.PeriodicTable;

/**
 * Finds masses that recur over nearby scans in one Fenletra file and reports runs of at least five
 * peaks, skipping lock masses.
 */
public class EstimatePeaks {
	
	/**
	 * -ppm sets both the lock-mass search and every mass window; -threshold is passed only to
	 * LockMass.findLockMasses.
	 */
	public static class Options
	{
		@Option(name = "i", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String input = null;
		
		@Option(name = "o", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String output = null;
		
		@Option(name = "ppm", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double ppm = 3.0;
		
		@Option(name = "threshold", param = "double", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public double threshold = 20.0;
		
		@Option(name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
		public boolean help = false;
		
		public String description = "";
	}

	/**
	 * One reported run: size is its number of peaks, mass is their mean mass, and startscan and
	 * finishscan are the scans of its first and last peaks after sorting by scan.
	 */
	public static class PeakEstimate
	{
		public int size;
		public double mass;
		public int startscan;
		public int finishscan;
	}
	
	
	public static void main(String[] args)
	{
		try
		{
			Options options = new Options();
			
			CmdLineParser cmd = new CmdLineParser( options, options.description );
			cmd.parse(args);
			if( options.help == true )
			{
				cmd.printUsage( System.out, "" );
				return;
			}
			
			Vector<PeakEstimate> estimates = new Vector<PeakEstimate>();
			
			// 1: load LCMS data.
			System.out.println( "loading: " + options.input );
			LCMS lcms = LCMS.parserFenletra( new FileInputStream( options.input ), "" );
			
			System.out.println( "locating lock-masses" );
			List<LockMass> lockmasses = LockMass.findLockMasses( lcms, options.ppm, options.threshold );
			
			Spectrum<Peak> spectrum = new Spectrum<Peak>( lcms.getAllPeaks() );
			
            // find peaks, estimate their width in scans and count the number of hills.
			System.out.println( "estimate the peaks" );
			for( int pos = 0; pos < spectrum.getNrPeaks(); pos++ )
			{
				double mass = spectrum.getPeak( pos ).getMass();
				// The window reaches only upward from this mass, with a width computed by
				// PeriodicTable.PPM from the mass and -ppm.
				double distance = PeriodicTable.PPM( mass, options.ppm );

				// is lockmass?
				boolean islockmass = false;
				// A mass within that tolerance of any lock mass's mean mass is skipped.
				for( LockMass lockmass : lockmasses )
				{
					double delta = Math.abs( lockmass.getMeanMass() - mass );
					
					if( delta < PeriodicTable.PPM( mass, options.ppm ) )
					{
						islockmass = true;
						break;
					}
				}
				if( islockmass == true ) continue;
				
				// get all peaks that are approximately the same.
				Vector<Peak> group = spectrum.getPeaksInRange( mass, mass + distance );
				int bestpos = pos;
				// bestpos ends up at the last member whose own window holds more peaks than the
				// first window; each member is compared with the first window, not with the best
				// found so far.
				for( int i = 1; i < group.size(); i++ )
				{
					double thismass = group.get(i).getMass();
					double thisdistance = PeriodicTable.PPM(thismass, options.ppm );
					
					Vector<Peak> thisgroup = spectrum.getPeaksInRange( thismass, thismass + thisdistance);
					
					if( thisgroup.size() > group.size() )
					{
						bestpos = pos + i;
					}
				}
				// Setting pos to bestpos - 1 lets the loop's increment land on bestpos, so that
				// peak is examined next; otherwise pos skips forward by the group's size.
				if( bestpos != pos )
				{
					pos = bestpos - 1;
				}
				else
				{
					pos = pos + group.size() - 1;
				
					// The group must be sorted by scan before it is split into runs.
					Collections.sort( group, IPeak.sort_scanid_ascending );
					// A closing peak beyond every scan ends the last run, so it is estimated too.
					group.add( new Peak( Integer.MAX_VALUE, mass, 0, 0 ) );
					
					int id = group.firstElement().getScanID();
					Vector<Peak> currentgroup = new Vector<Peak>();
					currentgroup.add( group.firstElement() );
					for( int j = 1; j < group.size(); j++ )
					{
						// A peak joins the run when its scan is at most id + 3, and id grows by
						// one per joined peak. With a run starting at scan 10, a peak at 13 joins
						// (id 11), one at 14 joins (id 12), and one at 16 starts a new run.
						Peak p = group.get(j);
						
						// new group?
						// accept missing peaks in between
						if( p.getScanID() <= id + 3 )
						{
							currentgroup.add( p );
							id++;
						}
						else
						{
							// estimate the current group and add it.
							// just on size for now.
							
							if( currentgroup.size() >= 5 )
							{
								// check for number of hills.
								int rising = 0;
								// rising counts turns in intensity, starting with a fall: it steps
								// on a fall while even and on a rise while odd, and ties count
								// either way. For 1, 3, 2, 4 it stays 0, becomes 1, then becomes
								// 2.
								for( int i = 0; i < currentgroup.size() - 1; i++ )
								{
									double intensity1 = currentgroup.get(i).getIntensity();
									double intensity2 = currentgroup.get(i+1).getIntensity();
									if( intensity1 <= intensity2 && rising % 2 != 0 ) rising++;
									else if( intensity1 >= intensity2 && rising % 2 == 0 ) rising++;
								}
								
								PeakEstimate estimate = new PeakEstimate();
								estimate.mass = 0;
								for( Peak peak : currentgroup )
								{
									estimate.mass += peak.getMass();
								}
								estimate.mass /= currentgroup.size();
								estimate.size = currentgroup.size();
								estimate.startscan = currentgroup.firstElement().getScanID();
								estimate.finishscan = currentgroup.lastElement().getScanID();
								
								estimates.add( estimate );
								
								System.out.println( "found peak at: " + estimate.mass + " of size: " + estimate.size + " and nrhills: " + rising );
								for( Peak peak : currentgroup )
								{
									System.out.print( peak.getIntensity() + "\t" );
								}
								System.out.println();
							}
							// The peak that ended the run starts the next one; the closing
							// sentinel does this last, so its own one-peak run is never estimated.
							currentgroup.clear();
							currentgroup.add(p);
							id = p.getScanID();
						}
					}
				}
			}
			
			System.out.println( "nr peaks: " + estimates.size() );
		}
		catch( Exception e )
		{
			// Errors go to standard output, followed by the stack trace.
			System.out.println( e.getMessage() );
			e.printStackTrace();
		}
	}
	
}
