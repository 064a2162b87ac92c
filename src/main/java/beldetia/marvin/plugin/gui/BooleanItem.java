/*
 * A check box item that keeps two states beside the live box: the saved selection, which save
 * writes and reload restores, and the fixed default, which restoreDefault puts back without
 * saving. getValue reads the box itself, so it shows unsaved clicks.
 */
package beldetia.marvin.plugin.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * A check box; its value is "true" or "false".
 */
public class BooleanItem extends ParameterItem {

    private final JCheckBox checkbox;
    private boolean selected;
    private final boolean defsel;

    BooleanItem(String key, String label, String tooltip, boolean selected, boolean defsel) {
        super(key);
        this.tooltip = tooltip;
        this.selected = selected;
        this.defsel = defsel;
        checkbox = new JCheckBox(label, selected);
        checkbox.setToolTipText(getTolTipText());
        checkbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Every click notifies the item's listeners at once, before any save.
                notifyListeners();
            }
        });
        components = new Component[] {checkbox};
    }

    public String getValue() {
        return String.valueOf(checkbox.isSelected());
    }

    public void save() {
        selected = checkbox.isSelected();
    }

    public void reload() {
        checkbox.setSelected(selected);
    }

    public void restoreDefault() {
        checkbox.setSelected(defsel);
    }
}
