/*
 * Builds a Swing window whose Tools menu is filled from the plugin manager, and runs the chosen
 * plugin on a molecule read from the SMILES field. toolsMenu first sends "init" with the structure
 * panel, whose callback names the plugin list resource. It then reads the count of plugins and,
 * for each index, the key, menu text, mnemonic, group and separator flag. A chosen item calls
 * StructurePanel.run, which imports the field text, shows it in the label and asks the manager to
 * run the plugin by key. The imported molecule is kept in the panel so a later OK from a plugin's
 * options pane runs on the same molecule.
 */
package beldetia.example;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.PluginManager;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * An example host: a window with a SMILES field, a structure panel and a Tools menu of the
 * plugins listed in /example-plugins.properties. Choosing a plugin runs it on the molecule read
 * from the field; the panel answers the plugin's options pane OK by running it again.
 */
public class HostWindow {

    /**
     * "CCO" is what the first run imports if the user leaves the field unchanged.
     */
    private final JTextField smiles = new JTextField("CCO", 30);
    private final StructurePanel panel = new StructurePanel();
    private final PluginManager manager = new PluginManager();

    /**
     * The structure panel: shows the molecule of the field as text and answers the plugins.
     */
    private class StructurePanel extends MolPanel {

        private final JLabel structure = new JLabel("", SwingConstants.CENTER);
        /**
         * The last molecule that imported without error; a failed import leaves the previous one
         * here, and actionPerformed reuses it.
         */
        private Molecule molecule;

        StructurePanel() {
            setLayout(new BorderLayout());
            add(structure, BorderLayout.CENTER);
        }

        @Override
        public Object callback(String method, Object arg) {
            // Only the pair ("getParameter", "toolfiles") gets an answer, the resource name; any
            // other method or argument, such as ("getParameter", "other"), gets null.
            return "getParameter".equals(method) && "toolfiles".equals(arg) ? "example-plugins.properties" : null;
        }

        /** The OK of a plugin's options pane: the plugin is run again, now with its parameters. */
        @Override
        public void actionPerformed(ActionEvent e) {
            // OptionsPane sets the event's command to the plugin's key, so this reruns the same
            // plugin that opened the pane.
            manager.callback("runPlugin", new Object[] {e.getActionCommand(), molecule, 0});
        }

        void run(String key) {
            try {
                molecule = MolImporter.importMol(smiles.getText());
            } catch (MolFormatException e) {
                // A parse error is shown and the method returns, so neither the label nor the
                // plugin run sees the bad text.
                getErrorDisplay().error(e.getMessage(), e);
                return;
            }
            structure.setText(smiles.getText());
            manager.callback("runPlugin", new Object[] {key, molecule, 0});
        }
    }

    private JMenu toolsMenu() {
        JMenu tools = new JMenu("Tools");
        tools.setMnemonic('T');
        // A null answer to init leaves Tools as an empty menu.
        if (manager.callback("init", panel) == null) {
            return tools;
        }
        CallbackIface plugins = manager;
        // Maps a group name to its submenu, so plugins of the same group share one submenu; it is
        // added to Tools where its first plugin appears.
        Map<String, JMenu> groups = new HashMap<String, JMenu>();
        int count = (Integer) plugins.callback("getCount", null);
        for (int i = 0; i < count; i++) {
            // Each item's listener captures its own key, which is why the key is a final local.
            final String key = (String) plugins.callback("getKey", i);
            JMenuItem item = new JMenuItem((String) plugins.callback("getMenu", i));
            item.setMnemonic((Character) plugins.callback("getMnemonic", i));
            item.addActionListener(e -> panel.run(key));
            String group = (String) plugins.callback("getGroup", i);
            JMenu menu = tools;
            // A null or empty group puts the item straight into Tools.
            if (group != null && group.length() > 0) {
                menu = groups.get(group);
                if (menu == null) {
                    menu = new JMenu(group);
                    // The group's mnemonic comes from the first plugin that names that group.
                    menu.setMnemonic((Character) plugins.callback("getGroupMnemonic", i));
                    groups.put(group, menu);
                    tools.add(menu);
                }
            }
            // The separator goes into whichever menu gets the item, just before the item.
            if ((Boolean) plugins.callback("getSeparator", i)) {
                menu.addSeparator();
            }
            menu.add(item);
        }
        return tools;
    }

    private void show() {
        JFrame frame = new JFrame("Beldetia example host");
        JMenuBar menubar = new JMenuBar();
        menubar.add(toolsMenu());
        frame.setJMenuBar(menubar);
        frame.getContentPane().add(smiles, BorderLayout.NORTH);
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(480, 240);
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        // The window is built on the event dispatch thread.
        SwingUtilities.invokeLater(() -> new HostWindow().show());
    }
}
