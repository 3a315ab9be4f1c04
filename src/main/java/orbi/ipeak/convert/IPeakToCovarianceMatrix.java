/*
 * Builds a table of peak-set intensities per sample from a match-header ipeak file and scales each
 * peak set to a percentage of its highest intensity. It then prints the third and fourth principal
 * components of a covariance-based PCA, one line per sample. main reads a fixed input file and
 * passes the parse result to processIPeakSet.
 */
package orbi.ipeak.convert;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javastat.multivariate.PCA;

import meltatro.io.IPeakParser;
import meltatro.io.ipeak.IPeakMatchHeader;
import meltatro.massspectrometry.ExperimentalDesign;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.math.DataFrame;
import meltatro.util.Tool;

public class IPeakToCovarianceMatrix {
	
	public static void processIPeakSet(IPeakParser.Result<IPeak> result) {
		IPeakMatchHeader matchheader = (IPeakMatchHeader) result.header;
		HashMap<Integer, String> profiles = new HashMap<Integer, String>();
		for (IPeakMatchHeader.Set set : matchheader.getSets())
			for (String sample : set.samples) {
				System.out.println(sample);
				profiles.put(matchheader.toID(set.name, sample), sample);
			}
		int i = 0;
		// Column order follows the HashMap's key iteration rather than header order; cells are
		// later located by sample name, not by position.
		DataFrame.Double df = new DataFrame.Double(result.peaks.size(), profiles.size());
		for (Integer profileid : profiles.keySet())
			df.setColName(i++, profiles.get(profileid));
		i=0;
		for (IPeak element : result.peaks) {
			IPeakSet<? extends IPeak> peakset = (IPeakSet<? extends IPeak>) element;
			for (IPeak ipeak : peakset) {
				try {
					String name = matchheader.idToSpectrumName(ipeak.getSpectrumID());
					df.set(i, df.getColIndexOf(name), ipeak.getIntensity());
				} catch(Exception e) { 
					// A spectrum id the header cannot name is reported with its decoded set and
					// spectrum ids, and that cell keeps the frame's initial value.
					System.out.println("[WARNING]: error in header " +
							"meltatro.io.ipeak.IPeakMatchHeader.idToSpectrumName");
					System.out.println(ExperimentalDesign.idToSetID(ipeak.getSpectrumID()) + 
							" - " + 
							ExperimentalDesign.idToSpectrumID(ipeak.getSpectrumID())); 
				}
			}
			// Rows are labelled by the peak set's mass.
			df.setRowName(i++, peakset.getMass() + "");
		}
		// Scale every row to a percentage of its maximum, transposed for the PCA
		double data[][] = new double[df.getNrColumns()][df.getNrRows()];
		for (int r=0; r<df.getNrRows(); r++) {
			double max = 0;
			for (int c=0; c<df.getNrColumns(); c++)
				max = Math.max(max, df.get(r, c));
			for (int c=0; c<df.getNrColumns(); c++) {
				System.out.println((100*(df.get(r, c)/max)) + " - " + r + ", " + c);
				// Row r, column c lands at data[c][r], so each PCA row is a sample and each column
				// a peak set; a row of 200, 50 and 0 becomes 100, 25 and 0.
				data[c][r] = 100*(df.get(r, c)/max);
			}
		}
		try {
			PCA pca = new PCA(0.95, "covariance", data);
			// Needs at least four components; i walks the sample columns, which match the sample
			// rows of data.
			double third[] = pca.principalComponents[2];
			double fourth[] = pca.principalComponents[3];
			for (i=0; i<df.getNrColumns(); i++)
				System.out.println(df.getColName(i) + "\t" + third[i] + "\t" + fourth[i]);
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The main function which runs the console application
	 */
	public static void main(String[] args) {
		Tool.init();
		try {
			InputStream input = new FileInputStream("F:/data/streptomyces-04to08-08-2008-standardsandsamples/series_mz_100-500/lw3/series_lw3_filtered.xml");
			System.out.println("reading");
			IPeakParser.Result<IPeak> result = IPeakParser.parse(input, false);
			System.out.println("processing");
			processIPeakSet(result);
		} catch(Exception e) { 
			System.out.println(e.getMessage()); e.printStackTrace();
		}
	}
}
