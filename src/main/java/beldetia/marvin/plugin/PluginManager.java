/*
 * Answers string-named callback requests for the plugin Tools menu. "init" builds a PluginFactory
 * from one or more config files and keeps the MolPanel; requests about menu entries are answered
 * by that factory, and every other request goes to a CalculatorPluginManager that is built on
 * first use from the same factory and panel. Requests that use the factory need a successful
 * "init" first.
 */
package beldetia.marvin.plugin;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ExternalFileLoader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class PluginManager implements CallbackIface {
    private static final String CONFIG_PARAM = "toolfiles";
	private PluginFactory factory        = null;
	private CalculatorPluginManager cpm  = null;
	private MolPanel mpan                = null;

	public Object callback (String method, Object arg) {
        if (method.equals("init")) {
            // On success the manager itself is returned, so a null result tells the caller that no
            // plugin records were loaded.
            boolean res = init((MolPanel)arg);
            return res ? this : null;
        }
        else if (method.equals("saveParameterSettings")) {
            factory.saveParameterSettings();
            return null;
        }
        else if (method.equals("getCount")) {
            // Primitive results are boxed because callback returns Object.
            return new Integer(factory.getCount());
        }
        else if (method.equals("getMenu")) {
            return factory.getMenu(((Integer)arg).intValue());
        }
        else if (method.equals("getKey")) {
            return factory.getKey(((Integer)arg).intValue());
        }
        else if (method.equals("getMnemonic")) {
            return new Character(factory.getMnemonic(((Integer)arg).intValue()));
        }
        else if (method.equals("getGroup")) {
            return factory.getGroup(((Integer)arg).intValue());
        }
        else if (method.equals("getGroupMnemonic")) {
            return new Character(factory.getGroupMnemonic(((Integer)arg).intValue()));
        }
        else if (method.equals("getSeparator")) {
            return new Boolean(factory.getSeparator(((Integer)arg).intValue()));
        }
        // Methods below are handled by the CalculatorPluginManager instance
        if ( cpm == null ) { cpm = new CalculatorPluginManager(factory, mpan); }
        return cpm.callback(method, arg);
	}

	/**
	 * Initializes the plugin manager by creating a PluginFactory object
	 * and loading plugin settings from a system properties file.
	 * A plugin application may also use the PluginFactory class, but
	 * in this case a CalculatorPluginManager instance is also needed (see
	 * the callback() method of this class).
	 *
	 * @param mpan the MolPanel object which is the parent of the dialogs.
	 * @see #callback
	 */
	public boolean init(MolPanel mpan) {
		this.mpan = mpan;
		factory = new PluginFactory();
        
        // The parameter holds a comma-separated list, and each name is made absolute;
        // "a.properties,/b.properties" gives "/a.properties" and "/b.properties".
        // PluginFactory.load(Properties) adds to the records it already has, so later files extend
        // earlier ones. A file that fails is reported, and the remaining files are still loaded.
        String config = (String) mpan.callback( "getParameter", CONFIG_PARAM );
        if ( config != null ) {
            StringTokenizer stc = new StringTokenizer( config, "," );
            while ( stc.hasMoreTokens() ) {
                String filename = stc.nextToken();
                if ( ! filename.startsWith( "/" ) ) { filename = '/'+filename; }
                Properties props = readConfig( filename );
                if ( props != null ) {
                    try {
                        factory.load( props );
                    } catch ( PluginException pe ) {
                        mpan.getErrorDisplay().error("Could not load Tools menu from: " + filename, pe);
                    }
                }
            }
        }
        else {
            // Without the parameter, the factory's default config lookup is used.
            try {
                factory.load();
            } catch ( PluginException pe ) {
                mpan.getErrorDisplay().error("Could not load default Tools menu from:\n/xjars/plugins.properties", pe);
            }
        }
        // An empty factory is dropped, so init returns false when no menu records exist.
        if (factory.getCount() == 0) {
            factory = null;
        }
        return (factory != null);
	}

    /**
     * A file outside the JAR is preferred over the resource of the same name. Null is returned
     * when neither can be found or reading fails; an error while closing is only printed.
     */
    private Properties readConfig (String filename) {
        Properties props   = new Properties();
        InputStream is = null;
        ExternalFileLoader ppLoader = new ExternalFileLoader( filename );
        try {
            is = ppLoader.openFileOutJar();
            if ( is == null ) {
                is = BasicEnvironment.getResourceAsStream(PluginManager.class, filename);
            }
		    if ( is != null ) {
                props.load(new BufferedInputStream(is));
            } else {
                System.err.println("Config file not found: " + filename);
                return null;
            }
        }
        catch (IOException ioe) {
            mpan.getErrorDisplay().error("Could not load config file: "+filename, ioe);
            return null;
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
                System.err.println("Config file can not be closed: "+filename);
            }
        }
        return props;
    }
}
