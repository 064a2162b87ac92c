/*
 * Produces a calculator plugin's result structures as text or as a molecule stream. When the
 * "format" parameter is set, setOutputStream creates an exporter and getResult writes each result
 * molecule to it. Without a format, getResult joins the results into one dot-separated
 * SMILES/SMARTS string. setParameters must run before setOutputStream, because the exporter is
 * only created once the format is known.
 */
package beldetia.marvin.calculations;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.plugin.CalculatorPluginOutput;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class MultipleMoleculeOutput extends CalculatorPluginOutput {

    /**
     * Any type value other than TYPE_COUNT is treated as a structure request.
     */
    public static int TYPE_COUNT = 0;
    public static int TYPE_STRUCTURES = 1;

    protected MolExporter exporter;
    private String format = null;


    public void setParameters(Properties params) throws PluginException {
        super.setParameters(params);
        format = params.getProperty("format");
    }


    public boolean isMolecular() {
        return (format != null);
    }

    public void setOutputStream(OutputStream os) throws IOException {
        if (format != null) {
            // No format means no exporter; output then falls back to the concatenated string.
            exporter = new MolExporter(os, format);
        }
    }

    public void close(int opts) throws IOException {
        if (exporter != null) {
            exporter.close(opts);
        }
    }


    protected void exportMolecule(Molecule mol) throws PluginException {
        // Molecules without coordinates (dimension 0) get a 2D clean before writing when the
        // exporter's format can use coordinates.
        if (exporter.isCleanable() && mol.getDim() == 0) {
            mol.clean(2, null);
        }
        try {
            exporter.write(mol);
        } catch (IOException e) {
            throw new PluginException(e);
        }
    }

    protected void exportMolecules(MDocSource docSource) throws PluginException {
        try {
            MDocument doc = null;
            while ((doc = docSource.nextDoc()) != null) {
                exportMolecule((Molecule) doc.getMainMoleculeGraph());
            }
        } catch (IOException e) {
            throw new PluginException(e);
        }
    }

    protected String exportConcatenatedSMILES(MDocSource docSource) throws PluginException {
        try {
            StringBuffer sb = new StringBuffer();
            Molecule structure;
            MDocument doc = null;
            while ((doc = docSource.nextDoc()) != null) {
                structure = (Molecule) doc.getMainMoleculeGraph();
                // Puts a dot between results but not before the first, so two results give "A.B".
                if (sb.length() > 0) {
                    sb.append(".");
                }
                // Query structures are written as SMARTS, all others as SMILES.
                sb.append(structure.isQuery() ? structure.toFormat("smarts") : structure.toFormat("smiles"));
            }
            return new String(sb);
        } catch (IOException e) {
            throw new PluginException(e);
        }

    }

    protected String getCountString() throws PluginException {
        return String.valueOf(plugin.getResultSource().getRecordCountMax());
    }


    public String getResult(Molecule target, int type) throws PluginException {
        if (this.isOK()) {
            if (type == TYPE_COUNT) {
                return getCountString();
            }
            MDocSource docSource = plugin.getResultSource();
            // The exporter writes straight to the stream, so the returned text is empty.
            if (exporter != null) {
                exportMolecules(docSource);
                return "";
            }
            return exportConcatenatedSMILES(docSource);
        } else {
            // A result that is not OK gives an empty string, for counts as well as structures.
            return "";
        }

    }


}
