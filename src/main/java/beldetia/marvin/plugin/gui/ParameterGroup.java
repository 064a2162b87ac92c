/*
 * Holds one titled set of parameter items, which ParameterPanel lays out as a single bordered
 * subpanel; the title, tooltip and items are plain settable fields.
 */
package beldetia.marvin.plugin.gui;

class ParameterGroup {
  private String title = null;
  private String tooltip = null;
  private ParameterItem[] items = null;

  ParameterGroup(String title, String tooltip) {
    setTitle(title);
    setToolTipText(tooltip);
  }

  void setTitle(String title) {
    this.title = title;
  }

  String getTitle() {
    return title;
  }

  void setToolTipText(String tooltip) {
    this.tooltip = tooltip;
  }

  /**
   * A null tooltip yields null; with a title, both lose their html tags and are joined as "title:
   * tooltip".
   */
  String getToolTipText() {
    if (tooltip == null) {
      return null;
    }
    if (title != null) {
      return ParameterItemUtil.removeHtmlTags(title) + ": " + ParameterItemUtil.removeHtmlTags(tooltip);
    } else {
      return tooltip;
    }
  }

  void setItems(ParameterItem[] items) {
    this.items = items;
  }

  ParameterItem[] getItems() {
    return items;
  }
}
