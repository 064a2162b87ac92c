/*
 * Checks that the database logger turns a warning about a molecule into one log_messages row
 * linked to that molecule's selection row and test run, and that each log call closes the
 * statements it opens. The test empties both tables, inserts a selection for molecule "mol-1" in
 * run 7 and keeps its generated key. It then logs through a logger built from URL and credentials,
 * and through one built on a proxied connection. Finally it reads the table back. Both tables must
 * already exist in the database that the environment points at.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Writes to the MariaDB that the test command starts, at the address its settings give.
 */
class DBLoggerTest {

    /**
     * Each setting is read from the environment and falls back to a local test database when its
     * variable is unset.
     */
    static final String URL = System.getenv().getOrDefault("DBLOGGER_URL", "jdbc:mysql://localhost:3306/beldetia_test");
    static final String USER = System.getenv().getOrDefault("DBLOGGER_USER", "beldetia");
    static final String PASSWORD = System.getenv().getOrDefault("DBLOGGER_PASSWORD", "beldetia");

    @Test
    void logsAMessageAsARowOfTheMoleculesSelection() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL, USER, PASSWORD)) {
            // Both tables are emptied first, so the rows read at the end come only from this
            // test's log calls.
            conn.createStatement().executeUpdate("DELETE FROM log_messages");
            conn.createStatement().executeUpdate("DELETE FROM selections");
            PreparedStatement insert = conn.prepareStatement(
                    "INSERT INTO selections (molecule_id, test_run_id) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
            insert.setString(1, "mol-1");
            insert.setInt(2, 7);
            insert.executeUpdate();
            // The key generated for the selection row is the selection_id that the logged row must
            // carry.
            ResultSet keys = insert.getGeneratedKeys();
            keys.next();
            int selection = keys.getInt(1);

            DBLogger logger = new DBLogger(URL, USER, PASSWORD);
            // Run id 7 matches the test_run_id of the selection inserted above, and it comes back
            // in the test_run_id column.
            logger.setTestRunID(7);
            // The parameters come back joined by a space in the command column, as "logp CCO".
            logger.setCommandLineParameters(new String[] {"logp", "CCO"});
            Molecule mol = MolImporter.importMol("CCO");
            mol.setProperty("molecule_id", "mol-1");
            // The molecule id matches the inserted selection, so this call writes the first row:
            // level WARNING, message "logp : too slow".
            logger.log(mol, "logp", "too slow", "dropped");
            // an unknown molecule logs nothing
            mol.setProperty("molecule_id", "mol-2");
            logger.log(mol, "logp", new IllegalArgumentException("lost"));
            logger.close();
            // the statements of each log call are closed
            List<Statement> statements = new ArrayList<>();
            // A second connection is wrapped in a dynamic proxy that forwards every call and
            // records each Statement it returns, so the test sees every statement the logger
            // opens.
            Connection own = DriverManager.getConnection(URL, USER, PASSWORD);
            logger = new DBLogger((Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
                    (proxy, method, args) -> {
                        Object made = method.invoke(own, args);
                        if (made instanceof Statement) {
                            statements.add((Statement) made);
                        }
                        return made;
                    }));
            logger.setTestRunID(7);
            mol.setProperty("molecule_id", "mol-1");
            logger.log(mol, "logp", "kept");
            // One log call for a known molecule opened two statements through the proxy, and both
            // must be closed once it returns.
            assertEquals(2, statements.size());
            for (Statement statement : statements) {
                assertTrue(statement.isClosed());
            }
            logger.close();

            ResultSet rows = conn.createStatement().executeQuery(
                    "SELECT selection_id, command, level, message, test_run_id FROM log_messages");
            // The query has no ORDER BY, so the first row checked is the one the database returns
            // first.
            assertTrue(rows.next());
            assertEquals(selection, rows.getInt(1));
            assertEquals("logp CCO", rows.getString(2));
            assertEquals("WARNING", rows.getString(3));
            assertEquals("logp : too slow", rows.getString(4));
            assertEquals(7, rows.getInt(5));
            // A second row comes from the proxied logger's "kept" call, and there is no third
            // because the "mol-2" call added nothing.
            assertTrue(rows.next());
            assertFalse(rows.next());
        }
    }
}
