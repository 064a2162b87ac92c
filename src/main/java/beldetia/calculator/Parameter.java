/*
 * Runtime-retained annotation giving an element an optional name, short name and description, each
 * empty by default.
 */
package beldetia.calculator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {

    String name() default "";

    String shortName() default "";

    String description() default "";

}
