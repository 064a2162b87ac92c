/*
 * Tests the parameter panel that PluginFactory builds from the descriptor "some.where.PanelTest":
 * how its items are built, how saved settings in the redirected home directory override the
 * defaults, how item dependencies enable and disable items, how values are verified, and how save
 * and reload work. Values are read back through getParameters and compared as sorted text.
 */
package beldetia.marvin.plugin.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginFactory;
import beldetia.marvin.plugin.SwingSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterPanelTest {

    @TempDir
    Path home;
    String realHome;

    @BeforeEach
    void settingsInTempHome() {
        realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restore() throws Exception {
        System.setProperty("user.home", realHome);
        SwingSupport.disposeAll();
    }

    private static ParameterPanel panel() throws PluginException {
        return (ParameterPanel) PluginFactory.createDefaultParameterPanel("some.where.PanelTest", null);
    }

    private static ParameterItem item(ParameterPanel panel, String key) {
        // Linear search of the panel's items by key; an AssertionError naming the key means the
        // panel has no such item.
        for (ParameterItem item : panel.items) {
            if (key.equals(item.getKey())) {
                return item;
            }
        }
        throw new AssertionError(key);
    }

    private static String parameters(ParameterPanel panel) {
        Properties params = new Properties();
        panel.getParameters(params);
        // TreeMap sorts the keys, so the expected strings do not depend on Properties' hash order.
        return new TreeMap<Object, Object>(params).toString();
    }

    @Test
    void buildsEveryElementWithSavedSettings() throws Exception {
        Files.createDirectories(home.resolve(".beldetia"));
        // The saved ph is empty, and the expected parameters still show ph=7.4, so an empty saved
        // value leaves the default in place, while name=saved and ions=k,li do override it.
        Files.writeString(home.resolve(".beldetia/PanelTestParameters.properties"), "ions=k,li\nname=saved\nph=\n");
        ParameterPanel panel = panel();
        assertEquals(12, panel.items.length);
        // count depends on mode "many", so it is left out while mode is "one"
        // a radio group without a selected choice starts on its first
        assertEquals("{end=head, ions=k,li, mode=one, mspace=true, name=saved, palette=Red to Blue, ph=7.4, precision=1, "
                + "side=right}", parameters(panel));
        // The dependent count item is indented one level below the item it depends on.
        assertEquals(1, item(panel, "count").getIndentation());
        assertTrue(SwingSupport.texts(panel).contains("Side"));
        // Goes back to the defaults, which replace the saved name and ions with "x & y" and
        // "na,k".
        panel.restoreDefaultParameters();
        assertEquals("{end=head, ions=na,k, mode=one, mspace=true, name=x & y, palette=Red to Blue, ph=7.4, precision=1, "
                + "side=right}", parameters(panel));
        assertNull(PluginFactory.createDefaultParameterPanel("NoSuchDescriptor", null));
    }

    @Test
    void dependenciesEnableAndDisableItems() throws Exception {
        ParameterPanel panel = panel();
        ParameterItem count = item(panel, "count");
        SingleSelectionItem mode = (SingleSelectionItem) item(panel, "mode");
        assertFalse(count.isEnabled());
        // The input at component index 1 is disabled along with the item itself.
        assertFalse(count.getComponents()[1].isEnabled());
        // Index 1 selects mode "many", which enables count and adds its default value 3 to the
        // parameters.
        mode.combo.setSelectedIndex(1);
        assertTrue(count.isEnabled());
        assertTrue(parameters(panel).contains("count=3"));
        mode.combo.setSelectedIndex(0);
        assertFalse(count.isEnabled());
    }

    @Test
    void verifySaveAndReload() throws Exception {
        ParameterPanel panel = panel();
        TextItem ph = (TextItem) item(panel, "ph");
        TextItem name = (TextItem) item(panel, "name");
        MultipleSelectionItem ions = (MultipleSelectionItem) item(panel, "ions");
        assertTrue(panel.verifyParameters());

        name.textfield.setText("kept");
        // saveParameters and reloadParameters work as a pair: the text typed after the save is
        // replaced by the saved "kept".
        panel.saveParameters();
        name.textfield.setText("dropped");
        panel.reloadParameters();
        assertEquals("kept", name.getValue());

        ph.textfield.setText("15");
        // With a value out of range, verifyParameters shows a modal message and returns false;
        // answerModal dismisses the message from another thread.
        boolean ok = SwingSupport.answerModal(panel::verifyParameters, "pH: 15 is out of the range [0,14]", "OK");
        assertFalse(ok);
        ph.textfield.setText("seven");
        assertEquals("pH: a number is needed, not \"seven\"", ph.verify());
        ph.textfield.setText("14");
        // 14 passes, so the upper bound of the range is inclusive.
        assertNull(ph.verify());

        // Component 1 of the ions item is the panel of checkboxes; clearing all of them breaks the
        // rule that at least one must be selected.
        for (java.awt.Component box : ((javax.swing.JPanel) ions.getComponents()[1]).getComponents()) {
            ((javax.swing.JCheckBox) box).setSelected(false);
        }
        assertEquals("Ions: select at least one item", ions.verify());
        // Turning off selection checking makes the same empty selection pass.
        ions.setVerifySelection(false);
        assertNull(ions.verify());
    }
}
