/*
 * Parameter item with a label and a combo box whose selected choice supplies the item's value.
 * Choices come from setChoices, or from a static no-argument method named as "class.method" that
 * returns the ids. save stores the combo index in index, reload puts it back, restoreDefault
 * selects defval, and every combo action notifies listeners.
 */
package beldetia.marvin.plugin.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SingleSelectionItem extends ParameterItem {

    /**
     * Both text and value of the one placeholder choice shown when no ids can be read.
     */
    private static final String EMPTY_CHOICE = "";

    JComboBox combo = null;

    Choice[] choices = null;

    /**
     * Saved selection: starts as the choice marked selected and changes only through save.
     */
    int index = 0;

    int defval = 0;

    private JLabel comboLabel = null;

    protected SingleSelectionItem(String key, String label, String tooltip) {
        super(key);
        this.tooltip = tooltip;

        comboLabel = new JLabel(label);

        // Slot 1 stays null until setChoices puts the combo there.
        components = new Component[] { comboLabel, null };
    }

    protected SingleSelectionItem(String key, String label, String tooltip, String choiceListReaderJavaMethod) {
        this(key, label, tooltip);
        
        ArrayList<Choice> choiceList = new ArrayList<Choice>();
        
        // Splits at the last dot, so "a.b.C.list" gives class "a.b.C" and method "list"; the
        // method is invoked with no target, so it must be static.
        int classMethodSeparatorDotIndex = choiceListReaderJavaMethod.lastIndexOf(".");
        String className = choiceListReaderJavaMethod.substring(0, classMethodSeparatorDotIndex);
        String methodName = choiceListReaderJavaMethod.substring(classMethodSeparatorDotIndex + 1);
        
        String[] traningIds = null;
        try {
        	Class<?> clazz = Class.forName(className);
        	Method method = clazz.getMethod(methodName, (Class[])null);
        	traningIds = (String[])method.invoke(null, (Object[])null);
        } catch (ClassNotFoundException e) {
        	traningIds = null;
        } catch (NoSuchMethodException e) {
        	traningIds = null;
        } catch (SecurityException e) {
        	traningIds = null;
        } catch (IllegalArgumentException e) {
        	traningIds = null;
        } catch (IllegalAccessException e) {
        	traningIds = null;
        } catch (InvocationTargetException e) {
        	traningIds = null;
        }
        
        // With no ids, one empty choice is shown and the item is disabled.
        if (traningIds == null ||  traningIds.length == 0) {
        	setChoices(new Choice[] {new Choice(EMPTY_CHOICE, EMPTY_CHOICE, null, false, true)});
            setEnabled(false);
        } else {
        	 
        	for (int i = 0; i < traningIds.length; ++i) {
        		// Each id serves as both text and value; the first id is both the selected and the
        		// default choice.
        		Choice choice = new Choice(traningIds[i], traningIds[i], null, i == 0, i == 0);
                choiceList.add(choice);
                setChoices(choiceList.toArray(new Choice[choiceList.size()]));
            }
        }
    }

    protected void setChoices(Choice[] choices) {
        this.choices = choices;

        String[] items = new String[choices.length];

        // If several choices are marked selected or default, the last one marked wins.
        for (int i = 0; i < choices.length; ++i) {
            items[i] = choices[i].getText();

            if (choices[i].isSelected()) {
                index = i;
            }

            if (choices[i].isDefval()) {
                defval = i;
            }
        }

        combo = new JComboBox<String>(items);
        comboLabel.setToolTipText(getTolTipText());
        combo.setSelectedIndex(index);

        // A new combo replaces the old one in slot 1, so calling this again swaps the displayed
        // combo.
        components[1] = combo;

        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyListeners();
            }
        });
    }

    protected Choice[] getChoices() {
        return choices;
    }

    public String getValue() {
        int i = combo.getSelectedIndex();

        return choices[i].getValue();
    }

    public String getTolTipText() {
        return ParameterItemUtil.getChoiceHelpAsHtmlList(tooltip, choices);
    }

    public void save() {
        index = combo.getSelectedIndex();
    }

    public void reload() {
        combo.setSelectedIndex(index);
    }

    public void restoreDefault() {
        combo.setSelectedIndex(defval);
    }

    public boolean isValueInRange(String range) {
        char delim = ',';
        // Doubling the list lets the first entry be found with a comma on both sides: range "a,b"
        // becomes "a,b,a,b,", where ",a," is at index 3 and ",b," at index 1.
        range = range+delim+range+delim;

        int k = range.indexOf(delim+getValue()+delim);

        return (k != -1);
    }
}
