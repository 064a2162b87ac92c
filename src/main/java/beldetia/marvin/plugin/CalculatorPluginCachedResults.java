/*
 * Holds a fixed snapshot of one calculation's output, so it can be read back later without asking
 * the plugin again. CalculatorPluginOutput.getCachedResults fills either the header, result string
 * and molecule array, or only the single result molecule, and leaves the rest null.
 */
package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

public class CalculatorPluginCachedResults implements CalculatorResultAccess
{
    private String header = null;
    private String resultString = null;
    private Molecule[] resultMols = null;
    private Molecule resultMol = null;
    private String resultMessage = null;
    private String remark = null;
    private Throwable throwable = null;
    private boolean ok = true;


    /**
     * Keeps the molecule array by reference, so later changes to it show through
     * getResultMolecules.
     */
    public CalculatorPluginCachedResults(String header, String resultString, Molecule[] resultMols, Molecule resultMol, String resultMessage, String remark, Throwable throwable, boolean ok)
    {
        this.header = header;
        this.resultString = resultString;
        this.resultMols = resultMols;
        this.resultMol = resultMol;
        this.resultMessage = resultMessage;
        this.remark = remark;
        this.throwable = throwable;
        this.ok = ok;
    }

    public String getHeader() { return header; }

    /**
     * The target is ignored: every molecule gets the same stored string, and nothing here throws.
     */
    public String getResult(Molecule target) throws PluginException { return resultString; }

    public Molecule[] getResultMolecules(Molecule target) throws PluginException { return resultMols; }

    public Molecule getResultMolecule(Molecule target) throws PluginException { return resultMol; }

    public String getResultMessage() { return resultMessage; }

    public String getRemark() { return remark; }

    public Throwable getThrowable() { return throwable; }

    public boolean isOK() { return ok; }
}
