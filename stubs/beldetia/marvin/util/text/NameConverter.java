// Stand-in for the toolkit's name formatting helper.
package beldetia.marvin.util.text;

/**
 * Superscripts in names: a caret starts a superscript that runs to the next space or line end,
 * as in "cm^-1".
 */
public final class NameConverter {

    private NameConverter() {
    }

    public static boolean containsSuperscript(String text) {
        return text != null && text.indexOf('^') >= 0;
    }

    /**
     * @return the text as HTML with each superscript in a sup element and lines in br elements
     */
    public static String convertToSuperscriptedString(String text) {
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replaceAll("\\^([^\\s^]+)", "<sup>$1</sup>").replace("\n", "<br>");
        return "<html>" + html + "</html>";
    }
}
