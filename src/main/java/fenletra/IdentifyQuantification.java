/*
 * Reads a peak list from a fixed path, drops peaks with zero relative intensity, and visits the
 * remaining peaks from most to least intense while their relative intensity stays at 1 or above.
 * For each peak, MassToFormula supplies candidate molecules within a ppm window. An isotope
 * distribution is generated for each candidate's formula and scored against the observed spectrum,
 * and the best score decides whether the peak is reported. The well-scoring distributions are then
 * looked up in Metlin and PubChem. The chosen pattern is printed next to the observed peaks it
 * matched, and the mass error of the best formula is averaged over all reported peaks.
 */
package fenletra;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.Spectrum;
import meltatro.util.MassType;
import meltatro.util.MolecularFormula;
import meltatro.util.Molecule;
import meltatro.util.PeriodicTable;
import meltatro.util.database.MassToFormula;
import meltatro.util.database.Metlin;
import meltatro.util.database.PubChem;

public class IdentifyQuantification 
{
    /**
     * Fixed settings with no command-line parsing: ppm sets the search window, and threshold is
     * the best score a peak must exceed to be reported.
     */
    public static class Options
    {
        double ppm = 1;
        double threshold = 0.05;
        String input = "d:/spectrum.txt";
    }

    /**
     * One candidate formula, the distribution generated for it and its match score against the
     * observed spectrum.
     */
    public static class IsotopeDistribution
    {
        MolecularFormula formula;
        double score;
        Spectrum<Peak> spectrum;

        public static class ScoreDescending implements Comparator<IsotopeDistribution>
        {
            /**
             * Returns a positive value when arg0 scores lower, so sorting puts the highest scores
             * first; equal scores keep their relative order, because Collections.sort is stable.
             */
            public int compare(IsotopeDistribution arg0, IsotopeDistribution arg1)
            {
                if(arg0.score < arg1.score)
                    return 1;
                if(arg0.score > arg1.score)
                    return -1;
                return 0;
            }
        }
        public IsotopeDistribution(MolecularFormula formula, double score, Spectrum<Peak> spectrum)
        {
            this.formula = formula;
            this.score = score;
            this.spectrum = spectrum;
        }
    }
    public static class IntensityInfo
    {
        int nr = 0;
        double ppm = 0;
        double intensitydiff = 0;
    }
    
    public static void main(String[] args)
    {
        try
        {
            Options options = new Options();
            
            InputStream input = System.in;
            if(options.input != null)
                input = new FileInputStream(options.input);

            // Zero-intensity peaks are gathered first and removed afterwards, because removing
            // them from peaks inside the for-each loop would throw
            // ConcurrentModificationException.
            Vector<Peak> rm = new Vector<Peak>();
            Vector<Peak> peaks = Peak.parse(input);
            for(Peak peak : peaks)
                if(peak.getRelativeIntensity()==0)
                    rm.add(peak);
            peaks.removeAll(rm);
            Spectrum<Peak> spectrum = new Spectrum<Peak>(peaks);
            Metlin metlin = new Metlin();
            PubChem pubchem = new PubChem();
            pubchem.connect();

            int nr = 0;
            double ppm = 0;
            // loop over all isotopes
            MassToFormula masstoformula = new MassToFormula();
            spectrum.resetPatternIDs();
            // Sorts a clone so that the spectrum's own peak order is untouched; the indexOf call
            // in the match step depends on that order.
            Vector<Peak> sortedpeaks = (Vector<Peak>)spectrum.getPeaks().clone();
            Collections.sort(sortedpeaks, IPeak.sort_intensity_descending);
            for(Peak peak : sortedpeaks)
            {
                // The list is sorted by intensity, highest first, so the first peak below 1 means
                // all the peaks after it are below 1 too, and the loop ends.
                if(peak.getRelativeIntensity()<1)
                    break;
                double mass = peak.getMass();
                
                // retrieve metabolites for isotope mass
                double delta = PeriodicTable.PPM(mass, options.ppm);
                
                List<Molecule> molecules = masstoformula.retrieveMolecules(mass - delta, mass + delta, MassType.MONOISOTOPIC);                
                // loop over all metabolites and create theoretical distribution
                // for each. Score the distribution and find the metabolite for
                // which the distribution matches the observed spectrum best
                double score = -1;
                MolecularFormula formula = null;
                Spectrum<Peak> pattern = null;
                Vector<IsotopeDistribution> distributions = new Vector<IsotopeDistribution>();               
                for(Molecule m : molecules)
                {
                    MolecularFormula f = m.getFormula();
                    
                    Spectrum<Peak> current = Peak.generateIsotopeDistribution1(f, peak.getIntensity(), peak.getRelativeIntensity());
                    double s = spectrum.match(current, spectrum.getPeaks().indexOf(peak), 30);
                    distributions.add(new IsotopeDistribution(m.getFormula(), s, current));
                    if(score != -1 && !(s > score))
                        continue;

                    score = s;
                    pattern = current;
                    formula = f;
                } // for molecule
                
                System.out.println(peak.getMass()+"\t"+peak.getRelativeIntensity());
                // With no candidate, or a best score at or below threshold (0.05), only a blank
                // line is printed, and the peak is left out of the mass-error average.
                if(pattern == null || formula == null || score <= options.threshold)
                {
                    System.out.println();
                    continue;
                }
                
                Collections.sort(distributions, new IsotopeDistribution.ScoreDescending());
                for(int i = 0; i < distributions.size(); i++)
                {
                    IsotopeDistribution distribution = distributions.get(i);
                    // Lists at most 11 distributions, indexes 0 to 10, and stops at the first
                    // score below 0.5; every score after that one is lower, because the list is
                    // sorted.
                    if(distribution.score < 0.5 || i > 10)
                        break;
                    System.out.println(distribution.formula+"\t"+distribution.score);

                    // search in MetLin and PubChem for this metabolite
                    Vector<Molecule> possibilities = new Vector<Molecule>();
                    possibilities.addAll(metlin.retrieveMolecules(distribution.formula));
                    possibilities.addAll(pubchem.retrieveMolecules(distribution.formula));
                    // Pattern and score move to the last listed distribution that has any database
                    // hit, but formula keeps the best-scoring candidate, so the mass error below
                    // still uses that one.
                    if(possibilities.size() > 0)
                    {
                        pattern = distribution.spectrum;
                        score = distribution.score;
                        for(Molecule molecule : possibilities)
                            System.out.println("  "+molecule.getDatabase()+" - "+molecule.getDatabaseID()+" - "+molecule.getName()+" - "+molecule.getFormula());
                    }
                }
                for(Peak pp : pattern.getPeaks())
                {
                    System.out.print("\t"+pp.getMass()+"\t"+pp.getRelativeIntensity());
                    // A pattern ID other than -1 is used as an index into the observed spectrum,
                    // giving the observed peak linked to this theoretical one along with its ppm
                    // deviation.
                    if(pp.getPatternID() != -1)
                    {
                        Peak match = spectrum.getPeak(pp.getPatternID());
                        System.out.println("\t"+match.getMass()+"\t"+match.getRelativeIntensity()+"\t"+PeriodicTable.PPMNr(pp.getMass(), pp.getMass()-match.getMass()));
                    }
                    else
                        System.out.println();
                }
                System.out.println("---");
                
                double massdiff = mass - formula.getMass(MassType.MONOISOTOPIC);
                double massdiffppm = PeriodicTable.PPMNr(mass, massdiff);
                nr++;
                // Absolute values are summed so that errors of opposite sign do not cancel in the
                // average.
                ppm += Math.abs(massdiffppm);
            } // for peak
            // The guard prevents dividing by zero when no peak was reported.
            if(nr > 0)
                System.out.println(nr+" ... "+(ppm/nr));
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
}
