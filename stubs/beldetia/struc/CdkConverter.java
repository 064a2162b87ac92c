// Part of the molecule toolkit stand-in: converts molecules to and from the CDK, which does the
// reading, writing and the chemistry that needs more than the graph.
package beldetia.struc;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.BondRef;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.IQueryAtom;
import org.openscience.cdk.isomorphism.matchers.IQueryBond;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.PseudoAtom;
import org.openscience.cdk.aromaticity.Kekulization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between this toolkit's molecules and CDK atom containers.
 */
public final class CdkConverter {

    private static final Pattern RGROUP_LABEL = Pattern.compile("R(\\d*)");

    private CdkConverter() {
    }

    /**
     * Appends the atoms and bonds of a CDK container (a parsed SMILES, CXSMILES or SMARTS) to a
     * molecule. Aromatic bonds become type 4 and keep their Kekulé order; hydrogen counts that
     * differ from the usual valences stay fixed.
     */
    public static void append(IAtomContainer container, Molecule mol) {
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
        List<org.openscience.cdk.sgroup.Sgroup> sgroups = container.getProperty(CDKConstants.CTAB_SGROUPS);
        if (sgroups != null) {
            for (org.openscience.cdk.sgroup.Sgroup sg : sgroups) {
                mol.sgroups.add(new Sgroup(sg.getType() == SgroupType.CtabStructureRepeatUnit ? Sgroup.ST_SRU
                        : sg.getType() == SgroupType.ExtMulticenter ? Sgroup.ST_MULTICENTER : 0));
            }
        }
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
     * A CDK container of the molecule: query atoms and bonds keep their expressions, aromatic
     * bonds are flagged with their Kekulé orders (computed by the CDK where unknown).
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
            IBond bond = container.getBuilder().newInstance(IBond.class, a1, a2,
                    order == 0 ? IBond.Order.UNSET : IBond.Order.values()[order - 1]);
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
        return container;
    }
}
