package beldetia.calculator;

/**
 * Basic interface for {@link Calculator} builders.
 * 
 * @param <T> the type of the result calculator return
 */
public interface CalculatorBuilder<T extends Calculator<?,?>> {

    /**
     * Builds the calculator.
     * 
     * @return new calculator
     */
    public T build();
    
    /**
     * Sets the logger for the calculator.
     * 
     * @param logger logger to set
     * @return the builder itself
     */
    public CalculatorBuilder<T> setLogger(CalculatorLogger logger);
    
}
