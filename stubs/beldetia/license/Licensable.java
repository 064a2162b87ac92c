// Stand-in for the licence service's interface of licensed classes.
package beldetia.license;

/**
 * A class whose use needs a licence.
 */
public interface Licensable {

    boolean isLicensed();

    void setLicenseEnvironment(String env);
}
