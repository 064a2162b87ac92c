// Stand-in for the toolkit's point class.
package beldetia.struc;

/**
 * A point in space.
 */
public class DPoint3 {

    public double x;
    public double y;
    public double z;

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
