/*
 * Unpacks an untyped argument array into the settings of one plugin run and keeps them in final
 * fields. Element 0 is a key that the factory turns into a plugin index, element 1 is the
 * molecule, element 2 is the cell index, and an optional element 3 is the license environment. The
 * molecule is also wrapped in an InputMoleculeSupplier.
 */
package beldetia.marvin.plugin;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

public class CalculatorPuginParameters {

    private final PluginFactory factory;
    private final MolPanel panel;
    private final int index;
    private final Molecule molecule;
    private final InputMoleculeSupplier selectedMolSupplier;
    private final int icell;
    private final String lenv;

    public CalculatorPuginParameters(PluginFactory factory, MolPanel panel, Object data) {
        this.factory = factory;
        this.panel = panel;
        // data must be an Object[] with at least three elements, or the cast or the indexing
        // throws.
        Object[] args = (Object[])data;
        String key = (String)args[0];
        index = factory.getPluginIndex(key);
        icell = (Integer)args[2];
        // With exactly three elements the license environment is an empty string.
        lenv = args.length > 3 ? (String)args[3] : "";
        molecule = (Molecule)args[1];
        // The supplier's constructor calls clone on the molecule, so element 1 must not be null
        // here.
        selectedMolSupplier = new InputMoleculeSupplier(molecule);
    }

    public PluginFactory getFactory() {
        return factory;
    }

    public MolPanel getPanel() {
        return panel;
    }

    public int getIndex() {
        return index;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public InputMoleculeSupplier getInputMoleculeSupplier() {
        return selectedMolSupplier;
    }

    public int getIcell() {
        return icell;
    }

    public String getLenv() {
        return lenv;
    }
}
