package beldetia.marvin.plugin;

import beldetia.common.util.MProgressMonitor;
import beldetia.license.LicenseException;
import beldetia.marvin.io.MDocSource;
import beldetia.struc.MDocument;

import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;

/**
 * This class emulates an MDocSource object using
 * an Iterator object.
 */
public class PluginMDocSource extends MDocSource {

	private Iterator iterator = null;

	/**
	 * -1 means no limit, and 0 yields no documents at all.
	 */
	private int maxCount     = 0;
    private int currentCount = 0;
    
	public PluginMDocSource(Iterator iterator, int maxCount) {
		this.iterator = iterator;
        this.maxCount = maxCount;
	}
    
    public void limitRecordCount(int limit){
        // With no limit, the new limit is taken; a new limit of -1 keeps the old one. Otherwise the
        // smaller one wins, for example 100 and then 20 gives 20.
        maxCount = (maxCount == -1) ? limit : (limit == -1) ? maxCount : Math.min(maxCount, limit);
    }

    /**
     * Returns the next structure (as MDocument) of the
     * iterator.
     * @return the structure (as MDocument) or <code>null</code> if
     * there are no more structures or the record limit is reached.
     */
    public MDocument nextDoc() throws IOException {
        if (!(iterator.hasNext() && (maxCount == -1 || currentCount < maxCount))) {
			return null;
		}
        
        // The count goes up before next(), so an element that fails still counts toward the limit.
        currentCount++;
		try {
			return (MDocument)iterator.next();
		}
		catch(LicenseException e) {
			throw new IOException(e.getMessage());
		}
        catch(Throwable e) {
            // Every other failure, including errors, is rethrown as IOException.
            throw new IOException(e);
        }
    }

	public boolean skipRecord() throws IOException {
		nextDoc();
		// The result tells whether the iterator has more elements, and the record limit is not
		// checked here.
		return iterator.hasNext();
	}


	public boolean isRewindable() { return false; }

	public void seekRecord(int recno, MProgressMonitor mpm) throws EOFException, IOException {}

	protected void seekVisitedRecord(int recno) throws IOException {}

	public boolean isEndReached() { return ! (iterator.hasNext() && (maxCount == -1 || currentCount < maxCount)); }

	public int  getRecordCount()    { return currentCount; }

    public int  getRecordCountMax() { return maxCount; }

	/**
	 * The estimate is the limit, so it is -1 when there is no limit.
	 */
	public int estimateNumRecords() { return maxCount; }
}
