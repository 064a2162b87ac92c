/*
 * Tests how plugin results become Swing components. CalculatorPluginDisplay, MultipleDataDisplay
 * and MultipleMoleculeDisplay are fed runs of the AtomCountPlugin test plugins, and their
 * components are read back as lists of visible texts. The display helper is the shared path: it
 * attaches the plugin, then for each SMILES sets the molecule, runs the plugin and stores the
 * result, so the display holds one stored result per molecule. Fields of the plugin such as pH,
 * labelled and error are changed between calls, showing that components follow the plugin's
 * current state.
 */
package beldetia.marvin.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.MultipleDataDisplay;
import beldetia.marvin.calculations.MultipleMoleculeDisplay;
import beldetia.marvin.view.swing.modules.MolsFrame;
import beldetia.struc.Molecule;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DisplayTest {

    @AfterEach
    void closeWindows() throws Exception {
        SwingSupport.disposeAll();
    }

    /**
     * Called with no SMILES, it only attaches the plugin, which lets tests reach a display's
     * helpers without any results.
     */
    private static <D extends CalculatorPluginDisplay> D display(D display, AtomCountPlugin plugin, String... smiles)
            throws Exception {
        display.setPlugin(plugin);
        for (String s : smiles) {
            plugin.setMolecule(MolImporter.importMol(s));
            plugin.run();
            display.store();
        }
        return display;
    }

    @Test
    void showsResultMoleculesWithTheirLabels() throws Exception {
        AtomCountPlugin plugin = new AtomCountPlugin();
        CalculatorPluginDisplay display = display(new CalculatorPluginDisplay(), plugin, "CCO", "C");
        List<String> texts = SwingSupport.texts(display.getResultComponent());
        // Each stored result appears as its SMILES and an HTML label built from the type string
        // and the count.
        assertTrue(texts.containsAll(List.of("CCO", "C", "<html>Atom count = 3</html>", "<html>Atom count = 1</html>")),
                texts.toString());

        // pH is read when the component is built, so setting it after storing still adds a line
        // showing it to two decimals.
        plugin.pH = 7.4;
        assertTrue(SwingSupport.texts(display.getResultComponent()).contains("<html>Atom count = 3<br> at pH 7.40</html>"));

        // results without properties are fused into one molecule
        plugin.labelled = false;
        // clear drops the earlier results, so only the next two runs are shown.
        display.clear();
        display(display, plugin, "CCO", "C");
        // The two results are joined into the single structure CCO.C, and the pH line stands on
        // its own.
        assertEquals(List.of("CCO.C", " pH = 7.40"), SwingSupport.texts(display.getResultComponent()));
        // Two pops remove both stored results, after which there is no result component.
        display.pop();
        display.pop();
        assertNull(display.getResultComponent());

        // An empty error message gives no error component, while a non-empty one is shown in an
        // option pane.
        assertNull(display.getErrorComponent());
        plugin.error = "No result.";
        assertEquals("No result.", ((JOptionPane) display.getErrorComponent()).getMessage());
    }

    @Test
    void threeDimensionalViewerIsAbsent() throws Exception {
        CalculatorPluginDisplay display = display(new CalculatorPluginDisplay(), new AtomCountPlugin());
        Properties params = new Properties();
        params.setProperty("mspace", "true");
        // With mspace set, the display shows a message pane in place of the results.
        display.setParameters(params);
        display(display, (AtomCountPlugin) display.getPlugin(), "CCO");
        assertEquals("MarvinSpace is not available", ((JOptionPane) display.getResultComponent()).getMessage());

        // one list of atom values for each stored molecule, and none without a result molecule
        var bonds = new AtomCountPlugin.Bonds() {
            // When set, getResultMolecule returns null, so that run stores no result molecule.
            boolean none;

            @Override
            public Object[] getResultTypes() {
                return new Object[] {"bonds", "more bonds"};
            }

            @Override
            public Molecule getResultMolecule() throws PluginException {
                return none ? null : super.getResultMolecule();
            }
        };
        display.clear();
        display.setParameters(params);
        display(display, bonds, "CCO");
        bonds.none = true;
        display(display, bonds, "C");
        // The second run, which had no result molecule, adds no entry to resultValues.
        assertEquals(1, display.resultValues.size());
    }

    @Test
    void tablesAndLabels() throws Exception {
        CalculatorPluginDisplay display = display(new CalculatorPluginDisplay(), new AtomCountPlugin());
        // Labels get two decimals and are padded to a common width: 1.5 becomes "  1.50", the same
        // six characters as -12.00.
        assertArrayEquals(new String[] {"  1.50", "-12.00"}, display.getLabels(new double[] {1.5, -12}));
        // The path gives the headers x and pKa, each padded to six characters, and the single
        // matrix row {3, 4.25} runs down the pKa column beside the two labels.
        assertEquals("  x   \t  pKa \n  1.50\t  3.00\n-12.00\t  4.25",
                display.getTableText("/x/pKa", display.getLabels(new double[] {1.5, -12}), new double[][] {{3, 4.25}}));
    }

    @Test
    void multipleDataDisplay() throws Exception {
        MultipleDataDisplay display = display(new MultipleDataDisplay(), new AtomCountPlugin(), "CCO", "CN");
        // The result is a split pane with the stored molecules on the left and each molecule
        // followed by its result text on the right.
        JSplitPane split = (JSplitPane) display.getResultComponent();
        assertEquals(List.of("CCO", "CN"), SwingSupport.texts(split.getLeftComponent()));
        assertEquals(List.of("CCO", "Atom count = 3", "CN", "Atom count = 2"), SwingSupport.texts(split.getRightComponent()));
    }

    /** A multiple-molecule display with a small limit. */
    static class Limited extends MultipleMoleculeDisplay {
        @Override
        protected int getLimit() {
            // A limit of 2 lets the three atoms of CCO exceed it.
            return 2;
        }
    }

    /** One animated structure fused from the fragments. */
    static class Fused extends MultipleMoleculeDisplay {
        @Override
        protected boolean isFusedMultipleMoleculeDisplay() {
            return true;
        }

        @Override
        protected boolean isAnimated() {
            return true;
        }
    }

    @Test
    void multipleMoleculeFrameWithItsLimit() throws Exception {
        Limited display = display(new Limited(), new AtomCountPlugin.Atoms(), "CCO");
        display.setParent(new TestHost(null));
        display.setTitle("Atoms");
        // setParent and setTitle are called before getResultComponent, which builds the frame with
        // that title.
        MolsFrame frame = (MolsFrame) display.getResultComponent();
        assertEquals("Atoms", frame.getTitle());
        List<String> texts = SwingSupport.texts(frame.getContentPane());
        // Only two of the three single-atom results are shown, followed by the frame's buttons,
        // and the remark states the total and the limit.
        assertEquals(List.of("C", "C", "Select", "Close"), texts);
        assertTrue(display.getRemark().startsWith("The number of structures (3) exceeds 2.\n"), display.getRemark());

        Limited none = new Limited();
        none.setParent(new TestHost(null));
        none.setPlugin(new AtomCountPlugin.Atoms());
        // An empty molecule makes Atoms produce no documents, which the remark reports.
        none.getPlugin().setMolecule(new Molecule());
        none.getResultComponent();
        assertEquals("No result molecules were generated.", none.getRemark());

        Fused fused = display(new Fused(), new AtomCountPlugin.Atoms(), "CCO");
        fused.setParent(new TestHost(null));
        // The fused, animated frame is built under a 20-second preemptive timeout so that a hang
        // fails the test; it shows the three atoms as one structure and only a Close button.
        frame = (MolsFrame) assertTimeoutPreemptively(Duration.ofSeconds(20), fused::getResultComponent);
        assertEquals(List.of("C.C.O", "Close"), SwingSupport.texts(frame.getContentPane()));
    }
}
