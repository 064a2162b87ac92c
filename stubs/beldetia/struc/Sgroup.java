// Stand-in for the toolkit's S-group (superatom, repeating unit, multicenter group ...).
package beldetia.struc;

/**
 * An S-group of a molecule, known by its type: 2 is a structure repeating unit (SRU), 14 a
 * multicenter group, 0 any other kind.
 */
public class Sgroup {

    public static final int ST_SRU = 2;
    public static final int ST_MULTICENTER = 14;

    private final int type;

    public Sgroup(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
