// Stand-in for the toolkit's code base finder.
package beldetia.util;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Finds the folder the project's classes are loaded from.
 */
public final class FindCodeBase {

    private FindCodeBase() {
    }

    /**
     * @return the class folder, or the folder of the JAR, that holds the project's classes; null
     * when it cannot be told
     */
    public static String getCodeBaseDir() {
        try {
            File location = new File(FindCodeBase.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return (location.isFile() ? location.getParentFile() : location).getPath();
        } catch (URISyntaxException | SecurityException | NullPointerException e) {
            return null;
        }
    }

    /**
     * @return true when the string is a URL rather than a file path
     */
    public static boolean isURL(String s) {
        return s.matches("[a-zA-Z][a-zA-Z0-9+.-]+:/.*");
    }
}
