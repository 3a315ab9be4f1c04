/*
 * Reads one LC-MS run from a file or from standard input and writes a per-scan comparison of total
 * ion counts. The first column is the run's own total ion count, followed by one column computed
 * from a Chromatogram for each bin size in a geometric sequence. Each computed value sums one
 * chromatogram column over its full height. The result is a tab-separated table with one row per
 * scan, written to the same output after the progress lines.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import meltatro.massspectrometry.Chromatogram;
import meltatro.massspectrometry.LCMS;
import meltatro.massspectrometry.TotalIonCount;

public class TICCheck
{

    /**
     * Settings that CmdLineParser fills in; -i and -o fall back to standard input and standard
     * output when absent.
     */
    public static class Options
    {
        @Option(name="i", param="filename", usage="", type = Option.Type.REQUIRED_ARGUMENT)
        public String input = null;

        @Option(name="o", param="filename", usage="", type = Option.Type.REQUIRED_ARGUMENT)
        public String output = null;
        
        @Option(name="binmin", param="double", usage="Denotes the minimal bin-value.", type = Option.Type.REQUIRED_ARGUMENT)
        public double binmin = 0.1;
        
        @Option(name="binmax", param="double", usage="Denotes the maximal bin-value.", type = Option.Type.REQUIRED_ARGUMENT)
        public double binmax = 1;
        
        @Option(name="binstep", param="double", usage="Denotes the step-value for the bins. " +
                "The value entered here is used to divide the current value with. So the values '-minbin 0.001 -maxbin 1 -stepbin 10' " +
                "will result in a list of [1, 0.1, 0.001].", 
                type = Option.Type.REQUIRED_ARGUMENT)
        public double binstep = 10.0;
        
        @Option(name="h", param="", usage="", type = Option.Type.NO_ARGUMENT)
        public boolean help = false;
        
        public String description = "";
    }
    
    public static void main(String[] args)
    {
        try
        {
            Options options = new Options();
            CmdLineParser parser = new CmdLineParser(options, options.description);
            parser.parse(args);
            if (options.help)
            {
                parser.printUsage(System.out, "");
                return;
            }
            // Checked before any file is opened, so a bad setting exits with status 1 without
            // reading data.
            if (options.binstep <= 1 || options.binmin <= 0)
            {
                System.err.println("[ERROR]: -binstep must be above 1 and -binmin above 0");
                System.exit(1);
            }
            
            InputStream input = System.in;
            if (options.input != null) 
                input = new FileInputStream(options.input);
            
            PrintStream output = System.out;
            if (options.output != null)
                output = new PrintStream(new FileOutputStream(options.output));
            
            // With input from standard input this prints 'null' as the name; this line and the
            // later progress lines go to the same stream as the table.
            output.println("reading '" + options.input + "'");
            LCMS lcms = LCMS.parserFenletra(input, null);
            
            Vector<TotalIonCount> tics = new Vector<TotalIonCount>();
            // The run's own total ion count becomes the first column, a baseline for the binned
            // ones.
            tics.add(lcms.getTotalIonCount());
            
            output.println("calculation total ion count for:");
            // The bins run from binmax down to binmin, divided by binstep each time. With the
            // defaults 1, 10 and 0.1 this gives 1, then about 0.1. Whether the last bin is
            // included depends on floating point rounding. A binstep of 1 or less, or a binmin of
            // 0 or less, would never end the loop, so both are refused above.
            for (double bin=options.binmax; bin>=options.binmin; bin/=options.binstep)
            {
                output.println("  " + bin);
                
                Chromatogram chromatogram = new Chromatogram(lcms, bin);
                // One entry per chromatogram column; each entry is the sum over all rows of that
                // column.
                TotalIonCount tic = new TotalIonCount(chromatogram.getWidth());
                
                for (int w=0; w<chromatogram.getWidth(); w++)
                {
                    for (int h=0; h<chromatogram.getHeight(); h++)
                        tic.set(w, tic.get(w) + chromatogram.get(w, h));
                }
                tics.add(tic);
            }
            
            // Rows follow the run's scan count, so each TotalIonCount is read at every index from
            // 0 to getNrScans()-1; the columns are the baseline followed by the bins from largest
            // to smallest.
            for (int i=0; i<lcms.getNrScans(); i++)
            {
                output.print(i);
                for (TotalIonCount tic : tics)
                    output.print("\t" + tic.get(i));
                output.println();
            }
            
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

}
