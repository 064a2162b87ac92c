// Stand-in for the toolkit's export error.
package beldetia.marvin.io;

import java.io.IOException;

/**
 * Thrown when a molecule cannot be written in the requested format.
 */
public class MolExportException extends IOException {

    public MolExportException(String msg) {
        super(msg);
    }
}
