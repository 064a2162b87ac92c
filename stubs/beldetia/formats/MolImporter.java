// Stand-in for the toolkit's molecule importer. Reading is handed on to the CDK's SMILES and
// SMARTS parsers.
package beldetia.formats;

import beldetia.struc.CdkConverter;
import beldetia.struc.Molecule;
import beldetia.struc.MolAtom;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Reads molecules from SMILES, CXSMILES, reaction SMILES and SMARTS strings.
 */
public class MolImporter {

    /**
     * Reads a molecule. A SMILES with R-group atoms gives an {@link RgMolecule}, a reaction
     * SMILES an {@link RxnMolecule}, a SMARTS a query molecule.
     *
     * @throws MolFormatException when the string is in none of these formats
     */
    public static Molecule importMol(String s) throws MolFormatException {
        SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());
        String text = s.trim();
        try {
            if (text.contains(">")) {
                IReaction reaction = parser.parseReactionSmiles(text);
                Molecule rxn = new RxnMolecule();
                for (IAtomContainer part : reaction.getReactants().atomContainers()) {
                    CdkConverter.append(part, rxn, "smiles");
                }
                for (IAtomContainer part : reaction.getAgents().atomContainers()) {
                    CdkConverter.append(part, rxn, "smiles");
                }
                for (IAtomContainer part : reaction.getProducts().atomContainers()) {
                    CdkConverter.append(part, rxn, "smiles");
                }
                return rxn;
            }
            Molecule mol = new Molecule();
            String format = text.contains(" |") ? "cxsmiles" : "smiles";
            CdkConverter.append(parser.parseSmiles(text), mol, format);
            for (int i = 0; i < mol.getAtomCount(); i++) {
                if (mol.getAtom(i).getAtno() == MolAtom.RGROUP) {
                    RgMolecule rg = new RgMolecule();
                    CdkConverter.append(parser.parseSmiles(text), rg, format);
                    mol = rg;
                    break;
                }
            }
            return mol;
        } catch (InvalidSmilesException e) {
            IAtomContainer query = new AtomContainer();
            if (!text.isEmpty() && Smarts.parse(query, text)) {
                Molecule mol = new Molecule();
                CdkConverter.append(query, mol, "smarts");
                return mol;
            }
            throw new MolFormatException("Cannot recognize format of " + s);
        }
    }
}
