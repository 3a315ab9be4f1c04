package meltatro.util;

/** Text forms of arrays. */
public class DataTypes
{
	/** The values separated by tabs. */
	public static String toString(double[] values)
	{
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < values.length; i++)
			str.append((i == 0 ? "" : "\t") + values[i]);
		return str.toString();
	}

	/** One row per line, the values separated by tabs. */
	public static String toString(double[][] values)
	{
		StringBuffer str = new StringBuffer();
		for (double row[] : values)
			str.append(toString(row) + "\n");
		return str.toString();
	}
}
