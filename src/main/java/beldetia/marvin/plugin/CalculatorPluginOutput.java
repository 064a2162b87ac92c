package beldetia.marvin.plugin;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Class for formatting text output of the Plugin. The result output is displayed as text, namely header and result string.
 * Implements the CalculatorResultAccess interface for accessing the results of the calculation.
 * <code>setParameters(params)</code> may have to define output format options.
 * <p/>
 * The separator is placed between the results of different result types.
 */
@PublicAPI
public class CalculatorPluginOutput implements CalculatorResultAccess
{
    protected CalculatorPlugin plugin = null;
    protected Properties params = null;
    /**
     * Placed between the results of different result types; the results within one type are joined
     * with ";" instead.
     */
    protected String separator = "\t";
    private Throwable throwable = null;


    /**
     * Default constructor
     */
    public CalculatorPluginOutput()
    {}

    /**
     * Constructor for setting the Plugin
     *
     * @param plugin Plugin
     */
    public CalculatorPluginOutput(CalculatorPlugin plugin)
    {
        setPlugin(plugin);
    }

    /**
     * Sets the Plugin
     *
     * @param plugin Result Plugin
     */
    public final void setPlugin(CalculatorPlugin plugin)
    {
        this.plugin = plugin;
    }

    /**
     * Gets the Plugin
     *
     * @return Result Plugin
     */
    public final CalculatorPlugin getPlugin()
    {
        return plugin;
    }

    public final void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public final Throwable getThrowable() {
        return throwable;
    }


    /**
     * Sets the separator.
     *
     * @param separator value, which is separator between results
     */
    public void setSeparator(String separator)
    {
        this.separator = separator;
    }

    /**
     * Sets the parameters of the Plugin
     *
     * @param params spesifications of the Plugin
     * @throws PluginException 
     */
    public void setParameters(Properties params) throws PluginException
    {
        this.params = params;
    }

    /**
     * Gets the particular Properties Object
     *
     * @return Properties object (parameters)
     */
    public Properties getPluginParameters() throws PluginException
    {
        return params;
    }

    /**
     * Sets the output Parameters to the spesific result types
     *
     * @param types Result types
     */
    public void setOutputParameters(Object[] types) throws PluginException {
    }

    /**
     * Returns whether the actual output format is chemically correct molecule data (true)
     * or a simple text output (false). If the output is molecular, the getResultMolecules method can be
     * used to retrieve the set of molecules, as opposed to getResult method of the CalculatorPlugin,
     * which returns a String.
     *
     * @return false as default
     */
    public boolean isMolecular()
    {
        return false;
    }

    /**
     * Returns whether the output is written to a stream.
     *
     * @return false as default
     */
    public boolean isStreamOutput() {
        return false;
    }

    /**
     * Sets the output stream. This should be called before calling getCachedResults
     * for the first time.
     */
    public void setOutputStream(OutputStream os) throws IOException {}

    /**
     * This call is equivalent to <code>close(1)</code>
     */
    public void close() throws IOException
    {
        // Option value 1 is the default close behaviour used by close().
        close(1);
    }

    /**
     * 
     * Flushes the output stream and closes it writing the necessary opening and/or closing tags.
     *
     * @param opts a bitwise OR-ed combination of close options
     */
    public void close(int opts) throws IOException {}

    
    /**
     * Returns the results in a CalculatorPluginCachedResults object with primitive types, in order to minimize
     * computation.
     * @param target the target molecule
     * @param stringResult true, to let the result to be returned in plain strings such as header and result
     * @return the cached results
     */
    public final CalculatorPluginCachedResults getCachedResults(Molecule target, boolean stringResult) throws PluginException
    {
        // With stringResult the header, result text and molecule array are cached and the single
        // result molecule is left null; without it only the single molecule is cached. Arguments
        // are evaluated left to right, so getResult runs before getResultMolecules.
        return new CalculatorPluginCachedResults(
                                        stringResult ? getHeader() : null,
                                        stringResult ? getResult(target) : null,
                                        stringResult ? getResultMolecules(target) : null,
                                        stringResult ? null : getResultMolecule(target),
                                        getResultMessage(),
                                        getRemark(),
                                        getThrowable(),
                                        isOK());
    }


    /**
     * Gets the message of the result
     *
     * @return message String message
     */
    public final String getResultMessage()
    {
        return plugin.getResultMessage();
    }

    /**
     * Remarks if there were any
     *
     * @return text output of the remarks
     */
    public String getRemark()
    {
        return plugin.getRemark();
    }

    /**
     * Checks the status of the output OK or not (exception occured)
     *
     * @return true or false
     */
    public boolean isOK() { return plugin.isOK(); }


    /**
     * Gets the Header of the output
     *
     * @return Header text of the output
     */
    public String getHeader()
    {
        StringBuffer s = new StringBuffer();
        Object[] types = plugin.getResultTypes();
        for (int i = 0; i < types.length; i++)
        {
            if (i > 0)
            {
                s.append(separator);
            }
            // The header uses the same type order and separator as getResult, so columns line up.
            s.append(plugin.getTypeString(types[i]));
        }
        return new String(s);
    }

    /**
     * Gets the Result of the output
     *
     * @param target the target molecule
     * @return Body text of the output
     */
    public String getResult(Molecule target) throws PluginException
    {
        StringBuffer s = new StringBuffer();
        Object[] types = plugin.getResultTypes();
        for (int i = 0; i < types.length; i++)
        {
            if (i > 0)
            {
                s.append(separator);
            }
            // Each column is trimmed on its own, so an empty first or last column keeps its
            // separator.
            s.append(getResults(types[i]).trim());
        }
        return new String(s);
    }

    /**
     * @param type the result type
     * @return the results of the given type separated by ";"
     */
    protected String getResults(Object type) throws PluginException
    {
        StringBuffer s = new StringBuffer();
        int r = plugin.getResultCount(type);
        // A type with zero results contributes an empty string.
        for (int j = 0; j < r; j++)
        {
            if (j > 0)
            {
                s.append(";");
            }
            Object result = plugin.getResult(type, j);

            String rtext = plugin.getResultAsString(type, j, result);
            s.append(rtext);
        }
        return new String(s);
    }

    /**
     * @param target the target molecule
     * @return molecule the result as molecule or null if the result cannot be expressed as a molecule
     * @throws PluginException in case of plugin error
     */
    public Molecule getResultMolecule(Molecule target) throws PluginException
    {
        return plugin.getResultMolecule();
    }

    /**
     * @param target the molecule to be processed
     * @return the array of molecules as a result of the calculation
     */
    public Molecule[] getResultMolecules(Molecule target) throws PluginException
    {
        return null;
    }


    /**
     * Gets the type of the ResultDomain
     *
     * @return int (atom / molecule)
     */
    public int getResultDomain()
    {
        return plugin.getResultDomain();
    }

    /**
     * Gets the specific result of the output
     *
     * @param target the target molecule
     * @param arg    the atom index as a string
     * @return double value
     */
    public double getSpecResult(Molecule target, String arg) throws PluginException
    {
        int index = 0;
        // A null argument selects index 0; a non-integer argument becomes a PluginException.
        if (arg != null)
        {
            try
            {
                index = Integer.parseInt(arg);
            } catch (NumberFormatException e)
            {
                throw new PluginException("Argument string format error: " + arg);
            }
        }
        // atomic result on a multi-fragment molecule: calculate on the fragment of the atom only
        if (((getResultDomain() & CalculatorPlugin.ATOM) != 0) && !plugin.handlesMultiFragmentMolecules() && (target.getFragCount() > 1))
        {
            target = target.cloneMoleculeWithDocument();
            MolAtom atom = target.getAtom(index);
            Molecule mol = new Molecule();
            target.findFrag(index, mol);
            target = mol;
            index = target.indexOf(atom);
        }
        plugin.checkMolecule(target);
        plugin.setMolecule(target);
        // A failed run is reported with the plugin's result message.
        if (!plugin.run())
        {
            throw new PluginException(getResultMessage());
        }
        Object result = plugin.getResult(index);
        try
        {
            // A non-numeric result becomes a PluginException instead of a ClassCastException.
            return ((Number) result).doubleValue();
        } catch (ClassCastException e)
        {
            throw new PluginException("Result is not a number: " + result);
        }
    }
}
