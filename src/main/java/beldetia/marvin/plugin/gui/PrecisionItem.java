/*
 * Offers a fixed single selection of 0 to 3 decimal places, preselecting the given value and
 * marking the default; 2 is used wherever either value is missing or is not a valid index.
 */
package beldetia.marvin.plugin.gui;

public class PrecisionItem extends SingleSelectionItem {
    Choice[] CHOICES;

    public PrecisionItem(String key, String label, String tooltip, String value, String defval) {
        super(key, label, tooltip);
        CHOICES = new Choice[]{new Choice("0", "0", null, false, false), new Choice("1", "1", null, false, false), new Choice("2", "2", null, false, false), new Choice("3", "3", null, false, false)};

        CHOICES[this.getIndex(value, 2)].setSelected(true);
        CHOICES[this.getIndex(defval, 2)].setDefval(true);
        super.setChoices(CHOICES);
    }

    /**
     * Parses text as an index into CHOICES, so CHOICES must be assigned first. Example: 3 gives 3,
     * while 5, -1, abc or null give defaultIndex.
     */
    private int getIndex(String text, int defaultIndex) {
        int index = defaultIndex;
        if (text != null) {
            try {
                index = Integer.parseInt(text);
                if (index < 0 || index >= this.CHOICES.length) {
                    index = defaultIndex;
                }
            } catch (NumberFormatException e) {
                index = defaultIndex;
            }
        }

        return index;
    }
}
