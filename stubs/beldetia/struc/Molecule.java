// Stand-in for the toolkit's molecule class. Reading and writing go through MolImporter and
// MolExporter; aromaticity, Kekulé form, 2D layout and wedges are handed on to the CDK.
package beldetia.struc;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.MolExportException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A molecule: a graph with properties, S-groups, coordinates of a dimension and the format it was
 * read from.
 */
public class Molecule extends MoleculeGraph {

    private final MPropertyContainer properties = new MPropertyContainer();
    final List<Sgroup> sgroups = new ArrayList<Sgroup>();
    String inputFormat;
    MDocument document;
    private int dim;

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

    /**
     * Removes an atom with its bonds.
     */
    public void removeAtom(MolAtom atom) {
        for (MolBond b : new ArrayList<MolBond>(atom.bonds)) {
            bonds.remove(b);
            b.getOtherAtom(atom).bonds.remove(b);
            atom.bonds.remove(b);
        }
        atoms.remove(atom);
    }

    public int indexOf(MolAtom atom) {
        return atoms.indexOf(atom);
    }

    public int indexOf(MolBond bond) {
        return bonds.indexOf(bond);
    }

    public List<MolAtom> atoms() {
        return Collections.unmodifiableList(atoms);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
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

    /**
     * @return the sum of the implicit hydrogens of the atoms
     */
    public int getImplicitHcount() {
        int n = 0;
        for (MolAtom a : atoms) {
            n += a.getImplicitHcount();
        }
        return n;
    }

    public MPropertyContainer properties() {
        return properties;
    }

    public void setProperty(String key, String value) {
        properties.set(key, value);
    }

    public String getProperty(String key) {
        return MPropHandler.convertToString(properties, key);
    }

    public int getPropertyCount() {
        return properties.getKeys().length;
    }

    public void clearProperties() {
        for (String key : properties.getKeys()) {
            properties.set(key, null);
        }
    }

    public MDocument getDocument() {
        return document;
    }

    /**
     * Molecules here are never parts of another structure.
     */
    public MoleculeGraph getParent() {
        return null;
    }

    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    /**
     * The molecule as text in a format of {@link MolExporter}.
     *
     * @throws IllegalArgumentException when the format is unknown or the molecule cannot be
     * written in it
     */
    public String toFormat(String format) {
        try {
            return MolExporter.exportToFormat(this, format);
        } catch (MolExportException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * A deep copy of the same class, with the properties, S-groups and selection.
     */
    @Override
    public Molecule clone() {
        Molecule copy;
        try {
            copy = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            copy = new Molecule();
        }
        copyTo(copy);
        return copy;
    }

    public Molecule cloneMolecule() {
        return clone();
    }

    /**
     * A deep copy with a document of its own when this molecule has one.
     */
    public Molecule cloneMoleculeWithDocument() {
        Molecule copy = clone();
        if (document != null) {
            new MDocument(copy);
        }
        return copy;
    }

    /**
     * Copies atoms, bonds, properties and S-groups into an empty molecule.
     */
    protected void copyTo(Molecule copy) {
        for (MolAtom a : atoms) {
            copy.atoms.add(a.clone());
        }
        for (MolBond b : bonds) {
            MolBond c = new MolBond(copy.atoms.get(atoms.indexOf(b.atom1)),
                    copy.atoms.get(atoms.indexOf(b.atom2)), b.getFlags());
            c.kekuleOrder = b.kekuleOrder;
            c.query = b.query;
            c.setSeq = b.setSeq;
            copy.add(c);
        }
        properties.copyTo(copy.properties);
        copy.sgroups.addAll(sgroups);
        copy.inputFormat = inputFormat;
        copy.dim = dim;
    }

    /**
     * The connected pieces of the molecule, each as a set of atoms in atom order.
     */
    private List<Set<MolAtom>> fragments() {
        List<Set<MolAtom>> frags = new ArrayList<Set<MolAtom>>();
        Set<MolAtom> seen = new LinkedHashSet<MolAtom>();
        for (MolAtom start : atoms) {
            if (seen.add(start)) {
                frags.add(fragmentOf(start, seen));
            }
        }
        return frags;
    }

    private Set<MolAtom> fragmentOf(MolAtom start, Set<MolAtom> seen) {
        Set<MolAtom> frag = new LinkedHashSet<MolAtom>();
        Deque<MolAtom> todo = new ArrayDeque<MolAtom>();
        todo.add(start);
        frag.add(start);
        seen.add(start);
        while (!todo.isEmpty()) {
            MolAtom a = todo.poll();
            for (MolBond b : a.bonds) {
                MolAtom o = b.getOtherAtom(a);
                if (frag.add(o)) {
                    seen.add(o);
                    todo.add(o);
                }
            }
        }
        List<MolAtom> ordered = new ArrayList<MolAtom>(frag);
        ordered.sort((p, q) -> Integer.compare(atoms.indexOf(p), atoms.indexOf(q)));
        return new LinkedHashSet<MolAtom>(ordered);
    }

    public int getFragCount() {
        return fragments().size();
    }

    /**
     * Fills a molecule with the very atoms and bonds of one piece of this one.
     */
    private void fill(Molecule into, Set<MolAtom> frag) {
        into.atoms.addAll(frag);
        for (MolBond b : bonds) {
            if (frag.contains(b.atom1)) {
                into.bonds.add(b);
            }
        }
        into.dim = dim;
    }

    /**
     * The connected pieces as new molecules of the given class holding the atoms of this one.
     */
    public MoleculeGraph[] findFrags(Class<?> cls) {
        List<Set<MolAtom>> frags = fragments();
        MoleculeGraph[] result = new MoleculeGraph[frags.size()];
        for (int i = 0; i < result.length; i++) {
            Molecule frag;
            try {
                frag = (Molecule) cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                frag = new Molecule();
            }
            fill(frag, frags.get(i));
            result[i] = frag;
        }
        return result;
    }

    /**
     * Fills a molecule with the piece that holds the given atom.
     */
    public void findFrag(int atomIndex, Molecule into) {
        fill(into, fragmentOf(atoms.get(atomIndex), new LinkedHashSet<MolAtom>()));
    }

    /**
     * Splits the molecule into its pieces, which take over its atoms; this one is left empty.
     */
    public Molecule[] convertToFrags() {
        MoleculeGraph[] frags = findFrags(Molecule.class);
        Molecule[] result = new Molecule[frags.length];
        for (int i = 0; i < frags.length; i++) {
            result[i] = (Molecule) frags[i];
        }
        atoms.clear();
        bonds.clear();
        return result;
    }

    /**
     * Adds the atoms and bonds of another molecule to this one.
     */
    public void fuse(Molecule other) {
        atoms.addAll(other.atoms);
        bonds.addAll(other.bonds);
    }

    /**
     * Adds an explicit hydrogen atom for every implicit one, after the existing atoms.
     */
    public void hydrogenize(boolean add) {
        // With false nothing happens in this stub, unlike the toolkit's hydrogenize(false), which
        // removes explicit hydrogens.
        if (!add) {
            return;
        }
        for (MolAtom a : new ArrayList<MolAtom>(atoms)) {
            for (int i = a.implicitH; i > 0; i--) {
                MolAtom h = new MolAtom(1);
                h.x = a.x;
                h.y = a.y;
                h.z = a.z;
                add(h);
                add(new MolBond(a, h, MolBond.SINGLE));
            }
            a.implicitH = 0;
        }
    }

    /**
     * Turns every hydrogen atom that {@link MolAtom#isImplicitizableH} accepts into an implicit
     * hydrogen of its neighbour.
     */
    public void implicitizeHydrogens(int flags) {
        // The flags are passed on, but MolAtom.isImplicitizableH ignores them in this stub.
        for (MolAtom h : getAtomArray()) {
            if (h.isImplicitizableH(flags)) {
                MolAtom parent = h.getLigand(0);
                removeAtom(h);
                parent.implicitH++;
            }
        }
    }

    /**
     * Marks the bonds of aromatic rings as aromatic (type 4), keeping their Kekulé orders.
     */
    public void aromatize(int method) {
        // The method argument is ignored and the Daylight model is always used, unlike the
        // toolkit, which picks its aromaticity model from the argument.
        CdkConverter.aromatize(this);
    }

    /**
     * Gives aromatic bonds alternating single and double orders.
     */
    public void dearomatize() {
        CdkConverter.kekulize(this);
        for (MolBond b : bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                b.setType(b.kekuleOrder);
            }
        }
    }

    /**
     * Lays the molecule out in 2D when dim is 2; other dimensions leave it as it is.
     */
    public void clean(int dim, String opts) {
        // The options are ignored here, and dim 3 leaves the molecule unchanged, while the
        // toolkit's clean computes 3D coordinates for it.
        if (dim == 2) {
            CdkConverter.layout(this);
            this.dim = 2;
        }
    }

    /**
     * Sets the wedge flags of the bonds from the chirality of the atoms.
     */
    public void stereoClean() {
        if (dim > 0) {
            CdkConverter.wedges(this);
        }
    }

    public int getChirality(int i) {
        return atoms.get(i).chirality;
    }

    public void setChirality(int i, int chirality) {
        atoms.get(i).chirality = chirality;
    }

    public void clearExtraLabels() {
        for (MolAtom a : atoms) {
            a.setExtraLabel(null);
        }
    }

    public void setAtomSetSeqs(int seq) {
        for (MolAtom a : atoms) {
            a.setSeq = seq;
        }
    }

    public void setBondSetSeqs(int seq) {
        for (MolBond b : bonds) {
            b.setSeq = seq;
        }
    }

    /**
     * S-groups read from SMILES are always expanded.
     *
     * @return false: nothing changed
     */
    public boolean expandSgroups() {
        return false;
    }

    /**
     * S-groups read from SMILES have no abbreviated form to contract to.
     *
     * @return false: nothing changed
     */
    public boolean contractSgroups() {
        return false;
    }
}
