package meltatro.io;

import meltatro.massspectrometry.IPeak;

/**
 * Receives the contents of an IPeak file from IPeakParser, in file order.
 */
public interface IPeakParserListener
{
	/**
	 * The header, when the file has one; called before the peaks.
	 */
	public void onIPeakHeader(IPeakHeader header);

	/**
	 * Each top-level peak.
	 */
	public void onIPeak(IPeak peak);

	/**
	 * The end of the file.
	 */
	public void onIPeakFinish();
}
