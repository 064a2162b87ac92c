// Stand-in for the toolkit's progress monitor interface: the members its implementors provide.
package beldetia.common.util;

/**
 * Receives the progress of a long task and tells whether it was cancelled.
 */
public interface MProgressMonitor {

    boolean setProgressValue(int x);

    void setMaximum(int v);

    int getMaximum();

    MProgressMonitor newInstance();

    boolean isDialogVisible();

    boolean isCanceled();

    MProgressMonitor getChild();

    int getLevel();

    void initProgressMonitor(String note, int min, int max);
}
