// Stand-in for the toolkit's settings file helper.
package beldetia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files of user settings in the folder .beldetia under the user's home.
 */
public final class DotfileUtil {

    private DotfileUtil() {
    }

    private static File getDir() {
        return new File(System.getProperty("user.home"), ".beldetia");
    }

    public static File getDotFile(String name) {
        return new File(getDir(), name);
    }

    /**
     * Creates (or overwrites) a settings file, making the folder when it is missing.
     */
    public static OutputStream create(String name) throws IOException {
        File dir = getDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return new FileOutputStream(new File(dir, name));
    }
}
