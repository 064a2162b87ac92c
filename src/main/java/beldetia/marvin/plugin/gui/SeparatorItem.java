/*
 * Keyless parameter item that shows only a separator line; it holds no value, so getValue is null
 * and saving, reloading and restoring do nothing.
 */
package beldetia.marvin.plugin.gui;

import java.awt.Component;

import javax.swing.JSeparator;

public class SeparatorItem extends ParameterItem
{
	/** Constructor. */
	public SeparatorItem() {
		super(null);		// no key

		components = new Component[] {new JSeparator()};
	}

	public boolean isEnabled()	{ return components[ 0].isEnabled();}

	public String getValue() { return null;}

	public void save() {}
	public void reload() {}
	public void restoreDefault() {}
}
