/*
 * A text parameter shown as a label beside an eight-column text field whose edits notify
 * listeners. getValue reads the live field, so unsaved edits count, while save, reload and
 * restoreDefault move text between the field, the stored text and the default.
 */
package beldetia.marvin.plugin.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextItem extends ParameterItem
{
	protected String label = null;
	protected JTextField textfield = null;
	protected String text = null;
	protected String defval = null;

	TextItem(String key, String label, String tooltip, String text, String defval)
	{
		super(key);
		this.label = label;
		this.tooltip = tooltip;
		this.text = text;
		this.defval = defval;
		JLabel jlabel = new JLabel(label);
		jlabel.setToolTipText(getTolTipText());
		// This must run before components is built, or the array would hold a null field.
		setTextField(text);
		components = new Component[] {jlabel, textfield};
	}
	
	protected void setTextField(String text)
	{
		// A null text gives an empty field.
		textfield = (text != null) ? new JTextField(text, 8) : new JTextField(8);
		// every edit of the field notifies the item's listeners
		textfield.getDocument().addDocumentListener(
			new DocumentListener()
			{
				@Override
				public void changedUpdate(DocumentEvent e)
				{
					notifyListeners();
				}

				@Override
				public void insertUpdate(DocumentEvent e)
				{
					notifyListeners();
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					notifyListeners();
				}
			}
		);
	}

	@Override
	public String getValue()
	{
		return textfield.getText();
	}

	@Override
	public void save()
	{
		text = textfield.getText();
	}
	
	@Override
	public void reload()
	{
		// setText fires the document listener, so reload and restoreDefault also notify listeners.
		textfield.setText(text);
	}

	@Override
	public void restoreDefault()
	{
		textfield.setText(defval);
	}
}
