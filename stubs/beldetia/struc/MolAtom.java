// Stand-in for the toolkit's atom class.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * An atom: its element (0 for a pseudo atom, 134 for an R-group atom), charge, hydrogens, bonds
 * and coordinates.
 */
public class MolAtom {

    /** The atomic number of R-group atoms. */
    public static final int RGROUP = 134;

    private final int atno;
    private int charge;
    int implicitH;
    /** true when the hydrogen count was given on input and is not recomputed. */
    boolean fixedH;
    private boolean valenceError;
    /** The query expression of an atom read from SMARTS, or null. */
    Object query;
    /** The R-group number of an R-group atom. */
    int rgroup;
    double x;
    double y;
    double z;
    /** The parity of a stereo centre (1 or 2) with its neighbours in bond order, 0 if none. */
    int chirality;
    private int radical;
    private String extraLabel;
    private boolean selected;
    int setSeq;
    final List<MolBond> bonds = new ArrayList<MolBond>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public int getAtno() {
        return atno;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getImplicitHcount() {
        return implicitH;
    }

    public void setImplicitHcount(int count) {
        implicitH = count;
        fixedH = true;
    }

    /**
     * @return the number of hydrogen atoms bonded to this atom
     */
    public int getExplicitHcount() {
        int n = 0;
        for (MolBond b : bonds) {
            n += b.getOtherAtom(this).getAtno() == 1 ? 1 : 0;
        }
        return n;
    }

    public boolean isPseudo() {
        return atno == 0 && query == null;
    }

    public boolean hasValenceError() {
        return valenceError;
    }

    /**
     * @return the bond orders (aromatic bonds in their Kekulé form) plus the implicit hydrogens
     */
    public int getValence() {
        return getBondOrderSum() + implicitH;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * @return the atom at the other end of the i-th bond
     */
    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    public boolean hasAromaticBond() {
        for (MolBond b : bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is always 0 in this stub because nothing sets the radical, whereas the toolkit's atoms
     * keep radicals read from input.
     */
    public int getRadical() {
        return radical;
    }

    public void setExtraLabel(String label) {
        extraLabel = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return true for a neutral hydrogen with one single bond to a heavy atom
     */
    public boolean isImplicitizableH(int flags) {
        // The flags are ignored here, whereas the toolkit's method uses them to decide which
        // hydrogens may be made implicit.
        return atno == 1 && charge == 0 && bonds.size() == 1 && bonds.get(0).getType() == MolBond.SINGLE
                && getLigand(0).getAtno() != 1;
    }

    private int getBondOrderSum() {
        int sum = 0;
        for (MolBond b : bonds) {
            sum += b.getValenceOrder();
        }
        return sum;
    }

    /**
     * Recomputes the implicit hydrogens from the usual valences of the element at its charge (a
     * hydrogen count given on input is kept) and sets the valence error when the bonds exceed
     * every allowed valence.
     */
    public void valenceCheck() {
        int[] allowed = Valences.allowed(atno, charge);
        if (query != null || allowed == null) {
            valenceError = false;
            return;
        }
        int sum = getBondOrderSum();
        int max = allowed[allowed.length - 1];
        if (fixedH) {
            valenceError = sum + implicitH > max;
            return;
        }
        implicitH = Valences.hydrogens(allowed, sum);
        valenceError = sum > max;
    }

    /**
     * A copy of the atom without its bonds.
     */
    @Override
    public MolAtom clone() {
        MolAtom c = new MolAtom(atno);
        c.charge = charge;
        c.implicitH = implicitH;
        c.fixedH = fixedH;
        c.valenceError = valenceError;
        c.query = query;
        c.rgroup = rgroup;
        c.x = x;
        c.y = y;
        c.z = z;
        c.chirality = chirality;
        c.radical = radical;
        c.extraLabel = extraLabel;
        c.selected = selected;
        c.setSeq = setSeq;
        return c;
    }
}
