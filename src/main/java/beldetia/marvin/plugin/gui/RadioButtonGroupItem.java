/*
 * Shows a titled set of radio buttons, one per Choice, with only one selected at a time through a
 * shared ButtonGroup. setChoices builds the buttons and must run before the other methods, which
 * read the button array. save stores the selected position in index, reload returns to that
 * position, and restoreDefault selects the default position. Any button click notifies the item's
 * listeners.
 */
package beldetia.marvin.plugin.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioButtonGroupItem extends ParameterItem {
    /**
     * Separates the values of a range tested by isValueInRange.
     */
    public static final char DELIMITER = ',';
    private MRadioButton[] radioButtons = null;
    ButtonGroup buttonGroup = new ButtonGroup();
    JPanel radioPanel = new JPanel(new GridLayout(0, 1));
    Choice[] choices = null;
    /**
     * index is the position set by setChoices or stored by save, and defval is the default
     * position; both stay 0 unless setChoices changes them.
     */
    int index = 0;
    int defval = 0;

    RadioButtonGroupItem(String key, String title) {
        super(key);
        // Slot 0 holds the title and slot 1 holds the button panel. setChoices fills slot 1.
        this.components = new Component[]{new JLabel(title), null};
    }

    /**
     * If several choices are selected, the last one sets both the saved index and the visible
     * button; if none is, the default button is selected. If no choice is marked as default,
     * restoreDefault uses the first button.
     */
    void setChoices(Choice[] values) {
        this.choices = values;
        this.radioButtons = new MRadioButton[values.length];

        for (int i = 0; i < values.length; ++i) {
            this.radioButtons[i] = new MRadioButton();
            this.radioButtons[i].setText(values[i].getText());
            this.radioButtons[i].setToolTipText(values[i].getToolTipText());
            this.radioButtons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    RadioButtonGroupItem.this.notifyListeners();
                }
            });
            if (values[i].isSelected()) {
                this.radioButtons[i].setSelected(true);
                this.index = i;
            }

            if (values[i].isDefval()) {
                this.defval = i;
            }

            this.buttonGroup.add(this.radioButtons[i]);
            this.radioPanel.add(this.radioButtons[i]);
        }

        // getSelectedIndex reads the buttons themselves, so -1 here means that no choice was
        // marked selected.
        if (this.getSelectedIndex() == -1 && values.length > 0) {
            this.radioButtons[this.defval].setSelected(true);
            this.index = this.defval;
        }

        this.components[1] = this.radioPanel;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        for (int i = 0; i < this.radioButtons.length; ++i) {
            this.radioButtons[i].setEnabled(enabled);
        }

    }

    public int getSelectedIndex() {
        for (int i = 0; i < this.radioButtons.length; ++i) {
            if (this.radioButtons[i].isSelected()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Expects a selected button; setChoices selects one whenever there is at least one choice.
     */
    public String getValue() {
        int i = this.getSelectedIndex();
        return this.choices[i].getValue();
    }

    public void save() {
        this.index = this.getSelectedIndex();
    }

    public void reload() {
        this.radioButtons[this.index].setSelected(true);
    }

    public void restoreDefault() {
        this.radioButtons[this.defval].setSelected(true);
    }

    /**
     * Example: the range a,b becomes ,a,b, and a selected value b gives ,b, which is found, so the
     * result is true; the value c gives false.
     */
    public boolean isValueInRange(String range) {
        range = DELIMITER + range + DELIMITER;
        int k = range.indexOf(DELIMITER + this.getValue() + DELIMITER);
        return k != -1;
    }

    private class MRadioButton extends JRadioButton {
        private MRadioButton() {
        }

        /**
         * Tooltips pass through ParameterItemUtil.convertToMultiLineHtmlString before the button
         * stores them.
         */
        public void setToolTipText(String text) {
            super.setToolTipText(ParameterItemUtil.convertToMultiLineHtmlString(text));
        }
    }
}
