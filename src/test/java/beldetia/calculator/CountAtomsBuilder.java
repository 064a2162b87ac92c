/*
 * Defines a calculator the way a caller would: the runner sets the builder's @Parameter fields
 * through their setters, and build copies them into a CountAtoms. CountAtoms carries the @Command
 * method naming two commands; it delegates to calculate, which rejects an empty molecule, counts
 * atoms by mode with or without implicit hydrogens, adds the offset and subtracts the reference's
 * count.
 */
package beldetia.calculator;

import beldetia.struc.Molecule;

import java.util.List;

/**
 * A caller's calculator: counts the atoms of a molecule, as a builder with user parameters.
 */
@Parameter(description = "Atom counter")
public class CountAtomsBuilder implements CalculatorBuilder<CountAtomsBuilder.CountAtoms> {

    public enum Mode {
        /**
         * Users type "heavy" for this constant, and help shows it with its description in
         * parentheses.
         */
        @Parameter(name = "heavy", description = "heavy atoms only")
        HEAVY_ONLY,
        ALL
    }

    @Parameter(name = "hydrogens", shortName = "H", description = "count implicit hydrogens too")
    private boolean hydrogens;

    @Parameter(name = "offset", shortName = "o", description = "added to the count")
    private int offset;

    @Parameter(name = "mode", shortName = "m", description = "what to count")
    private Mode mode = Mode.ALL;

    @Parameter(name = "reference", shortName = "r", description = "the count of this molecule is subtracted")
    private Molecule reference;

    /**
     * Listed in the command's exclude, so it is kept out of help.
     */
    @Parameter(name = "secret", description = "excluded from the help")
    private double secret = Double.NaN;

    private CalculatorLogger logger;

    public void setHydrogens(boolean hydrogens) {
        this.hydrogens = hydrogens;
    }

    public boolean isHydrogens() {
        return hydrogens;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setReference(Molecule reference) {
        this.reference = reference;
    }

    public Molecule getReference() {
        return reference;
    }

    public void setSecret(double secret) {
        this.secret = secret;
    }

    public double getSecret() {
        return secret;
    }

    @Override
    public CountAtoms build() {
        // Copies the current values, so later setter calls do not change a built CountAtoms; the
        // reference molecule object itself is shared.
        return new CountAtoms(hydrogens, offset, mode, reference);
    }

    @Override
    public CalculatorBuilder<CountAtoms> setLogger(CalculatorLogger logger) {
        this.logger = logger;
        return this;
    }

    public static class CountAtoms implements Calculator<Molecule, Integer> {

        final boolean hydrogens;
        final int offset;
        final Mode mode;
        final Molecule reference;

        CountAtoms(boolean hydrogens, int offset, Mode mode, Molecule reference) {
            this.hydrogens = hydrogens;
            this.offset = offset;
            this.mode = mode;
            this.reference = reference;
        }

        /**
         * Each command name pairs with the description and option at the same index: countatoms
         * fixes nothing, while countall fixes hydrogens=true so users cannot set it.
         */
        @Command(name = {"countatoms", "countall"}, description = {"Counts the atoms.", "Counts all atoms."},
                example = "countatoms CCO", group = Command.Group.OTHER,
                options = {"", "hydrogens=true"}, defaults = {"offset=0"}, exclude = {"secret"})
        public Integer countAtoms(Molecule mol) {
            return calculate(mol);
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
            // The runner logs this message as "countatoms: empty molecule".
            if (mol.getAtomCount() == 0) {
                throw new IllegalArgumentException("empty molecule");
            }
            // The reference is counted with the same mode and hydrogen setting: ethanol with
            // hydrogens, offset 10 and ethane as reference gives 9 + 10 - 8 = 11.
            return count(mol) + offset - (reference == null ? 0 : count(reference));
        }

        private int count(Molecule mol) {
            int n = 0;
            for (int i = 0; i < mol.getAtomCount(); i++) {
                // In heavy mode atoms with atomic number 1 are skipped.
                if (mode == Mode.ALL || mol.getAtom(i).getAtno() != 1) {
                    // Each counted atom adds 1 plus its implicit hydrogens when enabled: ethanol's
                    // C, C, O give 4 + 3 + 2 = 9.
                    n += 1 + (hydrogens ? mol.getAtom(i).getImplicitHcount() : 0);
                }
            }
            return n;
        }
    }
}
