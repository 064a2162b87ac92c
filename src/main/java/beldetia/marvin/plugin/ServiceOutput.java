/*
 * Wraps a result as plugin output by turning the result object into a single string when it is
 * constructed. Molecules carried by formatted results are kept for getResultMolecules. The output
 * always reports success and has no remark.
 */
package beldetia.marvin.plugin;

import beldetia.calculator.CalculatorFormatter;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceOutput extends CalculatorPluginOutput {

    private String header = "";
    private String result = "";

    // used by FormattedResult 
    private List<Molecule> mols = new ArrayList<Molecule>();
    private String format;

    public ServiceOutput(String header, Object result) {
        setHeader(header);
        setResult( result );
    }

    protected void setHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    /**
     * A Molecule becomes SMILES, or a fixed message if export fails. A nonzero Double gets two
     * decimals: 3.14159 gives "3.14". A zero Double falls through to toString and gives "0.0". A
     * String array is joined with single spaces: {"a","b"} gives "a b".
     */
    protected void setResult( Object result ) {
	if ( result instanceof Molecule) {
            try {
                this.result = MolExporter.exportToFormat((Molecule) result, "smiles");
            } catch (Exception ex) {
                this.result = "This molecule cannot be converted to smiles.";
            }
	}
	else if ( result instanceof Double && ((Double)result).doubleValue() != 0.0 ) {
            DecimalFormat formatter = new DecimalFormat("0.00");		
            this.result = formatter.format(result);
	}
        else if (result instanceof String[]) {
            String[] strRes = (String[]) result;
            this.result = strRes[0];
            for (int i = 1; i < strRes.length; i++) {
                this.result += " " + strRes[i];
            }
        }
        else if (result instanceof CalculatorFormatter.FormattedResult[]) {
            CalculatorFormatter.FormattedResult[] forms = (CalculatorFormatter.FormattedResult[]) result;
            // The format is taken from the first element only, and the recursive call joins the
            // result strings.
            format = forms[0].getResultFormat();
            // The list is replaced, so it holds only the molecules of this result.
            mols = new ArrayList<Molecule>();
            String[] strings = new String[forms.length];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = forms[i].getResult();
                if (forms[i].isMoleculeResult()) {
                    mols.addAll(Arrays.asList(forms[i].getResultMolecules()));  
                }
            }
            setResult(strings);
        }
	else  {
            this.result = result.toString();
        }
    }

    public String getResult() {
        return result;
    }

    public String getResult(Molecule target) throws PluginException {
	return getResult();
    }

    public boolean isOK() {
        return true;
    }

    public String getRemark() {
        return null;
    }

    /**
     * The target is returned unchanged.
     */
    public Molecule getResultMolecule(Molecule target) throws PluginException {
        return target;
    }
    
    public Molecule[] getResultMolecules( Molecule target ) throws PluginException {
        return getResultMolecules();
    }
    
    /**
     * The array is empty unless the results were formatted results that carried molecules.
     */
    public Molecule[] getResultMolecules() throws PluginException {
        return mols.toArray(new Molecule[0]);
    }
    
    public String getResultFormat() {
        return format;
    }
}
