package beldetia.marvin.plugin;

import beldetia.marvin.common.swing.ErrorDisplay;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, as a structure editor plays it: names its plugin config, answers an options
 * pane's OK by running the plugin again, and records the errors it is shown.
 */
class TestHost extends MolPanel {

    final String toolfiles;
    final PluginManager manager = new PluginManager();
    final List<String> errors = new ArrayList<String>();
    Molecule molecule;

    TestHost(String toolfiles) {
        this.toolfiles = toolfiles;
    }

    @Override
    public Object callback(String method, Object arg) {
        // Only the toolfiles parameter is answered; a null toolfiles makes the manager read its
        // default config.
        return "getParameter".equals(method) && "toolfiles".equals(arg) ? toolfiles : null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The molecule is read when the event arrives, so tests set it before running a plugin.
        manager.callback("runPlugin", new Object[] {e.getActionCommand(), molecule, 0});
    }

    @Override
    public ErrorDisplay getErrorDisplay() {
        // Each call gives a new display, but all of them add to the same list; the cause is
        // dropped.
        return new ErrorDisplay(this) {
            @Override
            public void error(String message, Throwable cause) {
                errors.add(message);
            }
        };
    }
}
