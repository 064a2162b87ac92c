/*
 * Writes calculator log lines to a file or to standard error. Each logData entry becomes one line
 * of the form "<_MOLCOUNT>\t<command> : <entry>", and the prefix is dropped when the molecule or
 * its property is absent.
 */
package beldetia.calculator;

import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class SimpleLogger extends CalculatorLogger {

    private static final String MOLCOUNT_PROP = "_MOLCOUNT";
    private final PrintStream os;

    public SimpleLogger(String path) throws FileNotFoundException {
        // FileOutputStream truncates an existing file at this path.
        os = new PrintStream(new FileOutputStream(path));
    }

    public SimpleLogger() {
        os = System.err;
    }

    @Override
    protected void log(Molecule molecule, Level logLevel, String command, String ... logData) {
        if (!logLevel.equals(logLevel)) {
            return;
        }

        StringBuilder idBuilder = new StringBuilder();

        // A null molecule is accepted; the line then starts directly with the command.
        if (molecule != null) {
            String id = MPropHandler.convertToString(molecule.properties(), MOLCOUNT_PROP);

            if (id != null) {
                idBuilder.append(id).append("\t");
            }
        }

        // One line per entry: three entries give three lines with the same prefix, and an empty
        // array prints nothing.
        for (int j = 0; j < logData.length; j++) {
            os.println(idBuilder.toString() + command + " : " + logData[j]);
        }
    }

    @Override
    public void log(Molecule mol, String command, Throwable ex) {
        // Only the throwable's toString is written; no stack trace.
        log(mol, Level.ERROR, command, ex.toString());
    }
}
