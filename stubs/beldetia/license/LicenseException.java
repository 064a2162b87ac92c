// Stand-in for the licence service's exception.
package beldetia.license;

/**
 * Thrown when a product has no valid licence. Unchecked.
 */
public class LicenseException extends RuntimeException {

    public LicenseException(String msg) {
        super(msg);
    }
}
