// Stand-in for the toolkit's document: the container of a structure shown or saved together.
package beldetia.struc;

/**
 * A document holding one main structure.
 */
public class MDocument {

    private final MoleculeGraph main;

    public MDocument(MoleculeGraph main) {
        this.main = main;
        if (main instanceof Molecule) {
            ((Molecule) main).document = this;
        }
    }

    public MoleculeGraph getMainMoleculeGraph() {
        return main;
    }
}
