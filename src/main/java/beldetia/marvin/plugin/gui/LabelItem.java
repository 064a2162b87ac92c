package beldetia.marvin.plugin.gui;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * A line of text in the panel; it has no key and no value.
 */
public class LabelItem extends ParameterItem {

    LabelItem(String text, String tooltip) {
        // There is no key. getValue is always null, and save, reload and restoreDefault do
        // nothing, since the label holds no state.
        super(null);
        this.tooltip = tooltip;
        JLabel label = new JLabel(text);
        label.setToolTipText(getTolTipText());
        components = new Component[] {label};
    }

    public String getValue() {
        return null;
    }

    public void save() {
    }

    public void reload() {
    }

    public void restoreDefault() {
    }
}
