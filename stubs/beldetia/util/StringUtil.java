// Stand-in for the toolkit's string helpers.
package beldetia.util;

/**
 * Text helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Breaks a text into lines of at most max characters, with "\n" between them.
     */
    public static String convertToMultiLine(String text, String separators, int max) {
        return convertToMultiLine(text, separators, "\n", max);
    }

    /**
     * Breaks a text into lines of at most max characters after a separator character where the
     * line would grow longer; a word longer than max stays whole. A space at a break is dropped,
     * other separators stay at the end of their line.
     */
    public static String convertToMultiLine(String text, String separators, String lineBreak, int max) {
        StringBuilder out = new StringBuilder();
        int lineStart = 0;
        int lastBreak = -1;
        for (int i = 0; i < text.length(); i++) {
            if (separators.indexOf(text.charAt(i)) >= 0) {
                if (i - lineStart > max && lastBreak > lineStart) {
                    out.append(text, lineStart, lastBreak).append(lineBreak);
                    lineStart = text.charAt(lastBreak) == ' ' ? lastBreak + 1 : lastBreak;
                }
                lastBreak = text.charAt(i) == ' ' ? i : i + 1;
            }
        }
        if (text.length() - lineStart > max && lastBreak > lineStart) {
            out.append(text, lineStart, lastBreak).append(lineBreak);
            lineStart = text.charAt(lastBreak) == ' ' ? lastBreak + 1 : lastBreak;
        }
        return out.append(text.substring(lineStart)).toString();
    }
}
