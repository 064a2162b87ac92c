// Stand-in for the toolkit's source of documents (a file of structures read one by one).
package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MDocument;

import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Documents read one after another.
 */
public abstract class MDocSource {

    /**
     * @return the next document, or null at the end
     */
    public abstract MDocument nextDoc() throws IOException;

    public abstract boolean skipRecord() throws IOException;

    public abstract boolean isRewindable();

    public abstract void seekRecord(int recno, MProgressMonitor mpm) throws EOFException, IOException;

    protected abstract void seekVisitedRecord(int recno) throws IOException;

    public abstract boolean isEndReached();

    public abstract int getRecordCount();

    public abstract int getRecordCountMax();

    public abstract int estimateNumRecords();

    /**
     * The main structures of the remaining documents.
     */
    public Iterator<Object> getMoleculeIterator() {
        return new Iterator<Object>() {
            private MDocument next;

            @Override
            public boolean hasNext() {
                if (next == null) {
                    try {
                        next = nextDoc();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                return next != null;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                MDocument doc = next;
                next = null;
                return doc.getMainMoleculeGraph();
            }
        };
    }
}
