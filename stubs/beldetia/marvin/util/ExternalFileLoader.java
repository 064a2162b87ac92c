// Stand-in for the toolkit's loader of files kept beside the code base.
package beldetia.marvin.util;

import beldetia.util.FindCodeBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens a file that lies beside the code base, outside the JAR.
 */
public class ExternalFileLoader {

    private final String name;

    public ExternalFileLoader(String name) {
        this.name = name;
    }

    /**
     * @return the path of the file beside the code base when it exists, else null
     */
    public String getFileOutJar() {
        String dir = FindCodeBase.getCodeBaseDir();
        if (dir == null) {
            return null;
        }
        File f = new File(dir, name);
        return f.isFile() ? f.getPath() : null;
    }

    /**
     * @return a stream on the file beside the code base, or null when there is none
     */
    public InputStream openFileOutJar() throws FileNotFoundException {
        String path = getFileOutJar();
        return path == null ? null : new FileInputStream(path);
    }
}
