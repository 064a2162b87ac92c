package beldetia.calculator;

import beldetia.struc.Molecule;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * The interface {@code CalculatorFormatter} defines methods to format the result of
 * the algorithm of a {@link Calculator} to be presented to the user

 * The {@code Calculator} algorithm returns its result as a Java {@code Object} like String, Double, Double[][] and so on.
 * Using the arbitrary output of calculations as that is - if it doesn't have any special meaning -
 * can be really exhausting to interpret for the user. A {@code CalculatorFormatter} generates a user friendly character
 * sequence which presents a more precise information about the result
 * Every {@code Calculator} has its own instance of {@code CalculatorFormatter},
 * retrievable by {@link Calculator#getFormatter()} which recognizes the types of the
 * result data and offers the appropriate syntactical presentation of them.
 *
 * @see Calculator
 */
public class CalculatorFormatter {

    /**
     * Container of a formatted {@code CalculatorFormatter} result.
     */
    public static class FormattedResult{
        String resultString = "";
        Molecule[] resultMolecules;
        String format;

        public FormattedResult(String result){
            resultString = result;
        }

        public FormattedResult(Molecule[] result, String format){
            this.resultMolecules = result;
            this.format = format;
        }

        public FormattedResult(Molecule[] result){
            this(result, null);
        }

        /**
         * Retrieves the {@link String} representation of the formatting result. Can be {@code null} only if
         * the calcualtion didn't break because of some problem but the formatting.
         * @return The {@link String} representation of the formatting or an empty {@link String}.
         */
        public String getResult(){
            return resultString;
        }

        /**
         * Retrieves the array of the resulting molecules of the calculation, also if {@link #isMoleculeResult()} is
         * {@code false}, this method returns null.
         * @return The array of resulting molecules, which can be an array of null references or {@code null}.
         */
        public Molecule[] getResultMolecules(){
            return resultMolecules;
        }

        /**
         * Retrieves whether the calculation target one or more molecules as a result or not.
         * @return true if the result contains one or more molecules.
         */
        public boolean isMoleculeResult(){
            // Only the Molecule[] constructors set this field, so a String result is never a
            // molecule result, even when the String is null.
            return (resultMolecules != null);
        }

        @Override
        public String toString() {
            // Molecule results print as an empty string, because the molecules are meant to be
            // exported rather than shown as text.
            return isMoleculeResult() ? "" : resultString;
        }

        /**
         * Retrieves the designated output format of the result molecule array, which can be utilized for exporting
         * purposes.
         *
         * @return The designated output format of the result molecule array. If the result does not consists
         * molecules, this values will have no sense.
         */
        public String getResultFormat(){
            return format;
        }
    }

    /**
     * Separator among values/columns in case of printing e.g. an array.
     */
    public static String separator = "\t";


    /**
     * Gives back a {@link FormattedResult} instance to present every information
     * of a value calculated by a {@code Calculator}. The offered {@link FormattedResult} instance is an
     * extending of a {@link String} - if result {@link #getResult()} is {@code null} it is not certainly a serious
     * problem, because the calculation result's type is  more complex then a {@link String}.
     * In every case this {@link FormattedResult} includes all the information as {@code Object obj} that can be aquired from {@code obj.toString()}
     *
     *
     * @param obj the object to be converted to a calculator result. Can return {@code null}.
     * @return a {@link FormattedResult}
     *
     */
    public FormattedResult convert(Object obj) {
        StringBuffer result = new StringBuffer();

        // A null result yields no FormattedResult at all, so callers must check for null before
        // using the return value.
        if (obj == null) {
            return null;
        }

        List lista = null;

        // Only primitive arrays reach this branch, because arrays of references are instances of
        // Object[]. Primitive types other than boolean, int and double become an empty array, so
        // they print as an empty string.
        if (obj.getClass().isArray() && !(obj instanceof Object[])) {
            lista = Arrays.asList(convertPrimitiveArray(obj));
        } else if (obj instanceof Object[]) {
            lista = Arrays.asList((Object[]) obj);
        } else if (obj instanceof List) {
            lista = (List) obj;
        }

        if (lista != null) {

            // Converting to an array gives one indexed loop for the array and List cases alike.
            // The loop leaves no separator after the last element, so {1.0, 2.5} becomes "1\t2.5".
            Object[] objects = lista.toArray();

            for (int i = 0; i < objects.length; i++) {
                // Each element is passed through format() first, so Double values get rounding and
                // a NaN element becomes "" while its separator is still written.
                result.append(convertSingle(format(objects[i])));
                if (i < objects.length - 1) {
                    result.append(separator);
                }
            }
        } else {
            result.append(convertSingle(format(obj)));
        }
        // Every path ends here with a string result, so isMoleculeResult() is false for anything
        // convert() produces.
        return new FormattedResult(result.toString());

    }


    /**
     * Converts a boolean, int or double array to an array of the matching wrapper objects.
     *
     * @param obj the primitive array to convert
     * @return the array of wrapper objects, or an empty array for other array types
     */
    private Object[] convertPrimitiveArray(Object obj) {
        if (obj instanceof boolean[]) {
            boolean[] bool = (boolean[]) obj;
            Boolean[] wrapperBool = new Boolean[bool.length];
            for (int i = 0; i < wrapperBool.length; i++) {
                wrapperBool[i] = bool[i];
            }
            return wrapperBool;
        }

        if (obj instanceof int[]) {
            int[] inte = (int[]) obj;
            Integer[] wrapperInt = new Integer[inte.length];
            for (int i = 0; i < wrapperInt.length; i++) {
                wrapperInt[i] = inte[i];
            }
            return wrapperInt;
        }

        if (obj instanceof double[]) {
            double[] doub = (double[]) obj;
            Double[] wrapperDoub = new Double[doub.length];
            for (int i = 0; i < wrapperDoub.length; i++) {
                wrapperDoub[i] = doub[i];
            }
            return wrapperDoub;
        }

        return new Object[]{};
    }

    /**
     * Gives back a {@link String} value which represents a type which is not included
     * in the {@code convertSingle} method.
     *
     * @param obj any string represantable java type that is not recognized yet
     * @return String representation of the given value
     */
    protected String convertSingle(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Offers if a given Calculator outputs should have a header printed. Header can be customized by {@link #getHeader(String)}.
     * @return True if there should be a header field, false otherwise.
     */
    public boolean needHeader(){
        return true;
    }

    /**
     * This pattern keeps at most two fraction digits and drops trailing zeros, for example 3.14159
     * gives "3.14" and 2.0 gives "2". It is one shared instance per formatter, and DecimalFormat
     * is not thread-safe.
     */
    DecimalFormat format = new DecimalFormat("##.##");

    /**
     * Formats a certain value, using the calculator instance's own formatters.
     * It searches for formats based on the type of the given value.
     *
     * @param object to be formatted
     * @return string representation of the given object after formatting
     */
    public Object format(Object object) {
        if (object instanceof Double) {
            if (Double.isNaN((Double) object)) {
                return "";
            } else {
                // Locales that use a decimal comma would print "3,14", so the replace forces
                // "3.14". It also turns any grouping comma into a dot.
                return format.format(object).replace(',', '.');
            }
        } else {
            return object;
        }
    }

    /**
     * Retrieves the appropriate header for the current line in question.
     *
     * @param headerValue The header that would be added to the {@code Calculator} result during printing.
     * @return The header for the current line. Can be the original header or any string.
     */
    public String getHeader(String headerValue){
        return headerValue;
    }
}
