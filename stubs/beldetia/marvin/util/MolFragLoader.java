// Stand-in for the toolkit's loader that fuses molecules into one.
package beldetia.marvin.util;

import beldetia.common.util.IntRange;
import beldetia.struc.Molecule;

import java.util.Iterator;

/**
 * Fuses the molecules of an iterator whose positions lie in a range into one molecule.
 */
public class MolFragLoader {

    private IntRange range;
    private Iterator<?> iterator;

    public void setRange(IntRange range) {
        this.range = range;
    }

    public void setIterator(Iterator<?> iterator) {
        this.iterator = iterator;
    }

    public Molecule loadFrags() {
        Molecule fused = new Molecule();
        for (int position = 1; iterator.hasNext(); position++) {
            Molecule mol = (Molecule) iterator.next();
            if (range == null || range.contains(position)) {
                fused.fuse(mol.cloneMolecule());
            }
        }
        return fused;
    }
}
