/*
 * Runs a calculator plugin for a molecule panel and shows its results in Swing windows. run stores
 * the factory and panel, and then the private runPlugin steps go in order: show the options pane
 * if one exists, build the display and plugin, copy the option values into the shared parameters,
 * choose the input molecule, and run. If the plugin cannot handle several fragments, it runs once
 * per fragment. Each failure is sent to the panel's error display, and a finally block clears the
 * display and re-enables the pane.
 */
package beldetia.marvin.plugin;

import beldetia.common.util.MProgressMonitor;
import beldetia.license.LicenseException;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.gui.OptionsPane;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DemoCalculatorPluginRunner implements CalculatorPluginRunner {

    /**
     * Puts an exception message on its own line below the "Cannot run plugin" heading.
     */
    private static final String lineSep = System.getProperty("line.separator");

    protected MolPanel mpan = null;
    private PluginFactory factory = null;
    /**
     * This one instance is reused across runs, and this class never clears it, so keys from an
     * earlier run stay unless the options pane overwrites them.
     */
    private Properties parameters = new Properties();
    
    @Override
    public void run(CalculatorPuginParameters data) {
        // factory and mpan must be set before runPlugin or error use them.
        this.factory = data.getFactory();
        this.mpan = data.getPanel();
        runPlugin(data);
    }

    /**
     * Runs the plugin.
     */
    private void runPlugin(CalculatorPuginParameters data) {
        CalculatorPluginDisplay display = null;
        OptionsPane opane = null;
        try {
            opane = factory.getOptionsPane(data.getIndex());
            // show the options pane and stop here
            // unless it is both visible and focused
            if (opane != null) {
                // If the pane is hidden or unfocused, this call only brings it up. The calculation
                // goes ahead only on a call made while the pane is visible and focused.
                if (!opane.isVisible() || !opane.isFocused()) {
                    showOptionsPane(opane);
                    return;
                }
            }
        } catch (PluginException e) {
            // When the pane cannot be obtained, the error is reported and the run goes on with
            // opane null, so no option values are applied.
            error("Cannot get OptionsPane: "
				  + factory.getKey(data.getIndex()), e.getException());
        }

        try {
            if (opane != null) {
                showOptionsPane(opane);
			}
            // mol panel may be empty
            if (data.getMolecule() == null) {
				// This early return still passes through the finally block, which re-enables the
				// pane's actions.
				return;
			}
            // create display and plugin
            display = factory.getDisplay(data.getIndex());
            CalculatorPlugin plugin = display.getPlugin();
            // set license
            plugin.setLicenseEnvironment(data.getLenv());
            // set cell index
            display.setCellIndex(data.getIcell());

            // we are ready for calc....
            if (opane != null) {
                opane.getParameters(parameters);
                // Disabling the pane's actions stops another run from starting until the finally
                // block enables them again.
                opane.setActionsEnabled(false);
            }
            // run the plugin
            if ("3D Alignment".equals(plugin.getProductName())) {
                runPlugin(parameters, plugin, display, data.getMolecule());
            } else if ("Free Plugin".equals(plugin.getProductName())) {
                runPlugin(parameters, plugin, display, data.getInputMoleculeSupplier().get());
            } else {
                if (!data.getInputMoleculeSupplier().isSelectionComplete()) {
                    throw new IllegalArgumentException("Only complete molecules should be selected. Cutting bonds with selection is not permitted.");
                }
                runPlugin(parameters, plugin, display, data.getInputMoleculeSupplier().get());
            }
        } catch (LicenseException e) {
            error(e.getMessage(), e);
        } catch (RuntimeException e) {
            // When the message is null, only the plugin's menu name is shown.
            String msg = (e.getMessage() != null) ? (lineSep + e.getMessage()) : "";
            error("Cannot run plugin: " + factory.getMenu(data.getIndex()) + msg, e);
        } catch (PluginException e) {
            error("Cannot run plugin: "
					+ factory.getMenu(data.getIndex()) + lineSep + e.getMessage(),
					e.getException());
        } finally {
            // clean up
            if (display != null) {
                display.clear();
            }
            if (opane != null) {
                opane.setActionsEnabled(true);
			}
        }
    }

    /**
     * Shows the given OptionsPane on the EDT.
     *
     * @param opane
     */
    private void showOptionsPane(final OptionsPane opane) {
        // Off the event dispatch thread, the pane is shown later through a queued task, so this
        // method can return before the pane appears.
        if (SwingUtilities.isEventDispatchThread()) {
            showOptionsPaneImpl(opane);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showOptionsPaneImpl(opane);
                }
            });
        }
    }

    /**
     * Shows the OptionsPane.
     *
     * @param opane
     */
    private void showOptionsPaneImpl(OptionsPane opane) {
        // Only a pane that is not on screen gets its look and feel refreshed and is re-packed, so
        // a pane that is already showing keeps its layout.
        if (!opane.isShowing()) {
            SwingUtilities.updateComponentTreeUI(opane);
            opane.pack();
        }
        opane.setVisible(true);
        opane.toFront();
    }

    /**
     * Runs the plugin.
	 * @throws PluginException 
     */
    private void runPlugin(Properties params, CalculatorPlugin plugin,
            CalculatorPluginDisplay display, Molecule mol) throws PluginException {
        if (params != null) {
            // store params
            plugin.setParameters(params);
            display.setParameters(params);
        }
        MProgressMonitor pmon = display.getProgressMonitor(display.getParent());
        plugin.setProgressMonitor(pmon);
        boolean componentDisplayed = false;
        // Example: a molecule of three fragments with a plugin that cannot handle several
        // fragments runs three times. A single-result display shows each fragment with index 0, 1
        // and 2, while a multiple display shows one combined result after the loop.
        if (!plugin.handlesMultiFragmentMolecules() && mol.getFragCount() > 1) {
            if (mol.isReaction()) {
                RxnMolecule rxn = RxnMolecule.getReaction(mol);
                // The reaction arrow is passed to the display before the reaction is split into
                // fragments.
                display.setReactionArrow(rxn.getReactionArrow());
            }
            Molecule[] frags = mol.convertToFrags();
            for (int i = 0; i < frags.length; i++) {
                runPlugin(plugin, display, frags[i]);
                if (!display.isMultipleDisplay()) {
                    // The |= counts the run as displayed if any one fragment produced a component.
                    componentDisplayed |= displayResult(display, plugin.isOK(), i);
                }
            }
            if (display.isMultipleDisplay()) {
                // The combined result is shown with ok set to true, whatever each fragment's isOK
                // returned.
                componentDisplayed = displayResult(display, true, 0);
            }
        } else {
            runPlugin(plugin, display, mol);
            componentDisplayed = displayResult(display, plugin.isOK(), 0);
        }
        if (!componentDisplayed) {
            // When nothing was shown, the display's error component is shown instead.
            displayError(display);
        }
    }

	/**
	 * Runs the plugin.
	 * @throws PluginException 
	 */
	private void runPlugin(CalculatorPlugin plugin,
			CalculatorPluginDisplay display, Molecule mol) throws PluginException {
		plugin.checkMolecule(mol);
		plugin.setMolecule(mol, true, false);
		if (plugin.run()) {
			// The display stores a result only when run reports success.
			display.store();
		}
	}

	private void displayError(CalculatorPluginDisplay display) throws PluginException {
	    displayResult(display.getParameterPanel() != null
	                    ? display.getParameterPanel().getComponent()
	                    : null,
	            display.getRemark(),
				display.getErrorComponent(), display.getTitle(), 0);
	}

	/**
	 * Returns whether a result component existed. On success it shows the result and then clears
	 * the display, and on failure it calls pop instead.
	 */
	private boolean displayResult(CalculatorPluginDisplay display, boolean ok, int d) throws PluginException {
		Component comp = null;
		if (ok) {
			comp = display.getResultComponent();
			// The parameter panel's component is used as the parent if there is one, and otherwise
			// the result component itself.
			displayResult(
					display.getParameterPanel() != null
							? display.getParameterPanel().getComponent()
							: display.getResultComponent(),
					display.getRemark(), comp, display.getTitle(), d);
			display.clear();
		} else {
			display.pop();
		}

		return (comp != null);
	}

	private void displayResult(Component parent, String remark,
			Component component, String title, int d) throws PluginException {

		if (remark != null) {
			// The warning is modal and appears before the result, even when there is no component
			// to show.
			JOptionPane.showMessageDialog(parent, remark, "Warning", JOptionPane.WARNING_MESSAGE);
		}
		if (component == null) {
			return;
		}
		// A JOptionPane gets its own dialog. A window is shown directly, moved down and right by
		// d×30 pixels (for d=2, that is 60 pixels), so that fragment windows stack. Any other
		// component goes into a new JDialog owned by the nearest Dialog above parent, or else the
		// nearest Frame, or else no owner.
		if (component instanceof JOptionPane) {
			JDialog dialog = ((JOptionPane) component).createDialog(parent, title);
			dialog.setVisible(true);
			dialog.toFront();
		} else if (component instanceof JDialog || component instanceof JFrame) {
			if (d > 0) {
				Point point = component.getLocation();
				component.setLocation(point.x + d * 30, point.y + d * 30);
			}
			component.setVisible(true);
		} else {
			try {
				JDialog dialog = null;
				{
					Dialog pd = (Dialog) SwingUtilities.getAncestorOfClass(
							Dialog.class, parent);
					if (pd != null) {
						dialog = new JDialog(pd);
					} else {
						Frame pw = (Frame) SwingUtilities.getAncestorOfClass(
								Frame.class, parent);
						if (pw != null) {
							dialog = new JDialog(pw);
						} else {
							dialog = new JDialog();
						}
					}

				}

				dialog.setTitle(title);
				dialog.getContentPane().add(component);
				dialog.pack();
				dialog.setLocationRelativeTo(parent);

				if (d > 0) {
					Point point = component.getLocation();
					component.setLocation(point.x + d * 30, point.y + d * 30);
				}
				dialog.setVisible(true);
				dialog.toFront();
			} catch (Exception e) {
				// Any failure while building the dialog becomes a PluginException for the caller.
				throw new PluginException(e);
			}
		}
	}

	private void error(String msg, Throwable e) {
		mpan.getErrorDisplay().error(msg, e);
	}

}
