/*
 * Checks two helpers of the plugin package. One is the licence dialog that offers a demo page,
 * answered through SwingSupport. The other is PluginMDocSource, which serves documents from an
 * iterator under a record limit and reports a failing iterator as an IOException. Windows a test
 * leaves open are disposed after it.
 */
package beldetia.marvin.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.license.LicenseException;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DemoAndDocSourceTest {

    @AfterEach
    void closeWindows() throws Exception {
        SwingSupport.disposeAll();
    }

    @Test
    void demoPageDialogReturnsTheChosenOption() throws Exception {
        DemoPageDialog dialog = new DemoPageDialog("Atom Count", null);
        // The dialog's show method is passed along with the text to expect, HTML tags included,
        // and the label of the button to press; each button gives its own Option.
        assertEquals(DemoPageDialog.Option.CANCEL,
                SwingSupport.answerModal(dialog::show, "No valid license found for <b>Atom Count</b>", "Cancel"));
        assertEquals(DemoPageDialog.Option.GO_TO_DEMO,
                SwingSupport.answerModal(dialog::show, "No valid license found", "Go to demo site"));
    }

    @Test
    void documentsUpToTheLimit() throws Exception {
        List<MDocument> docs = List.of(new MDocument(new Molecule()), new MDocument(new Molecule()),
                new MDocument(new Molecule()));
        PluginMDocSource source = new PluginMDocSource(docs.iterator(), -1);
        source.limitRecordCount(5);
        // A later, lower limit replaces the earlier one, so the maximum is 2 although three
        // documents are available.
        source.limitRecordCount(2);
        assertEquals(2, source.getRecordCountMax());
        assertSame(docs.get(0), source.nextDoc());
        // skipRecord consumes the second record and reaches the limit, so the next nextDoc returns
        // null and the count stays at 2.
        assertTrue(source.skipRecord());
        assertNull(source.nextDoc());
        assertEquals(2, source.getRecordCount());
        assertTrue(source.isEndReached());

        Iterator<Object> failing = new Iterator<Object>() {
            public boolean hasNext() {
                return true;
            }

            public Object next() {
                // The LicenseException thrown by the iterator reaches the caller as an IOException
                // with the same message.
                throw new LicenseException("No valid licence for X.");
            }
        };
        assertEquals("No valid licence for X.",
                assertThrows(IOException.class, () -> new PluginMDocSource(failing, 1).nextDoc()).getMessage());
    }
}
