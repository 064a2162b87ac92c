// Stand-in for the licence server client. It always refuses: no key, setting, date or class makes
// it grant a licence.
package beldetia.license;

/**
 * Answers licence questions for products; here every product is unlicensed.
 */
public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    public boolean isLicensed(String product, String environment) {
        return false;
    }

    /**
     * @return true: with no licence, plugins run in demo mode only
     */
    public boolean isDemoModePluginOnly(String product) {
        return true;
    }

    public void checkLicense(String product, String environment) {
        throw new LicenseException("No valid licence for " + product + ".");
    }
}
