/*
 * Copies a tab-separated matrix through CSVParser, keeping the first line and each later line in
 * which some block qualifies. After two leading fields, each line holds blocks of six numbers, A1
 * to A3 and S1 to S3; a block qualifies when all three A values are non-zero and at least one S
 * value is. Kept lines print the two leading fields and then, per block, either its A values or
 * three zeros, always followed by three zeros where the S values were.
 */
package fenletra;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import parsers.CSVParser;
import parsers.CSVParserListener;
import parsers.StringTools;

public class FilterS
{
	/**
	 * The paths are fixed field values; a null input or output falls back to standard input or
	 * standard output.
	 */
	public static class Options
	{
		String input = "d:/matrix_filtered_0_01.txt";
		
		String output = "d:/result.txt";
			
		boolean help = false;
	}
	
	public static void main( String args[] )
	{
		try
		{
			Options options = new Options();
			
			InputStream input = options.input == null ? System.in : new FileInputStream( options.input );
			final PrintStream output = options.output == null ? System.out : new PrintStream( new FileOutputStream( options.output ) );
			
			CSVParser parser = new CSVParser();
			parser.addListener( new CSVParserListener()
					{
						// Counts lines so the first line, the header, is copied unchanged.
						int linenr = 0;
						public void comment(String comment) 
						{
							
						}
						
						public void line(String line, String comment) 
						{
							linenr++;
							if( linenr == 1 ) 
							{
								output.println( line );
								return;
							}
							
							String tokens[] = StringTools.split( line, '\t' );
							
							// Empty lines are skipped.
							if( tokens.length == 0 ) return;
							int index = 2;
							
							// The first pass only decides whether any block qualifies; the second
							// pass writes the line.
							boolean doprint = false;
							while( index < tokens.length )
							{
								double A1 = Double.parseDouble( tokens[index++] );
								double A2 = Double.parseDouble( tokens[index++] );
								double A3 = Double.parseDouble( tokens[index++] );
								double S1 = Double.parseDouble( tokens[index++] );
								double S2 = Double.parseDouble( tokens[index++] );
								double S3 = Double.parseDouble( tokens[index++] );
								
								if( A1 != 0 && A2 != 0 && A3 != 0 && ( S1 != 0 || S2 != 0 || S3 != 0 ) )
								{
									doprint = true;
								}
							}
							
							if( doprint )
							{
								output.print( tokens[0] + "\t" + tokens[1] );
								
								index = 2;
								while( index < tokens.length )
								{
									double A1 = Double.parseDouble( tokens[index++] );
									double A2 = Double.parseDouble( tokens[index++] );
									double A3 = Double.parseDouble( tokens[index++] );
									double S1 = Double.parseDouble( tokens[index++] );
									double S2 = Double.parseDouble( tokens[index++] );
									double S3 = Double.parseDouble( tokens[index++] );
									
									// The block 5, 6, 7, 0, 0, 1 is written as 5.0, 6.0, 7.0, 0,
									// 0, 0; the block 5, 0, 7, 1, 1, 1 becomes six zeros.
									if( A1 != 0 && A2 != 0 && A3 != 0 && ( S1 != 0 || S2 != 0 || S3 != 0 ) )
									{
										output.print( "\t" + A1 + "\t" + A2 + "\t" + A3 );
									}
									else
									{
										output.print( "\t0\t0\t0");
									}
									
									output.print( "\t0\t0\t0" );
								}
								output.println();
								// Each kept line is flushed as soon as it is written.
								output.flush();
							}
						}
						
					}
					);
			parser.parse( input );
		}
		catch( Exception e )
		{
			System.out.println( e.getMessage() );
			e.printStackTrace();
		}
	}
}
