/*
 * Holds the title, tooltip and groups of one tab of a parameter panel; a tab with a null title and
 * tooltip also serves as the pane for groups outside any tab.
 */
package beldetia.marvin.plugin.gui;

import com.beldetia.common.annotations.PublicAPI;

@PublicAPI
public class ParameterTab {
    private String title = null;
    private String tooltip = null;
    /**
     * Null until setGroups runs; the panel builder fills it when the closing tag of the tab is
     * read.
     */
    private ParameterGroup[] groups = null;

    public ParameterTab(String title, String tooltip) {
        this.setTitle(title);
        this.setToolTipText(tooltip);
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getTitle() {
        return this.title;
    }

    void setToolTipText(String tooltip) {
        this.tooltip = tooltip;
    }

    String getToolTipText() {
        return this.tooltip;
    }

    void setGroups(ParameterGroup[] groups) {
        this.groups = groups;
    }

    ParameterGroup[] getGroups() {
        return this.groups;
    }
}
