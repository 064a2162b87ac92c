package beldetia.marvin.plugin.gui;

/**
 * One choice of a selection item: the value it stands for, the text shown, and whether it is
 * selected now and by default.
 */
class Choice {

    private final String value;
    private final String text;
    private final String tooltip;
    /**
     * Only selected and defval can change. A selection item's save() writes selected from its box.
     */
    private boolean selected;
    private boolean defval;

    Choice(String value, String text, String tooltip, boolean selected, boolean defval) {
        this.value = value;
        this.text = text;
        this.tooltip = tooltip;
        this.selected = selected;
        this.defval = defval;
    }

    String getValue() {
        return value;
    }

    String getText() {
        return text;
    }

    String getToolTipText() {
        return tooltip;
    }

    /**
     * A null tooltip means the choice has no help text.
     */
    boolean hasToolTip() {
        return tooltip != null;
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    boolean isDefval() {
        return defval;
    }

    void setDefval(boolean defval) {
        this.defval = defval;
    }
}
