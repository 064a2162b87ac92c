package beldetia.calculations;

import beldetia.calculator.CalculatorValenceChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Flags atoms whose valence or charge state cannot be repaired by ordinary valence handling. The
 * checks are static; an instance serves as the {@link CalculatorValenceChecker} that
 * {@code ServiceLoader} finds.
 */
public final class CriticalErrorCalculation implements CalculatorValenceChecker {

    public CriticalErrorCalculation() {
    }

    @Override
    public boolean check(Molecule molecule) {
        return calculate(molecule);
    }

    /**
     * true if critical error found.
     */
    public static boolean calculate(final Molecule mol) {
        // A missing molecule counts as a critical error, not as a clean result.
        if (mol == null) {
            return true;
        }
        int n = mol.getAtomCount();
        boolean criticalError = false;

        for (int i = 0; i < n; i++) {

            MolAtom a = mol.getAtom(i);
            int pc = a.getAtno();
            if (a.hasValenceError()) {
                int vc = a.getValence();
                if (pc==1) { // H
                    // h with valence?
                    criticalError = true;  
                } else if (pc <= 10 && vc > 4) {
                    // A period-two atom with a double bond is exempted here, as in R-N=O type
                    // nitrogens; other light atoms above four bonds are critical.
                    if (!isRNO(a)) {
                        criticalError = true;
                    }
                } else if (pc > 10 && vc > 8) {
                    // Heavier atoms may carry up to eight before this branch applies; below that,
                    // only non-metals are flagged.
                    criticalError = true;
                } else if (!isMetal(pc, a)) {
                    // not a metal, or too many bonds for one
                    criticalError = true;
                }
            } else if (pc==7) { // negatively charged N
                int chg;
                // Example: charge -1 with two bonds and one implicit H gives 1+2+1 = 4, which is
                // above 3 and therefore critical.
                if ((chg = a.getCharge()) < 0) {
                    int absChg = -1 * chg;
                    int v = a.getImplicitHcount() + a.getBondCount() + absChg;
                    if ( v > 3) { // too high valence
                        criticalError = true;
                    }
                }
            }
        }
        // Every atom is checked even after the first error, so the result only reports whether any
        // was found.
        return criticalError;
    }

    protected static boolean isMetal(int pc, final MolAtom a) {
        int bc = a.getBondCount();
        // Above six bonds an atom is not accepted as a metal, whatever its atomic number.
        if (bc > 6) {
            return false;
        }
        // very roughly: unless it cannot be metal!!!
        if (pc >= 5 && pc <= 9) {
            return false;
        }
        if (pc >= 14 && pc <= 17) {
            return false;
        }
        if (pc >= 33 && pc <= 35) {
            return false;
        }
        if (pc >= 52 && pc <= 53) {
            return false;
        }
        if (pc >= 84 && pc <= 85) {
            return false;
        }

        return true; // even respond to dummy atoms with 6 bonds?
    }

    protected static boolean isHydron(int pc) {
        if (pc == 1) {
            return true;
        }
        return false;
    }

    private static boolean isRNO(final MolAtom a) {
        if (a.getAtno() == 7) {
            int bc = a.getBondCount();
            int i;
            for (i = 0; i < bc; i++) {
                // Any one double bond qualifies the nitrogen.
                if (a.getBond(i).getType() == MolBond.DOUBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    //molecules contaning h with valence
    protected static boolean hasHValenceError(Molecule molecule) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (atom.getAtno()==1) {
                // A single bond to hydrogen is allowed; two or more return true at once.
                if (atom.getBondCount()>1) {
                    // h's shouldn't have more than one bond
                    return true;
                }
            }
        }
        return false;
    }
}
