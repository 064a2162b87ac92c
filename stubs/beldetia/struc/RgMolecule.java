// Stand-in for the toolkit's R-group query molecule: a root structure with R-group atoms.
package beldetia.struc;

/**
 * A molecule with R-group atoms (atomic number 134). R-group definitions are not read from
 * SMILES, so a molecule read here has none.
 */
public class RgMolecule extends Molecule {

    public int getRgroupCount() {
        return 0;
    }
}
