package parsers;

import java.util.regex.Pattern;

/**
 * String helpers for the parsers.
 * @ingroup parsers
 */
public class StringTools {

	/**
	 * Splits str at every separator. Fields are positional: empty fields between separators are
	 * kept, trailing empty fields are dropped (as String.split does) and nothing is trimmed. For
	 * example, "a,,b," gives "a", "", "b".
	 */
	public static String[] split(String str, char separator) {
		// Pattern.quote makes a separator such as '.' or '|' match literally, not as a regex.
		return str.split(Pattern.quote(String.valueOf(separator)));
	}
}
