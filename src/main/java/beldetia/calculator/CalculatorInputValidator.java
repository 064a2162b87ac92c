package beldetia.calculator;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * This class contains basic input checker methods and the
 * enumeration of error messages that a {@link Calculator} could use.
 *
 * @see CalculatorError
 *
 */

public class CalculatorInputValidator {

    /**
     * Enumeration of potential errors as an input molecule for any
     * {@code Calculator}. Every error has its own human readable string representation line.
     */
    public enum CalculatorError {
        VALID("Molecule is valid for calculation."),
        QUERY("Calculation result is not defined for query molecules."),
        VALENCE("Result cannot be calculated because molecule has valence error."),
        SRUSGROUP("Calculation result is not defined for molecules with SRU S-groups."),
        PSEUDOATOM("Calculation result is not defined for molecules with pseudo atoms."),
        MULTICENTER("Calculation result is not defined for molecules with multicenter S-groups."),
        COORDINATEBOND("Calculation result is not defined for molecules with coordinate bonds."),
        RGROUP("Calculation result is not defined for molecules with R-groups."),
        STRUCTURE("The input molecule is invalid."),
        NOINPUT("No input molecule is set."),
        REACTION("Calculation is not defined for reactions."),
        NO_C_ATOM("Molecule contains no carbon."),
        NO_H_ATOM("Molecule contains no hydrogen."),
        CHARGED("Calculation result is not defined for molecules with nonzero charge.");
        String msg = "";

        CalculatorError(String msg) {
            this.msg = msg;
        }

        /** Retrieves the message of the offered
         *  {@code CalculatorError} enumeration.
         *
         * @return The message of the current enumeration field as {@code String}.
         */
        public String getMessage() {
            return msg;
        }
    }

    /**
     * Neither list includes NOINPUT, NO_C_ATOM, NO_H_ATOM or CHARGED, so those errors are reported
     * only when a caller supplies its own list. Both lists come from Arrays.asList, so they are
     * fixed-size and a shared static instance; set() calls would change them for every caller.
     */
    private static List<CalculatorError> defaultCheckList = Arrays.asList(
            new CalculatorError[]{
                CalculatorError.QUERY,
                CalculatorError.SRUSGROUP,
                CalculatorError.PSEUDOATOM,
                CalculatorError.MULTICENTER,
                CalculatorError.COORDINATEBOND
            });

    private static List<CalculatorError> fullCheckList = Arrays.asList(
            new CalculatorError[]{
                CalculatorError.QUERY,
                CalculatorError.VALENCE,
                CalculatorError.SRUSGROUP,
                CalculatorError.PSEUDOATOM,
                CalculatorError.MULTICENTER,
                CalculatorError.COORDINATEBOND,
                CalculatorError.RGROUP,
                CalculatorError.STRUCTURE,
                CalculatorError.REACTION
            });


    /**
     * The supplier is memoized, so the ServiceLoader lookup happens at most once per JVM, on the
     * first valence check. A failed lookup throws and is not cached, so it is retried on the next
     * call.
     */
    private static final Supplier<CalculatorValenceChecker> VALENCE_CHECKER_SUPPLIER = Suppliers.memoize(new CalculatorValenceCheckerSupplier());
    /**
     * Gives back a {@code List<CalculatorError>} list which contains every error that a molecule has relating to the offered checking
     * methods in this class. This automatic checki supposes that we don't have prior knowledge of
     * the informative value of the calculation.
     * Error-safe execution of calculation should examine the input molecules with the helps of this method or
     * {@link #getErrorList(Molecule, List)} first, with
     * the list returned by {@link #getFullCheckList()}. If the informative value of the calculation to
     * a given "problematic" molecule is not determined, then the usage of other checkers and toolkit components
     * depends on the developer. For example it can be valuable to check heteroatom SGroups with
     * {@link CalculatorInputValidator#containsSRUSgroup(Molecule)}
     *
     * @param mol The molecule to be checked.
     * @return A list, containing every error that the check {@code List<CalculatorError>}
     * list has and the given molecule is subject to.
     * @see CalculatorError
     * @see Calculator
     */
    public static List<CalculatorError> getErrorList(Molecule mol) {
        return getErrorList(mol, true, getFullCheckList());
    }

    /**
     * Gives back a {@code List<CalculatorError>} list containing every error that
     * the given molecule in the name of type of error is also present in the offered error list in the parameters.
     * @param mol The given molecule to examine.
     * @param checkList The list of {@code CalculatorError} types of which the given molecule is to be examined according to.
     * @return List of {@code CalculatorError}, which include the errors that a molecule has and every error is from {@code checkList}.
     * @see CalculatorError
     */
    public static List<CalculatorError> getErrorList(Molecule mol, List<CalculatorError> checkList){
        return getErrorList(mol,true, checkList);
    }
    /**
     * Gives back only one item from the result of {@link #getErrorList(Molecule)}.
     * If the result of {@link #getErrorList(Molecule)} is empty(contains no items) then it returns {@code CalculatorError.VALID}, and
     * returns the first item of the standard error List otherwise.
     * @param mol The given molecule to examine.
     * @return An error that the offered molecule may have. Also can return {@code CalculatorError.VALID}.
     */
    public static CalculatorError checkMolecule(Molecule mol){
        List<CalculatorError> errorList = getErrorList(mol,false,getFullCheckList());
        return errorList.isEmpty() ? CalculatorError.VALID :  errorList.get(0);
    }

    /**
     *
     * @param mol The given molecule to examine.
     * @param checkList The {@link CalculatorError} enumeration reference of errors
     * that our result is limited on.
     * @return An error that the offered molecule may have. Also can return {@code CalculatorError.VALID}.
     * @see #getErrorList(Molecule, List)
     */
    public static CalculatorError checkMolecule(Molecule mol, List<CalculatorError> checkList){
        List<CalculatorError> errorList = getErrorList(mol,false,checkList);
        return errorList.isEmpty() ? CalculatorError.VALID :  errorList.get(0);
    }

    /**
     * The valence uniterpretability is excluded from the default error list.
     *
     * @return A generated static list with {@code CalculatorError.QUERY,CalculatorError.SRUSGROUP,
     * CalculatorError.PSEUDOATOM,CalculatorError.MULTICENTER,CalculatorError.COORDINATEBOND}
     * in this order in get method.
     * @see #defaultCheckList
     */
    public static List<CalculatorError> getDefaultCheckList() {
        return defaultCheckList;
    }

    /**
     * In this complet list, the valence uninterpretability is also examined.
     *
     * @return A generated static list with {@code CalculatorError.QUERY,
     * CalculatorError.VALENCE,CalculatorError.SRUSGROUP, CalculatorError.PSEUDOATOM,
     * CalculatorError.MULTICENTER, CalculatorError.COORDINATEBOND, CalculatorError.RGROUP,
     * CalculatorError.STRUCTURE, CalculatorError.REACTION}.
     * in this order in get method.
     * @see #fullCheckList
     */
    public static List<CalculatorError> getFullCheckList(){
        return fullCheckList;
    }

    /**
     * Retrieves those errors of the specified molecule, which are present in the specified {@code checkList} list.
     *
     * @param mol The molecule to check the errors on.
     * @param getAll If {@code false} only the first found error will be returned, else every error.
     * @param checkList The errors to check on the molecule.
     * @return A list of errors which are matters on the molecule. If {@code getAll} is {@code false} then returns
     * the first found error, if none found, then an empty list.
     */
    private static List<CalculatorError> getErrorList(Molecule mol,boolean getAll, List<CalculatorError> checkList){
            // The checks run in a fixed order, and not in the order of checkList. When getAll is
            // false, the first hit in that order is the only error returned. Moving a block
            // changes which error checkMolecule reports.
            List<CalculatorError> errorList = new ArrayList<CalculatorError>();

            // NOINPUT is tested before the other checks. For an empty molecule the remaining
            // checks still run when getAll is true, and an atomless molecule then also fails
            // NO_C_ATOM and NO_H_ATOM if those are listed.
            if(checkList.contains(CalculatorError.NOINPUT) && isEmpty(mol)){
                errorList.add(CalculatorError.NOINPUT);
                if(! getAll)
                    return errorList;
            }
            // In most blocks the molecule predicate is evaluated before checkList.contains. This
            // means the predicate always runs, even for errors that are not requested.
            if (isQuery(mol) && checkList.contains(CalculatorError.QUERY)){
                errorList.add(CalculatorError.QUERY);
                if(! getAll)
                    return errorList;
            }
            if (isPseudoAtom(mol) && checkList.contains(CalculatorError.PSEUDOATOM)) {
                errorList.add(CalculatorError.PSEUDOATOM);
                if(! getAll)
                    return errorList;
            }
            if (containsSRUSgroup(mol) && checkList.contains(CalculatorError.SRUSGROUP)) {
                errorList.add(CalculatorError.SRUSGROUP);
                if(! getAll)
                    return errorList;
            }
            if (containsMulticenterSgroup(mol) && checkList.contains(CalculatorError.MULTICENTER)) {
                errorList.add(CalculatorError.MULTICENTER);
                if(! getAll)
                    return errorList;
            }
            if (containsCoordinateBond(mol) && checkList.contains(CalculatorError.COORDINATEBOND)){
                errorList.add(CalculatorError.COORDINATEBOND);
                if(! getAll)
                    return errorList;
            }
            if (isRgrouped(mol) && checkList.contains(CalculatorError.RGROUP)){
                errorList.add(CalculatorError.RGROUP);
                if(! getAll)
                    return errorList;
            }
            // hasValenceError calls mol.valenceCheck(), which can update the molecule's valence
            // state, and it loads the valence checker on first use. Because the predicate comes
            // first, this happens even when VALENCE is not in checkList.
            if (hasValenceError(mol) && checkList.contains(CalculatorError.VALENCE)) {
                errorList.add(CalculatorError.VALENCE);
                if(! getAll)
                    return errorList;
            }
            if (mol.isReaction() && checkList.contains(CalculatorError.REACTION)){
                errorList.add(CalculatorError.REACTION);
                if(! getAll)
                    return errorList;
            }
            // An aromatic-free or inorganic input with no carbon atom fails only if the caller
            // asks for NO_C_ATOM. Neither default list includes it.
            if(checkList.contains(CalculatorError.NO_C_ATOM) && ! hasCarbon(mol)){
                errorList.add(CalculatorError.NO_C_ATOM);
                if(! getAll)
                    return errorList;
            }
            if(checkList.contains(CalculatorError.NO_H_ATOM) && ! hasHydrogen(mol)){
                errorList.add(CalculatorError.NO_H_ATOM);
                if(! getAll)
                    return errorList;
            }
            if(checkList.contains(CalculatorError.CHARGED) && ! isNeutral(mol)){
                errorList.add(CalculatorError.CHARGED);
                if(! getAll)
                    return errorList;
            }
            return errorList;
        }

    private static boolean hasHydrogen(Molecule mol) {
        for(int i = 0; i < mol.getAtomCount(); i++){
            // Hydrogen counts as present either as an explicit H atom (atomic number 1) or as an
            // implicit H on any atom.
            if(mol.getAtom(i).getAtno() == 1 || mol.getAtom(i).getImplicitHcount() > 0)
                return true;
        }

        return false;
    }

    private static boolean hasCarbon(Molecule mol) {
        for(int i = 0; i < mol.getAtomCount(); i++){
            if(mol.getAtom(i).getAtno() == 6)
                return true;
        }
        return false;
    }

    /**
     * Checks whether the given im molecule is a query or not.
     *
     * @param mol The maybe query molecule to take checking on.
     * @return Whether the given molecule is a query or not.
     * @see Calculator
     */
    protected static boolean isQuery(Molecule mol){
        return mol.isQuery();
    }

    /**
     * Checks an given molecule if it contains at least one pseudo atom.
     * @param mol The given molecule to investigate.
     * @return True if the given molecules contains at least one pseudo atom.
     */

    protected static boolean isPseudoAtom(Molecule mol){
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).isPseudo()){
                return true;
            }
        }

        return false;
    }

    /**
     * Loops over the S-groups of a molecule and checks whether any of them is a multicenter S-group.
     *
     * @param mol The molecule to have an "MultiCenter S-Group" checking on.
     * @return True if a multicenter S-group was found for the given molecule, false otherwise.
     */
    protected static boolean containsMulticenterSgroup(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i).getType() == Sgroup.ST_MULTICENTER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loops over the S-groups of a molecule and checks whether any of them is an SRU S-group.
     *
     * @param mol The molecule to have an "SRU S-Group" checking on.
     * @return True if an SRU S-group was found for the given molecule, false otherwise.
     */
    protected static boolean containsSRUSgroup(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i).getType() == Sgroup.ST_SRU) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks an given molecule if it contains at least one coordinate bond (bond type 9).
     * @param mol The given molecule to investigate.
     * @return True if the given molecules contains at least one coordinate bond.
     */
    protected static boolean containsCoordinateBond(MoleculeGraph mol){
        for (int i = 0; i < mol.getBondCount(); i++) {
            if (mol.getBond(i).getType() == 9){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the given molecule contains at least one R-group or not.
     * @param mol The given molecule to have an "R-group" checking on.
     * @return True if the given molecule contains at least one R-group, false otherwise
     */
    protected static boolean isRgrouped(Molecule mol) {
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            if (rgmol.getRgroupCount() > 0) {
                return true;
            }
            // Besides a nonempty R-group definition set, any R-group atom also marks the molecule
            // as R-grouped. Molecules that are not RgMolecule instances are never reported here.
            for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
                if (rgmol.getAtom(i).getAtno() == MolAtom.RGROUP) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the given molecule has valence error or not.
     * @param mol The given molecule to have a "Valence uninterpretability" error checking on.
     * @return True if the given molecule is not valence interpretable by {@code Molecule} class methods, false otherwise.
     */
    protected static boolean hasValenceError(Molecule mol) {
        mol.valenceCheck();

        return mol.hasValenceError() || VALENCE_CHECKER_SUPPLIER.get().check(mol);
    }

    /**
     * Looks at the total charge of the molecule.
     * @param mol The molecule to have an error checking no ionic charge error.
     * @return True if the molecule is neutral.
     */
    protected static boolean isNeutral(Molecule mol){
        // This compares only the net formal charge, so a zwitterion whose charges sum to zero
        // counts as neutral.
        if(mol.getFormalCharge() == 0)
            return true;

        return false;
    }

    /**
     * Retrieves whether the molecule is empty or not.
     * @param mol The moelcule in question.
     * @return True if the molecule is empty, e.g. contains no atom.
     */
    protected static boolean isEmpty(Molecule mol){
        if(mol.getAtomCount() == 0)
            return true;

        return false;
    }

    private static class CalculatorValenceCheckerSupplier implements Supplier<CalculatorValenceChecker> {

        @Override
        public CalculatorValenceChecker get() {
            // Only the first implementation found is used. If none is found, hasValenceError
            // throws IllegalStateException instead of returning false.
            Iterator<CalculatorValenceChecker> it = ServiceLoader.load(CalculatorValenceChecker.class).iterator();
            if(it.hasNext()) {
                return it.next();
            } else {
                throw new IllegalStateException("Implementation for CalculatorValenceChecker is not found.");
            }
        }
    }
}
