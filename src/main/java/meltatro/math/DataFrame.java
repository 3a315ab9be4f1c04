package meltatro.math;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

/** A table with named rows and columns. */
public abstract class DataFrame
{
	protected DataFrame(int rows, int cols)
	{
		rownames = new String[rows];
		colnames = new String[cols];
	}

	public int getNrRows()
	{
		return rownames.length;
	}

	public int getNrColumns()
	{
		return colnames.length;
	}

	public String getRowName(int row)
	{
		return rownames[row];
	}

	public void setRowName(int row, String name)
	{
		rownames[row] = name;
	}

	public String getColName(int col)
	{
		return colnames[col];
	}

	public void setColName(int col, String name)
	{
		colnames[col] = name;
	}

	/** The index of the first column with this name, or -1. */
	public int getColIndexOf(String name)
	{
		// asList wraps the array, so renamed columns are found; a null name finds the first
		// unnamed column.
		return Arrays.asList(colnames).indexOf(name);
	}

	protected String[] rownames;
	protected String[] colnames;

	/**
	 * A table of numbers, all 0 at the start. As text: a header line with a label for the row names
	 * and the column names, then one line per row with its name and values, separated by a
	 * separator character.
	 */
	public static class Double extends DataFrame
	{
		public Double(int rows, int cols)
		{
			super(rows, cols);
			data = new double[rows][cols];
		}

		/**
		 * Reads a table; the header may also leave out the label for the row names. Blank lines are
		 * skipped.
		 */
		public static Double parse(InputStream input, char separator) throws IOException
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			Vector<String[]> lines = new Vector<String[]>();
			String line;
			while ((line = reader.readLine()) != null)
				if (line.trim().length() > 0)
					lines.add(line.split(Pattern.quote(separator + ""), -1));
			// The first non-blank line is the header; an input with only blank lines throws here.
			String[] header = lines.remove(0);
			// The column count comes from the first data row, so a header with or without the
			// row-name label works; with no data rows the header is taken to include the label.
			int cols = lines.isEmpty() ? header.length-1 : lines.get(0).length-1;
			Double df = new Double(lines.size(), cols);
			for (int c=0; c<cols; c++)
				df.setColName(c, header[header.length-cols+c]);
			for (int r=0; r<lines.size(); r++)
			{
				// Field 0 is the row name and fields 1 to cols are the values.
				df.setRowName(r, lines.get(r)[0]);
				for (int c=0; c<cols; c++)
					df.set(r, c, java.lang.Double.parseDouble(lines.get(r)[c+1]));
			}
			return df;
		}

		/**
		 * Writes the table tab-separated, with "name" as the label for the row names.
		 */
		public void write(PrintStream out)
		{
			// This output can be read back with parse(input, '\t').
			out.print("name");
			for (String name : colnames)
				out.print("\t" + name);
			out.println();
			for (int r=0; r<getNrRows(); r++)
			{
				out.print(rownames[r]);
				for (double value : data[r])
					out.print("\t" + value);
				out.println();
			}
			out.flush();
		}

		public double get(int row, int col)
		{
			return data[row][col];
		}

		public double get(int row, String col)
		{
			// An unknown column name gives index -1 and throws ArrayIndexOutOfBoundsException.
			return data[row][getColIndexOf(col)];
		}

		public void set(int row, int col, double value)
		{
			data[row][col] = value;
		}

		public void set(int row, String col, double value)
		{
			data[row][getColIndexOf(col)] = value;
		}

		/** A copy of the column's values. */
		public double[] getCol(String col)
		{
			double[] values = new double[getNrRows()];
			for (int r=0; r<values.length; r++)
				values[r] = get(r, col);
			return values;
		}

		protected double[][] data;
	}
}
