/*
 * Checks which CalculatorInputValidator errors sample molecules produce, in order, first with the
 * one-argument list, then with a caller's list of every error and with checkMolecule, which
 * reports one error. A last test pins the rules of CriticalErrorCalculation for hydrogen, charged
 * nitrogen, metals, five-bond nitrogen and null input.
 */
package beldetia.calculator;

import static beldetia.calculator.CalculatorInputValidator.CalculatorError.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculator.CalculatorInputValidator.CalculatorError;
import beldetia.calculations.CriticalErrorCalculation;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CalculatorInputValidatorTest {

    /**
     * Imports the SMILES and applies the one-argument check list.
     */
    private static List<CalculatorError> errors(String smiles) throws Exception {
        return CalculatorInputValidator.getErrorList(MolImporter.importMol(smiles));
    }

    @Test
    void findsTheErrorsOfInputMolecules() throws Exception {
        // A carbon with five carbon neighbours breaks valence, and this list reports VALENCE,
        // unlike the default check list below.
        assertEquals(Arrays.asList(VALENCE), errors("CC(C)(C)(C)C"));
        assertEquals(Arrays.asList(QUERY), errors("[#6]~[#7]"));
        // Lists compare in order, so the pseudo atom check must report before the S-group check.
        assertEquals(Arrays.asList(PSEUDOATOM, SRUSGROUP), errors("*CC(*)* |Sg:n:1,2:n:ht|"));
        // The star bound to iron is both a pseudo atom and a multicenter attachment, giving two
        // errors.
        assertEquals(Arrays.asList(PSEUDOATOM, MULTICENTER), errors("C1=CC=CC=C1.[Fe]* |m:7:0.1.2.3.4.5|"));
        assertEquals(Arrays.asList(RGROUP), errors("C* |$;_R1$|"));
        assertEquals(Arrays.asList(REACTION), errors("CC.O>>CCO"));
        // A valid aromatic ring gives an empty list.
        assertEquals(Arrays.asList(), errors("c1cc[nH]c1"));

        Molecule complex = MolImporter.importMol("N.[Cu+2]");
        // The bond is added by hand with type 9, which the validator reports as COORDINATEBOND.
        complex.add(new MolBond(complex.getAtom(0), complex.getAtom(1), 9));
        assertEquals(Arrays.asList(COORDINATEBOND), CalculatorInputValidator.getErrorList(complex));
    }

    @Test
    void callerListsAndFirstErrorOrder() throws Exception {
        // Passing every error constant as the check list runs every check.
        List<CalculatorError> all = Arrays.asList(CalculatorError.values());
        // An empty molecule yields three errors, so the checks go on after NOINPUT.
        assertEquals(Arrays.asList(NOINPUT, NO_C_ATOM, NO_H_ATOM),
                CalculatorInputValidator.getErrorList(new Molecule(), all));
        // Ammonium has hydrogens, so only the missing carbon and the charge are reported.
        assertEquals(Arrays.asList(NO_C_ATOM, CHARGED),
                CalculatorInputValidator.getErrorList(MolImporter.importMol("[NH4+]"), all));
        // Carbon tetrachloride has carbon but no hydrogen.
        assertEquals(Arrays.asList(NO_H_ATOM),
                CalculatorInputValidator.getErrorList(MolImporter.importMol("ClC(Cl)(Cl)Cl"), all));
        // the default list leaves out valence; checkMolecule reports the first error only
        assertEquals(VALID, CalculatorInputValidator.checkMolecule(MolImporter.importMol("CC(C)(C)(C)C"),
                CalculatorInputValidator.getDefaultCheckList()));
        // The one-argument checkMolecule returns PSEUDOATOM alone, though this molecule also has
        // an S-group error.
        assertEquals(PSEUDOATOM, CalculatorInputValidator.checkMolecule(MolImporter.importMol("*CC(*)* |Sg:n:1,2:n:ht|")));
        assertEquals(VALID, CalculatorInputValidator.checkMolecule(MolImporter.importMol("CCO")));
    }

    @Test
    void criticalErrorRules() throws Exception {
        // hydrogen with two bonds, a charged nitrogen with too many bonds, a metal
        assertTrue(CriticalErrorCalculation.calculate(MolImporter.importMol("C[H]C")));
        // A negative nitrogen with three bonds is critical, while with two bonds it is not.
        assertTrue(CriticalErrorCalculation.calculate(MolImporter.importMol("C[N-](C)C")));
        assertEquals(false, CriticalErrorCalculation.calculate(MolImporter.importMol("C[N-]C")));
        assertEquals(false, CriticalErrorCalculation.calculate(MolImporter.importMol("Cl[Fe](Cl)(Cl)(Cl)(Cl)Cl")));
        // a nitrogen of R-N=O type with five bonds is exempt, carbon is not
        assertEquals(false, CriticalErrorCalculation.calculate(MolImporter.importMol("CN(=O)(C)(C)C")));
        assertTrue(CriticalErrorCalculation.calculate(MolImporter.importMol("CC(C)(C)(C)C")));
        assertTrue(CriticalErrorCalculation.calculate(null));
        Molecule hydrogen = new Molecule();
        hydrogen.add(new MolAtom(1));
        // valenceCheck runs on the hand-built molecule before it is judged; a lone hydrogen atom
        // is not critical.
        hydrogen.valenceCheck();
        assertEquals(false, CriticalErrorCalculation.calculate(hydrogen));
    }
}
