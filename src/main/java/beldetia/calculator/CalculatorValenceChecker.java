/*
 * Defines one yes-or-no check that implementations perform on a molecule.
 */
package beldetia.calculator;

import beldetia.struc.Molecule;

public interface CalculatorValenceChecker {
    
    boolean check(Molecule molecule);
}
