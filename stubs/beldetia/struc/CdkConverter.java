// Part of the molecule toolkit stand-in: converts molecules to and from the CDK, which does the
// reading, writing and the chemistry that needs more than the graph (aromaticity, Kekulé form,
// 2D layout, wedges).
package beldetia.struc;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.BondRef;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.IQueryAtom;
import org.openscience.cdk.isomorphism.matchers.IQueryBond;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.PseudoAtom;
import org.openscience.cdk.stereo.TetrahedralChirality;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.vecmath.Point2d;

/**
 * Converts between this toolkit's molecules and CDK atom containers.
 */
public final class CdkConverter {

    private static final Pattern RGROUP_LABEL = Pattern.compile("R(\\d*)");

    private CdkConverter() {
    }

    /**
     * Appends the atoms and bonds of a CDK container (a parsed SMILES, CXSMILES or SMARTS) to a
     * molecule read in the given format. Aromatic bonds become type 4 and keep their Kekulé
     * order; hydrogen counts that differ from the usual valences stay fixed.
     */
    public static void append(IAtomContainer container, Molecule mol, String format) {
        mol.inputFormat = format;
        Map<IAtom, MolAtom> map = new HashMap<IAtom, MolAtom>();
        for (IAtom a : container.atoms()) {
            MolAtom atom = toAtom(a);
            map.put(a, atom);
            mol.add(atom);
        }
        for (IBond b : container.bonds()) {
            IBond bond = BondRef.deref(b);
            int order = b.getOrder() == null || b.getOrder() == IBond.Order.UNSET
                    ? 1 : b.getOrder().numeric();
            MolBond mb = new MolBond(map.get(b.getBegin()), map.get(b.getEnd()),
                    b.isAromatic() ? MolBond.AROMATIC : order);
            if (b.isAromatic()) {
                mb.kekuleOrder = order;
            }
            if (bond instanceof IQueryBond) {
                mb.query = ((QueryBond) bond).getExpression();
            }
            mol.add(mb);
        }
        for (IAtom a : container.atoms()) {
            MolAtom atom = map.get(a);
            if (atom.query == null && a.getImplicitHydrogenCount() != null) {
                int given = a.getImplicitHydrogenCount();
                atom.valenceCheck();
                if (atom.getImplicitHcount() != given) {
                    atom.setImplicitHcount(given);
                    atom.valenceCheck();
                }
            }
        }
        // Only tetrahedral centres are read, and other CDK stereo elements such as double-bond
        // configurations are dropped, while the toolkit's own SMILES import keeps cis/trans
        // information.
        for (IStereoElement<?, ?> se : container.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                ITetrahedralChirality tc = (ITetrahedralChirality) se;
                MolAtom focus = map.get(tc.getChiralAtom());
                List<MolAtom> ligands = new ArrayList<MolAtom>();
                for (IAtom l : tc.getLigands()) {
                    ligands.add(map.get(l));
                }
                boolean even = parityEven(ligands, neighbours(focus));
                boolean clockwise = tc.getStereo() == ITetrahedralChirality.Stereo.CLOCKWISE;
                focus.chirality = clockwise == even ? 1 : 2;
            }
        }
        List<org.openscience.cdk.sgroup.Sgroup> sgroups = container.getProperty(CDKConstants.CTAB_SGROUPS);
        if (sgroups != null) {
            for (org.openscience.cdk.sgroup.Sgroup sg : sgroups) {
                // Each S-group keeps only its type, and any type other than these two becomes 0.
                // Its atoms are not carried over, unlike the toolkit's S-groups, which hold their
                // atoms.
                mol.sgroups.add(new Sgroup(sg.getType() == SgroupType.CtabStructureRepeatUnit ? Sgroup.ST_SRU
                        : sg.getType() == SgroupType.ExtMulticenter ? Sgroup.ST_MULTICENTER : 0));
            }
        }
    }

    /**
     * The neighbours of an atom in bond order; an implicit hydrogen stands as the atom itself.
     */
    private static List<MolAtom> neighbours(MolAtom atom) {
        List<MolAtom> list = new ArrayList<MolAtom>();
        for (MolBond b : atom.bonds) {
            list.add(b.getOtherAtom(atom));
        }
        if (list.size() == 3) {
            list.add(atom);
        }
        return list;
    }

    /**
     * @return true when the order of the first list is an even permutation of the second
     */
    private static boolean parityEven(List<MolAtom> order, List<MolAtom> reference) {
        List<MolAtom> work = new ArrayList<MolAtom>(order);
        boolean even = true;
        for (int i = 0; i < work.size(); i++) {
            int j = work.indexOf(reference.get(i));
            if (j != i && j >= 0) {
                work.set(j, work.get(i));
                work.set(i, reference.get(i));
                even = !even;
            }
        }
        return even;
    }

    private static MolAtom toAtom(IAtom a) {
        IAtom atom = AtomRef.deref(a);
        if (atom instanceof IQueryAtom) {
            Expr expr = ((QueryAtom) atom).getExpression();
            MolAtom qa = new MolAtom(elementOf(expr));
            qa.query = expr;
            return qa;
        }
        if (atom instanceof IPseudoAtom) {
            String label = ((IPseudoAtom) atom).getLabel();
            Matcher m = RGROUP_LABEL.matcher(label == null ? "" : label);
            if (m.matches()) {
                MolAtom r = new MolAtom(MolAtom.RGROUP);
                r.rgroup = m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1));
                return r;
            }
            return new MolAtom(0);
        }
        // The mass number and radical of the CDK atom are not read here, unlike the toolkit's
        // importer, which keeps isotopes and radicals.
        MolAtom ma = new MolAtom(a.getAtomicNumber());
        ma.setCharge(a.getFormalCharge() == null ? 0 : a.getFormalCharge());
        return ma;
    }

    /**
     * @return the element a query expression asks for, or 0 when it asks for none or several
     */
    private static int elementOf(Expr expr) {
        switch (expr.type()) {
            case ELEMENT:
            case ALIPHATIC_ELEMENT:
            case AROMATIC_ELEMENT:
                return expr.value();
            case AND:
                int left = elementOf(expr.left());
                return left != 0 ? left : elementOf(expr.right());
            default:
                return 0;
        }
    }

    /**
     * A CDK container of the molecule, atom for atom and bond for bond: query atoms and bonds
     * keep their expressions, aromatic bonds are flagged with their Kekulé orders (computed by the
     * CDK where unknown), stereo centres and 2D coordinates are carried over.
     */
    public static IAtomContainer toCdk(Molecule mol) throws CDKException {
        IAtomContainer container = new AtomContainer();
        Map<MolAtom, IAtom> map = new HashMap<MolAtom, IAtom>();
        for (MolAtom a : mol.atoms) {
            IAtom atom;
            if (a.query != null) {
                atom = new QueryAtom((Expr) a.query);
            } else if (a.getAtno() == 0) {
                atom = new PseudoAtom("*");
            } else if (a.getAtno() == MolAtom.RGROUP) {
                atom = new PseudoAtom("R" + (a.rgroup > 0 ? a.rgroup : ""));
            } else {
                atom = new org.openscience.cdk.silent.Atom(Elements.ofNumber(a.getAtno()).symbol());
                atom.setFormalCharge(a.getCharge());
                atom.setImplicitHydrogenCount(a.getImplicitHcount());
            }
            if (mol.getDim() > 0) {
                atom.setPoint2d(new Point2d(a.x, a.y));
            }
            container.addAtom(atom);
            map.put(a, container.getAtom(container.getAtomCount() - 1));
        }
        boolean kekulize = false;
        for (MolBond b : mol.bonds) {
            IAtom a1 = map.get(b.atom1);
            IAtom a2 = map.get(b.atom2);
            if (b.query != null) {
                container.addBond(new QueryBond(a1, a2, (Expr) b.query));
                continue;
            }
            int type = b.getType();
            int order = type == MolBond.AROMATIC ? b.kekuleOrder : type >= 1 && type <= 3 ? type : 1;
            IBond bond = container.getBuilder().newInstance(IBond.class, a1, a2, toOrder(order));
            if (type == MolBond.AROMATIC) {
                bond.setIsAromatic(true);
                a1.setIsAromatic(true);
                a2.setIsAromatic(true);
                kekulize |= order == 0;
            }
            container.addBond(bond);
        }
        if (kekulize) {
            Kekulization.kekulize(container);
        }
        for (MolAtom a : mol.atoms) {
            List<MolAtom> ligands = neighbours(a);
            if (a.chirality != 0 && ligands.size() == 4) {
                IAtom[] cdkLigands = new IAtom[4];
                for (int i = 0; i < 4; i++) {
                    cdkLigands[i] = map.get(ligands.get(i));
                }
                container.addStereoElement(new TetrahedralChirality(map.get(a), cdkLigands,
                        a.chirality == 1 ? ITetrahedralChirality.Stereo.CLOCKWISE
                                : ITetrahedralChirality.Stereo.ANTI_CLOCKWISE));
            }
        }
        return container;
    }

    private static IBond.Order toOrder(int order) {
        switch (order) {
            case 1: return IBond.Order.SINGLE;
            case 2: return IBond.Order.DOUBLE;
            case 3: return IBond.Order.TRIPLE;
            default: return IBond.Order.UNSET;
        }
    }

    /**
     * Sets the Kekulé orders of aromatic bonds where they are not known.
     */
    static void kekulize(Molecule mol) {
        try {
            IAtomContainer container = toCdk(mol);
            for (int i = 0; i < mol.bonds.size(); i++) {
                MolBond b = mol.bonds.get(i);
                if (b.getType() == MolBond.AROMATIC && b.kekuleOrder == 0) {
                    b.kekuleOrder = container.getBond(i).getOrder().numeric();
                }
            }
        } catch (CDKException e) {
            throw new IllegalArgumentException("Cannot find a Kekulé form: " + e.getMessage(), e);
        }
    }

    /**
     * Marks the bonds of aromatic rings (Daylight model) as aromatic.
     */
    static void aromatize(Molecule mol) {
        try {
            IAtomContainer container = toCdk(mol);
            for (IBond b : container.bonds()) {
                b.setIsAromatic(false);
            }
            for (IAtom a : container.atoms()) {
                a.setIsAromatic(false);
            }
            new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(container);
            for (int i = 0; i < mol.bonds.size(); i++) {
                MolBond b = mol.bonds.get(i);
                IBond cb = container.getBond(i);
                if (b.query == null && cb.isAromatic() && b.getType() != MolBond.AROMATIC) {
                    b.kekuleOrder = cb.getOrder().numeric();
                    b.setType(MolBond.AROMATIC);
                }
            }
        } catch (CDKException e) {
            throw new IllegalArgumentException("Cannot aromatize: " + e.getMessage(), e);
        }
    }

    /**
     * Gives the atoms 2D coordinates.
     */
    static void layout(Molecule mol) {
        try {
            IAtomContainer container = toCdk(mol);
            new StructureDiagramGenerator().generateCoordinates(container);
            for (int i = 0; i < mol.atoms.size(); i++) {
                Point2d p = container.getAtom(i).getPoint2d();
                MolAtom a = mol.atoms.get(i);
                a.x = p.x;
                a.y = p.y;
                a.z = 0;
            }
        } catch (CDKException e) {
            throw new IllegalArgumentException("Cannot lay out the molecule: " + e.getMessage(), e);
        }
    }

    /**
     * Sets wedge flags that show the chirality of the stereo centres at their 2D coordinates.
     */
    static void wedges(Molecule mol) {
        try {
            IAtomContainer container = toCdk(mol);
            // The CDK's wedge assignment is what its layout runs last; it is not public on its own.
            Method assign = Class.forName("org.openscience.cdk.layout.NonplanarBonds")
                    .getDeclaredMethod("assign", IAtomContainer.class);
            assign.setAccessible(true);
            assign.invoke(null, container);
            for (int i = 0; i < mol.bonds.size(); i++) {
                MolBond b = mol.bonds.get(i);
                IBond cb = container.getBond(i);
                IBond.Display d = cb.getDisplay();
                boolean up = d == IBond.Display.WedgeBegin || d == IBond.Display.WedgeEnd;
                boolean down = d == IBond.Display.WedgedHashBegin || d == IBond.Display.WedgedHashEnd;
                if (d == IBond.Display.WedgeEnd || d == IBond.Display.WedgedHashEnd) {
                    MolAtom a = b.atom1;
                    b.atom1 = b.atom2;
                    b.atom2 = a;
                }
                b.setFlags(b.getType() | (up ? MolBond.WEDGE_UP : down ? MolBond.WEDGE_DOWN : 0));
            }
        } catch (CDKException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot set wedges: " + e.getMessage(), e);
        }
    }
}
