/*
 * Builds a Swing panel of parameter items and serves it to the plugin through
 * ParameterPanelHandler. The constructor lays out an optional top-level tab and an optional tabbed
 * pane; each tab's groups become GPanels and each item's components become one grid row. It then
 * collects every item into the items field and wires each item to the items its dependencies name.
 * All later calls (read, save, reload, restore, verify) loop over that same items array in order.
 */
package beldetia.marvin.plugin.gui;

import beldetia.marvin.plugin.ParameterPanelHandler;

import com.beldetia.common.annotations.PublicAPI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

@PublicAPI
public class ParameterPanel extends JPanel implements ParameterPanelHandler {

  // The GPanel class is used so a tooltip can be set for the group panel.
  private class GPanel extends JPanel {

    public GPanel() {
    }

    /**
     * Group tooltips are converted to multiline html here, so callers can pass plain text.
     */
    @Override
    public void setToolTipText(String text) {
      super.setToolTipText(ParameterItemUtil.convertToMultiLineHtmlString(text));
    }
  }

  private class MTabbedPane extends JTabbedPane {

    public MTabbedPane(final int tabPlacement) {
      super(tabPlacement);
    }

    @Override
    public void setToolTipText(String text) {
      super.setToolTipText(ParameterItemUtil.convertToMultiLineHtmlString(text));
    }
  }


  protected ParameterItem[] items = null;

  public ParameterPanel(ParameterTab pane, ParameterTab[] tabs) {
    this(pane, tabs, null);
  }

  /**
   * When items is given, it is wrapped in one untitled group inside a new ParameterTab, and that
   * tab replaces the pane argument.
   */
  public ParameterPanel(ParameterTab pane,
                        ParameterTab[] tabs,
                        ParameterItem[] items) {
    setLayout(new BorderLayout());
    ArrayList<ParameterItem> itemList = new ArrayList<ParameterItem>();
    if (items != null) {
      itemList.addAll(Arrays.asList(items));

      // if there are items, there must also be a
      // pane, in order the items to be visible
      ParameterGroup group = null;
      ArrayList<ParameterGroup> groupList = new ArrayList<ParameterGroup>();
      // An empty items array creates no group, so the pane that was passed in is kept.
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
    }
    JPanel panel;
    if (pane != null) {
      panel = new JPanel();
      initTabPanel(panel, pane, itemList);
      // With tabs present, the single pane sits below the tabbed pane; otherwise it fills the
      // centre.
      add(panel, (tabs != null) ? BorderLayout.SOUTH : BorderLayout.CENTER);
    }
    if (tabs != null) {
      JTabbedPane tabbedPane = new MTabbedPane(JTabbedPane.TOP);
      for (int i = 0; i < tabs.length; i++) {
        panel = new JPanel();
        initTabPanel(panel, tabs[i], itemList);
        tabbedPane.add(tabs[i].getTitle(), panel);
        tabbedPane.setToolTipTextAt(i, tabs[i].getToolTipText());
      }
      // precaution for not to make tabs too narrow
      Dimension dim = tabbedPane.getPreferredSize();
      // Five tabs, for example, force a preferred width of at least 400 pixels.
      int width = Math.max(tabs.length * 80, dim.width);
      tabbedPane.setPreferredSize(new Dimension(width, dim.height));
      add(tabbedPane, BorderLayout.CENTER);
    }
    // itemList only becomes the items field in this case; it then holds the pane's items first,
    // followed by each tab's items in tab order.
    if (items == null) {
      // if no parameter items was given in the ParameterItem[] items parameter
      // then use the ones derived from the ParameterTab array
      items = new ParameterItem[itemList.size()];
      itemList.toArray(items);
    }
    this.items = items;
    addDependencyListeners();
  }

  /**
   * Appends every group's items to itemList as a side effect. gridy starts at RELATIVE (-1), so
   * the first increment puts the first group in row 0 and the next in row 1. REMAINDER with
   * horizontal fill gives each group a full-width row.
   */
  private void initTabPanel(JPanel panel, ParameterTab tab,
                            ArrayList<ParameterItem> itemList) {
    GridBagLayout gbl = new GridBagLayout();
    panel.setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    JPanel subpanel;
    ParameterGroup[] groups = tab.getGroups();
    if (groups != null) {
      for (int i = 0; i < tab.getGroups().length; i++) {
        itemList.addAll(Arrays.asList(tab.getGroups()[i].getItems()));
        gbc.gridy++;
        subpanel = new GPanel();
        initTabPanelGroup((GPanel) subpanel, tab.getGroups()[i]);
        panel.add(subpanel, gbc);
      }
    } else {
      // if no group then put an empty group panel on tab panel level
      gbc.gridy++;
      subpanel = new GPanel();
      panel.add(subpanel, gbc);
    }
  }

  /**
   * Requires the group's items to have been set, because they are iterated without a null check.
   */
  private void initTabPanelGroup(GPanel panel, ParameterGroup group) {
    if (group.getTitle() != null) {
      // set the title as a border of the group panel
      TitledBorder border = BorderFactory.createTitledBorder(group.getTitle());
      panel.setBorder(border);
    }
    if (group.getToolTipText() != null) {
      panel.setToolTipText(group.getToolTipText());
    }
    GridBagLayout gbl = new GridBagLayout();
    panel.setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets.top = 5;
    gbc.insets.right = 5;
    gbc.insets.bottom = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    ParameterItem[] items = group.getItems();
    for (int i = 0; i < items.length; i++) {
      // The left inset grows with indentation: indentation 2 gives 5 * 3 = 15 pixels.
      gbc.insets.left = 5 * (1 + items[i].getIndentation());
      Component[] components = items[i].getComponents();
      for (int j = 0; j < components.length; j++) {
        // Only the last component of an item ends the row, so each item occupies its own line.
        gbc.gridwidth = (j == components.length - 1) ? GridBagConstraints.REMAINDER : 1;
        if (items[i] instanceof SeparatorItem) {
          gbc.fill = GridBagConstraints.HORIZONTAL;
        } else {
          gbc.fill = components[j] instanceof JTextField ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        }
        // The first component gets weight 0 and later ones weight 1, 2 and so on, so spare width
        // goes to the later components.
        gbc.weightx = j;
        panel.add(components[j], gbc);
      }
    }
  }

  /**
   * Clears params first. Items without a key are skipped, and if two items share a key, the later
   * one overwrites the earlier. getValue must not return null, because Properties rejects null
   * values.
   */
  private void fillParameters(Properties params, boolean all) {
    params.clear();
    for (int i = 0; i < items.length; i++) {
      if (all || items[i].isEnabled()) {
        if (items[i].getKey() != null) {
          params.put(
              items[i].getKey(),
              items[i].getValue());
        }
      }
    }
  }

  /**
   * For each dependency key, only the first item in array order with that key gets the dependent
   * as a listener. Keys that match no item are ignored.
   */
  private void addDependencyListeners() {
    for (int i = 0; i < items.length; i++) {
      if (items[i].dependencies != null) {
        Enumeration depkeys = items[i].dependencies.keys();
        while (depkeys.hasMoreElements()) {
          String depkey = (String) depkeys.nextElement();
          for (int j = 0; j < items.length; j++) {
            if (depkey.equals(items[j].getKey())) {
              items[j].addActionListener(items[i]);
              break;
            }
          }
        }
      }
    }
    // notify listeners, that the initializing has been ready
    for (int i = items.length - 1; i >= 0; i--) {
      // Runs from the last item to the first, so every dependent evaluates its enabled state once
      // before the panel is shown.
      items[i].notifyListeners();
    }
  }

  public Component getComponent() {
    return this;
  }

  /**
   * Only enabled items are included, whereas getStoredParameters includes disabled ones too.
   */
  public void getParameters(Properties params) {
    fillParameters(params, false);
  }

  public void getStoredParameters(Properties params) {
    fillParameters(params, true);
  }

  public void saveParameters() {
    for (int i = 0; i < items.length; i++) {
      items[i].save();
    }
  }

  public void reloadParameters() {
    for (int i = 0; i < items.length; i++) {
      // Notifying after each reload lets dependents re-check their enabled state against the
      // reloaded value.
      items[i].reload();
      items[i].notifyListeners();
    }
  }

  public void restoreDefaultParameters() {
    for (int i = 0; i < items.length; i++) {
      items[i].restoreDefault();
      items[i].notifyListeners();
    }
  }

  /**
   * Disabled items are skipped. All messages are joined with newlines and shown in one error
   * dialog, and any message makes the result false.
   */
  public boolean verifyParameters() {
    String error = null;
    for (int i = 0; i < items.length; i++) {
      if (items[i].isEnabled()) {
        String vstr = items[i].verify();
        if (vstr != null) {
          if (error == null) {
            error = vstr;
          } else {
            error = error + "\n" + vstr;
          }
        }
      }
    }
    if (error != null) {
      JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  public boolean isOkActionEnabled() {
    return true;
  }
}
