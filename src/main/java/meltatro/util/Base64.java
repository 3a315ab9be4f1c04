package meltatro.util;

/** Base64 decoding of the binary arrays in mzXML and mzData files. */
public class Base64
{
	/** Decode Base64 text (RFC 2045 alphabet); whitespace and line breaks are skipped. */
	public static byte[] decode(String text)
	{
		// The MIME decoder ignores line separators and any other characters outside the alphabet.
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
