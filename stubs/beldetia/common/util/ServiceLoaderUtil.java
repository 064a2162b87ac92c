// Stand-in for the toolkit's service loading helper.
package beldetia.common.util;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Loads service implementations registered under META-INF/services.
 */
public final class ServiceLoaderUtil {

    private ServiceLoaderUtil() {
    }

    /**
     * @return the first implementation found, or null when there is none
     */
    public static <T> T loadFirst(Class<T> service) {
        Iterator<T> it = ServiceLoader.load(service).iterator();
        return it.hasNext() ? it.next() : null;
    }
}
