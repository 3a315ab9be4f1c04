/*
 * Extracts gene records from an annotated chromosome feature table and writes one tab-separated
 * line per gene: gene note, mRNA product and CDS location. The CSV parser hands every line to a
 * listener that runs a small state machine. A line that starts a new feature and is neither an
 * mRNA nor a CDS line closes the current record. A gene's note, product and location therefore
 * collect across its gene, mRNA and CDS blocks. Fields are echoed to the console as they are
 * found.
 */
package test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

import parsers.CSVParser;
import parsers.CSVParserListener;

public class SangerParser
{
	public static void main(String[] args)
		throws IOException
	{
		CSVParser parser = new CSVParser();
	
		final PrintStream out = new PrintStream("d:/chr27.txt");
		
		parser.addListener(new CSVParserListener()
			{
				String accession = null;
				String product;
				String complement;
	
				final int STATE_NONE	 	    = 0;
				final int STATE_GENE	 		= 1;
				final int STATE_mRNA 			= 2;
				final int STATE_mRNA_next_line 	= 3;
				final int STATE_CDS				= 4;
				int state = STATE_NONE;
				
				@Override
				public void comment	(String comment)
				{
				}
	
				@Override
				public void line	(String line, String comment)
				{
					// Feature keys follow "FT" and three spaces, while qualifier continuation
					// lines start with "FT" and four spaces, so continuation lines keep the
					// current state.
					if(line.startsWith("FT   mRNA"))
						state = STATE_mRNA;
					else if(line.startsWith("FT   CDS"))
						state = STATE_CDS;
					else if(!line.startsWith("FT    "))
					{
						state = line.startsWith("FT   gene") ? STATE_GENE : STATE_NONE;
						// A record is written only once a gene note has set the accession. The
						// last record is written only if some later line is neither a continuation
						// nor an mRNA or CDS line.
						if(accession!=null)
							out.println(accession + "\t" + product + "\t" + complement);
						accession = null;
						product = "";
						complement = "";
					}
	
							 		
					if(state==STATE_GENE)
					{
						int index = line.indexOf("/note=");
						if(index==-1) return;
						accession = line.substring(line.indexOf('\"') + 1, line.lastIndexOf('\"'));
						System.out.print("\n" + accession+"\t");
					}
					else
						if(state==STATE_mRNA)
						{
							int index = line.indexOf("/product=");
							if(index==-1) return;
							int firstindex = line.indexOf('\"');
							int lastindex = line.lastIndexOf('\"');
							// A single quote on the line means the product value wraps onto the
							// following lines.
							if(firstindex==lastindex)
							{
								state = STATE_mRNA_next_line;
								product = line.substring(line.indexOf('\"')+1);
							}
							else
							{
								product = line.substring(line.indexOf('\"') + 1, lastindex);
								System.out.print(product);
							}
						}
						else
							if(state==STATE_mRNA_next_line)
							{
								// Joins the wrapped product text, skipping the three-character
								// line prefix and cutting at the closing quote; without one the
								// text goes on on the next line.
								int lastindex = line.lastIndexOf('\"');
								state = lastindex==-1 ? STATE_mRNA_next_line : STATE_mRNA;
								product += " "+line.substring(3, lastindex==-1 ? line.length() : lastindex).trim();
								System.out.print(product);
							}
							else
								if(state==STATE_CDS)
								{
									int index = line.indexOf("complement(");
									// Without complement(), the location is what follows the
									// eight-character "FT   CDS" prefix. With it, the text between
									// the first '(' and the last ')' is kept, so
									// complement(100..200) gives 100..200.
									if(index==-1)
									complement = line.substring(8).trim();
									else
										complement = line.substring(line.indexOf('(') + 1, line.lastIndexOf(')'));
	
									// Only the CDS key line itself is read; its qualifier lines
									// are ignored.
									state = STATE_NONE;
									System.out.print("\t"+complement);
								}
				}
			});
	
		FileInputStream in = new FileInputStream("d:/leishmania_chromosome27.txt");
		try
		{
			parser.parse(in);
		}
		finally
		{
			in.close();
			out.close();
		}
	}
}
