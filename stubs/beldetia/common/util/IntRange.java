// Stand-in for the toolkit's integer range.
package beldetia.common.util;

/**
 * A range of positions counted from 1: "a-b", "-b" (the first b), "a-" (from a on) or "a".
 */
public class IntRange {

    private final int from;
    private final int to;

    public IntRange(String range) {
        int dash = range.indexOf('-');
        if (dash < 0) {
            from = Integer.parseInt(range.trim());
            to = from;
        } else {
            String a = range.substring(0, dash).trim();
            String b = range.substring(dash + 1).trim();
            from = a.isEmpty() ? 1 : Integer.parseInt(a);
            to = b.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(b);
        }
    }

    public boolean contains(int position) {
        return position >= from && position <= to;
    }
}
