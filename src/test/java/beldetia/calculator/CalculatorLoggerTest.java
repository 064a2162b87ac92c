/*
 * Tests CalculatorLogger writing messages either as SD file data fields or as tab-separated SMILES
 * lines, its log levels, time limit and off switch, and SimpleLogger's plain text lines to a file
 * or standard error.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalculatorLoggerTest {

    @TempDir
    Path dir;

    @Test
    void logsMessagesAsStructureRecords() throws Exception {
        Path file = dir.resolve("log.sdf");
        CalculatorLogger logger = new CalculatorLogger(file.toString(), "sdf");
        logger.setLogLevel("warning");
        Molecule mol = MolImporter.importMol("CCO");
        logger.log(mol, "logp", "first", "second");
        logger.close();
        String sdf = Files.readString(file);
        // At warning level each message becomes its own data field, named WARNING then WARNING1,
        // with the command name before the text.
        assertTrue(sdf.contains("M  END\n> <WARNING>\nlogp : first\n\n> <WARNING1>\nlogp : second\n\n$$$$\n"), sdf);
        // Logging adds no property to the molecule itself.
        assertEquals(0, mol.properties().getKeys().length);
        // a file that cannot be opened logs nothing
        new CalculatorLogger(dir.resolve("missing/log.sdf").toString(), "sdf").log(mol, "logp", new IllegalStateException());
    }

    @Test
    void levelsTimesAndColumns() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CalculatorLogger logger = new CalculatorLogger(out, "smiles");
        Molecule mol = MolImporter.importMol("CCO");
        // _MOLCOUNT fills the second column of each line.
        mol.setProperty("_MOLCOUNT", "7");
        logger.log(mol, "logp", "dropped at the default level");
        logger.log(mol, "logp", 5.0);
        logger.setTimeLimit(2.0);
        logger.log(mol, "logp", 1.0);
        // The 5.0 logged before any limit and the 1.0 under the 2.0 limit are dropped; 2.54 is
        // written as 2.5.
        logger.log(mol, "logp", 2.54);
        logger.setCommandLineParameters(new String[] {"logp", "-H", "7"});
        logger.log(mol, "logp", new IllegalArgumentException("bad input"));
        logger.setLogLevel(CalculatorLogger.Level.OFF);
        // At OFF even an exception is dropped, so only two lines remain.
        logger.log(mol, "logp", new IllegalStateException("hidden"));
        assertEquals("CCO\t7\t2.5\t\t\nCCO\t7\t\t\tlogp: bad input\n", out.toString());
    }

    @Test
    void simpleLoggerWritesLines() throws IOException {
        Path file = dir.resolve("log.txt");
        SimpleLogger logger = new SimpleLogger(file.toString());
        Molecule mol = MolImporter.importMol("CCO");
        logger.log(mol, "logp", new IllegalArgumentException("bad"));
        mol.setProperty("_MOLCOUNT", "3");
        logger.log(mol, CalculatorLogger.Level.WARNING, "logp", "a", "b");
        // The first line has no count because _MOLCOUNT is set only afterwards; then each message
        // gets its own line prefixed by the count 3.
        assertEquals("logp : java.lang.IllegalArgumentException: bad\n3\tlogp : a\n3\tlogp : b\n",
                Files.readString(file));

        // Standard error is swapped for a buffer and restored in finally, so a failure cannot
        // leave it redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            new SimpleLogger().log(mol, "logp", "on standard error");
        } finally {
            System.setErr(err);
        }
        assertEquals("3\tlogp : logp : on standard error\n", captured.toString());
    }
}
