/*
 * Runs a plugin from packaged parameters; the manager finds its implementation by service lookup.
 */
package beldetia.marvin.plugin;

public interface CalculatorPluginRunner
{
    void run(CalculatorPuginParameters parameters);
}
