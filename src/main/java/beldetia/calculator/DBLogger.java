/*
 * Logs calculator messages into a SQL database over JDBC. Loading the class registers the MySQL
 * driver. A logger either opens its own connection or takes one supplied by the caller. Each log
 * call looks up the selections row for the molecule's "molecule_id" property and the current test
 * run id, then inserts one row into log_messages. The test run id is 0 until setTestRunID is
 * called, and close() releases the connection.
 */
package beldetia.calculator;

import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBLogger extends CalculatorLogger {

    static {
        try {
            // Loading the driver class registers it with DriverManager. Failures are only printed,
            // so a missing driver shows up later as a connection failure in the first constructor.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private int testRunID;
    private Connection conn;


    /**
     * A connection failure is rethrown as IllegalArgumentException, so no logger is made without
     * a connection.
     */
    public DBLogger(String connectionString, String user, String pass) {
        testRunID = 0;
        try {
            conn = DriverManager.getConnection(connectionString, user, pass);
        } catch (SQLException e) {
            throw new IllegalArgumentException("Cannot connect to the database.", e);
        }
    }

    public DBLogger(Connection connection) {
        testRunID = 0;
        // The caller's connection is kept as given and is closed by close() like one opened here.
        conn = connection;
    }

    public void setTestRunID(int id) {
        testRunID = id;
    }


    @Override
    protected void log(Molecule molecule, CalculatorLogger.Level logLevel, String command, String... logData) {

        // The molecule's "molecule_id" property, together with testRunID, is the key that joins
        // the log row to its selections row.
        String moleculeID = MPropHandler.convertToString(molecule.properties(), "molecule_id");

        ResultSet selections = null;
        PreparedStatement selectionIdStatement = null;
        PreparedStatement insertLogMsgStatement = null;
        try {
            selectionIdStatement = constructSelectSelectionIdStatement(moleculeID, testRunID);
            selections = selectionIdStatement.executeQuery();
            // Only the first matching row is used. When no row matches, getInt throws
            // SQLException; the catch below reports it and no message is inserted.
            selections.next();
            int selectionID = selections.getInt("id");

            // Only logData[0] is stored as the message; any further entries are ignored.
            insertLogMsgStatement = constructInsertLogMsgStatement(selectionID, cmdParameters, logLevel.toString(), logData[0], testRunID);
            insertLogMsgStatement.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Calculation error cannot be logged.");
            e.printStackTrace();
        } finally {
            if (selections != null) {
                try {
                    selections.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Both statements are closed in one loop. A statement that was never prepared is still
            // null and is skipped.
            for (PreparedStatement statement : new PreparedStatement[] {selectionIdStatement, insertLogMsgStatement}) {
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * An SQLException from prepare or bind is rethrown unchecked, so callers see
     * IllegalArgumentException instead.
     */
    private PreparedStatement constructSelectSelectionIdStatement(String molId, int testRunId) {
        try {
            PreparedStatement statement = conn.prepareStatement("SELECT id FROM selections WHERE molecule_id = ? AND test_run_id = ?");
            statement.setString(1, molId);
            statement.setInt(2, testRunId);
            return statement;
        } catch (SQLException e) {
            throw new IllegalArgumentException("DB access error or closed connection.", e);
        }
    }

    private PreparedStatement constructInsertLogMsgStatement(int selectionId, String command, String level, String message, int testRunId) {
        try {
            PreparedStatement statement = conn.prepareStatement("INSERT INTO log_messages (selection_id, command, level, message, test_run_id) VALUES (?, ?, ?, ?, ?)");
            statement.setInt(1, selectionId);
            statement.setString(2, command);
            statement.setString(3, level);
            statement.setString(4, message);
            statement.setInt(5, testRunId);
            return statement;
        } catch (SQLException e) {
            throw new IllegalArgumentException("DB access error or closed connection.", e);
        }
    }

    /**
     * Closes the connection whether it was opened here or passed in. After this, log calls fail at
     * statement preparation.
     */
    public void close() {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
