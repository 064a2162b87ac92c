/*
 * Tests ResultView, the window that shows plugin results, in two setups: top and bottom text areas
 * with the standard menu, and a molecule viewer with a chart. Menu items are found by component
 * name and clicked on the event thread, and what the view shows is read through
 * SwingSupport.texts.
 */
package beldetia.marvin.plugin.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.plugin.SwingSupport;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.Molecule;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ResultViewTest {

    @AfterEach
    void closeWindows() throws Exception {
        SwingSupport.disposeAll();
    }

    /**
     * Searches only the direct items of each top-level menu, matching the component name and not
     * the label, and raises AssertionError when nothing matches.
     */
    private static void choose(ResultView view, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int m = 0; m < view.getJMenuBar().getMenuCount(); m++) {
                JMenu menu = view.getJMenuBar().getMenu(m);
                for (int i = 0; i < menu.getItemCount(); i++) {
                    JMenuItem item = menu.getItem(i);
                    if (name.equals(item.getName())) {
                        item.doClick();
                        return;
                    }
                }
            }
            throw new AssertionError(name);
        });
    }

    @Test
    void textResultsWithTheirMenu() throws Exception {
        ResultView view = new ResultView("Result");
        view.setTopTextArea("top");
        view.setBottomTextArea("line 1\nline 2");
        view.setMenu();
        view.build();
        SwingUtilities.invokeAndWait(() -> view.setVisible(true));
        // With both text areas set, the first component of the content pane is a split pane.
        assertTrue(view.getContentPane().getComponent(0) instanceof JSplitPane);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures System.out because wrcon prints there; the finally block restores the stream
        // even if the click fails.
        System.setOut(new PrintStream(printed, true));
        try {
            choose(view, "wrcon");
        } finally {
            System.setOut(out);
        }
        // Line separators are normalized so the check passes on every platform; the top text is
        // printed first, then the bottom text, with each line ending in a break.
        assertEquals("top\nline 1\nline 2\n", printed.toString().replace(System.lineSeparator(), "\n"));

        choose(view, "selall");
        choose(view, "copy");
        // When both areas exist, Select All and Copy act on the bottom area only, so the clipboard
        // holds just its two lines.
        assertEquals("line 1\nline 2", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        choose(view, "close");
        // Close disposes the frame, so it is no longer displayable.
        assertFalse(view.isDisplayable());

        // with a top text area alone, the Edit items act on it
        ResultView top = new ResultView("Result");
        top.setTopTextArea("top only");
        top.setMenu();
        top.build();
        choose(top, "selall");
        choose(top, "copy");
        assertEquals("top only", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    void moleculeViewerAndChart() throws Exception {
        Molecule[] legend = {MolImporter.importMol("CCO"), MolImporter.importMol("CN")};
        // Stands in for a chart module and answers by the command name in args[0]; any other
        // command returns null.
        MarvinModule chart = args -> {
            switch ((String) args[0]) {
                case "getLegendMols": return legend;
                case "getLegendTexts": return new String[] {"ethanol", "methylamine"};
                case "getChartComponent": return new JLabel("chart");
                case "getSeries": return 1;
                default: return null;
            }
        };
        ResultView view = new ResultView("Result", null);
        view.setTopMolViewer(MolImporter.importMol("C"), "methane");
        view.setChart(chart);
        view.setMenu(new String[] {"Reset", "Detach"});
        view.build();
        // The viewer shows the molecule, its caption wrapped in html, and the chart label.
        assertEquals("[C, <html>methane</html>, chart]", SwingSupport.texts(view.getContentPane()).toString());
        // When a chart is set, the second menu's first item is Copy Chart Image...
        assertEquals("Copy Chart Image...", view.getJMenuBar().getMenu(1).getItem(0).getText());

        // A SELECTED event makes the view show the legend entry for the chart's series; getSeries
        // returns 1, so the second entry, CN with "methylamine", appears.
        view.itemStateChanged(new ItemEvent(new java.awt.Checkbox(), 0, "series", ItemEvent.SELECTED));
        assertEquals("[CN, <html>methylamine</html>, chart]", SwingSupport.texts(view.getContentPane()).toString());
        choose(view, "reset");
        assertEquals("[C, <html>methane</html>, chart]", SwingSupport.texts(view.getContentPane()).toString());
    }
}
