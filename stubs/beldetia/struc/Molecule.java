// Stand-in for the toolkit's molecule class. Reading and writing go through MolImporter and
// MolExporter, which hand the chemistry on to the CDK.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A molecule: a graph with properties, S-groups.
 */
public class Molecule extends MoleculeGraph {

    private final MPropertyContainer properties = new MPropertyContainer();
    final List<Sgroup> sgroups = new ArrayList<Sgroup>();

    public Molecule() {
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    /**
     * Adds a bond between two atoms of this molecule.
     */
    public void add(MolBond bond) {
        bonds.add(bond);
        bond.atom1.bonds.add(bond);
        bond.atom2.bonds.add(bond);
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    /**
     * @return true when an atom or a bond was read from SMARTS
     */
    public boolean isQuery() {
        for (MolAtom a : atoms) {
            if (a.query != null) {
                return true;
            }
        }
        for (MolBond b : bonds) {
            if (b.query != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isReaction() {
        return false;
    }

    /**
     * Recomputes the implicit hydrogens and valence errors of every atom.
     */
    public void valenceCheck() {
        for (MolAtom a : atoms) {
            a.valenceCheck();
        }
    }

    public boolean hasValenceError() {
        for (MolAtom a : atoms) {
            if (a.hasValenceError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the sum of the formal charges of the atoms
     */
    public int getFormalCharge() {
        int charge = 0;
        for (MolAtom a : atoms) {
            charge += a.getCharge();
        }
        return charge;
    }

    public MPropertyContainer properties() {
        return properties;
    }

    public void setProperty(String key, String value) {
        properties.set(key, value);
    }

    /**
     * A deep copy of the same class, with the properties and S-groups.
     */
    public Molecule cloneMoleculeWithDocument() {
        Molecule copy;
        try {
            copy = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            copy = new Molecule();
        }
        copyTo(copy);
        return copy;
    }

    /**
     * Copies atoms, bonds, properties and S-groups into an empty molecule.
     */
    protected void copyTo(Molecule copy) {
        for (MolAtom a : atoms) {
            MolAtom c = new MolAtom(a.getAtno());
            a.copyTo(c);
            copy.atoms.add(c);
        }
        for (MolBond b : bonds) {
            MolBond c = new MolBond(copy.atoms.get(atoms.indexOf(b.atom1)),
                    copy.atoms.get(atoms.indexOf(b.atom2)), b.getFlags());
            c.kekuleOrder = b.kekuleOrder;
            c.query = b.query;
            copy.add(c);
        }
        properties.copyTo(copy.properties);
        copy.sgroups.addAll(sgroups);
    }
}
