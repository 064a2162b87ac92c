// Stand-in for the toolkit's module interface (a chart, for instance), handed in by the host.
package beldetia.marvin.util;

/**
 * A module called with a function name and its arguments in one array.
 */
public interface MarvinModule {

    Object modfunc(Object[] args);
}
