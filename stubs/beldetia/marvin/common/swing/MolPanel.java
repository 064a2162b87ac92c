// Stand-in for the host editor's structure panel: no structure drawing. What only the host knows
// stays abstract: its parameters and what it does when a plugin's options pane is confirmed.
package beldetia.marvin.common.swing;

import beldetia.marvin.swing.SaveImageTool;
import beldetia.marvin.util.CallbackIface;

import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * The host's panel that plugins report to and open their windows over.
 */
public abstract class MolPanel extends JPanel implements ActionListener, CallbackIface {

    private ErrorDisplay errorDisplay;
    private File imageFile;

    /**
     * Answers the host's calls; "getParameter" gives the value of a host parameter such as
     * "toolfiles", or null.
     */
    @Override
    public abstract Object callback(String method, Object arg);

    public ErrorDisplay getErrorDisplay() {
        if (errorDisplay == null) {
            errorDisplay = new ErrorDisplay(this);
        }
        return errorDisplay;
    }

    /**
     * @return the debug level for the viewers opened from this panel
     */
    public int getDebug() {
        return 0;
    }

    /**
     * Asks the user for the image file that {@link #getSaveImageTool()} writes.
     *
     * @return true when a file was chosen
     */
    public boolean showSaveImageFileChooser() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        imageFile = chooser.getSelectedFile();
        return true;
    }

    public SaveImageTool getSaveImageTool() {
        return new SaveImageTool(imageFile);
    }
}
