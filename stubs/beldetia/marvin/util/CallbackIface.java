// Stand-in for the toolkit's callback interface between a host and its modules.
package beldetia.marvin.util;

/**
 * A component that answers named calls.
 */
public interface CallbackIface {

    Object callback(String method, Object arg);
}
