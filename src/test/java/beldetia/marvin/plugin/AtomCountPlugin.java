package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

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

    /** The same plugin under another class name, which has a demo page. */
    public static class Demo extends AtomCountPlugin {
    }

    @Override
    public String getProductName() {
        return "Atom Count";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        hydrogens = "true".equals(params.getProperty("hydrogens"));
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) {
        this.mol = mol;
    }

    @Override
    public boolean run() {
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
        return i == 0 ? Integer.valueOf(count) : Integer.valueOf(mol.getAtom(i).getBondCount());
    }

    @Override
    public String getResultAsString(Object type, int i, Object result) {
        return result.toString();
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        Molecule result = getDisplayMolecule();
        result.setProperty("count", String.valueOf(count));
        return result;
    }
}
