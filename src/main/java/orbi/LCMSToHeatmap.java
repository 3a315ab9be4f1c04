/*
 * Declares an empty public class with no members or entry point.
 */
package orbi;

public class LCMSToHeatmap {
}
