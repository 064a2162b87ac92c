package beldetia.marvin.plugin.gui;

import beldetia.marvin.plugin.ParameterPanelHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The dialog that holds the parameter panel of a plugin. OK verifies and saves the parameters,
 * then tells the OK listener with an event whose command is the plugin's key; the pane stays
 * open while the listener calculates. Cancel brings back the saved parameters and hides the pane.
 */
public class OptionsPane extends JDialog {

    private String key;
    private ParameterPanelHandler panel;
    private ActionListener okListener;
    private final JButton ok = new JButton("OK");
    private final JButton cancel = new JButton("Cancel");

    public OptionsPane(Dialog owner, String key, String title, ParameterPanelHandler panel, ActionListener ok) {
        super(owner, title);
        init(key, panel, ok);
    }

    public OptionsPane(Frame owner, String key, String title, ParameterPanelHandler panel, ActionListener ok) {
        super(owner, title);
        init(key, panel, ok);
    }

    /**
     * A pane without an owner window.
     */
    public OptionsPane(String key, String title, ParameterPanelHandler panel, ActionListener ok) {
        // The cast selects the Window constructor; a bare null would be ambiguous between the
        // Frame, Dialog and Window ones.
        super((Window) null, title);
        init(key, panel, ok);
    }

    private void init(String paneKey, ParameterPanelHandler handler, ActionListener listener) {
        key = paneKey;
        panel = handler;
        okListener = listener;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel.getComponent(), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in the pane presses OK.
        getRootPane().setDefaultButton(ok);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Verification is skipped while OK is disabled by the panel. If it fails, nothing
                // is saved, the listener is not told and the pane keeps the edits. OK never hides
                // the pane.
                if (panel.isOkActionEnabled() && panel.verifyParameters()) {
                    panel.saveParameters();
                    if (okListener != null) {
                        // The source is the pane and the command is the plugin key, which a
                        // listener reads with getActionCommand.
                        okListener.actionPerformed(new ActionEvent(OptionsPane.this, ActionEvent.ACTION_PERFORMED, key));
                    }
                }
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        // Closing the window goes through cancel(), so edits are rolled back just as with the
        // Cancel button.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    private void cancel() {
        // The saved parameters are restored before hiding, so the next opening shows them and not
        // the discarded edits.
        panel.reloadParameters();
        setVisible(false);
    }

    /**
     * Fills the properties with the values of the panel.
     */
    public void getParameters(Properties params) {
        panel.getParameters(params);
    }

    /**
     * Turns the buttons off while a calculation runs, and on again.
     */
    public void setActionsEnabled(boolean enabled) {
        ok.setEnabled(enabled);
        cancel.setEnabled(enabled);
    }
}
