/*
 * Tests the molecule handling that CalculatorPlugin gives every plugin, through the
 * AtomCountPlugin test plugin. It covers preparing the calculation molecule from an input and
 * mapping its atom indices back, refusing structures the calculation is not defined for, setting
 * explicit hydrogens aside and restoring them, and formatting numbers at a set precision. Each
 * test builds a fresh plugin, so no state carries over between them.
 */
package beldetia.marvin.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class CalculatorPluginTest {

    /**
     * Returns the message of the PluginException that checkMolecule throws for the SMILES; the
     * assertion fails if none is thrown.
     */
    private static String checkError(String smiles) throws Exception {
        return assertThrows(PluginException.class,
                () -> new AtomCountPlugin().checkMolecule(MolImporter.importMol(smiles))).getMessage();
    }

    @Test
    void preparesTheCalculationMolecule() throws Exception {
        AtomCountPlugin plugin = new AtomCountPlugin();
        Molecule input = MolImporter.importMol("[Na+].C[S+]([O-])C");
        plugin.checkMolecule(input);
        // setMolecule returns the molecule it was given and leaves that input unchanged, as the
        // last check below shows.
        assertEquals(input, plugin.setMolecule(input, true, true));
        // the largest fragment, with its ionic S group made neutral
        assertEquals("CS(=O)C", plugin.getCalcMolecule().toFormat("smiles"));
        // With the original kept, count and indices refer to the input's five atoms: the sodium at
        // 0 has no calculation atom (-1), input atoms 1 to 4 map to 0 to 3, and index 5 is past
        // the end (-1).
        assertEquals(5, plugin.getAtomCount());
        assertEquals(-1, plugin.getAtomIndex(0));
        assertEquals(0, plugin.getAtomIndex(1));
        assertEquals(3, plugin.getAtomIndex(4));
        assertEquals(-1, plugin.getAtomIndex(5));
        assertEquals("[Na+].C[S+]([O-])C", input.toFormat("smiles"));

        plugin.setMolecule(MolImporter.importMol("CN(=O)=O"), true, true);
        Molecule display = plugin.getDisplayMolecule();
        // The display molecule shows the nitro group in its charged form, although the input wrote
        // it with two double bonds.
        assertEquals("C[N+](=O)[O-]", display.toFormat("smiles"));

        // without the original molecule the indices are those of the calculation molecule
        plugin.setMolecule(MolImporter.importMol("[Na+].CO"), true, false);
        assertEquals(2, plugin.getAtomCount());
        // No mapping is applied here, so even index 7, past the two atoms, comes back unchanged.
        assertEquals(7, plugin.getAtomIndex(7));
    }

    @Test
    void refusesMoleculesItIsNotDefinedFor() throws Exception {
        // Each refusal names the feature, and only the query message also repeats the structure.
        assertEquals("Calculation result is not defined for query molecules: [#6]~[#7]", checkError("[#6]~[#7]"));
        assertEquals("Calculation result is not defined for molecules with pseudo atoms.", checkError("C*"));
        assertEquals("Calculation result is not defined for molecules with SRU S-groups.",
                checkError("CC(C)C |Sg:n:1,2:n:ht|"));
        assertEquals("Calculation result is not defined for molecules with multicenter S-groups.",
                checkError("C1=CC=CC=C1.[Fe]C |m:6:0.1.2.3.4.5|"));
        Molecule complex = MolImporter.importMol("N.[Cu+2]");
        // A bond of type 9 is added between the two atoms, and checkMolecule reports it as a
        // coordinate bond.
        complex.add(new MolBond(complex.getAtom(0), complex.getAtom(1), 9));
        assertEquals("Calculation result is not defined for molecules with coordinate bonds.",
                assertThrows(PluginException.class, () -> new AtomCountPlugin().checkMolecule(complex)).getMessage());
    }

    @Test
    void storesAndRestoresExplicitHydrogens() throws Exception {
        AtomCountPlugin plugin = new AtomCountPlugin();
        // With the fourth argument true, setMolecule keeps one entry in explicitHydrogens for the
        // single explicit hydrogen.
        plugin.setMolecule(MolImporter.importMol("CO[H]"), true, true, true);
        assertEquals(1, plugin.explicitHydrogens.size());
        Molecule calc = plugin.getCalcMolecule().cloneMolecule();
        calc.implicitizeHydrogens(0);
        assertEquals("CO", calc.toFormat("smiles"));
        // restoreExplicitHydrogens returns true and puts the hydrogen back as an atom on the
        // oxygen, which is left with no implicit hydrogen.
        assertTrue(plugin.restoreExplicitHydrogens(calc));
        assertEquals("CO[H]", calc.toFormat("smiles"));
        assertEquals(0, calc.getAtom(1).getImplicitHcount());
    }

    @Test
    void formatsNumbersAtTheSetPrecision() {
        AtomCountPlugin plugin = new AtomCountPlugin();
        // The default precision gives two decimals, and NaN is formatted as an empty string.
        assertEquals("3.14", plugin.format(3.14159));
        assertEquals("", plugin.format(Double.NaN));
        plugin.setDoublePrecision(3);
        assertEquals("1.500", plugin.format(1.5));
        // The second argument pads the integer part, sign included, to 4 characters, so -1.500
        // gets two leading spaces.
        assertEquals("  -1.500", plugin.format(-1.5, 4));
        // With "inf", up to ten decimals are kept and trailing zeros are dropped: 0.12345678912 is
        // cut to ten places, and 1.5 stays 1.5.
        plugin.setDoublePrecision("inf");
        assertEquals("0.1234567891", plugin.format(0.12345678912));
        assertEquals("1.5", plugin.format(1.5));
        plugin.setDoublePrecision(0);
        // The matrix is written transposed: element [i][j] appears at row j, column i, separated
        // by tabs. At precision 0, 2.2 shows as 2 and 5.4 as 5.
        assertEquals("2\t3\n4\t5", plugin.format(new double[][] {{2.2, 4}, {3, 5.4}}, 1));
    }
}
