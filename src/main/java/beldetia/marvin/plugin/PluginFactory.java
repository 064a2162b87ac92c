package beldetia.marvin.plugin;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.calculations.MultipleMoleculeDisplay;
import beldetia.marvin.io.PositionedInputStream;
import beldetia.marvin.plugin.gui.OptionsPane;
import beldetia.marvin.plugin.gui.ParameterPanelCreator;
import beldetia.marvin.util.ExternalFileLoader;
import beldetia.util.DotfileUtil;

import com.beldetia.common.annotations.PublicAPI;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * The class is used for reading the description of calculator plugins
 * and for creating plugins, plugin parameter panels and plugin displays.
 * This class is used by {@link PluginManager}.
 */
@PublicAPI
public class PluginFactory {

	/**
	 * The name of the config file located
	 * in the directory <em>/xjars</em> of the JAR file.
	 */
	public static final String DEFAULT_CONFIG_FILE = "plugins.properties";

	/**
	 * The keyword for the <em>mode</em> field in the record of a Tools menu item
	 * that indicates that the plugin with this menu item must be initialized
	 * when the record is loaded.
	 */
	@Deprecated
	public static final String PRELOAD = "PRELOAD";

	/**
	 * The keyword for the <em>mode</em> field in the record of a Tools menu item
	 * that indicates that the plugin with this menu item must not have
	 * a parameter panel.
	 */	    
	public static final String NOPARAMS = "NOPARAMS";

	/**
	 * The keyword for the <em>mode</em> field in the record of a Tools menu item
	 * that indicates that there must be a line separator in the Tools menu
	 * before the record this field belongs to.
	 */	    
	public static final String SEPARATOR = "SEPARATOR";
	
	/**
	 * Created on the first panel request and shared by every factory, so one creator builds the
	 * panels for all plugins.
	 */
	private static ParameterPanelCreator ppc = null;
	
	private Component parent             = null;
	private ActionListener okActionListener = null;
	private Properties parameters        = new Properties();

	/**
	 * Each OptionsPane receives this listener when it is built, so panes built earlier keep the
	 * listener they were given.
	 */
	public void setOKActionListener(ActionListener okActionListener) {
		this.okActionListener = okActionListener;
	}

	/**
	 * Sets the object used as the parent of the dialogs created
	 * by this object.
	 */
	public void setParentComponent(Component parent) {
		this.parent = parent;
	}
	
	/**
	 * Creates a parameter panel for a calculator plugin using 
	 * the parameter description input stream for the plugin. 
	 * The input stream used by default is opened 
	 * by the BasicEnvironment.getResourceAsStream() method 
	 * using the class name and the directory /xjars
	 * (e.g. the xjars/SVGGeneratorParameters.xml resource is used 
	 * for the 'beldetia.marvin.plugin.SVGGenerator'class).
	 * The parameter settings saved to a dot file
	 * by the saveParameterSettings() method 
	 * are used as user settings for the parameters.
	 * Note that the class name has to be fully qualified.
	 *
	 * @return a handler of the parameter panel; null if there is no parameter descriptor
	 * @see	BasicEnvironment#getResourceAsStream(Class,String)
	 */		
	public static ParameterPanelHandler createDefaultParameterPanel(
		String cl, Component parent) throws PluginException {

		return createDefaultParameterPanel(PluginFactory.class, cl, parent);
	}

	/**
	 * Creates a parameter panel for a calculator plugin using 
	 * the parameter description input stream for the plugin. 
	 * The input stream used by default is opened 
	 * by the BasicEnvironment.getResourceAsStream() method 
	 * using the class name and the directory /xjars
	 * (e.g. the xjars/SVGGeneratorParameters.xml resource is used 
	 * for the 'beldetia.marvin.plugin.SVGGenerator'class).
	 * The parameter settings saved to a dot file
	 * by the saveParameterSettings() method 
	 * are used as user settings for the parameters.
	 * Note that the class name has to be fully qualified.
	 *
	 * @return a handler of the parameter panel; null if there is no parameter descriptor
	 * @see	BasicEnvironment#getResourceAsStream(Class,String)
	 */		
	public static ParameterPanelHandler createDefaultParameterPanel(
		Class pluginClass, String cl, Component parent) throws PluginException {

		// Only the simple name after the last dot is used. Without a dot, lastIndexOf gives -1 and
		// the whole string is kept. For example, "beldetia.marvin.plugin.SVGGenerator" gives
		// "/xjars/SVGGeneratorParameters.xml".
		String name = cl.substring( cl.lastIndexOf(".") + 1 );
		String paramFile = "/xjars/"+name+"Parameters.xml";
		InputStream is   = null;
		try {
			is = BasicEnvironment.getResourceAsStream(pluginClass, paramFile);
			// With no descriptor resource there is no default panel, and callers then take the
			// panel from the display.
			if ( is == null ) { 
				return null;
			}
		
			// This is null when no dot file has been saved yet. The name matches the file written
			// by PluginRecord.saveParameterSettings.
			Properties paramSettings = readUserProperties( name + "Parameters.properties" );

			if ( ppc == null ) {
				ppc = new ParameterPanelCreator();
			}
			// The finally block closes the underlying stream once createPanel returns, so the
			// creator must finish reading before it returns.
			return ppc.createPanel( cl, parent, new PositionedInputStream(is), paramSettings );
		}
		catch (IOException e) {
			throw new PluginException("Could not read user settings.", e);
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
					// A failure on close is reported as PluginException even when a panel was
					// already built.
					throw new PluginException(e);
				}
			}
		}
	}

	/**
	 * This class contains the data of a Tools menu item
	 * in the configuration file needed for creating a 
	 * plugin, its parameter panel and its display.
	 */
	public class PluginRecord implements Comparable {
		/**
		 * Holds one config entry. Its plugin, display, panel and options pane are created lazily
		 * and cached for this record.
		 */
		String key  = null;
		String cl   = null;
		String jar  = null;
		String menu = null;
		String group = null;
		char mnemonic = ' ';
		char groupmnemonic = ' ';
		boolean params = true;
		boolean separator = false;

		private CalculatorPlugin plugin             = null;
		private CalculatorPluginDisplay display     = null;
		private ParameterPanelHandler panel         = null;
		private OptionsPane opane                   = null;

		PluginRecord(String key, String cl, String jar, String menu, 
				String mnemonics, String group, String groupmnemonics, boolean params, boolean separator) throws PluginException {
			// At least one of the two is required. Without a class name, it is read later from the
			// jar's Plugin-Class attribute.
			if (cl == null && jar == null) {
				throw new PluginException("Neither class name nor jar is specified for plugin key: "+key);
			}
			this.key  = key;
			// Empty fields are turned into null, so an entry such as "//x.jar" counts as having no
			// class name.
			this.cl   = (cl  == null) ? null : ((cl.length() <= 0) ?  null : cl);
			this.jar  = (jar == null) ? null : ((jar.length() <= 0) ? null : jar);
			this.menu = menu;
			// Only the first character is used. A missing or empty field gives a space, which is
			// also what the index getters return when out of range.
			this.mnemonic = (mnemonics == null || (mnemonics.length() == 0)) ? ' '
				: mnemonics.charAt(0);
			this.group = group;
			this.groupmnemonic = (groupmnemonics == null || (groupmnemonics.length() == 0)) ? ' '
				: groupmnemonics.charAt(0);
			this.params = params;
			this.separator = separator;
		}

		/**
		 * Null keys sort after every non-null key.
		 */
		public int compareTo(Object o) {
			if (key == null) { return 1; }
			PluginRecord record = (PluginRecord)o;
			if (record.key == null) { return -1; }
			return key.compareTo(record.key);
		}

		/**
		 * Saves the current parameter settings of the stored
		 * parameter panel.
		 */		
		public synchronized void saveParameterSettings() {
			// Only records whose panel has been created have settings to save.
			if (panel == null) { return; }
			String name = cl.substring( cl.lastIndexOf(".") + 1 );
			// This writes the dot file that createDefaultParameterPanel reads back as user
			// settings, for example "SVGGeneratorParameters.properties".
			try (OutputStream os = DotfileUtil.create(name+"Parameters.properties")) {
				// The Properties object belongs to the enclosing factory and is shared by all
				// records, so it is cleared first: each file holds only its own plugin's entries.
				parameters.clear();
				panel.getStoredParameters(parameters);
				parameters.store(os, name + " parameter settings");
				os.flush();
			}
			catch (IOException e) {
				// Failures are only logged, so the factory-wide save goes on with the other
				// records.
				System.err.println("Could not save plugin parameter settings for: " + name);
				System.err.println(e);
			}
		}

		/**
		 * Returns the parameter panel handler for a calculator plugin.
		 *
		 * @return the parameter panel handler for the plugin
		 */
		public synchronized ParameterPanelHandler getParameterPanel() throws PluginException {
			loadParameterPanel();
			return panel;
		}

		/**
		 * Returns the options pane that contains the parameter panel
		 * for a calculator plugin.
		 *
		 * @return the options pane that contains the parameter panel
		 */
		public synchronized OptionsPane getOptionsPane() throws PluginException {
			loadOptionsPane();
			return opane;
		}

		/**
		 * Returns a calculator plugin instance. The instance is kept
		 * for later calls only if the plugin can be repeated.
		 *
		 * @return  a calculator plugin instance
		 */
		public synchronized CalculatorPlugin getPlugin() throws PluginException {
			loadPlugin();
			try {
				return plugin;
			}
			finally {
				// The cache is cleared after the instance has been chosen for return, so a plugin
				// that cannot repeat gives a fresh instance on every call.
				if (!plugin.canRepeat()) {
					plugin = null;
				}
			}
		}
		
		/**
		 * Returns a calculator plugin display for the plugin.
		 * If the plugin display does not exist, it will be
		 * instantiated using the class name of the plugin display
		 * formed from the class name of the plugin appended with
		 * the string "Display". If the plugin display class
		 * does not exist, a CalculatorPluginDisplay instance
		 * will be used as a generic plugin display. A standard
		 * constructor that has no argument has to exist in the plugin display class.
		 * A multiple molecule display is not kept for later calls.
		 *
		 * @return  a calculator plugin display
		 */		
		public synchronized CalculatorPluginDisplay getDisplay() throws PluginException {
			loadDisplay();
			try {
				return display;
			}
			finally {
				// Both the display and its plugin are dropped, so the next call builds a new
				// plugin and a new display.
				if (display instanceof MultipleMoleculeDisplay) {
					display = null;
					plugin  = null;
				}
			}
		}

		/**
		 * Loads the parameter panel for a calculator plugin.
		 */		
		private void loadParameterPanel() throws PluginException {
			// A NOPARAMS record never gets a panel, and getParameterPanel then returns null.
			if (!params) { return; }
			if (panel != null)   { return; }
			// A display built earlier supplies its own panel instead of the XML descriptor.
			if (display != null) { panel = display.getParameterPanel(); }
			else {
				// The class name read from the jar manifest is stored, so the manifest is read
				// only once.
				if (cl == null) { cl = readClassName(); }
				panel = createDefaultParameterPanel(cl, parent);
				if (panel == null) {
					// The display is built while panel is still null, so it receives a null panel
					// from loadDisplay.
					loadDisplay();
					panel = display.getParameterPanel();
				}
			}
			if ( panel == null ) {
				throw new PluginException("Could not load parameter panel for class: " + cl );
			}
		}

		/**
		 * Loads the options pane that contains the parameter panel
		 * for a calculator plugin.
		 */		
		private void loadOptionsPane() throws PluginException {
			if ( ! params ) { return; }
			// The cached pane is reused only while its owner is the window that holds the current
			// parent. After the parent moves to another window, a new pane is built.
			if ( opane != null && opane.getOwner() == SwingUtilities.getWindowAncestor( parent ) ) {
				return;
			}

			opane = null;
			if (panel == null) {
				loadParameterPanel();
			}

			String title = (menu != null) ? menu : "";
			// The nearest Dialog ancestor is tried before a Frame. With neither, the constructor
			// without an owner window is used.
			Dialog pd = (Dialog) SwingUtilities.getAncestorOfClass( Dialog.class, parent );
			if ( pd != null ) {
				opane = new OptionsPane(
					pd, key, title, panel, okActionListener
				);
			} else {
				Frame pw = (Frame) SwingUtilities.getAncestorOfClass( Frame.class, parent );
				if (pw != null) {
					opane = new OptionsPane(
						pw, key, title, panel, okActionListener
					);
				} else {
					opane = new OptionsPane(
						key, title, panel, okActionListener
					);
				}
			}
			opane.setLocationRelativeTo(parent);
		}

		/**
		 * Creates a calculator plugin using the class name and
		 * the plugin jar file.
		 */
		private void loadPlugin() throws PluginException {
			if (plugin != null)  { return; }
			if (cl == null) { cl = readClassName(); }
			// The instance is built from the class name and the jar, either of which may be null.
			plugin = CalculatorPlugin.create(cl, jar);
		}
		
		/**
		 * Creates a plugin display using the class name and
		 * the plugin jar file.
		 */
		private void loadDisplay() throws PluginException {
			if (display != null)  { return; }
			loadPlugin();
			// The display class name is the plugin class name plus "Display", for example "a.B"
			// gives "a.BDisplay". A null result means no such class and selects the generic
			// display.
			Class displayClass = plugin.loadClass(cl + "Display");
			if (displayClass == null) {
				displayClass = CalculatorPluginDisplay.class;
			}
			try {
				// The display class needs an accessible no-argument constructor. Every failure
				// here is rethrown as PluginException.
				display = (CalculatorPluginDisplay)displayClass.newInstance();
			}
			catch(InstantiationException e) {
				throw new PluginException(e);
			}
			catch(IllegalAccessException e) {
				throw new PluginException(e);
			}
			catch(SecurityException e) {
				throw new PluginException(e);
			}
			catch(ClassCastException e) {
				throw new PluginException(e);
			}

			display.setPlugin( plugin );
			display.setParent( parent );
			display.setTitle(menu);
			// The panel may still be null at this point; see loadParameterPanel.
			display.setParameterPanel(panel);
		}

		/**
		 * Read the calculator plugin class name from the plugin jar file.
		 */
		private String readClassName() throws PluginException {
			// Without a jar there is no manifest to take the class name from.
			if (jar == null) {
				throw new PluginException("No class specified for plugin: " + key);
			}
			String clattr = CalculatorPlugin.readAttribute(CalculatorPlugin.PLUGIN_CLASS_KEY, jar);
			if ( clattr == null ) {
				throw new PluginException("No class specified for plugin: " + key);
			}
			return clattr;
		}
	}
	
	/**
	 * Sorted by key after each load. Indexes given to the getters refer to this order and can
	 * shift when a later load adds records.
	 */
	private PluginRecord[] records = null;


	/**
	 * Reads the config file from plugins/plugins.properties outside the JAR
	 * or, if that is not found, from /xjars/plugins.properties in the JAR.
	 * 
	 * Record fields are separated by the delimiter character,
	 * which is the first character after the equal sign (=).
	 * Config file format:
	 * <pre>
	 * name=/classname/jar/menu/mnemonics/group/groupmnemonics/params/separator
	 * </pre>
	 * Field format:
	 * <ol>
	 * <li><b>classname</b> - the class name of the plugin.</li>
	 * <li><b>jar</b> - the full path of the jar file of the plugin.</li>
	 * <li><b>menu</b> - the name of the {@link javax.swing.JMenuItem}
	 * for the plugin.</li>
	 * <li><b>mnemonics</b> - the mnemonic key of the
	 * {@link javax.swing.JMenuItem} for the plugin.</li>
	 * <li><b>group</b> - the name group of the sub-menu where
	 * the {@link javax.swing.JMenuItem} for the plugin
	 * is displayed.</li>
	 * <li><b>groupmnemonics</b> - the mnemonic key of the
	 * group of the sub-menu where
	 * the {@link javax.swing.JMenuItem} for the plugin
	 * is displayed.</li>
	 * <li><b>params</b> - the string "NOPARAMS" indicates that
	 * the parameters are not needed for this plugin.</li>
	 * <li><b>separator</b> -  the string "SEPARATOR" indicates that
	 * there should be a line separator before the item for this plugin.</li>
	 * </ol>
	 * The class name or the jar must be specified.
	 * The remaining fields are optional.
	 * If the seventh field (params) is not provided
	 * then parameters will be required.
	 * If the class name is not given, the plugin jar file must contain
	 * a header field with the name of the plugin class and this field 
	 * must be named as Plugin-Class.
	 * 
	 * @exception PluginException if a plugin description can not be parsed or
	 * the config file can not be read.
	 */
	public void load() throws PluginException {
		// The external file takes precedence, and the resource inside the jar is the fallback.
		load("/xjars/plugins.properties", "plugins/plugins.properties");
	}
	
	/**
	 * Reads the configuration file of the plugins. The configuration file
	 * alterfile is looked up outside the JAR; if it is found, it is used
	 * instead of the resource file.
	 * Record fields are separated by the delimiter character, 
	 * which is the first character after the equal sign (=).
	 * Config file format:
	 * <pre>
	 * name=/classname/jar/menu/mnemonics/group/groupmnemonics/params/separator
	 * </pre>
	 * Field format:
	 * <ol>
	 * <li><b>classname</b> - the class name of the plugin.</li>
	 * <li><b>jar</b> - the full path of the jar file of the plugin.</li>
	 * <li><b>menu</b> - the name of the {@link javax.swing.JMenuItem}
	 * for the plugin.</li>
	 * <li><b>mnemonics</b> - the mnemonic key of the
	 * {@link javax.swing.JMenuItem} for the plugin.</li>
	 * <li><b>group</b> - the name group of the sub-menu where
	 * the {@link javax.swing.JMenuItem} for the plugin
	 * is displayed.</li>
	 * <li><b>groupmnemonics</b> - the mnemonic key of the
	 * group of the sub-menu where
	 * the {@link javax.swing.JMenuItem} for the plugin
	 * is displayed.</li>
	 * <li><b>params</b> - the string "NOPARAMS" indicates that
	 * the parameters are not needed for this plugin.</li>
	 * <li><b>separator</b> -  the string "SEPARATOR" indicates that
	 * there should be a line separator before the item for this plugin. </li>
	 * </ol>
	 * The class name or the jar must be specified.
	 * The remaining fields are optional.
	 * If the seventh field (params) is not provided
	 * then parameters will be required.
	 * If the class name is not given, the plugin jar file must contain
	 * a jar file header manifest field with the name of the plugin class
	 * and this field must be named as Plugin-Class.
	 *
	 * @exception PluginException if a plugin description can not be parsed or the
	 * resource file can not be read.
	 */
	public void load(String file, String alterfile) throws PluginException {
        
		// When the external file exists and opens, the resource is not read. An IOException on the
		// external file is only logged and falls back to the resource.
		if ( alterfile != null ) {
		    try {
				ExternalFileLoader ppLoader = new ExternalFileLoader( alterfile );
				String fileOutJar = ppLoader.getFileOutJar();
				if ( fileOutJar != null ) {
					InputStream is = null;
					try {
						is = ppLoader.openFileOutJar();
						if ( is != null ) {
							load( readSystemProperties( is, alterfile ) );
							return;
						}
					}
					finally {
						if (is != null) {
							is.close();
						}
					}
				}
		    }
		    catch ( IOException ioe ) {
		        System.err.println( "Could not load properties from " + alterfile );
		    }
		}
		try {
			// A missing resource yields empty Properties, so nothing is added and no exception is
			// thrown.
			load(readSystemProperties(file));
		}
		catch (IOException e) {
			throw new PluginException("Could not read plugin properties: " + file, e);
		}
	}
	
	/**
	 * Adds the plugin records described by the Properties object properties.
	 *
	 * @exception PluginException if a plugin description can not be parsed or 
	 * properties is null.
	 * @see #load() 
	 * @see #load(java.lang.String,java.lang.String) 
	 */
	public void load(Properties props) throws PluginException {

		if (props == null) {
			throw new PluginException("'Tools' menu descriptor 'Properties' object is null.");
		}

 
		// Records from earlier loads are kept, so repeated loads accumulate entries.
		ArrayList recordList = new ArrayList();
		if (records != null) {
			recordList.addAll(Arrays.asList(records));
		}
		Enumeration keys = props.propertyNames();
		while (keys.hasMoreElements()) {
			// record format: cl/jar/menu/mnemonics/group/groupmnemonics/params/separator
			String key = (String)keys.nextElement();
			String prop = props.getProperty(key);
			// The first character of the value is the delimiter, and an empty value makes the
			// whole load fail, naming the offending line.
			if (prop.length() == 0) {
				throw new PluginException("Empty configuration\nline: "+key+"=");
			}
			char delim = prop.charAt(0);
			// Fields that are absent stay null. For example, "/a.B/x.jar/Tool" gives "a.B",
			// "x.jar" and "Tool", and the other five fields stay null.
			String[] data = new String[8];
			int len = prop.length();
			int k = 0;
			int s = 1;
			// Reaching the end of the string closes the last field. Adjacent delimiters give an
			// empty field, and a trailing delimiter adds one empty field.
			for (int i = 1; i <= len; i++) {
				if ((i == len) || (prop.charAt(i) == delim)) {
					// a field is found
					if (k >= data.length) {
						// A ninth field makes the whole load fail, naming the offending line.
						throw new PluginException("Too many fields in configuration\nline: "+key+"="+prop);
					}
					data[k++] = prop.substring(s, i);
					s = i+1;
				}
			}
        
			// add the new PluginRecord to the list 
			PluginRecord record = new PluginRecord(key, data[0],
					data[1], data[2],
					data[3], data[4],
					data[5], !NOPARAMS.equalsIgnoreCase(data[6]),
					SEPARATOR.equalsIgnoreCase(data[7]));
			// params is true unless field 7 equals NOPARAMS, ignoring case, and a null field
			// counts as absent. Field 8 holds either SEPARATOR or PRELOAD, never both.
			recordList.add(record);
			// preload the plugin if needed
			if (PRELOAD.equalsIgnoreCase(data[7])) {
				try {
					record.loadPlugin();
				}
				catch (PluginException e) {
					// A failed preload is only logged, and the record stays in the list.
					System.err.println("Could not preload plugin: "+record.key+" - "+data[1]);
					System.err.println(e);
					e.printStackTrace();
				}
			}
		}
		// convert the List to a PluginRecord array and sort it
		records = new PluginRecord[recordList.size()]; 
		recordList.toArray(records);
		// Sorting uses the config keys. makeUniqueMenus then rewrites keys without re-sorting.
		Arrays.sort(records);
		
		// make the new menu items unique
		makeUniqueMenus();
	}

	/**
	 * Makes the new menu records unique in the records array.
	 */
	private void makeUniqueMenus() {
		if (records == null) { return; }
		// A menu name already used by an earlier record gets a numeric suffix, and the scan
		// restarts after each rename. For example, three entries named "pKa" become "pKa", "pKa 1"
		// and "pKa 2".
		for (int n = 0; n < records.length; n++) {
			String menu = records[n].menu;
			if (menu != null) {
				int i = 0;
				int k = 1;
				// restart the scan from the beginning after each renaming
				while (i < n) {
					if (menu.equals(records[i].menu)) {
						menu = records[n].menu + " " + k;
						k++;
						i   = 0;
						continue;
					}
					i++;
				}
				records[n].menu = menu;
				// The key is replaced by the unique menu name, so getPluginIndex matches menu text
				// for any record that has a menu. Records without a menu keep their config key.
				records[n].key  = menu;
			}
		}
	}

	/**
	 * Reads the properties from the resource file.
	 */
	private Properties readSystemProperties(String file) throws IOException {
		InputStream is = null;
		try {
			is = BasicEnvironment.getResourceAsStream(PluginFactory.class, file);
			// A missing resource gives a null stream, and the overload handles that case.
			return readSystemProperties(is, file);
		}
		finally {
			if (is != null) {
				is.close();
			}
		}
	}

	private Properties readSystemProperties(InputStream is,String file)
			throws IOException {
		// read the properties from the stream
		Properties props = new Properties();
		// A null stream yields empty Properties and a console message instead of an exception.
		if ( is != null ) {
			try {
				props.load( new BufferedInputStream(is) );
			}
			finally {
				is.close();
			}
		} else {
			System.err.println( "Config file not found: " + file );
		}
		return props;
	}

	/**
	 * Reads the plugin parameter settings
	 * from the given dot file.
	 *
	 * @see DotfileUtil
	 */
	private static Properties readUserProperties(String file) throws IOException {
		File dotFile = DotfileUtil.getDotFile(file);
		// When no settings have been saved yet, this returns null rather than empty Properties.
		if (!dotFile.exists()) { return null; }
        
		// read the properties from the file file
		Properties props = new Properties();
		InputStream is   = null;
		try {
			is = new BufferedInputStream( new FileInputStream(dotFile) );
			props.load(is);
		}
		finally {
			if (is != null) {
				is.close();
			}
		}
		return props;
	}

	/**
	 * Saves the current parameter settings of all plugins
	 * for which a ParameterPanel instance has been created.
	 */
	public synchronized void saveParameterSettings() {
		if (records == null) { return; }
		for (int i = 0; i < records.length; i++) {
			records[i].saveParameterSettings();
		}
	}
	
	/**
	 * Returns the number of plugin descriptor records.
	 */
	public int getCount() {
		return (records != null) ? records.length : 0;
	}

	/**
	 * Returns the name (menu item name) of the <em>i</em>th plugin,
	 * where records with indexes 0...getCount()-1 .
	 */
	public String getMenu(int index) {
		// Only the upper bound is checked, so a negative index throws
		// ArrayIndexOutOfBoundsException. The same applies to the getters below.
		return (records != null && index < records.length) ? records[index].menu : null;
	}

	/**
	 * Returns the unique key of the <em>i</em>th plugin.
	 */
	public String getKey(int index) {
		return (records != null && index < records.length) ? records[index].key : null;
	}
	
	/**
	 * Returns the mnemonic key character of the <em>i</em>th plugin.
	 */
	public char getMnemonic(int index) {
		return (records != null && index < records.length) ? records[index].mnemonic : ' ';
	}

	/**
	 * Returns the group (sub-menu) name of the <em>i</em>th plugin.
	 */	
	public String getGroup(int index) {
		return (records != null && index < records.length) ? records[index].group : null;
	}


	/**
	 * Returns the group (sub-menu) mnemonic key character of the <em>i</em>th plugin.
	 */
	public char getGroupMnemonic(int index) {
		return (records != null && index < records.length) ? records[index].groupmnemonic : ' ';
	}

	/**
	 * Returns true if the SEPARATOR string is given for the <em>i</em>th plugin.
	 */
	public boolean getSeparator(int index) {
		return (records != null && index < records.length) ? records[index].separator : false;
	}

	/**
	 * Returns the parameter panel of the <em>i</em>th plugin.
	 * The parameter panel handler instance of the plugin
	 * will be taken from the plugin display if it exists;
	 * otherwise the default parameter panel is created, or
	 * if there is none, it will be loaded from the plugin display.
	 *
	 * @see CalculatorPluginDisplay#getParameterPanel
	 */		
	public ParameterPanelHandler getParameterPanel(int index) throws PluginException {
		return (records != null && index < records.length) ? records[index].getParameterPanel() : null;
	}

	/**
	 * Returns the options pane of the <em>i</em>th plugin.
	 * It will be loaded if it is not created before.
	 * @see #getParameterPanel
	 */
	public OptionsPane getOptionsPane(int index) throws PluginException {
		return (records != null && index < records.length) ? records[index].getOptionsPane() : null;
	}

	/**
	 * Creates and returns an instance of the <em>i</em>th plugin.
	 */
	public CalculatorPlugin getPlugin(int index) throws PluginException {
		return (records != null && index < records.length) ? records[index].getPlugin() : null;
	}

	/**
	 * Creates and returns an instance of the <em>i</em>th plugin display.
	 */
	public CalculatorPluginDisplay getDisplay(int index) throws PluginException {
		return (records != null && index < records.length) ? records[index].getDisplay() : null;
	}
	
	/**
	 * Returns true if the <em>i</em>th plugin has a parameter panel.
     */
    public boolean hasParameters(int index) {
        return ( records != null && index < records.length )? records[index].params: false;
    }
	
	/**
	 * Returns true only if the <em>i</em>th plugin has an options pane
	 * which has already been loaded.
	 */
	public boolean isOptionsPaneLoaded(int index) {
		return ( records != null && index < records.length )? records[index].opane != null: false;
	}

	/**
	 * Returns the index of the plugin with the matching key.
	 * @param key the key of the plugin 
	 * @return the unique index of the plugin in the plugin factory or -1 if the
	 * plugin factory is empty or there is no matching plugin 
	 */
	public int getPluginIndex(String key) {
		if (records == null) {
			return -1;
		}
			
		for (int i = 0 ; i < records.length  ; i++) {
			// A null key throws NullPointerException once records exist. The first match is
			// returned.
			if (key.equals(records[i].key)) {
				return i;
			}
		}
		return -1;
	}
}
