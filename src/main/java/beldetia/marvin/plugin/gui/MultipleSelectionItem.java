/*
 * Shows one check box per Choice, with boxes[i] standing for choices[i]. setChoices must run
 * before setEnabled, getValue, verify, save, reload or restoreDefault, because boxes is null until
 * then. The Choice objects hold the saved and default selections while the boxes hold the live
 * one: save copies boxes into choices, reload copies them back, and restoreDefault copies defaults
 * into the boxes without saving.
 */
package beldetia.marvin.plugin.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A check box per choice. The value is the values of the selected choices joined by commas.
 */
public class MultipleSelectionItem extends ParameterItem {

    private final JLabel label;
    /**
     * One column with as many rows as check boxes.
     */
    private final JPanel panel = new JPanel(new GridLayout(0, 1));
    private Choice[] choices = null;
    private JCheckBox[] boxes = null;
    /**
     * On by default, so an empty selection fails verify unless the item turns it off.
     */
    private boolean verifySelection = true;

    MultipleSelectionItem(String key, String label, String tooltip) {
        super(key);
        this.tooltip = tooltip;
        this.label = new JLabel(label);
        // The check box panel is filled by setChoices().
        components = new Component[] {this.label, panel};
    }

    void setChoices(Choice[] choices) {
        this.choices = choices;
        boxes = new JCheckBox[choices.length];
        for (int i = 0; i < choices.length; i++) {
            boxes[i] = new JCheckBox(choices[i].getText(), choices[i].isSelected());
            boxes[i].setToolTipText(ParameterItemUtil.convertToMultiLineHtmlString(choices[i].getToolTipText()));
            boxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    notifyListeners();
                }
            });
            panel.add(boxes[i]);
        }
        // The label's tooltip joins the item's own tooltip with the help of every choice.
        label.setToolTipText(ParameterItemUtil.getChoiceHelpAsHtmlList(tooltip, choices));
    }

    /**
     * With verification off, an empty selection is accepted.
     */
    void setVerifySelection(boolean verify) {
        verifySelection = verify;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setEnabled(enabled);
        }
    }

    public String getValue() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].isSelected()) {
                // The comma goes only before the second and later values: with choices a, b, c and
                // only a and c ticked the value is "a,c"; none ticked gives "".
                sb.append(sb.length() > 0 ? "," : "").append(choices[i].getValue());
            }
        }
        return sb.toString();
    }

    public String verify() {
        // An empty value means no box is ticked; the message names the item by its label text.
        if (verifySelection && getValue().length() == 0) {
            return label.getText() + ": select at least one item";
        }
        return null;
    }

    public void save() {
        for (int i = 0; i < boxes.length; i++) {
            choices[i].setSelected(boxes[i].isSelected());
        }
    }

    public void reload() {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setSelected(choices[i].isSelected());
        }
    }

    public void restoreDefault() {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setSelected(choices[i].isDefval());
        }
    }
}
