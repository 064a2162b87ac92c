package beldetia.marvin.plugin.gui;

/**
 * A text field for an integer or a real number. The range is an interval: "[a,b]" with both ends
 * allowed, "(a,b)" with neither, or a mix such as "[0,14)"; an empty end is unbounded, as in
 * "[0,)". Without a range every number is accepted.
 */
public class NumberItem extends TextItem {

    public static final int INTEGER = 0;
    public static final int REAL = 1;

    private final int type;
    private final String range;

    NumberItem(String key, int type, String label, String tooltip, String value, String range, String defval) {
        super(key, label, tooltip, value, defval);
        this.type = type;
        this.range = range;
    }

    /**
     * @return a message when the text is not a number of the item's type or lies outside the
     * range, else null
     */
    public String verify() {
        // The text is trimmed, so spaces around a number are accepted.
        String value = getValue().trim();
        try {
            if (type == INTEGER) {
                Integer.parseInt(value);
            } else {
                Double.parseDouble(value);
            }
        } catch (NumberFormatException e) {
            return label + ": " + (type == INTEGER ? "an integer" : "a number") + " is needed, not \"" + value + "\"";
        }
        // Integers are compared as doubles too. "[0,14)" accepts 0 and 13.9 but not 14. A range
        // whose ends do not parse throws here, outside the catch.
        if (range != null && !inRange(Double.parseDouble(value), range)) {
            return label + ": " + value + " is out of the range " + range;
        }
        return null;
    }

    /**
     * A dependency range of a number is an interval, as for the item's own range.
     */
    public boolean isValueInRange(String range) {
        try {
            // Text that is not a number is out of every range.
            return inRange(Double.parseDouble(getValue().trim()), range);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The range needs a bracket at each end and a comma. Without a comma, substring throws. Any
     * opening other than '[' and any closing other than ']' is exclusive.
     */
    private static boolean inRange(double x, String range) {
        String r = range.trim();
        int comma = r.indexOf(',');
        String low = r.substring(1, comma).trim();
        String high = r.substring(comma + 1, r.length() - 1).trim();
        // An empty end is unbounded: "[0,)" accepts 0 and everything above.
        boolean aboveLow = low.isEmpty() || (r.charAt(0) == '[' ? x >= Double.parseDouble(low) : x > Double.parseDouble(low));
        boolean belowHigh = high.isEmpty()
                || (r.charAt(r.length() - 1) == ']' ? x <= Double.parseDouble(high) : x < Double.parseDouble(high));
        return aboveLow && belowHigh;
    }
}
