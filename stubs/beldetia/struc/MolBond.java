// Stand-in for the toolkit's bond class.
package beldetia.struc;

/**
 * A bond between two atoms. The bond type sits in the low four bits of the flags; bits 0x30
 * are the wedge bits (0x10 up, 0x20 down, seen from the first atom).
 */
public class MolBond {

    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int AROMATIC = 4;
    static final int TYPE_MASK = 0xF;
    static final int WEDGE_UP = 0x10;
    static final int WEDGE_DOWN = 0x20;

    MolAtom atom1;
    MolAtom atom2;
    private int flags;
    /** The bond order in the Kekulé form, for an aromatic bond; 0 when not known. */
    int kekuleOrder;
    /** The query expression of a bond read from SMARTS, or null. */
    Object query;
    int setSeq;

    public MolBond(MolAtom atom1, MolAtom atom2, int flags) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.flags = flags;
    }

    public int getType() {
        return flags & TYPE_MASK;
    }

    public void setType(int type) {
        flags = (flags & ~TYPE_MASK) | type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public MolAtom getOtherAtom(MolAtom atom) {
        return atom == atom1 ? atom2 : atom1;
    }

    /**
     * The number of bonds this bond counts for in valences: aromatic bonds count in their Kekulé
     * form, coordinate bonds not at all.
     */
    int getValenceOrder() {
        int type = getType();
        if (type == AROMATIC) {
            return kekuleOrder > 0 ? kekuleOrder : 1;
        }
        if (type == 9) {
            return 0;
        }
        return type >= 1 && type <= 3 ? type : 1;
    }
}
