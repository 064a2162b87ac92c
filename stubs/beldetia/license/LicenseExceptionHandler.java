// Stand-in for the licence service's problem reporter.
package beldetia.license;

/**
 * Describes why a licence check failed; here no licence is ever found.
 */
public final class LicenseExceptionHandler {

    private static final LicenseExceptionHandler INSTANCE = new LicenseExceptionHandler();

    private LicenseExceptionHandler() {
    }

    public static LicenseExceptionHandler getInstance() {
        return INSTANCE;
    }

    public String getProblemMessage() {
        return "No valid license found";
    }
}
