/*
 * Runtime-retained annotation that describes a command: its names, description lines, an example
 * and a group, plus optional options, defaults and exclude arrays, all readable by reflection at
 * run time. The nested Group enum supplies the display label for each group.
 */
package beldetia.calculator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Command {

    String[] name();

    String[] description();

    String example();

    Group group();

    /**
     * The default for this and the next two members is a one-element array holding an empty
     * string, not an empty array, so code testing for "no value" must check for that element.
     */
    String[] options() default {""};

    String[] defaults() default {""};

    String[] exclude() default {""};

    enum Group {

        OTHER,
        PROTONATION,
        NMR,
        PARTITIONING,
        CHARGE,
        SOLUBILITY,
        ISOMERS;

        @Override
        public String toString() {
            // NMR keeps its upper-case name; every other constant is title-cased, for example
            // PROTONATION becomes "Protonation".
            switch (this) {
                case NMR:
                    return "NMR";
                default:
                    String result = super.toString();
                    String first = result.substring(0, 1).toUpperCase();
                    return first + result.substring(1).toLowerCase();
            }
        }
    }

}
