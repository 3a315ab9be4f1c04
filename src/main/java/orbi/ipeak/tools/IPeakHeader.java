/*
 * Prints the header of an IPeak file, or of standard input when -i is absent, and stops. The
 * listener ignores peaks. onIPeakHeader prints the header's string form and exits the process with
 * status 0, so nothing is processed after the header.
 */
package orbi.ipeak.tools;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.FileInputStream;
import java.io.InputStream;

import meltatro.io.IPeakParser;
import meltatro.io.IPeakParserListener;
import meltatro.massspectrometry.IPeak;
import meltatro.util.Tool;

public class IPeakHeader {
	
	public static class Options
	{
		@Option(name = "i", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
		public String input = null;
		
		@Option(name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "When this is set, the help is shown.")
		public boolean help = false;
		
		public String description = "";
	}
	
	public static void main(final String[] args)
	{
	    Tool.init();
		try
		{
			Options options = new Options();
			
			CmdLineParser cmd = new CmdLineParser( options, options.description );
			
			Tool.printHeader( System.out, "IPeakCombine" );
			
			// parsing the argc, argv.
			cmd.parse( args );
			if( options.help == true )
			{
				cmd.printUsage( System.out, "" );
				return;
			}
			// This is reached only when help is off, so -h prints usage alone.
			cmd.printOptions();
			
			
			InputStream input = System.in;
			if( options.input != null ) input = new FileInputStream( options.input );
			IPeakParser.parse( input, true, new IPeakParserListener(  )
			{

				public void onIPeak(IPeak p) 
				{
					
				}

				public void onIPeakFinish() 
				{
					
				}

				public void onIPeakHeader(meltatro.io.IPeakHeader ipeakheader) 
				{
					System.out.println( ipeakheader );
					// Exiting here ends the whole run as soon as the header is reported.
					System.exit(0);
				}
				
			}
			);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	

}
