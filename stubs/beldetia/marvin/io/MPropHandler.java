// Stand-in for the toolkit's property value converter.
package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * Converts molecule property values to text.
 */
public final class MPropHandler {

    private MPropHandler() {
    }

    /**
     * @return the value of the property as text, or null when it is not set
     */
    public static String convertToString(MPropertyContainer container, String key) {
        Object value = container.get(key);
        return value == null ? null : value.toString();
    }
}
