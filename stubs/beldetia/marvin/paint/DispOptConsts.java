// Stand-in for the host viewer's display option names.
package beldetia.marvin.paint;

/**
 * Names of rendering styles.
 */
public final class DispOptConsts {

    public static final String BALLSTICK_RENDERING_S = "Ballstick";
    public static final String WIREFRAME_RENDERING_S = "Wireframe";

    private DispOptConsts() {
    }
}
