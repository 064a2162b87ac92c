// Stand-in for the toolkit's reaction class.
package beldetia.struc;

/**
 * A reaction: the atoms of its reactants, agents and products in one graph.
 */
public class RxnMolecule extends Molecule {

    @Override
    public boolean isReaction() {
        return true;
    }
}
