/*
 * Keeps a private clone of a molecule and builds the calculation input from its atom selection.
 * get clears the selection flags and, if any atom was selected, removes all unselected atoms from
 * the clone and returns the clone. isSelectionComplete checks a separate copy to make sure no
 * fragment is only partly selected. Because get clears the flags, isSelectionComplete gives a
 * meaningful answer only when it is called before get.
 */
package beldetia.marvin.plugin;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.stream.Collectors;

public class InputMoleculeSupplier {

    private final Molecule molecule;

    public InputMoleculeSupplier(Molecule molecule) {
        this.molecule = molecule.clone();
    }

    public Molecule get() {
        // The flags are cleared inside the stream, so a second call to get finds no selection and
        // returns the already reduced clone.
        List<MolAtom> selectedAtoms = molecule.atoms().stream().filter(MolAtom::isSelected).map(atom -> {
            atom.setSelected(false);
            return atom;
        }).collect(Collectors.toList());
        
        if (selectedAtoms.isEmpty()) {
            return molecule;
        } else {
            for (MolAtom atom : molecule.getAtomArray()) {
                if (!selectedAtoms.contains(atom)) {
                    molecule.removeAtom(atom);
                }
            }
            return molecule;
        }
    }

    public boolean isSelectionComplete() {
        for (Molecule mol : molecule.clone().convertToFrags()) {
            long selectedAtomCount = mol.atoms().stream().filter(MolAtom::isSelected).count();
            // Example: in a fragment of four atoms, two selected atoms give false, while zero or
            // four selected atoms are accepted.
            if (0 < selectedAtomCount && selectedAtomCount < mol.getAtomCount()) {
                return false;
            }
        }
        return true;
    }
}
