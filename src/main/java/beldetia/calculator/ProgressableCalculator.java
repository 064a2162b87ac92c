package beldetia.calculator;

import beldetia.common.util.MProgressMonitor;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

public abstract class ProgressableCalculator<T extends Object, R extends Object> implements Calculator<T, R>, Licensable {
    /**
     * PropertyChange string denoting a change in the progress value.
     */
    public static final String PROGRESS = "Progress";
    /**
     * PropertyChange string denoting a change in the running property.
     */
    public static final String RUNNING = "Running";

    /**
     * MProgressMonitor for use with ProgressableCalculator.
     * Note: The functions setMaxima, setTitle, setStep, close, notifyMaxima are not implemented.
     */
    public class CalculatorMProgressMonitor implements MProgressMonitor {

        int max = 100;
        int min = 0;
        final int rangeMax;
        final int rangeMin;

        /**
         * Start an MProgressMonitor for the calculator. The lower and higher range is optional.
         * The low and high limits of the range should be on the same scale.
         * The limits affect what the calculator should consider as 0% progress and 100% progress.
         *
         * @param min The lower limit of the range.
         * @param max The upper limit of the range.
         */
        public CalculatorMProgressMonitor(int min, int max) {
            // The second range always includes 0..100; e.g. (10, 50) gives a range of 0..100,
            // while (0, 200) gives 0..200.
            this(min, max, Math.min(0, min), Math.max(100, max));
        }

        /**
         * Start an MProgressMonitor for the calculator. The second range is
         * used to convert values.
         *
         * @param min The lower limit of the first range.
         * @param max The higher limit of the first range.
         * @param rangeMin The lower limit of the second range.
         * @param rangeMax The higher limit of the second range.
         */
        public CalculatorMProgressMonitor(int min, int max, int rangeMin, int rangeMax) {
            initProgressMonitor("", min, max);
            this.rangeMax = rangeMax;
            this.rangeMin = rangeMin;
        }

        private float convert(int progressValue) {
            // Divides by the width of the range only, without subtracting rangeMin; e.g. with
            // range 0..100 a value of 50 becomes 0.5.
            return progressValue / (float) (rangeMax - rangeMin);
        }

        public boolean setProgressValue(int x) {
            // The step is offset by min and capped at max before conversion, so reports never pass
            // the maximum.
            sendProgress(convert(Math.min(x + min, max)));
            return true;
        }

        public void setMaximum(int v) {
            // The maximum is offset by min and never exceeds rangeMax.
            max = Math.min(v + min, rangeMax);
        }

        public MProgressMonitor newInstance() {
            return new CalculatorMProgressMonitor(min, max, rangeMin, rangeMax);
        }

        public boolean isDialogVisible() {
            return false;
        }


        public boolean isCanceled() {
            // Reports the enclosing calculator's cancelled flag, so cancel() also stops work
            // driven through this monitor.
            return isCancelled();
        }

        public MProgressMonitor getChild() {
            return null;
        }

        public int getLevel() {
            return 0;
        }

        public void initProgressMonitor(String note, int min, int max) {
            this.max = max;
            this.min = min;
        }

        public int getMaximum() {
            // Returns the span, so it undoes the min offset added in setMaximum.
            return max - min;
        }
    }

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private float lastProgress;
    private long lastSent;
    /**
     * Use variable <tt>cancelled</tt> to store the state of the task.
     */
    protected volatile boolean cancelled = false;
    /**
     * Use variable <tt>running</tt> to store the running state of the task.
     */
    protected volatile boolean running = false;
    /**
     * The variable <tt>licenseEnvironment</tt> depicts the Marvin environment concerned.
     */
    protected String licenseEnvironment;

    /**
     * Send a progress update in event to the listeners.
     * @param progress The progress value, where 1 means complete.
     */
    protected void sendProgress(float progress) {
        if (propertyChangeSupport.hasListeners(PROGRESS)) {
            // Throttled to one event per 500 ms, but completion (1) is always sent so listeners
            // see the end.
            if (progress == 1 || System.currentTimeMillis() > lastSent + 500) {
                // Fires nothing when the new value equals lastProgress, as PropertyChangeSupport
                // skips equal values.
                propertyChangeSupport.firePropertyChange(PROGRESS, lastProgress, progress);
                lastSent = System.currentTimeMillis();
                lastProgress = progress;
            }
        }
    }

    /**
     * The running calculation can be cancelled by this function.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Denotes whether the calculation is cancelled.
     * @return The cancelled state of the calculator.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Denotes whether the calculation is running.
     * @return True if the calculation is running.
     */
    public boolean isRunning() {
        return running;
    }


    /**
     * Start a calculation.
     */
    protected void startCalculation() {
        // Clears a cancellation left from an earlier run before starting.
        cancelled = false;
        running = true;
        if (propertyChangeSupport.hasListeners(RUNNING)) {
            propertyChangeSupport.firePropertyChange(RUNNING, false, true);
        }
    }

    /**
     * Cancel the calculation.
     */
    protected void cancelCalculation() {
        cancelled = true;
    }

    /**
     * End the calculation.
     */
    protected void finishCalculation() {
        running = false;
        if (propertyChangeSupport.hasListeners(RUNNING)) {
            propertyChangeSupport.firePropertyChange(RUNNING, true, false);
        }
    }

    /**
     * Add a new listener to the calculator.
     * @param listener The PropertyChangeListener object.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Add a new listener for a specific property.
     * @param propertyName The name of the property.
     * @param listener The PropertyChangeListener.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Remove a previously added listener.
     * @param listener The listener to remove.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Remove a previously added listener for a specific property.
     * @param propertyName The name of the property.
     * @param listener The listener to remove.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Check the data passed in.
     * @param data The input data.
     * @param command A command to be logged.
     * @param logger A logger to log to.
     * @throws IllegalArgumentException if the input is illegal.
     */
    protected void checkData(T data, String command, CalculatorLogger logger) throws IllegalArgumentException {
        // if it does not throw exception then it is OK
        List<CalculatorInputValidator.CalculatorError> checkResults = null;
        // A validator that fails refuses the data, with its message.
        try {
            checkResults = check(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        if (checkResults != null && !checkResults.isEmpty()) {
            if (logger != null) {
                // Only Molecule input is logged; other types go straight to the exception.
                if (data instanceof Molecule) {
                    logger.log((Molecule) data, command, new IllegalArgumentException(getErrorMessage(checkResults)));
                }
            }
            throw new IllegalArgumentException(getErrorMessage(checkResults));
        }
    }

    protected String getErrorMessage(List<CalculatorInputValidator.CalculatorError> checkResults) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < checkResults.size(); i++) {
            builder.append(checkResults.get(i).getMessage()).append('\n');
        }

        // One message per line; trim drops the final newline.
        return builder.toString().trim();
    }

    /**
     * Checks if the calculator is licensed or not.
     * @return True, if it is licensed. Otherwise, it returns false.
     */
    public final boolean isLicensed() {
        // An unset environment stays null and is passed to the license check as is.
        return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
    }

    /**
     * Sets the licensed environment.
     *
     * @param env A string depicting the licensed environment.
     */
    public final void setLicenseEnvironment(final String env) {
        licenseEnvironment = env;
    }

    /**
     * Returns the name of the product.
     *
     * @return Name of the product.
     */
    public abstract String getProductName();

    /**
     * Checks whether the license is valid.
     *
     * @throws LicenseException if the license check fails.
     */
    protected final void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense(getProductName(), licenseEnvironment);
    }
}
