// Stand-in for the toolkit's molecule graph: the atoms and bonds of a structure.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * The atoms and bonds of a structure.
 */
public class MoleculeGraph {

    final List<MolAtom> atoms = new ArrayList<MolAtom>();
    final List<MolBond> bonds = new ArrayList<MolBond>();

    public int getAtomCount() {
        return atoms.size();
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }
}
