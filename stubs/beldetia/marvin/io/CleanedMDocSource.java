// Stand-in for the toolkit's document source that lays out each structure as it is read.
package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.EOFException;
import java.io.IOException;

/**
 * Hands on the documents of another source, each main molecule cleaned to a dimension.
 */
public class CleanedMDocSource extends MDocSource {

    private final MDocSource source;
    private final int dim;
    private final String opts;

    public CleanedMDocSource(MDocSource source, int dim, String opts) {
        this.source = source;
        this.dim = dim;
        this.opts = opts;
    }

    @Override
    public MDocument nextDoc() throws IOException {
        MDocument doc = source.nextDoc();
        if (doc != null && doc.getMainMoleculeGraph() instanceof Molecule) {
            ((Molecule) doc.getMainMoleculeGraph()).clean(dim, opts);
        }
        return doc;
    }

    @Override
    public boolean skipRecord() throws IOException {
        return source.skipRecord();
    }

    @Override
    public boolean isRewindable() {
        return source.isRewindable();
    }

    @Override
    public void seekRecord(int recno, MProgressMonitor mpm) throws EOFException, IOException {
        source.seekRecord(recno, mpm);
    }

    @Override
    protected void seekVisitedRecord(int recno) throws IOException {
        source.seekVisitedRecord(recno);
    }

    @Override
    public boolean isEndReached() {
        return source.isEndReached();
    }

    @Override
    public int getRecordCount() {
        return source.getRecordCount();
    }

    @Override
    public int getRecordCountMax() {
        return source.getRecordCountMax();
    }

    @Override
    public int estimateNumRecords() {
        return source.estimateNumRecords();
    }
}
