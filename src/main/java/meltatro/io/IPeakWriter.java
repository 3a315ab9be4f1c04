/*
 * Streams mass-spectrometry peak objects as XML under an ipeaks root element through one XmlWriter
 * held in the xml field. The constructor opens the root and writes the optional header. Each typed
 * write method then appends one ipeak element, and close ends the root and drops the writer, after
 * which typed writes throw IOException. Every ipeak element carries its common fields through
 * write(IPeak), and container types add a nested peaks list of their members. The static helpers
 * run the open, write-each, close sequence over a collection or spectrum in one call.
 */
package meltatro.io;

import domsax.XmlAttribute;
import domsax.XmlWriter;
import domsax.XmlWriter.Tag;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

import meltatro.massspectrometry.Annotation;
import meltatro.massspectrometry.IPeak;
import meltatro.massspectrometry.IPeakSet;
import meltatro.massspectrometry.LockMass;
import meltatro.massspectrometry.Peak;
import meltatro.massspectrometry.ScanGroup;
import meltatro.massspectrometry.Spectrum;
import meltatro.massspectrometry.TotalIonCount;

public class IPeakWriter
{
	public IPeakWriter(IPeakHeader header, OutputStream out) throws IOException {
		this(header, out, null);
	}

	public IPeakWriter(IPeakHeader header, OutputStream out, String stylesheet) throws IOException {
		// The shorter constructor reaches this line with a null stylesheet.
		xml = new XmlWriter(out, stylesheet);

		xml.writeTag("ipeaks", Tag.OPEN);
		if( header != null )
			header.writeXml(xml);
		xml.writeBreak();
		// Flushing at once puts the root opening and header on the stream before any peak is
		// written.
		xml.flush();
	}

	/**
	 * Closes the document if the caller never did; any IOException is dropped because finalize has
	 * no way to report it.
	 */
	public void finalize() {
		try {
			close();
		} catch(IOException e) { }
	}

	public void close() throws IOException {
		// Because xml is set to null below, a second close, including the one from finalize,
		// returns here without writing a second closing tag.
		if( xml == null )
			return;

		xml.writeTag("ipeaks", Tag.CLOSE);
		xml.flush();
		xml.close();
		xml = null;
	}

	/**
	 * Writes only the shared IPeak fields as child elements, with no enclosing tag and no closed
	 * check, so callers must open the element first and call this before close. Values become text
	 * by string concatenation, so a null name is written as the text null.
	 */
	public void write(IPeak peak) throws IOException {
		xml.writeElement("scan", peak.getScanID()+"");
		xml.writeElement("mass", peak.getMass()+"");
		xml.writeElement("intensity", peak.getIntensity()+"");
		xml.writeElement("relativeintensity", peak.getRelativeIntensity()+"");
		xml.writeElement("name", peak.getName()+"");
		xml.writeElement("patternid", peak.getPatternID()+"");
		xml.writeElement("spectrumid", peak.getSpectrumID()+"");

		// A null map leaves the annotations element out entirely, while an empty map still yields
		// an empty annotations element; entries follow HashMap iteration order, which is not
		// defined.
		HashMap<String, Annotation> annotations = peak.getAnnotations();
		if( annotations != null ) {
			xml.writeTag("annotations", Tag.OPEN);
			for(Annotation annotation : annotations.values())
				xml.writeTag("annotation", Tag.SINGLE, new XmlAttribute("label", annotation.getLabel()), new XmlAttribute("value", annotation.getValue()), new XmlAttribute("valuetype", annotation.getValueType().toString()));
			xml.writeTag("annotations", Tag.CLOSE);
		}
	}

	public void write(Peak peak) throws IOException {
		// Checked before any tag is written, so a closed writer fails with an IOException rather
		// than a NullPointerException from the null xml field.
		if( xml == null )
			throw new IOException("Writer already closed.");

		xml.writeTag("ipeak", Tag.OPEN, new XmlAttribute("type", "peak"));
		// The cast selects the shared-field overload instead of recursing into this method.
		write((IPeak)peak);
		xml.writeTag("ipeak", Tag.CLOSE);
		xml.flush();
	}

	public void write(ScanGroup masschromatogram) throws IOException {
		if( xml == null )
			throw new IOException("Writer already closed.");

		// A ScanGroup is tagged masschromatogram: its own fields first, then each member peak in a
		// peak element of type peak.
		xml.writeTag("ipeak", Tag.OPEN, new XmlAttribute("type", "masschromatogram"));
		write((IPeak)masschromatogram);
		xml.writeTag("peaks", Tag.OPEN);
		for(Peak peak : masschromatogram.getPeaks()) {
			xml.writeTag("peak", Tag.OPEN, new XmlAttribute("type", "peak"));
			write((IPeak)peak);
			xml.writeTag("peak", Tag.CLOSE);
		}
		xml.writeTag("peaks", Tag.CLOSE);
		xml.writeTag("ipeak", Tag.CLOSE);
		xml.flush();
	}

	public void write(LockMass backgroundion) throws IOException {
		if( xml == null )
			throw new IOException("Writer already closed.");

		// Same layout as a ScanGroup, tagged backgroundion.
		xml.writeTag("ipeak", Tag.OPEN, new XmlAttribute("type", "backgroundion"));
		write((IPeak)backgroundion);
		xml.writeTag("peaks", Tag.OPEN);
		for(Peak peak : backgroundion.getPeaks()) {
			xml.writeTag("peak", Tag.OPEN, new XmlAttribute("type", "peak"));
			write((IPeak)peak);
			xml.writeTag("peak", Tag.CLOSE);
		}
		xml.writeTag("peaks", Tag.CLOSE);
		xml.writeTag("ipeak", Tag.CLOSE);
		xml.flush();
	}

	public void write(TotalIonCount totalioncount) throws IOException {
		if( xml == null )
			throw new IOException("Writer already closed.");

		xml.writeTag("ipeak", Tag.OPEN, new XmlAttribute("type", "totalioncount"));
		write((IPeak)totalioncount);

		xml.writeTag("peaks", Tag.OPEN);
		// Each of the getNrScans values becomes a new Peak built from get(i) with 0.0 for the
		// other two constructor arguments; for three scans, three peak elements follow the total
		// ion count's own fields.
		for(int i=0; i<totalioncount.getNrScans(); i++) {
			Peak peak = new Peak(0.0, totalioncount.get(i), 0.0);
			xml.writeTag("peak", Tag.OPEN, new XmlAttribute("type", "peak"));
			write((IPeak)peak);
			xml.writeTag("peak", Tag.CLOSE);
		}
		xml.writeTag("peaks", Tag.CLOSE);
		xml.writeTag("ipeak", Tag.CLOSE);
		xml.flush();
	}

	public void write(IPeakSet<? extends IPeak> peakset) throws IOException {
		if( xml == null )
			throw new IOException("Writer already closed.");

		xml.writeTag("ipeak", Tag.OPEN, new XmlAttribute("type", "peakset"));
		write((IPeak)peakset);
		xml.writeTag("peaks", Tag.OPEN);
		for(int i=0; i<peakset.size(); i++) {
			IPeak peak = peakset.get(i);
			// Dispatch compares exact runtime classes, so a subclass of ScanGroup or LockMass does
			// not match and takes the plain branch below.
			Class<? extends IPeak> peakClass = peak.getClass();
			if( peakClass.equals(ScanGroup.class) )
				write((ScanGroup)peak);
			else if( peakClass.equals(LockMass.class) )
				write((LockMass)peak);
			else if( peakClass.equals(IPeakSet.class) )
				write((IPeakSet<?>)peak);
			else {
				// Unlike the typed writers, this peak element carries no type attribute.
				xml.writeTag("peak", Tag.OPEN);
				write(peak);
				xml.writeTag("peak", Tag.CLOSE);
			}
		}
		xml.writeTag("peaks", Tag.CLOSE);
		xml.writeTag("ipeak", Tag.CLOSE);
		xml.flush();
	}

	public static void write(IPeakHeader header, Spectrum<IPeak> spectrum, OutputStream out, String stylesheet) throws IOException {
		write(header, spectrum.getPeaks(), out, stylesheet);
	}

	public static void write(IPeakHeader header, Vector<IPeak> peaks, OutputStream out, String stylesheet) throws IOException {
		IPeakWriter writer = new IPeakWriter(header, out, stylesheet);
		for(IPeak peak : peaks) {
			// Same exact-class dispatch, but here an unmatched class aborts with an IOException;
			// peaks already written stay on the stream and writer.close below is skipped.
			Class<? extends IPeak> peakClass = peak.getClass();
			if( peakClass.equals(Peak.class) )
				writer.write((Peak)peak);
			else if( peakClass.equals(ScanGroup.class) )
				writer.write((ScanGroup)peak);
			else if( peakClass.equals(LockMass.class) )
				writer.write((LockMass)peak);
			else if( peakClass.equals(IPeakSet.class) )
				writer.write((IPeakSet<?>)peak);
			else 
				throw new IOException("Unknown IPeak-type: " + peakClass.getName());
		}
		// Closing writes the ipeaks end tag and closes the XmlWriter, so each static helper
		// produces one complete document.
		writer.close();
	}

	public static void writePeaks(IPeakHeader header, Spectrum<Peak> spectrum, OutputStream out, String stylesheet) throws IOException {
		writePeaks(header, spectrum.getPeaks(), out, stylesheet);
	}

	public static void writePeaks(IPeakHeader header, Vector<Peak> peaks, OutputStream out, String stylesheet) throws IOException {
		IPeakWriter writer = new IPeakWriter(header, out, stylesheet);
		for(Peak peak : peaks)
			writer.write(peak);
		writer.close();
	}

	public static void writeMassChromatograms(IPeakHeader header, Spectrum<ScanGroup> spectrum, OutputStream out, String stylesheet) throws IOException {
		writeMassChromatograms(header, spectrum.getPeaks(), out, stylesheet);
	}

	public static void writeMassChromatograms(IPeakHeader header, Vector<ScanGroup> masschromatograms, OutputStream out, String stylesheet) throws IOException {
		IPeakWriter writer = new IPeakWriter(header, out, stylesheet);
		for(ScanGroup masschromatogram : masschromatograms)
			writer.write(masschromatogram);
		writer.close();
	}

	public static void writeBackgroundIons(IPeakHeader header, Spectrum<LockMass> spectrum, OutputStream out, String stylesheet) throws IOException {
		writeBackgroundIons(header, spectrum.getPeaks(), out, stylesheet);
	}

	public static void writeBackgroundIons(IPeakHeader header, Vector<LockMass> backgroundions, OutputStream out, String stylesheet) throws IOException {
		IPeakWriter writer = new IPeakWriter(header, out, stylesheet);
		for(LockMass backgroundion : backgroundions)
			writer.write(backgroundion);
		writer.close();
	}

	public static void writeTotalIonCount(IPeakHeader header, TotalIonCount totalioncount, OutputStream out, String stylesheet) throws IOException {
		IPeakWriter writer = new IPeakWriter(header, out, stylesheet);
		writer.write(totalioncount);
		writer.close();
	}

	public static void writeTotalIonCounts(IPeakHeader header, Spectrum<TotalIonCount> spectrum, OutputStream out, String stylesheet) throws IOException {
		writeTotalIonCounts(header, spectrum.getPeaks(), out, stylesheet);
	}

	public static void writeTotalIonCounts(IPeakHeader header, Vector<TotalIonCount> totalioncounts, OutputStream out, String stylesheet) throws IOException {
		IPeakWriter writer = new IPeakWriter(header, out, stylesheet);
		for(TotalIonCount totalioncount : totalioncounts)
			writer.write(totalioncount);
		writer.close();
	}

	public static void writeIPeakSets(IPeakHeader header, Spectrum<IPeakSet<? extends IPeak>> spectrum, OutputStream out, String stylesheet) throws IOException {
		writeIPeakSets(header, spectrum.getPeaks(), out, stylesheet);
	}

	public static void writeIPeakSets(IPeakHeader header, Vector<IPeakSet<? extends IPeak>> peaksets, OutputStream out, String stylesheet) throws IOException {
		IPeakWriter writer = new IPeakWriter(header, out, stylesheet);
		for(IPeakSet<? extends IPeak> peakset : peaksets)
			writer.write(peakset);
		writer.close();
	}

	/**
	 * Null once close has run; every typed write except write(IPeak) tests it to detect the closed
	 * state.
	 */
	protected XmlWriter xml;
}
