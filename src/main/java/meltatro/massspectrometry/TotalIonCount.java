package meltatro.massspectrometry;

import meltatro.math.Signal;

/**
 * The total ion count of a run: the summed intensity per scan. As an IPeak its intensity is the
 * sum over all the scans.
 */
public class TotalIonCount extends BasePeak
{
	public TotalIonCount(double[] tic)
	{
		// The scan index serves as x, so scan i sits at x = i.
		double[] scans = new double[tic.length];
		for (int i = 0; i < scans.length; i++)
			scans[i] = i;
		// The Signal keeps tic itself, so later writes to that array show up in this count.
		this.signal = new Signal(scans, tic);
	}

	/**
	 * All scans at 0.
	 */
	public TotalIonCount(int nrscans)
	{
		this(new double[nrscans]);
	}

	public double get(int scan)
	{
		return this.signal.getY()[scan];
	}

	public void set(int scan, double value)
	{
		this.signal.getY()[scan] = value;
	}

	public int getNrScans()
	{
		return this.signal.getSize();
	}

	public double getIntensity()
	{
		// With no scans the total is 0.
		double total = 0;
		for (double value : signal.getY())
			total += value;
		return total;
	}

	/**
	 * The counts over the scan index; changing it changes this count.
	 */
	public Signal getSignal()
	{
		return this.signal;
	}

	// Member fields
	protected Signal signal;
}
