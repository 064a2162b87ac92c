/*
 * Decides, when a calculator plugin is launched, whether to run it or show a licensing dialog
 * instead. A static map, loaded once from a properties resource next to this class, maps plugin
 * class names to demo page URLs. run finds the display and plugin for the chosen menu index. If
 * the license is in plugin-only demo mode and that plugin class has a demo page, an error dialog
 * shows an HTML panel with links that open in the desktop browser. Otherwise the work goes to
 * DemoCalculatorPluginRunner.
 */
package beldetia.marvin.plugin;

import beldetia.license.LicenseExceptionHandler;
import beldetia.license.LicenseHandler;

import com.google.common.collect.Maps;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class CalculatorPluginRunnerImpl implements CalculatorPluginRunner {

    /**
     * Built once during class initialization, so an IllegalArgumentException from reading the
     * resource makes the class fail to load.
     */
    private final static Map<String, String> CALC_DEMO_PAGES = 
        readCalculatorDemoPages(CalculatorPluginRunnerImpl.class.getResourceAsStream("calculatordemos.properties"));

    @Override
    public void run(CalculatorPuginParameters data) {
    	try {
    		CalculatorPluginDisplay display = data.getFactory().getDisplay(data.getIndex());
    		CalculatorPlugin plugin = display.getPlugin();
    		final String className = plugin.getClass().getName();
            // Both tests must pass; a demo-mode plugin with no mapped page still falls through to
            // the normal runner.
            if (LicenseHandler.getInstance().isDemoModePluginOnly(plugin.getProductName()) && CALC_DEMO_PAGES.containsKey(className)) {
                final JPanel ep = getInformationPanel(plugin.getProductName(), CALC_DEMO_PAGES.get(className));
    			JOptionPane.showMessageDialog(data.getPanel(), ep, "Error", JOptionPane.ERROR_MESSAGE);
    		} else {
    			new DemoCalculatorPluginRunner().run(data);
    		}
    	}
    	catch (PluginException e)
    	{
    		// A PluginException from the lookup or the run is reported through the panel's error
    		// display, with the menu label and the message on separate lines.
    		data.getPanel().getErrorDisplay().error("Cannot run plugin: " + data.getFactory().getMenu(data.getIndex()) + System.getProperty("line.separator") + e.getMessage(), e.getException());
    	}
    }

    private static Map<String, String> readCalculatorDemoPages(final InputStream stream){
        final Properties prop = new Properties();
        // try-with-resources closes the stream once loading ends, whether or not it fails.
        try (stream) {
            prop.load(stream);
        } catch (final IOException e) {
            throw new IllegalArgumentException("Invalid stream for calculator demo pages.", e);
        }
        // Guava copies the string entries into an immutable map keyed by plugin class name.
        return Maps.fromProperties(prop);
    }
    
    private JPanel getInformationPanel(final String product, final String demoPageUrl) {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        final JEditorPane editorPane = new JEditorPane();
        editorPane.setEditorKit(new HTMLEditorKit());
        editorPane.setOpaque(false);
        // The pane must stay non-editable, because JEditorPane only fires hyperlink events when it
        // is not editable.
        editorPane.setEditable(false);
        //setting text
        editorPane.setText(
                new StringBuilder()
                .append("<html>").append(LicenseExceptionHandler.getInstance().getProblemMessage())
                .append(" for <b>").append(product).append("</b>.<br>")
                .append("To disable this dialog ").append("<a href=\"http://www.vendor.example/contact-us/\">contact us</a> ")
                .append("to obtain the corresponding license.<br><br>")
                .append("If you would like to try this calculator please visit our ").
                append("<a href=\"").append(demoPageUrl).append("\">demo page</a><br>.")
                .append("<b>Please do not upload confidential structures to our public server!</b></html>")
                .toString());
        addHyperlinkListener(editorPane);
        // This fixed preferred size decides how large the message dialog is.
        editorPane.setPreferredSize(new Dimension(550, 135));
        panel.add(editorPane, BorderLayout.CENTER);
        return panel;
    }

    private static void addHyperlinkListener(final JEditorPane editorPane) {
        editorPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(final HyperlinkEvent e) {
                // Only clicks open the browser; hover enter and exit events are ignored, and
                // browse failures are only printed.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        Desktop.getDesktop().browse(e.getURL().toURI());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (URISyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }    
}
