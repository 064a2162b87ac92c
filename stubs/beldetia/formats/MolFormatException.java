// Stand-in for the toolkit's import error.
package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when a text cannot be read as a molecule.
 */
public class MolFormatException extends IOException {

    public MolFormatException(String msg) {
        super(msg);
    }
}
