/*
 * Drives PluginManager through its string-keyed callback, the way a host program does, using a
 * TestHost that names the plugin config and collects error messages. The tests cover building the
 * Tools menu from a properties config, keeping parameter settings between runs, running plugins
 * through their options pane, reporting failures, and the demo-only page. Each test points
 * user.home at a temporary directory, so saved settings are written there and can be read back.
 * Windows left open are disposed after each test.
 */
package beldetia.marvin.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.plugin.gui.OptionsPane;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginManagerTest {

    @TempDir
    Path home;
    /**
     * Holds the real user.home so that restore can put it back after the test.
     */
    String realHome;

    @BeforeEach
    void settingsInTempHome() {
        realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restore() throws Exception {
        System.setProperty("user.home", realHome);
        // Closes every window left over, because SwingSupport.awaitWindow scans all showing
        // windows and would otherwise match one from an earlier test.
        SwingSupport.disposeAll();
    }

    private static TestHost init(String toolfiles) {
        TestHost host = new TestHost(toolfiles);
        // A successful init returns the manager itself.
        assertSame(host.manager, host.manager.callback("init", host));
        return host;
    }

    @Test
    void buildsTheToolsMenu() {
        CallbackIfaceCalls calls = new CallbackIfaceCalls(init("testplugins.properties").manager);
        // The call to getCount passes a null argument, because it takes no index.
        assertEquals(4, calls.get("getCount", null));
        // sorted by config key, equal menus made unique, keys replaced by the menus
        assertEquals("Atom Count", calls.get("getMenu", 0));
        assertEquals("Atom Count 1", calls.get("getKey", 1));
        assertEquals("Demo Count", calls.get("getKey", 2));
        assertEquals('B', calls.get("getMnemonic", 0));
        assertEquals("Counts", calls.get("getGroup", 1));
        assertEquals('C', calls.get("getGroupMnemonic", 1));
        assertEquals(true, calls.get("getSeparator", 0));
        assertEquals(false, calls.get("getSeparator", 1));
        assertEquals(' ', calls.get("getGroupMnemonic", 2));

        // without a toolfiles parameter the default config is read; an empty config gives no menu
        assertEquals(1, new CallbackIfaceCalls(init(null).manager).get("getCount", null));
        // A fresh manager given an empty config returns null from init instead of itself.
        assertNull(new PluginManager().callback("init", new TestHost("empty.properties")));
    }

    @Test
    void savedParameterSettingsComeBack() throws Exception {
        TestHost host = init("testplugins.properties");
        // A separate factory loaded from the same config resource, whose first parameter panel
        // belongs to the Atom Count plugin.
        PluginFactory factory = new PluginFactory();
        factory.load(readConfig());
        JCheckBox hydrogens = (JCheckBox) SwingSupport.button(factory.getParameterPanel(0).getComponent(),
                "Count implicit hydrogens");
        hydrogens.setSelected(true);
        // Writes the settings to .beldetia/AtomCountPluginParameters.properties under the
        // redirected home directory.
        factory.saveParameterSettings();
        assertTrue(Files.readString(home.resolve(".beldetia/AtomCountPluginParameters.properties"))
                .contains("hydrogens=true"));

        Properties params = new Properties();
        init("testplugins.properties");
        // A new factory reads the file saved above, so the checkbox state comes back as
        // hydrogens=true.
        PluginFactory next = new PluginFactory();
        next.load(readConfig());
        next.getParameterPanel(0).getParameters(params);
        assertEquals("true", params.getProperty("hydrogens"));
        assertFalse(host.errors.size() > 0);
    }

    private static Properties readConfig() throws Exception {
        Properties props = new Properties();
        // The leading slash resolves the resource from the root of the class path.
        props.load(PluginManagerTest.class.getResourceAsStream("/testplugins.properties"));
        return props;
    }

    /** Runs a plugin as the host's Tools menu does, presses buttons of its options pane, then OK. */
    private static void runThroughOptionsPane(TestHost host, String key, String... buttons) throws Exception {
        // The arguments are the menu key, the molecule and 0, the same array that
        // TestHost.actionPerformed sends when OK is pressed.
        host.manager.callback("runPlugin", new Object[] {key, host.molecule, 0});
        OptionsPane pane = (OptionsPane) SwingSupport.awaitWindow(w -> w instanceof OptionsPane);
        // Focus is requested on the event thread, and the next line waits until the pane both
        // shows and holds focus before any button is pressed.
        SwingUtilities.invokeAndWait(() -> pane.requestFocus());
        SwingSupport.awaitWindow(w -> w == pane && w.isFocused());
        for (String button : buttons) {
            SwingSupport.press(pane, button);
        }
        // OK comes last; TestHost answers it by calling runPlugin again with the button's action
        // command.
        SwingSupport.press(pane, "OK");
    }

    @Test
    void runsAPluginThroughItsOptionsPane() throws Exception {
        TestHost host = init("testplugins.properties");
        host.molecule = MolImporter.importMol("CCO");
        runThroughOptionsPane(host, "Atom Count", "Count implicit hydrogens");
        // Ethanol has 2 carbons, 1 oxygen and 6 implicit hydrogens, so counting hydrogens gives 3
        // + 6 = 9.
        Window result = SwingSupport.awaitWindowWithText("Atom count = 9");
        assertTrue(SwingSupport.texts(result).contains("CCO"), SwingSupport.texts(result).toString());
        assertEquals(0, host.errors.size(), host.errors.toString());

        // a free plugin takes the selected part of a fragment
        host.molecule.getAtom(0).setSelected(true);
        host.molecule.getAtom(1).setSelected(true);
        // Free Count is called directly, with no options pane in between, so its result window
        // shows at once.
        host.manager.callback("runPlugin", new Object[] {"Free Count", host.molecule, 0});
        SwingSupport.awaitWindowWithText("Atom count = 2");
        assertEquals(0, host.errors.size(), host.errors.toString());
    }

    @Test
    void failuresReachTheHostsErrorDisplay() throws Exception {
        TestHost host = init("testplugins.properties");
        // This string is not valid SMILES, so MolImporter falls back to SMARTS and returns a query
        // molecule, which the plugin cannot count.
        host.molecule = MolImporter.importMol("[#6]~[#7]");
        runThroughOptionsPane(host, "Atom Count 1");
        // The failure reaches TestHost's error display as exactly one message, which holds both
        // the plugin name and the cause.
        assertEquals(1, host.errors.size());
        assertTrue(host.errors.get(0).startsWith("Cannot run plugin: Atom Count 1"), host.errors.get(0));
        assertTrue(host.errors.get(0).endsWith("Calculation result is not defined for query molecules: [#6]~[#7]"),
                host.errors.get(0));
    }

    @Test
    void aDemoOnlyPluginShowsItsDemoPage() throws Exception {
        TestHost host = init("testplugins.properties");
        // The call runs on another thread because it blocks on a modal dialog; answerModal presses
        // OK when the license text shows.
        Object none = SwingSupport.answerModal(() -> host.manager.callback("runPlugin",
                new Object[] {"Demo Count", MolImporter.importMol("CCO"), 0}), "No valid license found for <b>Atom Count</b>", "OK");
        assertNull(none);
    }

    /** Calls the plugin manager as the host does when it builds its menu. */
    static class CallbackIfaceCalls {
        final PluginManager manager;

        CallbackIfaceCalls(PluginManager manager) {
            this.manager = manager;
        }

        /**
         * Passes the index straight through as the callback argument.
         */
        Object get(String method, Integer index) {
            return manager.callback(method, index);
        }
    }
}
