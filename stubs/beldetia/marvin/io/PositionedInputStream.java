// Stand-in for the toolkit's input stream that knows its position.
package beldetia.marvin.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that counts the bytes read from it.
 */
public class PositionedInputStream extends FilterInputStream {

    private long position;

    public PositionedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        position += b < 0 ? 0 : 1;
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        int n = super.read(buf, off, len);
        position += n < 0 ? 0 : n;
        return n;
    }

    public long getPosition() {
        return position;
    }
}
