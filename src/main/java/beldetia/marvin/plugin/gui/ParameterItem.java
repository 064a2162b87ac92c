/*
 * Base for one editable parameter: ParameterPanel places its Swing components in a row and reads
 * its key and value. Items also listen to each other. setDependency records which value another
 * item's key must hold, ParameterPanel registers this item as a listener on that item, and
 * notifyListeners fires an event that actionPerformed checks against the recorded range to enable
 * or disable the components.
 */
package beldetia.marvin.plugin.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public abstract class ParameterItem implements ActionListener {

  /**
   * The maximum number of characters per line in the tooltip text when it is converted to multiline string.
   */
  protected static int TOOLTIP_LINE_LENGTH = 80;
  protected String key = null;
  protected String tooltip = null;
  private int indentation = 0;
  Component[] components = null; // subclasses MUST populate this field
  /**
   * Maps the key of another item to the value that item must have for this one to stay enabled.
   */
  Properties dependencies = null;
  ArrayList listeners = null;
  /**
   * The item whose out-of-range value disabled this one; null means enabled, which is what
   * isEnabled reports.
   */
  ParameterItem disabledBy = null;

  public ParameterItem(String key) {
    this.key = key;
  }

  public final void setIndentation(int indentation) {
    this.indentation = indentation;
  }

  public final int getIndentation() {
    return indentation;
  }

  public final String getKey() {
    return key;
  }

  public final Component[] getComponents() {
    return components;
  }

  public abstract String getValue();

  /**
   * Converts through ParameterItemUtil: null stays null, text already wrapped in html tags is
   * returned as is, and otherwise each newline-separated line ends in a br tag.
   */
  public String getTolTipText() {
    return ParameterItemUtil.convertToMultiLineHtmlString(tooltip);
  }

  public abstract void save();

  public abstract void reload();

  public abstract void restoreDefault();

  /**
   * Null means the value is acceptable; ParameterPanel collects non-null messages from enabled
   * items.
   */
  public String verify() {
    return null;
  }

  /**
   * The default match is exact string equality, so the range "on" matches only the value "on".
   */
  public boolean isValueInRange(String range) {
    return range.equals(getValue());
  }

  /*
   * If the parameter item with depKey key has a value in range deprange
   * then this params is enabled, otherwise disabled.
   */
  public void setDependency(String depkey, String deprange) {
    if (dependencies == null) {
      dependencies = new Properties();
    }
    dependencies.setProperty(depkey, deprange);
  }

  public void setEnabled(boolean enabled) {
    for (int i = 0; i < components.length; i++) {
      components[i].setEnabled(enabled);
    }
  }

  public boolean isEnabled() {
    return disabledBy == null;
  }

  /**
   * Only the first source that goes out of range disables the item, and only that same source
   * re-enables it. With dependencies on A and B, A out of range sets disabledBy to A, a later B
   * change is ignored, and A back in range enables the item again.
   */
  public void actionPerformed(ActionEvent ev) {
    Object o = ev.getSource();
    if (o instanceof ParameterItem) {
      ParameterItem source = (ParameterItem) o;
      String range = dependencies.getProperty(source.getKey());
      if (range != null) {
        boolean inrange = source.isValueInRange(range);
        if (inrange) {
          if (disabledBy == source) {
            setEnabled(true);
            disabledBy = null;
          }
        } else {
          if (disabledBy == null) {
            // disable this item
            setEnabled(false);
            disabledBy = source;
          }
        }
      }
    }
  }

  public void addActionListener(ActionListener l) {
    if (listeners == null) {
      listeners = new ArrayList();
    }
    listeners.add(l);
  }

  /**
   * The event carries this item as its source, id 0 and a null command, and listeners are called
   * synchronously in the order they were added.
   */
  protected final void notifyListeners() {
    if (listeners != null) {
      ActionEvent e = new ActionEvent(this, 0, null);
      for (Iterator it = listeners.iterator(); it.hasNext(); ) {
        ActionListener l = (ActionListener) it.next();
        l.actionPerformed(e);
      }
    }
  }

}
