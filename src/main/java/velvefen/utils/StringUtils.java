package velvefen.utils;

/** Small string helpers. */
public class StringUtils {

	/** True for null or a blank string */
	public static boolean isVoid(String s) {
		// trim removes characters up to U+0020, so whitespace alone counts as void.
		return s == null || s.trim().isEmpty();
	}

	/** The strings with separator between them, as String.join */
	public static String join(String separator, Iterable<String> strings) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String s : strings) {
			if (!first) sb.append(separator);
			// A null element is written as "null".
			sb.append(s);
			first = false;
		}
		return sb.toString();
	}
}
