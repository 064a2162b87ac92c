/*
 * Shows a modal error dialog saying that a product is not licensed, and returns the user's choice
 * as an Option. The message is HTML in a read-only editor pane, and openUri opens any link the
 * user clicks in the system browser. show blocks until the dialog closes and does nothing more
 * when the user picks GO_TO_DEMO, so the caller has to act on the returned value.
 */
package beldetia.marvin.plugin;

import beldetia.license.LicenseExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class DemoPageDialog {

    private final String productName;
    private final Component parentComponent;
    
    public DemoPageDialog(String productName, Component parentComponent) {
        this.productName = productName;
        this.parentComponent = parentComponent;
    }
    
    /**
     * CLOSED is never offered as a button. It stands for the window being closed without a choice.
     */
    public enum Option {
        
        GO_TO_DEMO("Go to demo site"),
        CANCEL("Cancel"),
        CLOSED("Closed");

        private final String buttonName;

        private Option(String buttonName) {
            this.buttonName = buttonName;
        }

        @Override
        public String toString() {
            // JOptionPane labels its option objects with toString, so the button texts come from
            // buttonName.
            return buttonName;
        }
    }
    
    public Option show() {
        JPanel ep = getInformationPanel(productName);
        // The index that showOptionDialog returns points into this array, so 0 means GO_TO_DEMO
        // and 1 means CANCEL.
        Option[] options = {Option.GO_TO_DEMO, Option.CANCEL};
        int optionIndex = JOptionPane.showOptionDialog(parentComponent,
                ep,
                "Error",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                options,
                Option.GO_TO_DEMO);
        // showOptionDialog returns CLOSED_OPTION when the window is closed without choosing.
        // Any other value indexes the options array.
        return optionIndex == JOptionPane.CLOSED_OPTION ? Option.CLOSED : options[optionIndex];
    }
    
    private JPanel getInformationPanel(String product) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditorKit(new HTMLEditorKit());
        editorPane.setOpaque(false);
        // JEditorPane fires hyperlink events only when it is not editable, so the link depends on
        // this line.
        editorPane.setEditable(false);
        // The first part of the message is the problem text from the license exception handler's
        // singleton, followed by the product name in bold.
        editorPane.setText("<html>" + LicenseExceptionHandler.getInstance().getProblemMessage() + " for <b>"+ product +"</b>."
                + "<br>To disable this dialog <a href=\"http://www.vendor.example/contact-us/\">contact us</a> to obtain the corresponding license."
                + "<br><br>If you would like to try this calculator please visit our demo page.<br><b>Please do not upload confidential structures to our public server!</b></html>");
        addHyperlinkListener(editorPane);
        // The fixed 500×120 preferred size sets how large the dialog is when it is packed around
        // the text.
        editorPane.setPreferredSize(new Dimension(500, 120));
        panel.add(editorPane, BorderLayout.CENTER);
        return panel;
    }
    
    private void addHyperlinkListener(JEditorPane editorPane) {
        editorPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks open a link. Entering and leaving a link are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        openUri(e.getURL().toURI());
                    } catch (URISyntaxException ex) {
                        // A URL that cannot be turned into a URI is printed and then ignored.
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    
    public static void openUri(URI uri) {
        try {
            // IOException is printed and ignored. Desktop.getDesktop throws
            // UnsupportedOperationException on platforms that have no desktop support, and that
            // exception is not caught here.
            Desktop.getDesktop().browse(uri);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
