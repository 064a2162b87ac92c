// Stand-in for the toolkit's environment helper: this is always a desktop application.
package beldetia.common.util;

import java.io.InputStream;

/**
 * Facts about the environment the code runs in.
 */
public final class BasicEnvironment {

    private BasicEnvironment() {
    }

    /**
     * A resource from the class path, looked up through the given class.
     */
    public static InputStream getResourceAsStream(Class<?> cls, String name) {
        return cls.getResourceAsStream(name);
    }

    public static boolean isApplet() {
        return false;
    }

    public static boolean isWebstart() {
        return false;
    }
}
