package velvefen.utils;

/** Small string helpers. */
public class StringUtils {

	/** True for null or a blank string */
	public static boolean isVoid(String s) {
		return s == null || s.trim().isEmpty();
	}
}
