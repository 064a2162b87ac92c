package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

/**
 * Result Accessor of Calculator Plugins. <br>
 * This class provides a generic accessor method to the calculation results of
 * a Calculator.
 */
public interface CalculatorResultAccess {
    
    /**
     * Implementations expose the results of one calculation as text, as molecules, and as status
     * information.
     */
    public String getHeader();
    public String getResult(Molecule mol) throws PluginException;
    public Molecule[] getResultMolecules(Molecule mol) throws PluginException;
    public Molecule getResultMolecule(Molecule mol) throws PluginException;
    public String getResultMessage();
    public String getRemark();
    public Throwable getThrowable();
    /**
     * Returns true when the calculation succeeded; otherwise getThrowable and getResultMessage
     * describe the failure.
     */
    public boolean isOK();

}
