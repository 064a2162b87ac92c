package beldetia.calculator;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A class that handles the logging of {@link Calculator}s' run. It can save
 * some useful information about the results of a calculation, like if there was
 * an error this should be logged with a warning, or log time information if a
 * time limit was set.
 * 
 */
public class CalculatorLogger {

    /**
     * An enum for level definition. {@link #WARNING} will log only warnings,
     * {@link #ERROR} will log some errors like some time information or
     * {@link IllegalArgumentException}s
     * 
     */
    public enum Level {
        WARNING(20),
        ERROR(10),
        TIME(-2), 
        OFF(0);
        
        /** level number */
        int level;

        /**
         * Constructs a new {@link CalculatorLogger.Level} object defined by
         * 'level'.
         * 
         * @param level
         *            level number defining this level
         */
        Level(int level) {
            this.level = level;
        }
        
        /**
         * 
         * @return level of this object
         */
        int getLevel() {
            return level;
        }
    }

    /** default formatter for doubles */
    private static final NumberFormat FORMAT = new DecimalFormat("0.0");
    /** command line parameters key */
    private static final String CMDPARAMETERKEY = "Command";
    /** exporter to save results */
    private MolExporter exporter;
    /** entire command line parameters of a calculator */
    protected String cmdParameters;
    /** actual time limit */
    private double timeLimit = 0.0;
    /** logger file */
    private String outFile;
    /** format and smiles options */
    private String formatWithOpts;
    /** default level is {@link CalculatorLogger.Level#ERROR} */
    private Level level = Level.ERROR;
    private static final String SMILEFIELDS = ":-T_MOLCOUNT:TIME:WARNING:ERROR";
    /** true if time logging is on */
    private boolean logTime = false;

    /**
     * constructs a {@code CalculatorLogger} instance without any parameters.
     * The default export format is sdf, the default logger is
     * {@code System.err}.
     */
    public CalculatorLogger() {
        this(System.err, "sdf:-a");

    }

    /**
     * Creates a {@code CalculatorLogger} with the given format and without any parameters.
     * @param formatWithOpts The format to export the molecules with. Possible values are listed in {@link beldetia.formats.MolExportFormat}'s description.
     * @see MolExportFormat
     */
    public CalculatorLogger(String formatWithOpts) {
        this(System.err, formatWithOpts);
    }

    /**
     * Creates a {@code CalculatorLogger} instance with the given parameters.
     * 
     * @param logFile
     *            logger file name, if it is null, then logger will log on
     *            {@code System.err} by default
     * @param formatWithOpts
     *            format and options
     */
    public CalculatorLogger(String logFile, String formatWithOpts) {
        // This constructor defers creating the exporter until the first write, and the file is
        // opened only then. If the file cannot be opened, the error is printed and nothing is
        // logged.
        String format = formatWithOpts;
        outFile = logFile;
        // For smiles or smarts output, these property fields are appended to the format options,
        // so log properties become columns in the output. The check matches only the end of the
        // string, so "smiles:opts" gets no fields.
        if (format.endsWith("smiles") || format.endsWith("smarts")) {
            format += SMILEFIELDS;
        }
        this.formatWithOpts = format;
    }
    
    /**
     * Creates a {@code CalculatorLogger} instance with the given parameters. The logger will write into the given {@code OutputStream}.
     * @param out The {@link OutputStream} to use the logger.
     * @param formatWithOpts
     *            format and options
     */
    public CalculatorLogger(OutputStream out, String formatWithOpts) {
    	// The exporter is created at once here. outFile stays null, so close() uses mode 2 for
    	// stream-based loggers and mode 1 for file-based ones.
    	String format = formatWithOpts;
        if (format.endsWith("smiles") || format.endsWith("smarts")) {
            format += SMILEFIELDS;
        }
        exporter = getExporter(out, format);
    }

    /**
     * sets the logging level depending on a string parameter
     * 
     * @param level
     *            level to set (warning, error or off)
     */
    public void setLogLevel(String level) {
        // A name with no matching level is ignored silently, and the previous level is kept.
        Level levels[] = Level.values();
        for (Level l : levels) {
            if (level.equalsIgnoreCase(l.toString())) {
                this.level = l;
                return;
            }
        }
    }

    /**
     * Sets the log level.
     * @param level The log level to set.
     */
    public void setLogLevel(Level level) {
        this.level = level;
    }

    /**
     * sets command line parameters for logging.
     * 
     * @param params
     *            parameters from the command line
     */
    public void setCommandLineParameters(String[] params) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            builder.append(params[i]);
            if (i < params.length - 1) {
                builder.append(" ");
            }
        }
        cmdParameters = builder.toString();
    }

    /**
     * Log method for arbitrary strings. The logging is done at warning level.
     * This method is used for plugin warnings. If you have plugin exceptions,
     * use {@link #log(Molecule, String, Throwable)}.
     * 
     * @param mol
     *            molecule for logging
     * @param command
     *            command name
     * @param logData
     *            log data
     * @see CalculatorPlugin
     * @see CalculatorCLI
     */
    public void log(Molecule mol, String command, String... logData) {
        // The "command : " prefix goes into a new array, so the caller's array stays as it is.
        String[] data = new String[logData.length];
        for (int i = 0; i < logData.length; i++) {
            data[i] = command + " : " + logData[i];
        }
        log(mol, Level.WARNING, command, data);
    }

    /**
     * Logs method for throwables, warnings and parameter errors. An
     * {@link IllegalArgumentException} or a {@link PluginException} is logged
     * with its message only, other throwables with their stack trace.
     * 
     * @param mol
     *            molecule for logging
     * @param command
     *            command name
     * @param ex
     *            the error to log
     * @see CalculatorPlugin
     * @see CalculatorCLI
     */
    public void log(Molecule mol, String command, Throwable ex) {
        StringWriter sw = new StringWriter();
        if (ex instanceof PluginException
                || ex instanceof IllegalArgumentException) {
            sw.append(command + ": " + ex.getMessage());
        } else {
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
        }
        log(mol, Level.ERROR, command, sw.toString());
    }

    /**
     * The method that logs time information. Actual time must be larger than
     * time limit, that is set by {@link #setTimeLimit(double)}.
     * 
     * @param mol
     *            molecule for logging
     * @param command
     *            command name string
     * @param time
     *            the time of a command in seconds
     */
    public void log(Molecule mol, String command, double time) {
        // Time is logged only when logging is on, the limit is not negative, and time is at least
        // the limit. A limit of -1 therefore disables time logging even though setTimeLimit
        // switches logging on.
        if (time >= timeLimit && timeLimit >= 0.0 && logTime) {
            log(mol, Level.TIME, command, FORMAT.format(time));
        }
    }

    /**
     * Real logging function, which is used from the others. All data will be
     * saved as property strings in a copy of the given molecule, which is then
     * exported.
     * 
     * @param molecule
     *            molecule to be exported with logs
     * @param logLevel
     *            the {@link CalculatorLogger.Level} for logging
     * @param command
     *            command name string
     * @param logData
     *            string array that contains data for logging
     */
    protected void log(Molecule molecule, Level logLevel, String command,
            String... logData) {
        // The clone is made before the level check, so even a filtered-out message pays for the
        // copy. Logged properties go only onto the clone and never onto the caller's molecule.
        Molecule mol = molecule.cloneMoleculeWithDocument();

        // Higher numbers mean more verbose messages. A message passes when its level is at or
        // below the configured one, so WARNING(20) is dropped at the default ERROR(10). OFF(0)
        // still passes TIME(-2).
        if (logLevel.getLevel() > level.getLevel()) {
            return;
        }
        if (cmdParameters != null) {
            mol.setProperty(CMDPARAMETERKEY, cmdParameters);
        }

        for (int i = 0; i < logData.length; i++) {
            mol.setProperty(getPropertyName(logLevel, i), logData[i]);
        }

        if (getExporter() == null) {
            return;
        }
        try {
            getExporter().write(mol);
            getExporter().flush();
        } catch (MolExportException e) {
            System.err.println(e.getMessage());
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * closes logger's file
     */
    public void close() {
        if (exporter != null) {
            try {
                // Both constructors that take a stream leave outFile null and choose mode 2, so
                // System.err is closed with the mode meant for streams that are not files.
                exporter.close(outFile == null ? 2 : 1);
            } catch (MolExportException e) {
                System.err.println(e.getMessage());
            } catch (IOException e) {
                System.err.println(e.getMessage());
            }
        }

    }

    /**
     * gives back a property name string for logging
     * 
     * @param level
     *            level of .log method
     * @param index
     *            property's index (number if there are more than one property
     *            at one level)
     * @return log property's name in Marvin formatted file
     */
    protected String getPropertyName(Level level, int index) {
        // Index 0 uses the bare level name and later entries get a suffix, so three warnings
        // become WARNING, WARNING1 and WARNING2. This keeps several messages from overwriting one
        // property.
        return (index > 0) ? (level.toString() + index) : (level.toString());
    }

    /**
     * sets a new time limit (in seconds) for time logging
     * 
     * @param limit
     *            the new time limit, -1 will turn off time logging
     */
    public void setTimeLimit(double limit) {
        setTimeLogging(true);
        timeLimit = limit;
    }

    /**
     * Sets time logging on or off.
     * 
     * @param on
     *            true if time logging needs to be on
     */
    public void setTimeLogging(boolean on) {
        logTime = on;
    }
    
    /**
     * 
     * @return true if time logging is on
     */
    public boolean isTimeLoggingOn() {
        return logTime;
    }

    /**
     * @return MolExporter exporter created by options and format of this
     *         instance
     */
    private MolExporter getExporter() {
        if (exporter == null) {
            try {
                if (outFile == null) {
                    exporter = getExporter(System.err, formatWithOpts);
                } else {
                    FileOutputStream out = new FileOutputStream(outFile);
                    exporter = getExporter(out, formatWithOpts);
                    if (exporter == null) {
                        out.close();
                    }
                }
            } catch (IOException e) {
                System.err.println(e.getMessage());
            }
        }
        return exporter;
    }

    /**
     * @param out
     *            {@code OutputStream} to use as log file
     * @param formatWithOpts
     *            format and options
     * @return an {@code MolExporter} instance, or {@code null} in case of an error.
     */
    private static MolExporter getExporter(OutputStream out,
            String formatWithOpts) {
        try {
            return new MolExporter(out, formatWithOpts);
        } catch (MolExportException e) {
            System.err.println(e.getMessage());
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }

        return null;
    }
}
