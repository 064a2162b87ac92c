package beldetia.marvin.plugin.gui;

/**
 * A choice of colour palette by name, for coloring atoms by their results.
 */
public class ColorPaletteItem extends SingleSelectionItem {

    /**
     * Each name serves as both the value and the text of its choice.
     */
    private static final String[] PALETTES = {"Red to Blue"};

    ColorPaletteItem(String key, String label, String value, String defval) {
        super(key, label, null);
        Choice[] choices = new Choice[PALETTES.length];
        for (int i = 0; i < PALETTES.length; i++) {
            // The first palette stands in for a missing or unknown name.
            boolean selected = PALETTES[i].equals(value) || (i == 0 && !isPalette(value));
            // A null or unlisted name falls back to the first palette, "Red to Blue", for the
            // value and the default alike.
            boolean isDefault = PALETTES[i].equals(defval) || (i == 0 && !isPalette(defval));
            choices[i] = new Choice(PALETTES[i], PALETTES[i], null, selected, isDefault);
        }
        setChoices(choices);
    }

    private static boolean isPalette(String name) {
        for (String p : PALETTES) {
            if (p.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
