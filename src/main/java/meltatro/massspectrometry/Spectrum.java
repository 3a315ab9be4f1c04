/*
 * Holds a named list of peaks that the constructors and sort() keep in ascending mass order, and
 * groups those peaks into patterns by writing pattern ids onto the peak objects themselves.
 * Lookups depend on that order: indexOf does a binary search for the last peak at or below a mass,
 * and getPeaksInRange uses it to collect a mass window. The pattern finders for clusters, adducts,
 * dimers, multiply charged peaks and isotopes first reset every id to -1 and then label peaks
 * found through such windows. Each finder therefore overwrites the labels of the one before it.
 * match compares another spectrum against this one, stores indices into this spectrum's peaks as
 * that spectrum's pattern ids, and returns a weighted correlation of relative intensities.
 */
package meltatro.massspectrometry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import meltatro.math.Signal;
import meltatro.math.function.LinearFunction;
import meltatro.math.function.NormalFunction;
import meltatro.util.PeriodicTable;

/**
 * Class to represent a mass spectrum.
 * It is an iterable collection of generic peaks (those implementing
 * the IPeak interface).<br/><br/>
 * It contains a number of functions to operate on the peak-collection,
 * e.g. detecting peak-patterns (such as isotopic peaks, chargestates,
 * adducts or dimers of the same compound) or clustering.
 *
 **/
public class Spectrum<Type extends IPeak> implements Iterable<Type>
{
    /**
     * Starts with an empty name and an empty peak list; the spectrum id keeps its field default of
     * -1.
     */
    public Spectrum()
    {
        this.name  = "";
        this.peaks = new Vector<Type>();
    }

    public Spectrum(String name)
    {
        this.name  = name;
        this.peaks = new Vector<Type>();
    }

    /**
     * Uses NEUTRAL, so the given masses are kept unchanged.
     */
    public Spectrum(Vector<Type> peaks)
    {
        this(peaks, Ionisation.NEUTRAL);
    }

    /**
     * Copies the peak references into a new vector, so adding or removing peaks in the caller's
     * vector does not affect this spectrum, but the peak objects are shared.
     */
    public Spectrum(Vector<Type> peaks, Ionisation ionisation)
    {
        this.name  = "";
        this.peaks = new Vector<Type>();
        this.peaks.addAll(peaks);

        // Sorting before the mass shift gives the same order, because every peak is shifted by the
        // same amount.
        Collections.sort(this.peaks, IPeak.sort_mass_ascending);

        // Adds or subtracts one PeriodicTable.proton to turn ionised masses into neutral ones. For
        // a POSITIVE spectrum, a peak at m becomes m - proton. The shift changes the shared peak
        // objects, so any other holder of the same peaks sees the new masses as well.
        if (ionisation == Ionisation.NEGATIVE)
        {
            for (Type peak : peaks)
                peak.setMass(peak.getMass() + PeriodicTable.proton);
        }
        else if (ionisation == Ionisation.POSITIVE)
        {
            for (Type peak : peaks)
                peak.setMass(peak.getMass() - PeriodicTable.proton);
        }
    }

    public enum Ionisation
    {
        NEGATIVE,NEUTRAL,POSITIVE;
    }

    public enum Processing
    {
        NONE,
        CENTROID;
    }

    /**
     * Casts each peak to Peak, so it needs every element to be a Peak and throws
     * ClassCastException otherwise. Both arrays follow the current order of the list.
     */
    public Signal toSignal()
    {
        double[] mass = new double[this.getNrPeaks()];
        double[] intensity = new double[this.getNrPeaks()];

        for (int i=0; i<this.getNrPeaks(); i++)
        {
            Peak peak = (Peak) this.getPeak(i);
            mass[i] = peak.getMass();
            intensity[i] = peak.getIntensity();
        }

        return new Signal(mass, intensity);
    }

    /**
     * Builds a baseline with a minimum filter followed by a maximum filter over the intensities.
     * The half-width is the integer square root of windowsize: 25 gives 5, and 30 also gives 5.
     * The edge loops index from both ends, so the spectrum needs more than half peaks.
     */
    public Signal getBaseline(int windowsize)
    {
        double[] mass = new double[this.getNrPeaks()];
        double[] intensity = new double[this.getNrPeaks()];

        for (int i=0; i<this.getNrPeaks(); i++)
        {
            Peak peak = (Peak) this.getPeak(i);
            mass[i] = peak.getMass();
            intensity[i] = peak.getIntensity();
        }

        int half = (int)Math.sqrt(windowsize);
        double[] yvals    = intensity;
        double[] baseline = new double[yvals.length];

        // Pins the first and last half+1 entries of the minimum pass to the end intensities.
        for (int i=0; i<=half; i++)
            baseline[i] = yvals[0];

        for (int i=yvals.length-half-1; i<yvals.length; i++)
            baseline[i] = yvals[yvals.length-1];

        for (int i=half; i<yvals.length-half; i++)
        {
            double min = yvals[i];

            for (int j=-half; j<half; j++)
                min = Math.min(min, yvals[i+j]);

            // The window minimum for position i is stored half/2 places to the left. With half 5,
            // the minimum over yvals[0..9] for i=5 goes to baseline[3].
            baseline[i-half/2] = min;
        }

        // The second pass takes the maximum of baseline over [i-half, i+half). Entries of
        // baseline2 outside [half, length-half) are left at 0.0.
        double[] baseline2 = new double[yvals.length];
        for (int i=half; i<yvals.length - half; i++)
        {
            double max = baseline[i];

            for (int j=-half; j<half; j++)
                max = Math.max(max, baseline[i+j]);

            baseline2[i] = max;
        }

        return new Signal(mass,baseline2);
    }

    /**
     * @return the name of this spectrum
     **/
    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the id of this spectrum
     **/
    public int getSpectrumID()
    {
        return this.spectrumid;
    }

    /**
     * Also copies the id onto every peak currently in the list; peaks added later through addPeak
     * keep their own id.
     */
    public void setSpectrumID(int id)
    {
        this.spectrumid = id;

        for (Type peak : this.peaks)
            peak.setSpectrumID(id);
    }

    /**
     * @return Information about this spectrum
     **/
    public Information getInformation()
    {
        return this.information;
    }

    /**
     * Returns the internal vector itself, so changes made through it alter this spectrum and can
     * break the mass order that lookups need.
     */
    public Vector<Type> getPeaks()
    {
        return this.peaks;
    }

    /**
     * Appends without sorting; call sort() afterwards, because indexOf, getPeaksInRange and the
     * min/max mass getters assume ascending mass.
     */
    public void addPeak(Type peak)
    {
        this.peaks.add(peak);
    }

    public Type getPeak(int index)
    throws IndexOutOfBoundsException
    {
        if ((index >= 0) && (index < this.peaks.size()))
            return this.peaks.get(index);

        throw new IndexOutOfBoundsException("index for getPeak was out of range: " + index);
    }

    public int getNrPeaks()
    {
        return this.peaks.size();
    }

    /**
     * Is the smallest mass only while the list is sorted; Vector.firstElement throws
     * NoSuchElementException when the list is empty.
     */
    public double getMinimumMass()
    {
        return this.peaks.firstElement().getMass();
    }

    public double getMaximumMass()
    {
        return this.peaks.lastElement().getMass();
    }

    /**
     * Scan ids are not kept in order, so every peak is checked; it throws on an empty list because
     * of firstElement.
     */
    public double getMinimumScanID()
    {
        double min = this.peaks.firstElement().getScanID();
        for (Type peak : this.peaks)
            min = Math.min(min, peak.getScanID());
        return min;
    }

    public double getMaximumScanID()
    {
        double max = this.peaks.firstElement().getScanID();
        for (Type peak : this.peaks)
            max = Math.max(max, peak.getScanID());
        return max;
    }

    /**
     * -1 means that no value has been taken yet, so an empty spectrum returns -1.
     */
    public double getMinimumIntensity()
    {
        double min = -1;
        for (Type peak : this.peaks)
            min = (min == -1) ? peak.getIntensity() : Math.min(min, peak.getIntensity());
        return min;
    }

    public double getMinimumRelativeIntensity()
    {
        double min = -1;
        for (Type peak : this.peaks)
            min = (min == -1) ? peak.getRelativeIntensity() : Math.min(min, peak.getRelativeIntensity());
        return min;
    }

    /**
     * Starts at -1, so an empty spectrum returns -1.
     */
    public double getMaximumIntensity()
    {
        double max = -1;
        for (Type peak : this.peaks)
            max = Math.max(max, peak.getIntensity());
        return max;
    }

    public double getMaximumRelativeIntensity()
    {
        double max = -1;
        for (Type peak : this.peaks)
            max = Math.max(max, peak.getRelativeIntensity());
        return max;
    }

    /**
     * Fits a straight baseline through all peaks with Signal.getBaseLine and returns its value at
     * the mass of the middle peak; with 9 peaks that is xvals[4].
     */
    public double getIntensityNoiseLevel(int windowsize)
    {
        double[] xvals = new double[this.peaks.size()];
        double[] yvals = new double[this.peaks.size()];

        for (int i=0; i<this.peaks.size(); i++)
        {
            Type peak = this.peaks.get(i);
            xvals[i] = peak.getMass();
            yvals[i] = peak.getIntensity();
        }

        Signal signal = new Signal(xvals, yvals);
        LinearFunction baseline = signal.getBaseLine(windowsize);
        return baseline.getY(xvals[xvals.length/2]);
    }

    /**
     * Returns the index of the last peak whose mass is at or below the given mass, or -1 when the
     * mass lies outside the first and last peak masses. Example with masses 100, 200, 300, 400 and
     * mass 250: index starts at 2, 300 > 250 gives new_index 1, and 200 <= 250 < 300 returns 1.
     */
    public int indexOf(double mass)
    {
        //check the limits
        if (this.peaks.size() == 0)
            return -1;

        if ((mass < this.peaks.firstElement().getMass()) || (mass > this.peaks.lastElement().getMass()))
            return -1;

        // Handles the first interval apart from the rest, so the search loop never has to return
        // index 0.
        if ((mass >= this.peaks.firstElement().getMass()) && ((this.peaks.size() == 1) || (mass < this.peaks.get(1).getMass())))
            return 0;

        // Handling an exact match on the last mass here means the loop never reads new_index+1
        // beyond the end of the list.
        if (mass >= this.peaks.lastElement().getMass())
            return this.peaks.size()-1;

        int index         = this.peaks.size() / 2;
        int end_index     = this.peaks.size() - 1;
        int begin_index   = 0;

        while (true)
        {
            //get the mass at the current position
            double current_mass = this.peaks.get(index).getMass();

            //select the new part of the spectrum to examine
            int new_index;

            // Moves halfway toward the lower or upper bound and narrows that side to the current
            // index.
            if (current_mass > mass)
            {
                new_index = (begin_index+index)/2;
                end_index = index;
            }
            else
            {
                new_index = (end_index+index)/2;
                begin_index = index;
            }

            //ok, check whether we have indeed narrowed down the search?
            if (index == new_index)
                return index;

            //if so, check the current position
            current_mass             = this.peaks.get(new_index).getMass();
            double next_mass = this.peaks.get(new_index + 1).getMass();

            if ((current_mass <= mass) && (next_mass > mass))
                return new_index;

            //nope, change the index and start all over again ...
            index = new_index;
        }
    }

    /**
     * Gives a symmetric window around mass; the lower bound is inclusive and the upper bound is
     * exclusive.
     */
    public Vector<Type> getPeaks(double mass, double delta)
    {
        return this.getPeaksInRange(mass - delta, mass + delta);
    }

    /**
     * Collects the peaks with minmass <= mass < maxmass in mass order. Example with masses 100,
     * 200, 300 and range 150 to 300: indexOf(150) is 0, 100 < 150 moves i to 1, 200 is added, and
     * 300 stops the loop, giving [200].
     */
    public Vector<Type> getPeaksInRange(double minmass, double maxmass)
    {
        Vector<Type> neighbourhood = new Vector<Type>();
        if (this.peaks.size() == 0)
            return neighbourhood;

        int i = 0;

        // When minmass is at or below the first mass, the scan starts at index 0 without a search.
        if (minmass > this.getMinimumMass())
            i = this.indexOf(minmass);

        // indexOf returns -1 when minmass is above the last mass, so an empty result is returned.
        if ((i == -1) || (i == this.peaks.size()))
            return neighbourhood;
        else
        {
            // indexOf gives the floor position, which may lie just below minmass, so the scan
            // steps one place up.
            if (this.peaks.get(i).getMass() < minmass)
                i++;

            while ((i < this.peaks.size()) && (this.peaks.get(i).getMass() < maxmass))
                neighbourhood.add(this.peaks.get(i++));

            return neighbourhood;
        }
    }

    /**
     * -1 is the value every pattern finder treats as unlabelled.
     */
    public void resetPatternIDs()
    {
        this.resetPatternIDs(-1);
    }

    public void resetPatternIDs(int id)
    {
        for (Type peak : this.peaks)
            peak.setPatternID(id);
    }

    /**
     * Does a linear scan, so the result is in mass order.
     */
    public Vector<Type> getPattern(int id)
    {
        Vector<Type> pattern = new Vector<Type>();

        for (Type peak : this.peaks)
            if (peak.getPatternID() == id)
                pattern.add(peak);

        return pattern;
    }

    public void sort()
    {
        Collections.sort(this.peaks, IPeak.sort_mass_ascending);
    }

    /**
     * Scales relative intensities so that they sum to 1: 2, 3 and 5 become 0.2, 0.3 and 0.5. A
     * total of zero gives NaN or infinite values.
     */
    public void normalize()
    {
        double total_intensity = 0;

        for (Type peak : this.peaks)
            total_intensity += peak.getRelativeIntensity();

        for (Type peak : this.peaks)
            peak.setRelativeIntensity(peak.getRelativeIntensity() / total_intensity);
    }

    /**
     * Scores how well other matches this spectrum. It returns 0 when either spectrum is empty, -1
     * when at most one peak matched, and otherwise the correlation. monoisotope indexes
     * this.peaks; that peak's scan id anchors the matching. The method overwrites other's pattern
     * ids.
     */
    public double match(Spectrum<Type> other, int monoisotope, double ppm)
    {
        if ((other.getNrPeaks() == 0) || (this.getNrPeaks() == 0))
            return 0;

        //the relative intensity at the 10% position of the ascending
        //intensity order is taken as the detection limit
        double minrelintensity = -1;
        // The clone is a new vector holding the same peaks, so sorting it leaves this.peaks in
        // mass order. The detection limit is read at index floor(size*0.1); with 25 peaks that is
        // index 2.
        Vector<Type> peaks_sorted = (Vector<Type>)this.peaks.clone();
        Collections.sort(peaks_sorted, IPeak.sort_intensity_ascending);
        double detectablerelintensity = peaks_sorted.get((int)(peaks_sorted.size() * 0.1)).getRelativeIntensity();

        //cleanup
        other.resetPatternIDs();
        // A scan id of -1 means there is no scan information, which selects intensity-based
        // matching below.
        int scanid = this.peaks.get(monoisotope).getScanID();

        //first, match the peaks
        for (Type peak : other.getPeaks())
        {
            //get the relative intensity of the peak
            double relintensity = peak.getRelativeIntensity();

            //get the local neighborhood ...
            Vector<Type> fpeaks = this.getPeaks(peak.getMass(), PeriodicTable.PPM(peak.getMass(), ppm));
            // Peaks of other with no candidate in the ppm window keep pattern id -1 and are scored
            // as missing.
            if (fpeaks.size() == 0)
                continue;

            //find the best peak-match
            Type match = null;

            // Takes the candidate with the closest scan id. It must be fewer than 20 scans away,
            // so match can stay null; on ties the earlier, lower-mass candidate is kept.
            if (scanid != -1)
            {
                //take the peak with the closest scan id (less than 20 scans away)
                int deviation = 20;

                for (int i=0; i<fpeaks.size(); i++)
                {
                    Type p = fpeaks.get(i);
                    int d = Math.abs(p.getScanID() - scanid);
                    if (d < deviation)
                    {
                        match = p;
                        deviation = d;
                    }
                }
            }
            else
            {
                //try and find the peak with the closest relative intensity ...

                //start with the first peak in the mass-range
                match = fpeaks.firstElement();
                double deviation = Math.abs(match.getRelativeIntensity() - relintensity);

                // Whenever a closer intensity is found, scanid takes that peak's scan id, so later
                // peaks of other use scan matching if that id is not -1.
                for (int i=1; i<fpeaks.size(); i++)
                {
                    Type p = fpeaks.get(i);
                    double d = Math.abs(p.getRelativeIntensity() - relintensity);
                    if (d < deviation)
                    {
                        match = p;
                        deviation = d;
                        scanid = p.getScanID();
                    }
                }
            }

            //now store the match
            if (match != null)
            {
                // Stores the match's position in this.peaks, which the scoring loop reads back
                // through this.peaks.get.
                peak.setPatternID(this.peaks.indexOf(match));
                // Tracks the smallest relative intensity among matched peaks of other; it stays -1
                // when nothing matched.
                minrelintensity = (minrelintensity == -1) ? peak.getRelativeIntensity() : Math.min(minrelintensity, peak.getRelativeIntensity());
            }
        }

        //weights the mass deviation (in units of the ppm window)
        NormalFunction normal = new NormalFunction(0.75, 0, 0.3);

        int n = 0;
        int nrmatches = 0;
        double[] x = new double[other.getNrPeaks()];
        double[] y = new double[other.getNrPeaks()];
        double[] theta = new double[other.getNrPeaks()];

        for (Type peak : other.getPeaks())
        {
            if (peak.getPatternID() == -1)
            {
                //This is a peak from the other spectrum that
                //is not present in our spectrum. This should presumably
                //decrease the total correlation?

                double intensity = peak.getRelativeIntensity();
                // An unmatched peak counts only if it is above the detection limit or above the
                // weakest matched peak. It is scored with y = 0 and the weight at zero deviation.
                if ((intensity > detectablerelintensity) || (intensity > minrelintensity))
                {
                    x[n] = peak.getRelativeIntensity();
                    y[n] = 0;
                    theta[n++] = normal.getY(0);
                }
            }
            else
            {
                //we have a match ...
                nrmatches++;

                Type match = this.peaks.get(peak.getPatternID());
                x[n] = peak.getRelativeIntensity();
                y[n] = match.getRelativeIntensity();
                // The weight's argument is the mass difference in units of the ppm window. If the
                // window is 0.002 and the masses differ by 0.001, normal.getY(0.5) is used.
                theta[n++] = normal.getY(Math.abs(peak.getMass() - match.getMass()) / PeriodicTable.PPM(peak.getMass(), ppm));
            }
        }

        //just one match does not make a pattern ...
        if (nrmatches <= 1)
            return -1;

        //weighted Pearson correlation of the relative intensities
        double correlation = 0;
        double meanx = 0;
        double meany = 0;

        // The means are unweighted; only the cross-product terms carry theta, while the
        // denominator uses unweighted sums of squares. Zero variance in x or y gives NaN.
        for (int i=0; i<n; i++)
        {
            meanx += x[i];
            meany += y[i];
        }

        meanx /= n;
        meany /= n;

        double xminusmean = 0;
        double yminusmean = 0;

        for (int i=0; i<n; i++)
        {
            xminusmean += Math.pow(x[i] - meanx, 2);
            yminusmean += Math.pow(y[i] - meany, 2);

            correlation += (x[i] - meanx) * (y[i] - meany) * theta[i];
        }

        correlation /= Math.sqrt(xminusmean) * Math.sqrt(yminusmean);
        return correlation;
    }

    /**
     * -1 sets no minimum cluster size, and peaks dropped from a cluster get their own ids.
     */
    public int findClusters(double ppm)
    {
        return this.findClusters(ppm, -1);
    }

    /**
     * Needs the list sorted by mass and a positive ppm, so that the seed window [mass, mass +
     * 2·delta) contains the peak at pos. Peaks are labelled in order, with ids rising along the
     * mass axis.
     */
    public int findClusters(double ppm, int minnrscans)
    {
        /*
        The idea is as follows:
            a. Find the first cluster in the spectrum:
                Find peaks within 2*delta (ppm) of the first peak in the spectrum

            b. Get the center of the cluster (mean mass of its peaks)

            c. find all peaks in the neighborhood

            d. add the first non-cluster peak and calculate the new center

            e. check if the addition of a peak has changed the central peak. If so, then
                remove the first peak of the cluster when it falls outside the new range
        */

        this.resetPatternIDs(-1);
        int pos = 0;
        int patternid = 0;

        while (pos < this.peaks.size())
        {
            Type peak = this.peaks.get(pos);

            double mass  = peak.getMass();
            double delta = PeriodicTable.PPM(mass, ppm);

            Vector<Type> cluster = this.getPeaksInRange(mass, mass + 2.0 * delta);
            double totalmass = 0;
            for (Type p : cluster)
                totalmass += p.getMass();

            //set the initial position of the cluster
            mass  = totalmass / cluster.size();
            delta = PeriodicTable.PPM(mass, ppm);
            pos += cluster.size();

            Vector<Type> discarded = new Vector<Type>();

            while (pos < this.peaks.size())
            {
                Type p = this.peaks.get(pos);
                // Tries the next peak and computes what the mean would become with it. Example:
                // members 100.000 and 100.001 with total 200.001 and a next peak at 100.010 give
                // newmass 100.00367. With a newdelta of 0.0002, 100.00387 < 100.010, so the
                // cluster is split.
                double newmass = (totalmass + p.getMass()) / (cluster.size() + 1);
                double newdelta = PeriodicTable.PPM(newmass, ppm);

                if (newmass + newdelta < p.getMass()) //split cluster here
                    break;

                //ok, the mean could have shifted. Check peaks at the beginning of the cluster
                if (newmass - newdelta > cluster.firstElement().getMass())
                {
                    totalmass -= cluster.firstElement().getMass();
                    discarded.add(cluster.remove(0));
                }

                pos++;
                totalmass += p.getMass();
                cluster.add(p);//add peak to cluster
            }

            // With a minimum size set, discarded peaks keep -1. Without one, each discarded peak
            // gets an id of its own, numbered before its cluster.
            if (minnrscans == -1)
            {
                //mark discarded peaks as their own pattern
                for (Type p : discarded)
                    p.setPatternID(patternid++);
            }

            // A cluster smaller than minnrscans keeps -1 and uses up no id.
            if ((minnrscans == -1) || (cluster.size() >= minnrscans))
            {
                //cool, add cluster sequentially
                for (Type p : cluster)
                    p.setPatternID(patternid);

                patternid++;
            }
        }

        // Returns one more than the number of ids assigned.
        return patternid + 1;
    }

    /**
     * Bit flags that can be combined with |; for example ADDUCT_NATRIUM | ADDUCT_NITROGEN is 0x05.
     * The fields are static but not final.
     */
    public static int ADDUCT_NATRIUM = 0x01;
    public static int ADDUCT_POTASSIUM = 0x02;
    public static int ADDUCT_NITROGEN = 0x04;

    public int findAdductPatterns(int adductflags)
    {
        Vector<Double> transformations = new Vector<Double>();

        // Each selected flag adds one mass offset built from monoisotopic weights in
        // PeriodicTable.elements.
        if ((adductflags & ADDUCT_NATRIUM) == ADDUCT_NATRIUM)
            transformations.add(PeriodicTable.elements[8].getMonoIsotopicWeight() - PeriodicTable.elements[1].getMonoIsotopicWeight());

        if ((adductflags & ADDUCT_POTASSIUM) == ADDUCT_POTASSIUM)
            transformations.add(PeriodicTable.elements[9].getMonoIsotopicWeight() - PeriodicTable.elements[1].getMonoIsotopicWeight());

        if ((adductflags & ADDUCT_NITROGEN) == ADDUCT_NITROGEN)
            transformations.add(PeriodicTable.elements[3].getMonoIsotopicWeight() + 3.0 * PeriodicTable.elements[1].getMonoIsotopicWeight());

        this.resetPatternIDs();
        int adductid = 0;

        // For each peak and each offset, the nearest peak within the window around mass + offset
        // gets the same id as the peak. Several offsets of one peak share an id, and a later peak
        // can overwrite an earlier label.
        for (Type peak : this.peaks)
        {
            for (double transformation : transformations)
            {
                double targetmass = peak.getMass() + transformation;
                // The window is always PPM(targetmass, 2.0) and does not depend on a parameter.
                double delta = PeriodicTable.PPM(targetmass, 2.0);

                Vector<Type> adducts = this.getPeaksInRange(targetmass - delta, targetmass + delta);
                if (adducts.size() == 0)
                    continue;

                Type adduct = adducts.get(0);
                double difference = Math.abs(adduct.getMass() - targetmass);

                for (int i=1; i<adducts.size(); i++)
                {
                    double diff = Math.abs(adducts.get(i).getMass() - targetmass);
                    if (diff < difference)
                    {
                        adduct = adducts.get(i);
                        difference = diff;
                    }
                }

                peak.setPatternID(adductid);
                adduct.setPatternID(adductid);
            }

            // The counter also moves on when the peak carries a label from an earlier peak's match
            // but had no match of its own.
            if (peak.getPatternID() != -1)
                adductid++;
        }

        return adductid;
    }

    /**
     * Pairs each unlabelled peak with the peak nearest twice its mass, for example 150.0 with
     * 300.0. The partner has a higher mass, so it is skipped later once labelled; the return value
     * is the number of pairs.
     */
    public int findDimerPatterns()
    {
        this.resetPatternIDs();
        int dimerid = 0;

        for (Type peak : this.peaks)
        {
            if (peak.getPatternID() != -1)
                continue;

            double targetmass = peak.getMass() * 2.0;
            double delta      = PeriodicTable.PPM(targetmass, 2.0);

            Vector<Type> dimers = this.getPeaksInRange(targetmass - delta, targetmass + delta);
            if (dimers.size() == 0)
                continue;

            Type dimer = dimers.get(0);
            double difference = Math.abs(dimer.getMass() - targetmass);

            for (int i=1; i<dimers.size(); i++)
            {
                double diff = Math.abs(dimers.get(i).getMass() - targetmass);
                if (diff < difference)
                {
                    dimer = dimers.get(i);
                    difference = diff;
                }
            }

            peak.setPatternID(dimerid);
            dimer.setPatternID(dimerid);
            dimerid++;
        }

        return dimerid;
    }

    /**
     * Pairs each unlabelled peak with the peak nearest half its mass, for example 400.0 with
     * 200.0. That partner has already been visited, so its earlier label can be overwritten; the
     * return value is the number of pairs.
     */
    public int findMultiChargedPatterns()
    {
        this.resetPatternIDs();
        int chargedid = 0;

        for (Type peak : this.peaks)
        {
            if (peak.getPatternID() != -1)
                continue;

            double targetmass = peak.getMass() / 2.0;
            double delta      = PeriodicTable.PPM(targetmass, 2.0);

            Vector<Type> multichargers = this.getPeaksInRange(targetmass - delta, targetmass + delta);
            if (multichargers.size() == 0)
                continue;

            Type multicharged = multichargers.get(0);
            double difference = Math.abs(multicharged.getMass() - targetmass);

            for (int i=1; i<multichargers.size(); i++)
            {
                double diff = Math.abs(multichargers.get(i).getMass() - targetmass);
                if (diff < difference)
                {
                    multicharged = multichargers.get(i);
                    difference = diff;
                }
            }

            peak.setPatternID(chargedid);
            multicharged.setPatternID(chargedid);
            chargedid++;
        }

        return chargedid;
    }

    /**
     * Follows chains of isotope peaks spaced by the mass difference for the given element and
     * isotope; -1 from PeriodicTable means unknown and is passed back. Every unlabelled peak
     * starts a chain, so single peaks are counted in the returned number of chains.
     */
    public int findIsotopicPatterns(int element, int isotopenr, double ppm)
    {
        this.resetPatternIDs();
        double isotope_mass_difference = PeriodicTable.getIsotopeMassDifference(element, isotopenr);

        if (isotope_mass_difference == -1)
            return -1;

        int id = 0;
        for (Type peak : this.peaks)
        {
            if (peak.getPatternID() != -1)
                continue;

            // The base tolerance comes from the starting peak's mass. Step n searches within
            // min(n,5)·delta, so the window widens to at most five times the base tolerance.
            double delta = PeriodicTable.PPM(peak.getMass(), ppm);

            int nr           = 1;
            Type current     = peak;
            Vector<Type> isotopes = null;

            while (true)
            {
                current.setPatternID(id);
                double target_mass = current.getMass() + isotope_mass_difference;
                isotopes = this.getPeaks(target_mass, Math.min(nr++, 5) * delta);

                Type isotope   = null;
                // difference starts at target_mass, so any candidate inside the window can be
                // chosen.
                double difference = target_mass;

                for (Type p : isotopes)
                {
                    //an isotope must be less intense than the parent peak and,
                    //if scan ids are known, lie within 10 scans of it
                    if ((p.getIntensity() >= peak.getIntensity()) || ((p.getScanID() != -1) && (peak.getScanID() != -1) && (Math.abs(p.getScanID() - peak.getScanID()) > 10)))
                        continue;

                    double diff = Math.abs(target_mass - p.getMass());
                    if (diff < difference)
                    {
                        difference = diff;
                        isotope     = p;
                    }
                }

                // Clearing the candidates when none passed the filters ends the chain at the check
                // below.
                if (isotope != null)
                    current = isotope;
                else
                    isotopes.clear();

                if (isotopes.size() == 0)
                //no further isotopic peak can be found
                    break;
            }

            id++;
        }

        return id;
    }

    /**
     * Runs the isotope search and keeps, for each pattern id, only the first peak in list order,
     * which is the lowest mass. Every peak gets an id, unless the search returns -1 and all peaks
     * are kept.
     */
    public Spectrum<Peak> createMonoIsotopicSpectrum(double ppm)
    {
        this.resetPatternIDs();
        this.findIsotopicPatterns(0, 1, ppm);

        //have a list of peaks in which only the lowest isotopic peak (the parent
        //peak) is present
        HashSet<Integer> ids = new HashSet<Integer>();
        Vector<Type> newpeaks = new Vector<Type>();

        for (Type peak : this.peaks)
        {
            if (peak.getPatternID() == -1)
            {
                newpeaks.add(peak);
                continue;
            }

            if (!ids.contains(peak.getPatternID()))
            {
                ids.add(peak.getPatternID());
                newpeaks.add(peak);
            }
        }

        // The new spectrum uses NEUTRAL, so its masses are not shifted, and it holds the same peak
        // objects.
        return new Spectrum(newpeaks);
    }

    public double getQuality()
    {
        //percentage of the 10% most intense peaks that have
        //an isotope peak
        Vector<Type> peaks_sorted = (Vector<Type>)this.peaks.clone();
        Collections.sort(peaks_sorted, IPeak.sort_intensity_descending);

        // Takes floor(10%) of the peaks; with 50 peaks the top 5 are checked, and 3 hits give
        // 60.0. With fewer than 10 peaks topten is 0 and 0.0/0 gives NaN.
        int topten = (int)(0.1 * peaks_sorted.size());
        int nr_with_isotope = 0;

        double isotope_mass_difference = PeriodicTable.getIsotopeMassDifference(0, 1);

        for (int i=0; i<topten; i++)
        {
            Type peak = peaks_sorted.get(i);

            double target_mass = peak.getMass() + isotope_mass_difference;
            // Any peak in the window counts, with no intensity or scan check such as
            // findIsotopicPatterns applies.
            Vector<Type> isotopes = this.getPeaks(target_mass, PeriodicTable.PPM(target_mass, 2.0));
            if (isotopes.size() > 0)
                nr_with_isotope++;
        }

        return (nr_with_isotope * 100.0) / topten;
    }

    /**
     * Prints each peak followed by its higher-mass peaks whose relative intensity is 10 to 14
     * percent of it, for example 120 against 1000 at 12%. It shows each one's mass offset and
     * percentage and leaves the spectrum unchanged.
     */
    public void test() {
        for (int indx = 0; indx < this.peaks.size(); indx++) {
            Type peak = this.peaks.get(indx);
            double intensity = peak.getRelativeIntensity();

            Vector<Type> isotopes = new Vector<Type>();
            for (int indx_next = indx + 1; indx_next < this.peaks.size(); indx_next++) {
                Type peak2 = this.peaks.get(indx_next);
                double intensity2 = peak2.getRelativeIntensity();
                double percentage = intensity2 / intensity * 100;
                if (percentage >= 10 && percentage <= 14)
                    isotopes.add(peak2);
            }

            if (isotopes.size() > 0) {
                System.out.println(peak);
                for (Type isotope : isotopes) {
                    double intensity2 = isotope.getRelativeIntensity();
                    System.out.println("\t" + isotope + " [" + (isotope.getMass() - peak.getMass()) + "]" + " [" + (intensity2 / intensity * 100) + "%]");
                }
                System.out.println();
            }
        }
    }

    public String toString()
    {
        return "Spectrum(" + this.name + ")";
    }

    /**
     * The copy has a new vector holding the same peak objects and a copied name; NEUTRAL prevents
     * a mass shift, and the spectrum id stays -1.
     */
    public Object clone()
    {
        //this is NOT a deep clone!
        Spectrum spectrum = new Spectrum((Vector<Type>)this.peaks.clone(), Ionisation.NEUTRAL);
        spectrum.setName(this.name);
        return spectrum;
    }

    /**
     * Iterates over the internal vector, so Iterator.remove changes this spectrum.
     */
    public Iterator<Type> iterator()
    {
        return this.peaks.iterator();
    }

    protected String    name         = "";
    protected int                 spectrumid          = -1;
    /**
     * Kept in ascending mass order by the constructors and sort(), but not by addPeak.
     */
    protected Vector<Type> peaks              = null;
    protected Information               information;
}
