/*
 * Tests text output of plugin results. CalculatorPluginOutput turns an AtomCountPlugin run into a
 * header and result strings. MultipleMoleculeOutput writes the many molecules of the Atoms plugin
 * as a count, as a SMILES list or as SDF to a stream. ServiceOutput formats values returned by a
 * calculator. The run helper sets the molecule and runs the plugin before it is handed to an
 * output.
 */
package beldetia.marvin.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculator.CalculatorFormatter.FormattedResult;
import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.MultipleMoleculeOutput;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class OutputTest {

    private static <P extends AtomCountPlugin> P run(P plugin, String smiles) throws Exception {
        plugin.setMolecule(MolImporter.importMol(smiles));
        plugin.run();
        return plugin;
    }

    @Test
    void writesPluginResultsAsText() throws Exception {
        Molecule target = MolImporter.importMol("CCO");
        CalculatorPluginOutput output = new CalculatorPluginOutput(run(new AtomCountPlugin(), "CCO"));
        assertEquals("Atom count", output.getHeader());
        // The header is the type string of the single result type, and the result is the count of
        // the three heavy atoms of CCO.
        assertEquals("3", output.getResult(target));
        // The cached results keep the string result; with the flag true no result molecule is
        // kept, while false keeps the labelled molecule with its count property.
        CalculatorPluginCachedResults cached = output.getCachedResults(target, true);
        assertEquals("3", cached.getResult(null));
        assertNull(cached.getResultMolecule(null));
        assertEquals("3", output.getCachedResults(target, false).getResultMolecule(null).getProperty("count"));
        // a type without results keeps its empty column
        CalculatorPluginOutput empty = new CalculatorPluginOutput(run(new AtomCountPlugin() {
            @Override
            public Object[] getResultTypes() {
                return new Object[] {"none", "count"};
            }

            @Override
            public int getResultCount(Object type) {
                return "none".equals(type) ? 0 : 1;
            }
        }, "CCO"));
        // The empty "none" column comes first, so the line starts with the tab that separates it
        // from the count.
        assertEquals("\t3", empty.getResult(target));

        // an atomic result of a multi-fragment target is taken in the fragment of the atom
        CalculatorPluginOutput bonds = new CalculatorPluginOutput(new AtomCountPlugin.Bonds());
        // Index 2 is the branching carbon, which has three bonds, and the result comes back as a
        // Double.
        assertEquals(3.0, bonds.getSpecResult(MolImporter.importMol("[Na+].CC(C)O"), "2"));
        // A spec that is not an atom index is refused, and the message includes the spec.
        assertEquals("Argument string format error: x",
                assertThrows(PluginException.class, () -> bonds.getSpecResult(target, "x")).getMessage());
    }

    @Test
    void multipleMoleculeOutput() throws Exception {
        MultipleMoleculeOutput output = new MultipleMoleculeOutput();
        output.setPlugin(run(new AtomCountPlugin.Atoms(), "CCO"));
        output.setParameters(new Properties());
        // The three single-atom molecules are counted, and their SMILES are joined with dots.
        assertEquals("3", output.getResult(null, MultipleMoleculeOutput.TYPE_COUNT));
        assertEquals("C.C.O", output.getResult(null, MultipleMoleculeOutput.TYPE_STRUCTURES));

        Properties params = new Properties();
        params.setProperty("format", "sdf");
        output.setParameters(params);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        output.setOutputStream(out);
        // With the sdf format and a stream set, the structures go to the stream and the returned
        // string is empty; once closed, the stream holds three records.
        assertEquals("", output.getResult(null, MultipleMoleculeOutput.TYPE_STRUCTURES));
        output.close();
        assertEquals(3, out.toString().split("M  END").length - 1);

        // A new molecule is set without running the plugin again, and with an error message
        // present the count result is empty.
        output.getPlugin().setMolecule(MolImporter.importMol("CCO"));
        ((AtomCountPlugin) output.getPlugin()).error = "failed";
        assertEquals("", output.getResult(null, MultipleMoleculeOutput.TYPE_COUNT));
    }

    @Test
    void serviceOutputOfACalculator() throws Exception {
        Molecule mol = MolImporter.importMol("CCO");
        ServiceOutput output = new ServiceOutput("logp", new FormattedResult[] {
            new FormattedResult("1.5"), new FormattedResult(new Molecule[] {mol}, "smiles")});
        assertEquals("logp", output.getHeader());
        // Results are joined by a space, and the molecule result adds no text here, which leaves
        // "1.5 ".
        assertEquals("1.5 ", output.getResult(null));
        assertArrayEquals(new Molecule[] {mol}, output.getResultMolecules(null));
        assertEquals("CCO", new ServiceOutput("h", mol).getResult());
        // A double is written with two decimals and a string array is joined by a space, while a
        // value that is not a molecule gives no result molecules.
        assertEquals("2.50", new ServiceOutput("h", 2.5).getResult());
        assertEquals(0, new ServiceOutput("h", 2.5).getResultMolecules().length);
        assertEquals("a b", new ServiceOutput("h", new String[] {"a", "b"}).getResult());
        assertTrue(output.isOK());
    }
}
