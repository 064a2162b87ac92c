/*
 * Exercises the progress, cancellation, input-check and licence behaviour a calculator gets by
 * extending ProgressableCalculator, using a ten-step calculation as the subject. Progress and
 * running state reach the test as property change events. Each check listens on the calculator,
 * then compares the recorded events or its state after calculate returns.
 */
package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProgressableCalculatorTest {

    /** A caller's long calculation: ten steps, each reported, stopping when cancelled. */
    static class Steps extends ProgressableCalculator<Molecule, Integer> {

        /**
         * Receives the error line when checkData rejects the input; it is left null where the test
         * needs no log.
         */
        CalculatorLogger logger;

        @Override
        public String getProductName() {
            return "Steps";
        }

        @Override
        public CalculatorFormatter getFormatter() {
            return new CalculatorFormatter();
        }

        @Override
        public List<CalculatorInputValidator.CalculatorError> check(Molecule mol) {
            return CalculatorInputValidator.getErrorList(mol);
        }

        @Override
        public Integer calculate(Molecule mol) {
            // checkData runs before startCalculation, so a rejected molecule throws before any
            // Running event could be fired.
            checkData(mol, "steps", logger);
            startCalculation();
            // The monitor's progress is mapped onto the calculator's Progress events, but ten
            // steps yield only two events, 0.1 and 1.0, so not every step fires one.
            MProgressMonitor monitor = new CalculatorMProgressMonitor(0, 10, 0, 10);
            int done = 0;
            // Cancellation is checked before every step, so a cancel that arrives with the Running
            // event stops the loop before the first step and leaves done at 0.
            while (done < 10 && !monitor.isCanceled()) {
                monitor.setProgressValue(++done);
            }
            finishCalculation();
            return done;
        }

        /**
         * Exposes the protected checkLicense so the test can call it.
         */
        void licence() {
            checkLicense();
        }
    }

    @Test
    void reportsProgressAndStopsWhenCancelled() throws Exception {
        Steps steps = new Steps();
        List<String> events = new ArrayList<String>();
        steps.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
        assertEquals(10, steps.calculate(MolImporter.importMol("CCO")));
        assertEquals("[Running=true, Progress=0.1, Progress=1.0, Running=false]", events.toString());

        Steps cancelled = new Steps();
        // This listener hears only Running events and cancels on the first, which startCalculation
        // fires before the loop starts.
        cancelled.addPropertyChangeListener(ProgressableCalculator.RUNNING, e -> cancelled.cancel());
        assertEquals(0, cancelled.calculate(MolImporter.importMol("CCO")));
        assertTrue(cancelled.isCancelled());
        assertFalse(cancelled.isRunning());
    }

    @Test
    void refusesInvalidInputAndHasNoLicence() throws Exception {
        Steps steps = new Steps();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        steps.logger = new CalculatorLogger(out, "smiles");
        // Five neighbours on the central carbon fail the valence check, and calculate throws the
        // VALENCE error's message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> steps.calculate(MolImporter.importMol("CC(C)(C)(C)C")));
        assertEquals(CalculatorInputValidator.CalculatorError.VALENCE.getMessage(), e.getMessage());
        // The same message is also written to the logger, after a tab and the "steps" name passed
        // to checkData, and ends the output.
        assertTrue(out.toString().endsWith("\tsteps: " + e.getMessage() + "\n"), out.toString());

        // In the "desktop" licence environment no licence is found here, so checkLicense throws
        // LicenseException.
        steps.setLicenseEnvironment("desktop");
        assertFalse(steps.isLicensed());
        assertThrows(LicenseException.class, steps::licence);
    }

    @Test
    void monitorRanges() {
        Steps steps = new Steps();
        ProgressableCalculator<Molecule, Integer>.CalculatorMProgressMonitor monitor =
                steps.new CalculatorMProgressMonitor(10, 50);
        List<Object> progress = new ArrayList<Object>();
        steps.addPropertyChangeListener(ProgressableCalculator.PROGRESS, e -> progress.add(e.getNewValue()));
        monitor.setMaximum(30);
        assertEquals(30, monitor.getMaximum());
        // After the maximum is changed to 30, a value of 90 still produces exactly one Progress
        // event, of 0.4.
        monitor.setProgressValue(90);
        assertEquals("[0.4]", progress.toString());
    }
}
