/*
 * Builds a parameter panel model by reading an XML description one tag at a time and sorting each
 * element into items, groups and tabs. Parsing runs through the inherited tag reader. Local lists
 * collect items, choices, groups and tabs until their enclosing element closes, and then their
 * contents are copied into arrays on the owner. Loose items are wrapped in untitled groups, and
 * loose groups in an untitled pane. Stored settings override the XML default values by key, and
 * the input stream is closed once the build finishes or fails.
 */
package beldetia.marvin.plugin.gui;

import beldetia.marvin.io.PositionedInputStream;
import beldetia.marvin.io.formats.XmlImport;
import beldetia.marvin.plugin.ParameterPanelHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.Environment;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Extends the XML import reader so that the parse can call readNextTag, isTagClosing, isTagSingle
 * and getTagProperty on its own state.
 */
public class ParameterPanelCreator extends XmlImport {
    /**
     * Used for a Precision element only when that element has no Tooltip attribute.
     */
    private static String PRECISION_ITEM_TOOLTIP_TEXT = "setting the number of decimal places with which the result value is given";

    /**
     * Reads the stream as the XML description and closes it on every exit through
     * try-with-resources. Any IOException from the parse, including those raised for malformed
     * elements, is wrapped in a PluginException. Settings may be null, in which case every value
     * comes from the XML defaults.
     */
    public ParameterPanelHandler createPanel(String cl, Component parent, PositionedInputStream is, Properties settings) throws PluginException {
        try (is) {
            // Must come before the parse, because readNextTag and getTagProperty read the state
            // that this call sets up from the stream.
            this.initImport(is);
            return this.createPanel(cl, parent, settings);
        } catch (IOException e) {
            throw new PluginException(e);
        }
    }

    /**
     * Tags are handled in document order; each branch builds an object when its opening tag is
     * read and stores it in its parent's list when its closing tag is read. The opening branch
     * runs for a tag that is not closing or is self-contained. The closing branch runs whenever
     * isTagClosing reports true, so a self-contained tag that also counts as closing is built and
     * stored in the same pass.
     */
    private ParameterPanel createPanel(String cl, Component parent, Properties settings) throws IOException {
        // The lists hold finished tabs, the groups of the current tab or pane, the items of the
        // current group, and the choices of the current selection; each list is cleared when its
        // contents move to an owner.
        ArrayList<ParameterTab> tabList = new ArrayList<>();
        ArrayList<ParameterGroup> groupList = new ArrayList<>();
        ArrayList<ParameterItem> itemList = new ArrayList<>();
        ArrayList<Choice> choiceList = new ArrayList<>();
        // Collects groups that sit outside any tab, and stays null unless such groups exist.
        ParameterTab pane = null;
        ParameterTab tab = null;
        ParameterGroup group = null;
        // Holds the element currently open so that a dependency Item tag can attach to it; it is
        // set back to null when a simple item closes.
        ParameterItem item = null;
        SingleSelectionItem single = null;
        MultipleSelectionItem multiple = null;
        RadioButtonGroupItem radioGroup = null;
        // The last Choice marked Selected in the XML, used as the fallback default of a radio
        // group.
        Choice defselectedChoice = null;
        String tag = null;

        // readNextTag returns null at the end of the input, which ends the loop and starts the
        // final assembly below.
        while((tag = this.readNextTag(null)) != null) {
            if (tag.equals("Tab")) {
                if (!this.isTagClosing() || this.isTagSingle()) {
                    String title = this.getTagProperty("Title");
                    String tooltip = this.getTagProperty("Tooltip");
                    tab = new ParameterTab(title, tooltip);
                }

                if (this.isTagClosing()) {
                    // Items collected inside this tab since the last group closed are wrapped in a
                    // group with a null title, which is added after the groups already in the
                    // list.
                    if (!itemList.isEmpty()) {
                        group = new ParameterGroup(null, null);
                        group.setItems(new ParameterItem[itemList.size()]);
                        itemList.toArray(group.getItems());
                        itemList.clear();
                        groupList.add(group);
                    }

                    // Each array is sized first and then filled through toArray, which writes into
                    // the given array when it is large enough, as it is here.
                    tab.setGroups(new ParameterGroup[groupList.size()]);
                    groupList.toArray(tab.getGroups());
                    groupList.clear();
                    tabList.add(tab);
                    tab = null;
                }
            } else if (tag.equals("Group")) {
                if (!this.isTagClosing() || this.isTagSingle()) {
                    String title = this.getTagProperty("Title");
                    // A missing Title becomes an empty string, so only the implicit groups built
                    // by this method have a null title.
                    if (title == null) {
                        title = "";
                    }

                    String tooltip = this.getTagProperty("Tooltip");
                    group = new ParameterGroup(title, tooltip);
                }

                if (this.isTagClosing()) {
                    // Every item collected since the last group or tab closed goes into this
                    // group, including items read before this group opened.
                    group.setItems(new ParameterItem[itemList.size()]);
                    itemList.toArray(group.getItems());
                    itemList.clear();
                    groupList.add(group);
                    group = null;
                }
            } else if (tag.equals("Text")) {
                if (!this.isTagClosing() || this.isTagSingle()) {
                    String key = this.getTagProperty("Key");
                    // Key names the setting that supplies the current value; without it the
                    // element cannot be stored, so the parse stops with an IOException.
                    if (key == null) {
                        throw new IOException("Key attribute is mandatory for element: " + tag);
                    }

                    String label = this.getTagProperty("Label");
                    String defval = this.getTagProperty("Value");
                    String tooltip = this.getTagProperty("Tooltip");
                    // getValue prefers the stored setting for the key and falls back to the Value
                    // attribute, which may itself be null.
                    String value = getValue(key, settings, defval);
                    item = new TextItem(key, label, tooltip, value, defval);
                    this.setIndentation(item);
                }

                if (this.isTagClosing()) {
                    itemList.add(item);
                    item = null;
                }
            } else if (tag.equals("Boolean")) {
                if (!this.isTagClosing() || this.isTagSingle()) {
                    String key = this.getTagProperty("Key");
                    if (key == null) {
                        throw new IOException("Key attribute is mandatory for element: " + tag);
                    }

                    String label = this.getTagProperty("Label");
                    String defval = this.getTagProperty("Value");
                    String tooltip = this.getTagProperty("Tooltip");
                    // Only the text true, in any letter case, ticks the box; a missing value or
                    // any other text, such as yes, leaves it clear. The default flag is read the
                    // same way, but from the Value attribute alone.
                    boolean selected = "true".equalsIgnoreCase(getValue(key, settings, defval));
                    boolean defsel = "true".equalsIgnoreCase(defval);
                    item = new BooleanItem(key, label, tooltip, selected, defsel);
                    this.setIndentation(item);
                    // The box keyed mspace is enabled only when the environment reports that
                    // feature as enabled.
                    if (key.equals("mspace")) {
                        item.setEnabled(Environment.isMSpaceEnabled());
                    }
                }

                if (this.isTagClosing()) {
                    itemList.add(item);
                    item = null;
                }
            } else if (tag.equals("Label")) {
                if (!this.isTagClosing() || this.isTagSingle()) {
                    String text = this.getTagProperty("Text");
                    if (text == null) {
                        throw new IOException("Text attribute is mandatory for element: " + tag);
                    }

                    String tooltip = this.getTagProperty("Tooltip");
                    // A label has no key, so no setting can change its text.
                    item = new LabelItem(text, tooltip);
                    this.setIndentation(item);
                }

                if (this.isTagClosing()) {
                    itemList.add(item);
                    item = null;
                }
            } else if (tag.equals("Separator")) {
                if (!this.isTagClosing() || this.isTagSingle()) {
                    // A separator takes no attributes other than Indent.
                    item = new SeparatorItem();
                    this.setIndentation(item);
                }

                if (this.isTagClosing()) {
                    itemList.add(item);
                    item = null;
                }
            } else if (tag.equals("Number")) {
                if (!this.isTagClosing() || this.isTagSingle()) {
                    String key = this.getTagProperty("Key");
                    if (key == null) {
                        throw new IOException("Key attribute is mandatory for element: " + tag);
                    }

                    String label = this.getTagProperty("Label");
                    // A Type of int or integer, in any letter case, makes an integer field; any
                    // other Type, or none, makes a real field. Range is passed on unparsed.
                    int type = !"int".equalsIgnoreCase(this.getTagProperty("Type")) && !"integer".equalsIgnoreCase(this.getTagProperty("Type")) ? NumberItem.REAL : NumberItem.INTEGER;
                    String range = this.getTagProperty("Range");
                    String defval = this.getTagProperty("Value");
                    String tooltip = this.getTagProperty("Tooltip");
                    String value = getValue(key, settings, defval);
                    item = new NumberItem(key, type, label, tooltip, value, range, defval);
                    this.setIndentation(item);
                }

                if (this.isTagClosing()) {
                    itemList.add(item);
                    item = null;
                }
            } else if (tag.equals("Precision")) {
                if (!this.isTagClosing() || this.isTagSingle()) {
                    String key = this.getTagProperty("Key");
                    if (key == null) {
                        throw new IOException("Key attribute is mandatory for element: " + tag);
                    }

                    String label = this.getTagProperty("Label");
                    String defval = this.getTagProperty("Value");
                    String tooltip = this.getTagProperty("Tooltip");
                    String value = getValue(key, settings, defval);
                    item = new PrecisionItem(key, label, tooltip != null ? tooltip : PRECISION_ITEM_TOOLTIP_TEXT, value, defval);
                    this.setIndentation(item);
                }

                if (this.isTagClosing()) {
                    itemList.add(item);
                    item = null;
                }
            } else if (tag.equals("ColorPalette")) {
                if (!this.isTagClosing() || this.isTagSingle()) {
                    String key = this.getTagProperty("Key");
                    if (key == null) {
                        throw new IOException("Key attribute is mandatory for element: " + tag);
                    }

                    String label = this.getTagProperty("Label");
                    String defval = this.getTagProperty("Value");
                    String value = getValue(key, settings, defval);
                    item = new ColorPaletteItem(key, label, value, defval);
                    this.setIndentation(item);
                    // As with the mspace box, the palette keyed mspacePalette is enabled only when
                    // the environment reports that feature as enabled.
                    if (key.equals("mspacePalette")) {
                        item.setEnabled(Environment.isMSpaceEnabled());
                    }
                }

                if (this.isTagClosing()) {
                    itemList.add(item);
                    item = null;
                }
            } else if (tag.equals("SingleSelection")) {
                // A self-contained selection has no Choice children, so it is accepted only when
                // it has a ChoiceListReaderJavaMethod attribute, and it is stored in the item list
                // at once.
                if (this.isTagSingle()) {
                    if (this.getTagProperty("ChoiceListReaderJavaMethod") == null) {
                        throw new IOException("Selection element should have Item subnodes: " + tag);
                    }

                    String key = this.getTagProperty("Key");
                    if (key == null) {
                        throw new IOException("Key attribute is mandatory for element: " + tag);
                    }

                    String label = this.getTagProperty("Label");
                    String tooltip = this.getTagProperty("Tooltip");
                    String choiceListReaderJavaMethod = this.getTagProperty("ChoiceListReaderJavaMethod");
                    item = single = new SingleSelectionItem(key, label, tooltip, choiceListReaderJavaMethod);
                    this.setIndentation(item);
                    itemList.add(single);
                    single = null;
                } else if (!this.isTagClosing()) {
                    String key = this.getTagProperty("Key");
                    if (key == null) {
                        throw new IOException("Key attribute is mandatory for element: " + tag);
                    }

                    String label = this.getTagProperty("Label");
                    String tooltip = this.getTagProperty("Tooltip");
                    String choiceListReaderJavaMethod = this.getTagProperty("ChoiceListReaderJavaMethod");
                    // The constructor is chosen by whether a reader method is named; in both
                    // cases, Choice children read before the closing tag are collected in
                    // choiceList.
                    if (choiceListReaderJavaMethod != null) {
                        item = single = new SingleSelectionItem(key, label, tooltip, choiceListReaderJavaMethod);
                    } else {
                        item = single = new SingleSelectionItem(key, label, tooltip);
                    }

                    this.setIndentation(item);
                } else {
                    // Collected choices are applied only when the item has no choices yet, and
                    // choiceList is cleared only in that case.
                    if (single.getChoices() == null) {
                        Choice[] choices = new Choice[choiceList.size()];
                        choiceList.toArray(choices);
                        single.setChoices(choices);
                        choiceList.clear();
                    }

                    itemList.add(single);
                    single = null;
                }
            } else if (tag.equals("MultipleSelection")) {
                // Multiple selections and radio groups must have Choice children, so a
                // self-contained tag is rejected.
                if (this.isTagSingle()) {
                    throw new IOException("Selection element should have Item subnodes: " + tag);
                }

                if (!this.isTagClosing()) {
                    String key = this.getTagProperty("Key");
                    if (key == null) {
                        throw new IOException("Key attribute is mandatory for element: " + tag);
                    }

                    String label = this.getTagProperty("Label");
                    String tooltip = this.getTagProperty("Tooltip");
                    item = multiple = new MultipleSelectionItem(key, label, tooltip);
                    this.setIndentation(item);
                    // The item keeps its own verification setting unless Verify is false, in any
                    // letter case.
                    if ("false".equalsIgnoreCase(this.getTagProperty("Verify"))) {
                        multiple.setVerifySelection(false);
                    }
                } else {
                    Choice[] choices = new Choice[choiceList.size()];
                    choiceList.toArray(choices);
                    multiple.setChoices(choices);
                    choiceList.clear();
                    itemList.add(multiple);
                    multiple = null;
                }
            } else if (tag.equals("RadioButtonGroup")) {
                if (this.isTagSingle()) {
                    throw new IOException("Selection element should have Item subnodes: " + tag);
                }

                if (!this.isTagClosing()) {
                    String key = this.getTagProperty("Key");
                    if (key == null) {
                        throw new IOException("Key attribute is mandatory for element: " + tag);
                    }

                    String title = this.getTagProperty("Title");
                    // Only a choice of this group can be its default.
                    defselectedChoice = null;
                    item = radioGroup = new RadioButtonGroupItem(key, title);
                    this.setIndentation(radioGroup);
                } else {
                    Choice[] choices = new Choice[choiceList.size()];
                    choiceList.toArray(choices);
                    Choice sel = null;

                    // If the settings select none of the choices, the choice marked Selected in
                    // the XML is selected instead; without one, setChoices selects the first.
                    for(int k = 0; k < choices.length; ++k) {
                        if (choices[k].isSelected()) {
                            sel = choices[k];
                            break;
                        }
                    }

                    // Example: choices a and b with b marked Selected and no stored setting.
                    // getSelected has already marked b, so sel is b and nothing changes here. If
                    // the stored value is c, which matches neither choice, both start unselected
                    // and b is selected here.
                    if (sel == null && defselectedChoice != null) {
                        defselectedChoice.setSelected(true);
                    }

                    radioGroup.setChoices(choices);
                    choiceList.clear();
                    itemList.add(radioGroup);
                    radioGroup = null;
                }
            } else if (tag.equals("Choice")) {
                // A Choice tag must be self-contained and belong to the selection element that is
                // currently open; the key comes from the open single selection, else the multiple
                // selection, else the radio group.
                if (!this.isTagSingle()) {
                    throw new IOException("Item element should not have subnodes: " + tag);
                }

                String value = this.getTagProperty("Value");
                if (value == null) {
                    throw new IOException("Value attribute is mandatory for element: " + tag);
                }

                String text = this.getTagProperty("Text");
                if (text == null) {
                    throw new IOException("Text attribute is mandatory for element: " + tag);
                }

                String tooltip = this.getTagProperty("Tooltip");
                String key;
                if (single != null) {
                    key = single.key;
                } else if (multiple != null) {
                    key = multiple.key;
                } else {
                    key = radioGroup.key;
                }

                // Selected makes the choice's own value its default, so with no stored setting the
                // choice starts selected; when a setting is stored, the stored value decides.
                boolean defselected = "true".equalsIgnoreCase(this.getTagProperty("Selected"));
                String defval = defselected ? value : null;
                boolean selected = getSelected(key, value, settings, defval);
                Choice choice = new Choice(value, text, tooltip, selected, defselected);
                choiceList.add(choice);
                if (defselected) {
                    defselectedChoice = choice;
                }
            } else if (!tag.equals("Dependencies") && tag.equals("Item")) {
                if (!this.isTagSingle()) {
                    throw new IOException("Item element should not have subnodes: " + tag);
                }

                String key = this.getTagProperty("Key");
                if (key == null) {
                    throw new IOException("Key attribute is mandatory for element: " + tag);
                }

                String range = this.getTagProperty("Range");
                if (range == null) {
                    throw new IOException("Range attribute is mandatory for element: " + tag);
                }

                if (item == null) {
                    throw new IOException("Dependency items should be subnodes of item elements: " + tag);
                }

                item.setDependency(key, range);
            }
        }

        // At the end, items and groups left outside any tab are gathered into an untitled pane.
        // pane stays null when there are none, and tabs stays null when no Tab element was read.
        if (!itemList.isEmpty()) {
            group = new ParameterGroup(null, null);
            group.setItems(new ParameterItem[itemList.size()]);
            itemList.toArray(group.getItems());
            groupList.add(group);
        }

        if (!groupList.isEmpty()) {
            pane = new ParameterTab(null, null);
            pane.setGroups(new ParameterGroup[groupList.size()]);
            groupList.toArray(pane.getGroups());
        }

        ParameterTab[] tabs = null;
        if (!tabList.isEmpty()) {
            tabs = new ParameterTab[tabList.size()];
            tabList.toArray(tabs);
        }

        return new ParameterPanel(pane, tabs);
    }

    /**
     * Reads the Indent attribute of the tag just read, so it has to run before the next
     * readNextTag call. A non-numeric Indent throws NumberFormatException, which is not an
     * IOException and so passes through createPanel unwrapped.
     */
    private void setIndentation(ParameterItem item) {
        String indentProp = this.getTagProperty("Indent");
        if (indentProp != null) {
            item.setIndentation(Integer.valueOf(indentProp));
        }

    }

    /**
     * Example: with settings holding key=5 the result is 5. If the key is missing or set to an
     * empty string, or if settings is null, the result is defval.
     */
    private static String getValue(String key, Properties settings, String defval) {
        String value = defval;
        if (settings != null) {
            value = settings.getProperty(key);
            if (value == null || value.length() == 0) {
                value = defval;
            }
        }

        return value;
    }

    /**
     * Tells whether a choice value is part of the current setting for the key, which may list
     * several values separated by commas. Example: the setting a,b and the value b give the text
     * ,a,b, which contains ,b, so the result is true; the value c gives false. A null setting with
     * no default gives false.
     */
    private static boolean getSelected(String key, String value, Properties settings, String defval) {
        String setval = getValue(key, settings, defval);
        if (setval == null) {
            return false;
        } else if (setval.equals(value)) {
            return true;
        } else {
            char delim = ',';
            setval = delim + setval + delim;
            int k = setval.indexOf(delim + value + delim);
            return k != -1;
        }
    }
}
