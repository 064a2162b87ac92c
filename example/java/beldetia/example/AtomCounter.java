package beldetia.example;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * An example calculator plugin: counts the atoms of a molecule, and its implicit hydrogens too
 * when the "hydrogens" parameter is true. Its parameter panel is described in
 * /xjars/AtomCounterParameters.xml; the default display shows the result molecule labelled with
 * its "Atom count" property.
 */
public class AtomCounter extends CalculatorPlugin {

    private boolean hydrogens;
    private Molecule molecule;
    private int count;

    @Override
    public String getProductName() {
        return "Atom Counter";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        // Any value other than exactly "true", a missing parameter included, turns hydrogen
        // counting off.
        hydrogens = "true".equals(params.getProperty("hydrogens"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) {
        molecule = mol;
    }

    @Override
    public boolean run() {
        // setInputMolecule must have been called first. For CCO with hydrogens, 3 atoms + 6
        // implicit hydrogens gives 9.
        count = molecule.getAtomCount() + (hydrogens ? molecule.getImplicitHcount() : 0);
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {"Atom count"};
    }

    @Override
    public Object getResult(Object type, int i) {
        // There is one result, so every type and index get the same count.
        return count;
    }

    @Override
    public String getResultAsString(Object type, int i, Object result) {
        return result.toString();
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        Molecule result = getDisplayMolecule();
        // The count is set as a string property of the display molecule, which the default display
        // shows.
        result.setProperty("Atom count", String.valueOf(count));
        return result;
    }
}
