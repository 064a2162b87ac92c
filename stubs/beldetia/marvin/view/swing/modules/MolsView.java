// Stand-in for the host's molecule table viewer module.
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * Builds a view panel for a number of molecules, or of empty cells to be filled later.
 */
public class MolsView {

    private int size = 200;
    private int visibleRows = 1;
    private int cols = 1;
    private int dim;
    private Molecule[] mols;
    private boolean animation;
    private int cells;

    public void setSize(int size) {
        this.size = size;
    }

    public void setVisibleRows(int rows) {
        visibleRows = rows;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public void setMols(Molecule[] mols) {
        this.mols = mols;
    }

    /**
     * In an animation the molecules are shown one after another in one cell.
     */
    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    public void setCells(int cells) {
        this.cells = cells;
    }

    /**
     * @return the panel, or null when there is nothing to show
     */
    public ViewPanel createViewPanel() {
        int n = mols != null ? (animation ? Math.min(mols.length, 1) : mols.length) : cells;
        if (n <= 0) {
            return null;
        }
        ViewPanel vp = new ViewPanel(null, dim, null);
        Properties props = new Properties();
        props.setProperty("rows", "" + ((n + cols - 1) / cols));
        props.setProperty("cols", "" + cols);
        props.setProperty("visibleRows", "" + visibleRows);
        props.setProperty("param", ":M:" + size + ":" + size);
        vp.setProperties(props);
        if (mols != null) {
            for (int i = 0; i < n; i++) {
                vp.setM(i, animation ? mols : new Molecule[] {mols[i]});
            }
        }
        return vp;
    }
}
