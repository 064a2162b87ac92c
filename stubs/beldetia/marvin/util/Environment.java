// Stand-in for the toolkit's check of optional modules.
package beldetia.marvin.util;

/**
 * Tells which optional modules are on the class path.
 */
public final class Environment {

    private Environment() {
    }

    /**
     * @return whether the 3D viewer can be loaded
     */
    public static boolean isMSpaceEnabled() {
        try {
            Class.forName("beldetia.marvin.space.gui.MSpace");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
