package beldetia.marvin.plugin;

import com.beldetia.common.annotations.PublicAPI;

@PublicAPI
public class PluginException extends Exception {

	/**
	 * Defaults to 0 unless one of the level constructors sets it.
	 */
	private int level = 0;

    public PluginException() {
        super();
    }
    
    public PluginException(String msg) {
        super(msg);
    }

    public PluginException(Throwable e) {
        super(e);
    }

    public PluginException(String msg, Throwable e) {
        super(msg, e);
    }
    
    public PluginException(String msg, int level) {
    	this(msg);
    	this.level = level;
    }
    
    public PluginException(Throwable e, int level) {
    	this(e);
    	this.level = level;
    }

    /**
     * Returns the thrown exception. If the exception was created by wrapping
     * another exception then the wrapped exception is returned.
     *
     * @return the thrown exception
     * @see #getCause()
     */
    public Throwable getException() {
        Throwable e = getCause();
        // Falls back to this exception when there is no cause, so the result is never null.
        return (e != null) ? e : this;
    }
    
    /**
     * Returns the level of the error. The meaning depends on the context.
     * @return the level of the error
     */
    public int getErrorLevel() {
    	return level;
    }
}
