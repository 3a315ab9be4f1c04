/*
 * Reads masses from the first tab-separated column of each input line, looks up PubChem molecules
 * within a narrow monoisotopic-mass window around each mass, and writes the hits as XML grouped
 * first by mass and then by molecular formula. The whole input is read into a peak list before the
 * PubChem connection is opened. Peaks are then processed one at a time, and each mass element is
 * flushed before the next lookup starts. FormulaInfo gathers the molecules that share a formula
 * string, and a pause keeps consecutive lookups at least three seconds apart.
 */
package fenletra;

import cmdline.CmdLineParser;
import cmdline.Option;

import domsax.XmlAttribute;
import domsax.XmlWriter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;

import meltatro.massspectrometry.Peak;
import meltatro.util.MassType;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.database.PubChem;

public class IdentifyMasses
{
    public static class Options
    {
        @Option(name = "i", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String input = null;
        @Option(name = "o", param = "filename", type = Option.Type.REQUIRED_ARGUMENT, usage = "")
        public String output = null;
        @Option(name = "clean", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
        public boolean clean = false;
        @Option(name = "h", param = "", type = Option.Type.NO_ARGUMENT, usage = "")
        public boolean help = false;

        public String description = "";
    }
    /**
     * Holds every molecule found for one formula string under the current mass; two instances are
     * equal when their formula strings match, and the grouping loop relies on that.
     */
    public static class FormulaInfo
    {
        public String formula = "";
        public Vector<Molecule> molecules = new Vector<Molecule>();

        public FormulaInfo(String formula)
        {
            this.formula = formula;
        }

        @Override
        public boolean equals(Object arg)
        {
            // special formula info comparison for use with Vector.indexOf()
            if (!(arg instanceof FormulaInfo))
                return false;
            return formula.equals(((FormulaInfo) arg).formula);
        }
    }

    public static void main(String[] args)
    {
        try
        {
            // options
            Options options = new Options();
            // The parser fills the annotated fields of options from args, so it must run before
            // help, input or output are read.
            CmdLineParser parser = new CmdLineParser(options, options.description);
            parser.parse(args);

            // show usage information
            if(options.help)
            {
                parser.printUsage(System.out, "");
                return;
            }

            // input/output
            InputStream input = System.in;
            // Without -i the masses come from standard input; without -o the XML goes to standard
            // output.
            if(options.input != null)
                input = new FileInputStream(options.input);
            OutputStream output = System.out;
            if(options.output != null)
                output = new FileOutputStream(options.output);

            XmlWriter writer = new XmlWriter(new OutputStreamWriter(output));
            writer.writeTag("compounds", XmlWriter.Tag.OPEN);
            Vector<Peak> peaks = new Vector<Peak>();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            String line;
            while((line = in.readLine()) != null)
            {
                // Only the first field is used, so a line such as "412.2\t100" yields mass 412.2;
                // the Peak's other two arguments are fixed at 1.
                String[] values = line.split("\t");
                try
                {
                    peaks.add(new Peak(Double.parseDouble(values[0]), 1, 1));
                }
                catch(Exception e)
                {
                    // A line whose first field is not a number, such as a header, throws here; its
                    // message is printed and the line is skipped while reading continues.
                    System.out.println(e.getMessage());
                }
            }
            
            PubChem pubchem = new PubChem();
            pubchem.connect();
            
            int massindex = 0;
            int identified = 0;            
            for(Peak peak : peaks)
            {
                // Created per peak, so each mass element holds only the formulas of its own mass.
                Vector<FormulaInfo> formulainfos = new Vector<FormulaInfo>();
                massindex++;
                // Taken before the lookup, so the later wait accounts for both the request time
                // and the XML writing time.
                long start = System.currentTimeMillis();

                // retrieve the IDs
                double delta = PeriodicTable.PPM(peak.getMass(), 1);
                // Asks for every molecule whose monoisotopic mass lies in [mass - delta, mass +
                // delta].
                List<Molecule> pubchem_metabolites = pubchem.retrieveMolecules(peak.getMass() - delta, peak.getMass() + delta, MassType.MONOISOTOPIC);

                for(Molecule m : pubchem_metabolites)
                {
                    FormulaInfo formulainfo = new FormulaInfo(m.getFormula().toString());
                    // indexOf goes through FormulaInfo.equals, so a second molecule with an
                    // already seen formula joins the existing group instead of adding a new one;
                    // groups keep the order in which their formulas first appeared.
                    int index = formulainfos.indexOf(formulainfo);
                    if(index != -1)
                        formulainfo = formulainfos.get(index);
                    else
                        formulainfos.add(formulainfo);
                    formulainfo.molecules.add(m);
                }
                
                // A mass counts once as identified if it got any molecule at all, however many
                // there were.
                identified += (pubchem_metabolites.size()>0) ? 1 : 0;
                // Every mass gets an element, left empty when nothing matched.
                writer.writeTag("mass", XmlWriter.Tag.OPEN, new XmlAttribute("value", peak.getMass()+""));
                for(FormulaInfo formulainfo : formulainfos)
                {
                    writer.writeTag("compound", XmlWriter.Tag.OPEN);
                    writer.writeElement("formula", formulainfo.formula);
                    for(int i = 0; i < formulainfo.molecules.size(); i++)
                    {
                        Molecule molecule = formulainfo.molecules.get(i);
                        writer.writeTag("structure", XmlWriter.Tag.OPEN);
                        writer.writeElement("id", molecule.getDatabaseID());
                        writer.writeElement("name", molecule.getName());
                        writer.writeElement("smiles", molecule.getSmiles());
                        writer.writeElement("image", "http://pubchem.ncbi.nlm.nih.gov/image/imgsrv.fcgi?t=l&cid="+molecule.getDatabaseID());
                        writer.writeTag("structure", XmlWriter.Tag.CLOSE);
                    }
                    writer.writeTag("compound", XmlWriter.Tag.CLOSE);
                }
                writer.writeTag("mass", XmlWriter.Tag.CLOSE);
                writer.flush();
                
                // make sure at least 3 seconds pass between two requests
                long wait = 3000 - (System.currentTimeMillis() - start);
                // Example: a lookup plus writing that took 1200 ms leads to a 1800 ms sleep;
                // anything over 3000 ms leads to no sleep.
                if(wait > 0)
                    Thread.sleep(wait);
            }
            // The last figure is identified divided by the number of peaks, e.g. 3 of 4 prints
            // 0.75.
            System.out.println("identified: "+identified+" of "+peaks.size()+" ("+(double)identified/peaks.size()+"%)");
            writer.writeTag("compounds", XmlWriter.Tag.CLOSE);
            writer.flush();
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
}
