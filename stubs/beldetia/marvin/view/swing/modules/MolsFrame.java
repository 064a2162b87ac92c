// Stand-in for the host's window of result molecules.
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A window over the host's panel that shows the molecules of a document source in a view panel.
 */
public class MolsFrame extends JFrame {

    private MolPanel parent;
    private int cellSize = 200;
    private String selectButton;
    private int sourceCell;
    private ViewPanel viewPanel;
    private MDocSource docSource;

    public void setParent(MolPanel parent) {
        this.parent = parent;
    }

    public void setSize(int cellSize) {
        this.cellSize = cellSize;
    }

    public void setSelectButton(String text) {
        selectButton = text;
    }

    /**
     * The host's cell whose molecule the results came from.
     */
    public void setSourceCell(int cell) {
        sourceCell = cell;
    }

    public void setViewPanel(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    public void setDocSource(MDocSource docSource) {
        this.docSource = docSource;
    }

    /**
     * Fills the cells from the document source and lays the window out.
     */
    public void build() {
        getContentPane().setLayout(new BorderLayout());
        if (viewPanel != null) {
            try {
                MDocument doc;
                for (int i = 0; (doc = docSource.nextDoc()) != null; i++) {
                    viewPanel.setM(i, new Molecule[] {(Molecule) doc.getMainMoleculeGraph()});
                }
            } catch (IOException e) {
                System.err.println("Cannot read the result structures: " + e.getMessage());
            }
            JScrollPane scroll = new JScrollPane(viewPanel);
            scroll.setPreferredSize(new Dimension(2 * cellSize + 30, 2 * cellSize + 30));
            getContentPane().add(scroll, BorderLayout.CENTER);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (selectButton != null) {
            // The host would take the chosen structure into its cell; this stand-in only closes.
            JButton select = new JButton(selectButton);
            select.addActionListener(e -> dispose());
            buttons.add(select);
        }
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }
}
