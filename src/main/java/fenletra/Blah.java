/*
 * Builds one PNG per listed mass from several Fenletra LC-MS files. main checks the options, reads
 * the mass list through Mass.parse and loads every input. It corrects each file's masses against
 * lock masses found in the reference, then warps and sorts every file, finds scan groups per file
 * and matches them across files. For each mass, the matched sets near it, and those near its half
 * and double, are drawn as rows below a chart of that mass across scans, with one 600-pixel column
 * per input file.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.imageio.ImageIO;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.PeriodicTable;
import meltatro.util.Tool;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Aligns several Fenletra LC-MS files to a reference file and draws one PNG per mass: a chart
 * across scans on top, then a row of scan-group images per matched set.
 */
public class Blah 
{
  
  /**
   * Holds version constants; convertToString returns a fixed string and does not build it from the
   * three fields.
   */
  public static class Version
  {
    public final static int major = 1;
    public final static int minor = 0;
    public final static int maintenance = 0;
    public static String convertToString()
    {
      return "1.0.0";
    }
  }
  
  public static class Options
  {
    @Option(name = "i", param = "[filename, etc]", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
    public Vector<String> input = new Vector<String>();

    @Option(name = "o", param = "directory", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
    public String output = null;

    @Option(name = "ref", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
    public String reference = null;

    @Option(name = "list", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
    public String list = null;

    @Option(name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
    public boolean help = false;
    
    public String description = "";
  }
  
  /**
   * An entry of the mass list: a display name, a mass and, when it is built from a formula, that
   * formula.
   */
  public static class Mass
  {
	  protected double mass;
	  protected String name;
	  protected String formula;
	  
	  /**
	   * The mass is taken as given, so formula stays null.
	   */
	  public Mass( String name, double mass )
	  {
		  this.mass = mass;
		  this.name = name;
	  }
	  
	  /**
	   * Computes the monoisotopic mass of the formula; any exception from MolecularFormula goes to
	   * the caller, and Mass.parse then leaves the line out.
	   */
	  public Mass( String name, String formula ) throws Exception
	  {
		  this.name = name;
		  this.formula = formula;
		  
		  mass = new MolecularFormula( formula ).getMass( MassType.MONOISOTOPIC );
	  }
	  
	  /**
	   * Reads lines of the form name, tab, formula. Only lines that split into exactly two fields
	   * are used, so a line with no tab or an extra tab is ignored, and a line whose formula gives
	   * no mass is left out. An empty stream gives an empty vector, and the caller closes the
	   * stream.
	   */
	  static public Vector<Mass> parse( InputStream input ) throws IOException
	  {
		  Vector<Mass> masses = new Vector<Mass>();
		  BufferedReader in = new BufferedReader( new InputStreamReader( input ) );
		  String line;
		  while( (line = in.readLine()) != null )
		  {
			  String tuple[] = line.split( "\t" );
			  if( tuple != null && tuple.length == 2 )
			  {
				  try
				  {
					  masses.add( new Mass( tuple[0], tuple[1] ) );
				  }
				  catch( Exception e )
				  {
					  
				  }
			  }
		  }
		  return masses;
	  }
  }
  
   public static void main(final String[] args)
   {
       try
       {
           Tool.printHeader( System.out, "LocatePeaks " + Version.convertToString() );
           
           Options options = new Options();
           CmdLineParser cmd = new CmdLineParser( options, options.description );
           
           
           cmd.parse( args );
           
           // Each failed check below ends the process before any data file is read: -h exits with
           // status 0 after printing usage, a missing or invalid option exits with status 1.
           if( options.help == true )
           {
               cmd.printUsage( System.out, "" );
               System.exit( 0 );
           }
           
           // check whether options are correct.
           if( options.input.size() == 0 )
           {
               System.err.println( "[ERROR]: -i not set" );
               System.exit( 1 );
           }
           
           if( options.output == null )
           {
               System.err.println( "[ERROR]: -o not set" );
               System.exit( 1 );
           }
           
           if( options.list == null )
           {
               System.err.println( "[ERROR]: -list not set" );
               System.exit( 1 );
           }
           
           if( options.reference == null )
           {
               System.err.println( "[ERROR]: -ref not set" );
               System.exit( 1 );
           }
           
           // Creates the output directory when it is absent and then checks again, so a failed
           // mkdirs or a path naming a plain file stops the run.
           File outdir = new File( options.output );
           if( outdir.exists() == false )
           {
               outdir.mkdirs();
           }
           if( outdir.exists() == false || outdir.isDirectory() == false )
           {
               System.err.println( "[ERROR]: output-dir '" + options.output + "' doesn't exist or is not a directory." );
               System.exit( 1 );
           }
           
           File listfile = new File( options.list );
           if( listfile.exists() == false || listfile.isFile() == false )
           {
               System.err.println( "[ERROR]: the compound-list '" + options.list + "' doesn't exist or is not a file." );
               System.exit( 1 );
           }
           
           // Every input path is checked up front, so a bad path fails before any parsing starts.
           for( String file : options.input )
           {
               File f = new File( file );
               if( f.exists() == false || f.isFile() == false )
               {
                   System.err.println( "[ERROR]: input-file '" + file + "' does not exist or is not a file" );
                   System.exit( 1 );
               }
           }
           
           Vector<Mass> masses = null;
           try
           {
        	   FileInputStream listinput = new FileInputStream( options.list );
        	   masses = Mass.parse( listinput );
        	   listinput.close();
           }
           catch( Exception e )
           {
        	   System.err.println( "[ERROR]: " );
        	   System.exit( 1 );
           }
           
           // load the data....
           System.out.println( "loading data" );
           LCMS reference = null;
           Vector<LCMS> lcmsdata = new Vector<LCMS>();
           for( String filename : options.input )
           {
        	   File file = new File( filename );
               System.out.println( "  " + file.getName() );
               
               LCMS lcms = LCMS.parserFenletra( new FileInputStream( file ), file.getName() );
               // The reference is matched on the raw path strings; when it matches, that input
               // doubles as the reference and is skipped during alignment.
               if( filename.equals( options.reference ) )
               {
            	   reference = lcms;
               }
               lcmsdata.add( lcms );
           }
           // A reference that is not among the inputs is loaded only to supply lock masses; it
           // gets no column and is not warped, sorted or drawn.
           if( reference == null )
           {
        	   File file = new File( options.reference );
               System.out.println( "  " + file.getName() );
               reference = LCMS.parserFenletra( new FileInputStream( options.reference ), file.getName() );
           }
           
           // align the spectra.
           System.out.println( "align spectra" );
           // Lock masses come only from the reference, and the same 3.0 and 18.0 are passed to
           // alignMassToReference for each other file.
           Vector<LockMass> reflockmasses = LockMass.findLockMasses( reference, 3.0, 18.0 );
           for( LCMS lcms : lcmsdata )
           {
        	   if( lcms == reference ) continue;
        	   
        	   System.out.println( "  " + lcms.getName() + " -> " + reference.getName() );
        	   lcms.alignMassToReference( reflockmasses, 3.0, 18.0 );
           }
           
           // warp the spectra.
           System.out.println( "warp spectra" );
           // Each stage runs over every file before the next stage begins.
           for( LCMS lcms : lcmsdata )
           {
        	   lcms.warpSpectrum();
           }
           
           // sort the spectra.
           System.out.println( "sorting spectra" );
           for( LCMS lcms : lcmsdata )
           {
        	   lcms.sort();
           }
           
           // retrieve scan groups.
           System.out.println( "retrieving scan-groups" );
        
           // id is the file's position in lcmsdata; each scan group is tagged with it, and the
           // drawing below uses it as the column index.
           int id = 0;
           Vector<Spectrum<ScanGroup>> scangroupdata = new Vector<Spectrum<ScanGroup>>();
           for( LCMS lcms : lcmsdata )
           {
        	   // Every file uses the same fixed settings, and each file's groups become one
        	   // Spectrum so that IPeak.match can compare them across files.
        	   Vector<ScanGroup> scangroups = ScanGroup.findScanGroups(lcms, 1.0, 10, 5, 30, 0.01, false, true, true );
        	   scangroupdata.add( new Spectrum<ScanGroup>( scangroups ) );
        	   
        	   for( ScanGroup scangroup : scangroups )
        	   {
        		   scangroup.setSpectrumID( id );
        	   }
        	   id++;
           }
           
           // These two entries come after the list's masses, so their images get the last indexes.
           masses.add( new Mass( "1", 361.640499451573 ) );
           masses.add( new Mass( "2", 361.650346384801 ) );
           
           // match scan-groups.
           System.out.println( "matching scangroups" );
           int index = 0;
           // The sets returned by IPeak.match for the per-file spectra and 2.0 are wrapped in one
           // Spectrum so they can be looked up by mass.
           Spectrum<IPeakSet<ScanGroup>> spectrum = new Spectrum<IPeakSet<ScanGroup>>( IPeak.match( scangroupdata, 2.0 ) );
           for( Mass mass : masses )
           {
        	   Vector<IPeakSet<ScanGroup>> sets = spectrum.getPeaks( mass.mass, PeriodicTable.PPM(mass.mass, 2.0 ) );

        	   Vector<IPeakSet<ScanGroup>> dcsets = new Vector<IPeakSet<ScanGroup>>();
        	   // Sets near half and near double the mass are gathered into one list; they are
        	   // drawn under the doubly charged band.
        	   dcsets.addAll( spectrum.getPeaks( mass.mass / 2.0, PeriodicTable.PPM(mass.mass / 2.0, 2.0 ) ) );
        	   dcsets.addAll( spectrum.getPeaks( mass.mass * 2.0, PeriodicTable.PPM(mass.mass * 2.0, 2.0 ) ) );
        	   
        	   // now plot it...
        	   BufferedImage img = new BufferedImage( 
					   scangroupdata.size() * 600,
					   400 + sets.size() * 350 + sets.size() * 10 + 50 + dcsets.size() * 350 + dcsets.size() * 10,
					   BufferedImage.TYPE_INT_ARGB );
        	   
        	   // The canvas is 600 pixels wide per input. Its height covers the 400-pixel chart,
        	   // 360 pixels (a 350-pixel image plus a 10-pixel gap) per set and the 50-pixel band.
        	   // With 3 inputs, 2 sets and 1 half or double set it is 1800 by 400+720+50+360 =
        	   // 1530.
        	   Graphics2D g = img.createGraphics();
        	   
        	   // a null entry separates the singly charged sets from the doubly charged ones
        	   sets.add( null );
        	   sets.addAll( dcsets );
        	   
        	   // create chart.
        	   XYSeriesCollection scanrange = new XYSeriesCollection();
        	   // No title, with legend and tooltips on and URLs off; series added to the
        	   // collection after this call still appear in the chart.
        	   JFreeChart scanrangechart = 
    				ChartFactory.createXYLineChart(
    						null,
    						"Scan",
    						"Relative intensity (%)",
    						scanrange,
    						PlotOrientation.VERTICAL,
    						true,
    						true,
    						false );
        	   
        	   for( LCMS lcms : lcmsdata )
        	   {
        		   // Chart points use PPM at 1.0, a narrower setting than the 2.0 used for the set
        		   // lookup; each peak is plotted at its scan with its relative intensity.
        		   Vector<Peak> peaks = lcms.getPeaks( mass.mass, PeriodicTable.PPM( mass.mass, 1.0 ) );
        		   
        		   XYSeries series = new XYSeries( lcms.getName() );
        		   scanrange.addSeries( series );
        		   for( Peak peak : peaks )
        		   {
        			   series.add( peak.getScanID(), peak.getRelativeIntensity() );
        		   }
        	   }
        	   // The chart fills the top 400 pixels across all columns.
        	   scanrangechart.draw( g, new Rectangle( 0, 0, scangroupdata.size() * 600, 400 ) );
        	   
        	   // ypos holds the next free y for each column, starting just below the chart.
        	   int ypos[] = new int[scangroupdata.size()];
        	   for( int i = 0; i < scangroupdata.size(); i++ )
        	   {
        		   ypos[i] = 400;
        	   }
        	   
        	   for( IPeakSet<ScanGroup> set : sets )
        	   {
        		   // A null marks where the half and double sets begin. ypos[0] serves as the row
        		   // top because all columns are equal after each set. The band spans the full
        		   // width and shifts every column down by 50.
        		   if( set == null )
        		   {
        			   g.setColor( Color.YELLOW );
        			   g.fillRect( 0, ypos[0], img.getWidth(), 50 );
        			   g.setColor( Color.BLACK );
        			   g.drawString( "DOUBLY CHARGED", 0, ypos[0] + 40 );
        			   for( int i = 0; i < scangroupdata.size(); i++ )
                	   {
                		   ypos[i] += 50;
                	   }
        			   continue;
        		   }
        		   
        		   // Each scan group goes into the column of its input file; two groups from the
        		   // same file in one set stack inside that column.
        		   for( int i = 0; i < set.size(); i++ )
        		   {
        			   ScanGroup scangroup = set.get(i);
        			   
        			   int w = scangroup.getSpectrumID();
        			   g.drawImage( scangroup.createImage( "", 600, 350 ), w * 600, ypos[w], null );
        			   ypos[w] += 350;
        		   }
        		   // After each set, every column moves to the lowest one plus a 10-pixel gap, so
        		   // the next set starts on a shared row; ypos 750, 400, 750 all become 760.
        		   int ymax = ypos[0];
        		   for( int i = 1; i < scangroupdata.size(); i++ )
        		   {
        			   ymax = Math.max( ymax, ypos[i] );
        		   }
        		   for( int i = 0; i < scangroupdata.size(); i++ )
        		   {
        			   ypos[i] = ymax + 10;
        		   }
        	   }
        	   
        	   
        	   img.flush();
        	   // index counts masses in order, giving 0_name.png, 1_name.png and so on, so a
        	   // repeated name still gets its own file.
        	   ImageIO.write( img, "png", new File( outdir, (index++) + "_" + mass.name + ".png" ) );
           }
           
           System.out.println( "end" );
       }
       catch ( Exception e )
       {
           // Any exception ends the run, and its message and stack trace go to standard error.
           System.err.println( "An unexpected event occurred." );
           System.err
                   .println( "Please send an email with the information below to <maintainer@mail.example>." );
           System.err.println( "-----------------------" );
           System.err.println( e.getMessage() );
           e.printStackTrace( System.err );
       }
   }
}
