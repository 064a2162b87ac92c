// Stand-in for the toolkit's atom class.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * An atom: its element (0 for a pseudo atom, 134 for an R-group atom), charge, hydrogens and
 * bonds.
 */
public class MolAtom {

    /** The atomic number of R-group atoms. */
    public static final int RGROUP = 134;

    private final int atno;
    private int charge;
    private int implicitH;
    /** true when the hydrogen count was given on input and is not recomputed. */
    boolean fixedH;
    private boolean valenceError;
    /** The query expression of an atom read from SMARTS, or null. */
    Object query;
    /** The R-group number of an R-group atom. */
    int rgroup;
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

    void copyTo(MolAtom other) {
        other.charge = charge;
        other.implicitH = implicitH;
        other.fixedH = fixedH;
        other.valenceError = valenceError;
        other.query = query;
        other.rgroup = rgroup;
    }
}
