// Stand-in for the toolkit's reaction class.
package beldetia.struc;

/**
 * A reaction: the atoms of its reactants, agents and products in one graph, and the arrow drawn
 * between them.
 */
public class RxnMolecule extends Molecule {

    private DPoint3[] reactionArrow;

    /**
     * @return the molecule itself when it is a reaction, else null
     */
    public static RxnMolecule getReaction(Molecule mol) {
        return mol instanceof RxnMolecule ? (RxnMolecule) mol : null;
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    public DPoint3[] getReactionArrow() {
        return reactionArrow;
    }

    public void setReactionArrow(DPoint3[] arrow) {
        reactionArrow = arrow;
    }

    /**
     * Adds the atoms and bonds of another structure to this reaction.
     */
    public void fuse(MoleculeGraph graph) {
        atoms.addAll(graph.atoms);
        bonds.addAll(graph.bonds);
    }

    @Override
    protected void copyTo(Molecule copy) {
        super.copyTo(copy);
        ((RxnMolecule) copy).reactionArrow = reactionArrow;
    }
}
