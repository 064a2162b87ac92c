/*
 * Collects result molecule arrays from successive plugin runs and shows them side by side. Each
 * store() call appends the plugin's current result array. getResultComponent then places the first
 * molecule of every run in a left panel and the remaining molecules in a right panel, joined by a
 * split pane.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPluginDisplay;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class MultipleDataDisplay extends CalculatorPluginDisplay {

    private int cellSize1 = 150;
    private int cellSize2 = 150;

    public MultipleDataDisplay() {
    }

    public void store() throws PluginException {
        Molecule[] mols = getPlugin().getResultMolecules();
        if (mols != null) {
            if (resultMolList == null) {
                resultMolList = new ArrayList();
            }
            // The whole array from one run is one list entry; a run with no results (null) adds
            // nothing.
            resultMolList.add(mols);
        }
    }

    protected void setCellSize(int cellSize1, int cellSize2) {
        this.cellSize1 = cellSize1;
        this.cellSize2 = cellSize2;
    }


    public Component getResultComponent() throws PluginException {
        if ((resultMolList != null) && (!resultMolList.isEmpty())) {
            // Restructuring data for two panels
            Molecule[] m = (Molecule[]) resultMolList.get(0);
            // The first run fixes t, the number of molecules per run, and every later run must
            // match it.
            int t = m.length;
            int s = resultMolList.size();
            int rows = 1;
            int cols1 = 1;
            // Each row of the right panel holds one run's remaining molecules. With s = 3 runs of
            // t = 4, mols1 gets 3 molecules and mols2 gets 9, filled run by run, shown in 3
            // columns.
            int cols2 = t - 1;
            Molecule[] mols1 = new Molecule[s];
            Molecule[] mols2 = new Molecule[(t - 1) * s];
            int k = 0;
            for (int i = 0; i < s; i++) {
                m = (Molecule[]) resultMolList.get(i);
                if (m.length != t) {
                    throw new PluginException("Unexpected number of result molecules: " + m.length);
                }
                mols1[i] = m[0];
                for (int j = 1; j < t; j++) {
                    mols2[k++] = m[j];
                }
            }

            ViewPanel panel1 = createViewPanel(mols1, rows, cols1, cellSize1, TEXT);
            // With one molecule per run there is nothing for the right panel, so the left panel
            // alone is returned.
            if (t == 1) {
                return panel1;
            }
            ViewPanel panel2 = createViewPanel(mols2, rows, cols2, cellSize2, LABEL);

            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
            splitPane.setOneTouchExpandable(true);
            splitPane.setRightComponent(panel2);
            splitPane.setLeftComponent(panel1);
            /*
			 * release F8 and F6 from the split pane's key bindings
			 */
            InputMap map = SwingUtilities.getUIInputMap(splitPane, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            // Removing these keystrokes from the split pane's ancestor input map stops it from
            // consuming F8 and F6, so they reach other bindings.
            map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
            map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));

            return splitPane;
        }

        // Nothing stored yet, so there is no component.
        return null;
    }

}
