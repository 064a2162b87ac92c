/*
 * Shows a calculator plugin's result structures in a grid or an animated view, or as one composite
 * built from fragments. Subclasses choose the mode by overriding the boolean hooks.
 * getResultComponent fetches the plugin's result source through getLimitedResultSource, which
 * caches it, records the full count and caps it at getLimit(). store() drops that cache so the
 * next call fetches fresh results. getRemark joins a no-results note, the parent's remark and a
 * truncation warning. Both depend on state set by the most recent component build.
 */
package beldetia.marvin.calculations;

import beldetia.common.util.IntRange;
import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.io.CleanedMDocSource;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.plugin.CalculatorPluginDisplay;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.marvin.util.MolFragLoader;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.marvin.view.swing.modules.MolsFrame;
import beldetia.marvin.view.swing.modules.MolsView;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

public abstract class MultipleMoleculeDisplay extends CalculatorPluginDisplay {

    /**
     * Normal displays cap at 100000 structures and fused ones at 100; fused views also use larger
     * cells.
     */
    private static final int LIMIT = 100000;
    private static final int FUSED_LIMIT = 100;
    private static final int CELLSIZE = 200;
    private static final int FUSED_CELLSIZE = 400;
    private static final String NO_RESULT_MOLECULES_REMARK = "No result molecules were generated.";

    /**
     * Presents the loaded fragments as a single document, built on first request and returned only
     * once, so readers see exactly one record.
     */
    private static class FusedMDocSource extends MDocSource {

        private MolFragLoader mfl;
        private MDocument nextDoc;

        public FusedMDocSource(MDocSource mds, MolFragLoader mfl) {
            this.mfl = mfl;
            // Limits the loader to the range built from FUSED_LIMIT before handing it the wrapped
            // source's molecule iterator.
            mfl.setRange(new IntRange("-" + Integer.toString(FUSED_LIMIT)));
            mfl.setIterator(mds.getMoleculeIterator());
        }

        @Override
        public int estimateNumRecords() {
            return 1;
        }

        @Override
        public int getRecordCount() {
            return (nextDoc == null) ? 0 : 1;
        }

        public int getRecordCountMax() {
            return 1;
        }

        @Override
        public boolean isEndReached() {
            // True once the single document has been built.
            return (nextDoc != null);
        }

        @Override
        public boolean isRewindable() {
            return false;
        }

        @Override
        public MDocument nextDoc() throws IOException {
            if (nextDoc != null) {
                // The one document has been read already.
                return null;
            }
            // Built lazily on first request.
            nextDoc = new MDocument(mfl.loadFrags());
            return nextDoc;
        }

        /**
         * Seeking does nothing: the source is not rewindable and holds only its one lazily built
         * document.
         */
        @Override
        public void seekRecord(int k, MProgressMonitor pmon) throws EOFException, IOException {
        }

        @Override
        protected void seekVisitedRecord(int k) throws IOException {
        }

        @Override
        public boolean skipRecord() throws IOException {
            // Reports a skippable record only before the document exists, and does not build it.
            return (nextDoc == null);
        }

    }

    /**
     * Set by the last getResultComponent call when no view panel could be created.
     */
    private boolean noResultMolecules = false;
    private PluginMDocSource docSource = null;
    /**
     * -1 means no count has been captured since the last store().
     */
    private long maxCount = -1;

    protected String getWarning() throws PluginException {
        long n = getMaxCount();
        // For example, 150000 results against the 100000 limit, or 150 against the fused limit of
        // 100, produce the warning.
        if (n > getLimit()) {
            return "The number of structures (" + n + ") exceeds " + getLimit() + ".\n" +
                    "The display will show the first " + getLimit() + " structures only.\n" +
                    "Use batch processing to generate all structures.";
        }
        return null;
    }

    /**
     * Returns the total number of result structures. Overridable.
     */
    protected long getMaxCount() throws PluginException {
        // Prefers the count captured by getLimitedResultSource before capping; otherwise it asks
        // the plugin's result source directly.
        return maxCount != -1 ? maxCount : getPlugin().getResultSource().getRecordCountMax();
    }

    public String getRemark() throws PluginException {
        String remark = noResultMolecules ? NO_RESULT_MOLECULES_REMARK : null;
        remark = concatMessages(remark, super.getRemark(), "\n\n");
        // Default displays skip the truncation warning.
        if (isDefaultDisplay()) {
            return remark;
        }
        remark = concatMessages(remark, getWarning(), "\n\n");
        return remark;
    }

    /**
     * Joins with the separator only when both are present; one null returns the other, and two
     * nulls return null.
     */
    private static String concatMessages(String m1, String m2, String separator) {
        if (m1 != null) {
            if (m2 != null) {
                return m1.concat(separator).concat(m2);
            }
            return m1;
        }
        return m2;
    }

    /**
     * Drains the source to its end, keeping the main molecule graph of each document. IOException
     * is wrapped in PluginException.
     */
    private static Molecule[] getMols(MDocSource ds) throws PluginException {
        ArrayList list = new ArrayList();
        MDocument doc = null;
        try {
            while ((doc = ds.nextDoc()) != null) {
                list.add(doc.getMainMoleculeGraph());
            }
        } catch (IOException e) {
            throw new PluginException(e);
        }
        Molecule[] mols = new Molecule[list.size()];
        list.toArray(mols);
        return mols;
    }

    public boolean isMultipleDisplay() {
        return false;
    }

    /**
     * Override to true to have the normal DisplayPlugin functionality.
     */
    protected boolean isDefaultDisplay() {
        return false;
    }

    /**
     * Override to true to have an animated or non-animated display of a single, fused
     * structure composed of the fragments.
     */
    protected boolean isFusedMultipleMoleculeDisplay() {
        return false;
    }

    /**
     * Return the loader that creates the fused composite from the fragments. For
     * this the whole input must be known.
     */
    protected MolFragLoader getMolFragLoader() {
        return new MolFragLoader();
    }

    /**
     * Override to true to enable molecule clean-up.
     */
    protected boolean isCleanNeeded() {
        return false;
    }

    /**
     * Override to specify a post-cleaning policy
     * if using the default clean-up implementation.
     */
    protected String getCleaningOptions() {
        return null;
    }

    /**
     * Override to true to have an animated display
     * rather than a non-animated one.
     */
    protected boolean isAnimated() {
        return false;
    }

    /**
     * Override to use a dimension other then the one
     * of the input.
     */
    protected int getViewDim() {
        return getPlugin().getInputMolDim();
    }

    /**
     * Should overriding be needed, avoid using Selections, otherwise
     * they will refer to frames that do not contain the molecules
     * of the results.
     */
    protected boolean isSelectable() {
        // Animated views are not selectable by default.
        return !isAnimated();
    }

    protected int getLimit() {
        return isFusedMultipleMoleculeDisplay() ? FUSED_LIMIT : LIMIT;
    }

    protected int getCellSize() {
        return isFusedMultipleMoleculeDisplay() ? FUSED_CELLSIZE : CELLSIZE;
    }

    public void store() throws PluginException {
        if (isDefaultDisplay()) {
            super.store();
        }
        // Clears the cached source and count so the next component reads the newly stored results.
        docSource = null;
        maxCount = -1;
    }

    public void pop() {
        if (isDefaultDisplay()) {
            super.pop();
        }
    }

    public void clear() {
        if (isDefaultDisplay()) {
            super.clear();
        }
    }

    protected PluginMDocSource getLimitedResultSource() throws PluginException {
        if (docSource != null) {
            return docSource;
        }
        // The full record count is read before limitRecordCount, so getMaxCount and the warning
        // report the real total.
        docSource = getPlugin().getResultSource();
        maxCount = docSource.getRecordCountMax();
        docSource.limitRecordCount(getLimit());
        return docSource;
    }

    public Component getResultComponent() throws PluginException {
        if (isDefaultDisplay()) {
            return super.getResultComponent();
        }
        MDocSource limitedResultSource = getLimitedResultSource();
        // Fusing takes precedence: a fused display is never cleaned, even when isCleanNeeded() is
        // true.
        if (isCleanNeeded() && !isFusedMultipleMoleculeDisplay()) {
            limitedResultSource = new CleanedMDocSource(limitedResultSource, getViewDim(), getCleaningOptions());
        } else if (isFusedMultipleMoleculeDisplay()) {
            limitedResultSource = new FusedMDocSource(limitedResultSource, getMolFragLoader());
        }

        // Without a MolPanel parent the bare view panel is returned, with no frame.
        MolPanel mpan = ((parent instanceof MolPanel) ? (MolPanel) parent : null);
        try {
            MolsView view = new MolsView();
            view.setSize(getCellSize());
            view.setVisibleRows(2);
            view.setCols(2);
            view.setDim(getViewDim());
            if (isAnimated()) {
                // Animation loads every molecule up front into a single column. Otherwise only the
                // cell count is set from the source's capped maximum.
                view.setMols(getMols(limitedResultSource));
                view.setCols(1);
                view.setAnimation(true);
            } else {
                view.setCells(limitedResultSource.getRecordCountMax());
            }
            ViewPanel vpan = view.createViewPanel();
            if (vpan != null && mpan != null) {
                vpan.setDebug(mpan.getDebug());
            }
            // A null view panel marks the remark to report that no result molecules were
            // generated.
            noResultMolecules = (vpan == null);

            if (mpan == null) {
                return vpan;
            }

            MolsFrame frame = new MolsFrame();
            frame.setParent(mpan);
            frame.setTitle(getTitle());
            frame.setSize(getCellSize());
            if (isSelectable()) {
                frame.setSelectButton("Select");
            }
            frame.setSourceCell(icell);

            frame.setViewPanel(vpan);
            frame.setDocSource(limitedResultSource);
            frame.build();

            return frame;

        } catch (SecurityException sex) {
            if (mpan != null) {
                mpan.getErrorDisplay().firewallError(sex, null);
                return null;
            } else {
                throw new PluginException(sex);
            }
        }
    }

}
