package meltatro.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Raw bytes holding an array of IEEE floating point numbers. */
public class ByteArray
{
	/** Endian 0 is network (big endian) and 1 little endian; precision is 32 (float) or 64
	 * (double) bits. */
	public ByteArray(byte[] data, int endian, int precision)
	{
		if ((precision != 32) && (precision != 64))
			throw new IllegalArgumentException("Unsupported precision: " + precision);
		this.data = data;
		this.endian = endian;
		this.precision = precision;
	}

	/** The values of the array. */
	public double[] toDoubleArray()
	{
		// Any endian value other than 1 is read as big endian.
		ByteBuffer buffer = ByteBuffer.wrap(data).order(endian == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		// Trailing bytes short of one value are dropped: 12 bytes at 64 bits give one value.
		double values[] = new double[data.length / (precision / 8)];
		for (int i = 0; i < values.length; i++)
			values[i] = (precision == 32) ? buffer.getFloat() : buffer.getDouble();
		return values;
	}

	protected byte data[];
	protected int endian;
	protected int precision;
}
