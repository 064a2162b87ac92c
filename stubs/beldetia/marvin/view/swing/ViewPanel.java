// Stand-in for the host's structure viewer panel: no structure drawing, each molecule is shown
// as its SMILES in a grid of cells with the cell's label and text.
package beldetia.marvin.view.swing;

import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A grid of cells laid out by the rows and cols properties; each cell shows molecules, a label
 * below them and a text above them.
 */
public class ViewPanel extends JPanel {

    private final List<JPanel> cells = new ArrayList<JPanel>();
    private Dimension cellSize;
    private int borderWidth;
    private Color molbg = Color.white;
    private int editable;
    private boolean detachable;
    private int winmode;
    private int debug;

    public ViewPanel(Object parent, int dim, Object params) {
        setLayout(new GridLayout(0, 1));
    }

    public void setProperties(Properties props) {
        int rows = Integer.parseInt(props.getProperty("rows", "1"));
        int cols = Integer.parseInt(props.getProperty("cols", "1"));
        setLayout(new GridLayout(0, cols));
        // the cell size follows the molecule part of the "param" property, as in ":M:200:200"
        String[] param = props.getProperty("param", "").split(":");
        for (int i = 0; i + 2 < param.length; i++) {
            if (param[i].equals("M")) {
                cellSize = new Dimension(Integer.parseInt(param[i + 1]), Integer.parseInt(param[i + 2]));
            }
        }
        while (cells.size() < rows * cols) {
            cell(cells.size());
        }
    }

    private JPanel cell(int i) {
        while (cells.size() <= i) {
            JPanel cell = new JPanel(new BorderLayout());
            cell.setBackground(molbg);
            if (cellSize != null) {
                cell.setPreferredSize(cellSize);
            }
            cell.setBorder(BorderFactory.createLineBorder(Color.gray, borderWidth));
            cell.add(new JLabel("", SwingConstants.CENTER), BorderLayout.CENTER);
            cells.add(cell);
            add(cell);
        }
        return cells.get(i);
    }

    private void setPart(int i, String where, String text) {
        JPanel cell = cell(i);
        BorderLayout layout = (BorderLayout) cell.getLayout();
        JLabel label = (JLabel) layout.getLayoutComponent(where);
        if (label == null) {
            label = new JLabel("", SwingConstants.CENTER);
            cell.add(label, where);
        }
        label.setText(text);
        revalidate();
    }

    /**
     * Shows the molecules of a cell as their SMILES.
     */
    public void setM(int i, Molecule[] mols) {
        StringBuilder sb = new StringBuilder();
        for (Molecule m : mols) {
            sb.append(sb.length() > 0 ? " " : "").append(m.isQuery() ? m.toFormat("smarts") : m.toFormat("smiles"));
        }
        setPart(i, BorderLayout.CENTER, sb.toString());
    }

    /**
     * Sets the label below the molecules of a cell.
     */
    public void setL(int i, String label) {
        setPart(i, BorderLayout.SOUTH, label);
    }

    /**
     * Sets the text above the molecules of a cell; lines are kept.
     */
    public void setT(int i, String text) {
        boolean html = text.startsWith("<html>");
        setPart(i, BorderLayout.NORTH, html ? text : "<html>" + text.replace("&", "&amp;")
                .replace("<", "&lt;").replace("\n", "<br>") + "</html>");
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        for (JPanel cell : cells) {
            cell.setBorder(BorderFactory.createLineBorder(Color.gray, width));
        }
    }

    public void setMolbg(Color color) {
        molbg = color;
        for (JPanel cell : cells) {
            cell.setBackground(color);
        }
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public void setDetachable(boolean detachable) {
        this.detachable = detachable;
    }

    public void setWinmode(int mode, int cell) {
        winmode = mode;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public void beginHourglass() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endHourglass() {
        setCursor(Cursor.getDefaultCursor());
    }
}
