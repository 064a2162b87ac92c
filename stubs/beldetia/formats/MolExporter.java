// Stand-in for the toolkit's molecule exporter. The CDK writes the SMILES, SMARTS and molfiles;
// SD data fields and property columns are added here.
package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.CdkConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes molecules to a stream as "format[:options]": sdf (properties as data fields), smiles,
 * smarts or cxsmarts (written as smarts). For smiles and smarts the option -T followed by
 * colon-separated property names adds a tab-separated column per property; other options are
 * ignored.
 */
public class MolExporter {

    private final OutputStream out;
    private final String format;
    private String[] columns = new String[0];

    public MolExporter(OutputStream out, String formatWithOpts) throws MolExportException {
        this.out = out;
        int colon = formatWithOpts.indexOf(':');
        format = (colon < 0 ? formatWithOpts : formatWithOpts.substring(0, colon)).toLowerCase();
        if (!format.equals("sdf") && !format.equals("smiles") && !format.equals("smarts")
                && !format.equals("cxsmarts")) {
            throw new IllegalArgumentException("Unknown export format: " + format);
        }
        String opts = colon < 0 ? "" : formatWithOpts.substring(colon + 1);
        if (opts.startsWith("-T")) {
            columns = opts.substring(2).split(":");
        }
    }

    /**
     * The molecule as text in the given format, without a closing line break for the line
     * formats.
     *
     * @throws IllegalArgumentException when the format is unknown
     */
    public static String exportToFormat(Molecule mol, String formatWithOpts) throws MolExportException {
        MolExporter exporter = new MolExporter(null, formatWithOpts);
        String text = exporter.toText(mol);
        return exporter.format.equals("sdf") ? text : text.substring(0, text.length() - 1);
    }

    /**
     * @return true when the format keeps coordinates, so that molecules without them are worth
     * cleaning first
     */
    public boolean isCleanable() {
        return format.equals("sdf");
    }

    public boolean write(Molecule mol) throws MolExportException, IOException {
        out.write(toText(mol).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    public void flush() throws IOException {
        out.flush();
    }

    /**
     * @param mode 1 closes the stream, any other mode only flushes it
     */
    public void close(int mode) throws MolExportException, IOException {
        if (mode == 1) {
            out.close();
        } else {
            out.flush();
        }
    }

    private String toText(Molecule mol) throws MolExportException {
        try {
            IAtomContainer container = CdkConverter.toCdk(mol);
            if (format.equals("sdf")) {
                StringWriter sw = new StringWriter();
                MDLV2000Writer writer = new MDLV2000Writer(sw);
                writer.write(container);
                writer.close();
                StringBuilder sb = new StringBuilder(sw.toString());
                for (String key : mol.properties().getKeys()) {
                    sb.append("> <").append(key).append(">\n")
                            .append(MPropHandler.convertToString(mol.properties(), key)).append("\n\n");
                }
                return sb.append("$$$$\n").toString();
            }
            StringBuilder sb = new StringBuilder(format.equals("smiles") ? smiles(container, mol) : smarts(container, mol));
            for (String column : columns) {
                String value = MPropHandler.convertToString(mol.properties(), column);
                sb.append('\t').append(value == null ? "" : value);
            }
            return sb.append('\n').toString();
        } catch (CDKException e) {
            throw new MolExportException("Cannot export molecule as " + format + ": " + e.getMessage());
        } catch (IOException e) {
            throw new MolExportException(e.getMessage());
        }
    }

    private static String smiles(IAtomContainer container, Molecule mol) throws CDKException {
        if (mol.isQuery()) {
            return Smarts.generate(container);
        }
        return new SmilesGenerator(SmiFlavor.Default | SmiFlavor.UseAromaticSymbols).create(container);
    }

    private static String smarts(IAtomContainer container, Molecule mol) {
        if (mol.isQuery()) {
            return Smarts.generate(container);
        }
        return Smarts.generate(QueryAtomContainer.create(container, Expr.Type.ALIPHATIC_ELEMENT,
                Expr.Type.AROMATIC_ELEMENT, Expr.Type.FORMAL_CHARGE, Expr.Type.ALIPHATIC_ORDER));
    }
}
