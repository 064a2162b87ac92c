/*
 * Tests CalculatorRunner with CountAtomsBuilder as the caller's calculator: running a command over
 * molecules, turning string parameters into builder setter calls, logging a failed calculation,
 * the help text and the class path command registry. Expected counts follow from CountAtoms.count
 * plus offset minus the reference's count.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculator.CalculatorFormatter.FormattedResult;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CalculatorRunnerTest {

    /**
     * A class literal cannot carry type arguments, so the builder class is cast through the raw
     * type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static final Class<CalculatorBuilder<Calculator<?, ?>>> COUNT = (Class) CountAtomsBuilder.class;

    private static String[] results(FormattedResult[] results) {
        return Arrays.stream(results).map(FormattedResult::getResult).toArray(String[]::new);
    }

    @Test
    void runsACommandOverMolecules() throws Exception {
        CalculatorRunner runner = new CalculatorRunner();
        runner.setParameter("-H", "true");
        FormattedResult[] results = runner.runCommand("countatoms", COUNT, null,
                MolImporter.importMol("CCO"), MolImporter.importMol("c1ccccc1"));
        // With hydrogens on, ethanol counts 3 atoms plus 6 implicit hydrogens, 9, and benzene 6
        // plus 6, 12.
        assertEquals(Arrays.asList("9", "12"), Arrays.asList(results(results)));
        // an undefined value in a list result prints as an empty column
        assertEquals("1\t\t2.5", new CalculatorFormatter().convert(Arrays.asList(1, null, 2.5)).getResult());
        assertEquals("countatoms", runner.getHeader("countatoms", COUNT));
        assertTrue(runner.needHeader());
    }

    /** A caller's builder whose parameters and setters are all inherited. */
    public static class InheritingBuilder extends CountAtomsBuilder {
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void parametersReachTheBuilder() throws Exception {
        Molecule ethanol = MolImporter.importMol("CCO");
        CalculatorRunner runner = new CalculatorRunner();
        runner.setParameter("--offset", "10");
        runner.setParameter("m", "heavy");
        runner.setParameter("reference", "CC");
        // The long form "--offset", the short name "m" with the enum's name "heavy", and a SMILES
        // reference all reach the builder: 3 heavy atoms + 10 - 2 for ethane = 11.
        assertEquals("11", runner.runCommand("countatoms", COUNT, null, ethanol)[0].getResult());
        // a number that does not parse becomes 0; an enum by its constant name
        runner.setParameter("offset", "ten");
        runner.setParameter("mode", "all");
        runner.setParameter("reference", "not a molecule((");
        // The offset falls to 0 and the reference that fails to import leaves none, so the count
        // is ethanol's 3 atoms.
        assertEquals("3", runner.runCommand("countatoms", COUNT, null, ethanol)[0].getResult());
        // the command's fixed option wins over the user's value
        runner.setParameter("hydrogens", "false");
        // countall fixes hydrogens to true, so 3 atoms + 6 hydrogens = 9 despite the user's false.
        assertEquals("9", runner.runCommand("countall", COUNT, null, ethanol)[0].getResult());
        // A subclass gives the same result, so annotated fields and setters of a superclass are
        // found.
        assertEquals("9", runner.runCommand("countall", (Class) InheritingBuilder.class, null, ethanol)[0].getResult());
    }

    @Test
    void aFailingCalculationIsLoggedAndEndsTheRun() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CalculatorLogger logger = new CalculatorLogger(out, "smiles");
        FormattedResult[] results = new CalculatorRunner().runCommand("countatoms", COUNT, logger,
                MolImporter.importMol("CCO"), new Molecule());
        // Only one result comes back and it is empty, though the first molecule alone would count
        // 3.
        assertEquals(1, results.length);
        assertEquals("", results[0].getResult());
        // The exception message follows four empty columns, prefixed by the command name.
        assertEquals("\t\t\t\tcountatoms: empty molecule\n", out.toString());
    }

    @Test
    void helpListsTheUserSettableParameters() {
        String help = CalculatorRunner.getHelpText(COUNT, "countatoms");
        assertTrue(help.startsWith("Atom counter: countatoms\n\nCounts the atoms.\n"), help);
        assertTrue(help.contains("    -h  --help"), help);
        assertTrue(help.contains("    -H  --hydrogens"), help);
        assertTrue(help.contains("(default: 0)"), help);
        // A default too long for the line wraps onto a new line indented by 25 spaces.
        assertTrue(help.contains("[heavy(heavy atoms only)] (default:\n" + " ".repeat(25) + "ALL)"), help);
        assertTrue(help.contains("    -r  --reference      the count of this molecule is subtracted (default: not\n"), help);
        // secret is in the command's exclude list, so help leaves it out.
        assertFalse(help.contains("--secret"), help);
        assertTrue(help.endsWith("Example: cxcalc countatoms countatoms CCO\n"), help);
        // Every line from "options:" on must fit in 79 characters.
        for (String line : help.substring(help.indexOf("options:")).split("\n")) {
            assertTrue(line.length() <= 79, line);
        }
        // the alias fixes hydrogens, so only the others are settable
        assertEquals(3, CalculatorRunner.getAllParameter(COUNT, "countall").length);
    }

    @Test
    void listsTheCommandsOfTheClassPath() {
        Map<String, Class<CalculatorBuilder<Calculator<?, ?>>>> commands = CalculatorRunner.getAllCommands();
        assertEquals(CountAtomsBuilder.class, commands.get("countatoms"));
        Map<String, List<String>> groups = CalculatorRunner.getCommandGroups();
        // Group OTHER is listed as "Other", with both command names in declaration order.
        assertEquals(Arrays.asList("countatoms", "countall"), groups.get("Other"));
    }
}
