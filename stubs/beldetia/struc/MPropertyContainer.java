// Stand-in for the toolkit's molecule property container.
package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named properties of a molecule, kept in the order they were first set.
 */
public class MPropertyContainer {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public String[] getKeys() {
        return values.keySet().toArray(new String[0]);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Sets a property; a null value removes it.
     */
    public void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    void copyTo(MPropertyContainer other) {
        other.values.putAll(values);
    }
}
