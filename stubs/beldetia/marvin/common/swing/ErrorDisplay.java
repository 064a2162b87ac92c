// Stand-in for the host editor's error display.
package beldetia.marvin.common.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows error messages to the user in a message dialog over the host's panel.
 */
public class ErrorDisplay {

    private final Component parent;

    public ErrorDisplay(Component parent) {
        this.parent = parent;
    }

    public void error(String message, Throwable cause) {
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Reports an operation that the security settings refused.
     */
    public void firewallError(SecurityException e, Object context) {
        error("Operation not permitted: " + e.getMessage(), e);
    }
}
