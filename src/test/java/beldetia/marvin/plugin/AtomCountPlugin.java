package beldetia.marvin.plugin;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A plugin author's plugin: counts the atoms of the input molecule, with its implicit hydrogens
 * when the "hydrogens" parameter is true. Its parameters are described in
 * /xjars/AtomCountPluginParameters.xml.
 */
public class AtomCountPlugin extends CalculatorPlugin {

    boolean hydrogens;
    Molecule mol;
    int count;
    /**
     * NaN means no pH. The display tests set a value to make the pH line appear.
     */
    double pH = Double.NaN;
    /**
     * Empty means no error. The display tests set a message to get an error pane, and the output
     * tests set one to get empty results.
     */
    String error = "";
    /**
     * When false, the result molecule gets no "count" property, and the display then fuses the
     * results into one molecule.
     */
    boolean labelled = true;

    /** The same plugin under another class name, which has a demo page. */
    public static class Demo extends AtomCountPlugin {
    }

    /** A free plugin, whose product name is made at run time. */
    public static class Free extends AtomCountPlugin {
        @Override
        public String getProductName() {
            return String.join(" ", "Free", "Plugin");
        }
    }

    /** An atomic result: the bond count of each atom. */
    public static class Bonds extends AtomCountPlugin {
        @Override
        public Object[] getResultTypes() {
            return new Object[] {"bonds"};
        }

        @Override
        public int getResultDomain(Object type) {
            return ATOM;
        }
    }

    /** Many result molecules: each atom of the input on its own. */
    public static class Atoms extends AtomCountPlugin {
        @Override
        public PluginMDocSource getResultSource() {
            List<MDocument> docs = new ArrayList<MDocument>();
            for (int i = 0; i < mol.getAtomCount(); i++) {
                Molecule atom = new Molecule();
                // The atom is cloned so the input molecule is left unchanged. valenceCheck sets
                // the lone atom's implicit hydrogens.
                atom.add(mol.getAtom(i).clone());
                atom.valenceCheck();
                docs.add(new MDocument(atom));
            }
            return new PluginMDocSource(docs.iterator(), docs.size());
        }
    }

    @Override
    public String getProductName() {
        return "Atom Count";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        // Any value but "true", including a missing one, means false.
        hydrogens = "true".equals(params.getProperty("hydrogens"));
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) {
        this.mol = mol;
    }

    @Override
    public boolean run() {
        // Ethanol "CCO" gives 3, or 3 + 6 = 9 with hydrogens.
        count = mol.getAtomCount() + (hydrogens ? mol.getImplicitHcount() : 0);
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {"count"};
    }

    @Override
    public String getTypeString(Object type) {
        return "count".equals(type) ? "Atom count" : type.toString();
    }

    @Override
    public Object getResult(Object type, int i) {
        // Any type but "count" returns the bond count of atom i.
        return "count".equals(type) ? Integer.valueOf(count) : Integer.valueOf(mol.getAtom(i).getBondCount());
    }

    @Override
    public String getResultAsString(Object type, int i, Object result) {
        return result.toString();
    }

    @Override
    public double getpH() {
        return pH;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        // The count goes in as a string property, and only when labelled.
        Molecule result = getDisplayMolecule();
        if (labelled) {
            result.setProperty("count", String.valueOf(count));
        }
        return result;
    }

    /** The input molecule, then the labelled result. */
    @Override
    public Molecule[] getResultMolecules() throws PluginException {
        return new Molecule[] {getDisplayMolecule(), getResultMolecule()};
    }
}
