package beldetia.calculator;

import java.util.List;

/**
 * Interface of Marvin Calculator plugins.
 * Classes implementing this so called calculators and marked with {@code @MarvinPluginAnnotation},
 * can be used through the {@code CalculatorPlugin} class. Implementations should provide a narrow range of tasks, so that the
 * {@code Calculator} interface can be applied where an algorithm should be computed on a molecule. Users can set
 * certain parameters on the given calculator instances, which will influence the algorithm run, but the meaning of
 * <b>all</b> results should always be well-defined for users with no prior knowledge about the calculation's purpose.
 * <p>
 * Implementors shall take the following issues into account, while
 * implementing a Marvin Calculator:
 * </p>
 * <p>
 * <b>Documentation:</b><br>
 * Every Marvin Calculator should be well documented, preferably using Javadoc.
 * </p>
 * <p>
 * <b>Setters and getters:</b><br>
 * If a calculator has configurable properties realized by setter methods, then the appropriate setters should be given
 * one or more getters to retrieve the actual values of these configurations. In order to let users list all of the
 * configuration possibilities, the setters and getters should be in a proper bean-like format
 * (setFooBar for the setter and getFooBar or isFooBar for the getters)
 * </p>
 * <p>
 * <b>Errors, null results:</b><br>
 * If the error of a given molecule or reaction (as input) can be handled, then it should be done explicitly. This
 * boils down to a checker method (see: {@link #check(Object)}) and possibly to the return of a {@code null} value
 * from the main algorithm (see: {@link #calculate(Object)}). The latter scenario may happen
 * if the algorithm cannot accept a molecule due to some problem with its input.
 * </p>
 * <p>
 * <b>The formatter method:</b><br>
 * Every Marvin Calculator <b>typically needs</b> to have a formatter. One can use
 * a custom format. It is also possible not to create a formatter in {@link #getFormatter()},
 * but to return null instead - in this case, {@link beldetia.calculator.cli.CalculatorCLI},
 * the default command line interface of Marvin Calculators, won't print anything
 * when invoked.
 * </p>
 * @param <T> A type of object which passes to {@link #calculate} in the algorithm. Correctness of parameters is the caller's
 *  responsibility.
 * @param <R> The type of result that returned from the algorithm.
 */
public interface Calculator<T, R> {

    /**
     * This method should return a valid {@link CalculatorFormatter} instance
     * to present the results of the algorithm in a readable form.
     * Implementing this method is optional, if the Marvin Calculator can
     * not find an existing formatter, it will use the default one.
     * The returned {@code CalculatorFormatter} can be {@code null} - this
     * also works but in that case {@link beldetia.calculator.cli.CalculatorCLI}
     * will print nothing to the standard output.
     *
     * @return The formatter to the current {@code Calculator} instance or return {@code null}
     * to eliminate output.
     * @see CalculatorFormatter
     */
    CalculatorFormatter getFormatter();

    /**
     * The method {@code check} aims to verify if a calculation result is defined
     * for the input molecule or not. Considering just the offered list of
     * {@link CalculatorInputValidator.CalculatorError} enumeration, it should provide a reference list
     * containing every error that could subsist if the calculation is starting with the
     * given input. The invoker of the Calculator is free to select from
     * this list and interpret the results.
     *
     * The result of the list can be {@code null}
     * if the Calculator can not handle any kind of error. In this case, there is no special checking nor reference in
     * {@link CalculatorInputValidator.CalculatorError}
     * enumeration - check should offer the same result to any input molecule.
     * Calculators which do not need checking can return an empty list instead of
     * {@code null}.
     *
     * @param mol The input object to the {@code Calculator}.
     * @return An existing list of errors which Calculator can handle, or an empty list. Can return with {@code null}.
     * @see CalculatorInputValidator.CalculatorError
     */
    List<CalculatorInputValidator.CalculatorError> check(T mol);


    /**
     * Executes the algorithm. {@code calculate} requires the same type of input that its
     * main generic parameter is set to. In cases that the requirements of the calculation
     * are not satisfied by the input, for example when an essential parameter is null
     * then {@code IllegalArgumentException} should be thrown containing the reason.
     *
     * @param mol The input object on which {@code calculate} executes the algorithm.
     * Not every Calculator can handle any type of input to calculate on.
     * @throws IllegalArgumentException If the input is incorrect.
     * @return Result of the calculation. If the algorithm has any special problems with the input, it can return a null reference.
     */
    R calculate(T mol) throws IllegalArgumentException;
}
