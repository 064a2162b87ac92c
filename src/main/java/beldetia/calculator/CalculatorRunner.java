/*
 * Runs calculator commands by reflection: a builder class is instantiated, its @Parameter fields
 * are set through setter methods, a calculator is built from it, and the calculator method whose
 * @Command names include the command is invoked per molecule, with the result converted by the
 * calculator's formatter. Parameter values are layered in the order command defaults, then values
 * from setParameter, then the command's fixed options, so later layers override earlier ones. Each
 * runner keeps one builder until parameters change or another builder class is requested, while
 * resolved command methods are cached statically by command name. Help text is assembled from the
 * same annotations and wrapped to a fixed width.
 */
package beldetia.calculator;

import beldetia.calculator.CalculatorFormatter.FormattedResult;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.google.common.collect.ObjectArrays;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class CalculatorRunner {

    /**
     * Classpath resource whose keys are command names and whose values are fully qualified builder
     * class names, as read by getAllCommands.
     */
    private static final String CALCULATORLISTPATH = "beldetia/calculator/calculatorlist.properties";

    /** Parsed parameters -- field and value */
    private final Map<String, String> parameters =  new HashMap<String, String>();

    /**
     * Copied from the formatter of each calculator built in runCommand, so it reflects the last
     * one; true until any command has run.
     */
    private boolean needHeader = true;

    public CalculatorRunner() {
    }
    
    /**
     * Up to two leading '-' are stripped, so "-p" and "--pka" are stored as "p" and "pka", while
     * "---pka" is stored as "-pka". A later put with the same key replaces the earlier value.
     */
    public void setParameter(String key, String value) {
        String keyString = key;
        /*
         * There should be only one character in front of parameter name, but for error correction
         * we check for more.
         */
        for (int i = 0; i < 2; i++) {
            if (keyString.length() > 0 && keyString.charAt(0) == '-') {
                keyString = keyString.substring(1);
            }
        }
        builder = null; //there are new parameters, new builder is needed
        parameters.put(keyString, value);
    }

    /**
     * Returns null when no builder can be made or no method carries the command, and a single
     * empty result if any molecule fails, dropping results already computed for earlier molecules.
     */
    public FormattedResult[] runCommand(String command, Class<CalculatorBuilder<Calculator<?, ?>>> calcClass,
            CalculatorLogger logger, Molecule ... molecule) {
        FormattedResult[] result = new FormattedResult[molecule.length];
        // A cached builder keeps the parameters applied when it was created, so setParameter must
        // be called before this to take effect.
        CalculatorBuilder<Calculator<?, ?>> builder = getBuilder(command, calcClass);
        if (builder == null) {
            return null;
        }
        // With a null logger the builder keeps whatever logger it already had.
        if (logger != null) {
            builder.setLogger(logger);
        }
        Method method = getCommand(calcClass, command);
        if (method == null) {
            return null;
        }
        // The index advances only after a successful conversion; every catch returns, so a failing
        // molecule ends the loop instead of being retried.
        for (int i = 0; i < result.length;) {
            // A fresh calculator is built for each molecule from the same configured builder.
            Calculator<?, ?> calculator = builder.build();
            try {
                needHeader = calculator.getFormatter().needHeader();
                // The command method is invoked with the molecule as its only argument, and its
                // return value goes through the formatter before being stored.
                result[i] = calculator.getFormatter().convert(method.invoke(calculator, molecule[i]));
                ++i;
            } catch (IllegalArgumentException e) {
                return new FormattedResult[]{new FormattedResult("")};
            } catch (IllegalAccessException e) {
                return new FormattedResult[]{new FormattedResult("")};
            } catch (InvocationTargetException e) {
                // The exception thrown by the command itself is the cause, and it is logged
                // together with the molecule that triggered it.
                if (logger != null) {
                    logger.log(molecule[i], command, e.getCause());
                }
                return new FormattedResult[]{new FormattedResult("")};
            }
        }
        return result;
    }
    /**
     * Shared by runCommand and getHeader; setParameter clears it so the next getBuilder builds and
     * configures a new one.
     */
    private CalculatorBuilder<Calculator<?, ?>> builder;
    /**
     * Get a instance of a CalculatorBuilder, which can return a
     * calculator with the right parameters set.
     */
    private CalculatorBuilder<Calculator<?, ?>> getBuilder(String command,
            Class<CalculatorBuilder<Calculator<?, ?>>> calcClass) {
        // A builder of another class is dropped, so switching commands between builder classes
        // costs a new instance and a full parameter pass.
        if (builder != null && !builder.getClass().equals(calcClass)) {
            builder = null;
        }
        if (builder != null) {
            return builder;
        }
        try {
            // Requires an accessible no-argument constructor; failures are printed and reported as
            // null.
            builder = calcClass.newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
            return null;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return null;
        }
        Method method = getCommand(calcClass, command);
        if (method == null) {
            return null;
        }
        // Parameters are applied only here, when the builder is first made, which is why
        // runCommand reuses them unchanged.
        setParameters(builder, method.getAnnotation(Command.class), command);
        return builder;
    }

    /**
     * Static and keyed by command name alone, so once a name is resolved the same Method is
     * returned for whatever builder class is passed later.
     */
    private static Map<String, Method> commandCache = new HashMap<String, Method>();

    /**
     * Searches first the public methods, including inherited ones, of the calculator class the
     * builder produces, then the builder class's own declared methods, which are made accessible;
     * names match any entry of the annotation ignoring case.
     */
    private static Method getCommand(Class<CalculatorBuilder<Calculator<?, ?>>> calcClass, String commandName) {
        Method method = commandCache.get(commandName);
        if (method != null) {//if method is already cached, we are done
            return method;
        }
        Method[] allMethods;
        try {
            // A throwaway builder and calculator are created only to learn the calculator's
            // runtime class.
            allMethods = calcClass.newInstance().build().getClass().getMethods();
        } catch (InstantiationException e1) {
            //this mistake should never happen
            allMethods = new Method[0];
        } catch (IllegalAccessException e1) {
            //this mistake should never happen
            allMethods = new Method[0];
        }

        for (int i = 0; i < allMethods.length; i++) {
            Command command = allMethods[i].getAnnotation(Command.class);
            if (command != null && contains(command.name(), commandName)) {
                commandCache.put(commandName, allMethods[i]);
                return allMethods[i];
            }
        }
        //if no command is found using the getMethods() method, we try getDeclaredMethod on calcClass
        allMethods = calcClass.getDeclaredMethods();
        for (int i = 0; i < allMethods.length; i++) {
            Command command = allMethods[i].getAnnotation(Command.class);
            if (command != null && contains(command.name(), commandName)) {
                allMethods[i].setAccessible(true);
                commandCache.put(commandName, allMethods[i]);
                return allMethods[i];
            }
        }
        return null;
    }

    /**
     * Parameters are reapplied here even on a cached builder, then a freshly built calculator's
     * formatter supplies the header for the command.
     */
    public String getHeader(String command, Class<CalculatorBuilder<Calculator<?, ?>>> calcClass) {
        CalculatorBuilder<Calculator<?, ?>> builder = getBuilder(command, calcClass);
        Method method = getCommand(calcClass, command);
        if (method != null) {
            setParameters(builder, method.getAnnotation(Command.class), command);
        }
        return builder.build().getFormatter().getHeader(command);
    }

    public boolean needHeader() {
        return needHeader;
    }

    /**
     * The builder will try to set all parameters with @Parameter annotation
     * according to command parameters and default parameters and
     * user-specified parameters
     */
    private void setParameters(CalculatorBuilder<Calculator<?, ?>> builder, Command command, String cmd) {
        Map<String, String> options = getOptionParameters(command, cmd);
        Map<String, String> defaults = getDefaultParameters(command, cmd);

        // Inherited fields are included, so @Parameter fields declared in superclasses of the
        // builder are set as well.
        Field[] allFields = getAllFields(builder.getClass());
        // Each later call overwrites the earlier: with default "type=a" and user "type=b" the
        // field gets b, and with option "type=c" it gets c, so fixed options always win.
        setParamValues(defaults, allFields, builder);
        setParamValues(parameters, allFields, builder);
        setParamValues(options, allFields, builder);
    }

    /**
     * For each annotated field the long name is tried before the short name; the assignment inside
     * the condition leaves name holding whichever key matched. If both are present the long name's
     * value is used.
     */
    protected static void setParamValues(Map<String, String> parameters,
            Field[] fieldList, CalculatorBuilder<Calculator<?, ?>> builder) {
        for (int i = 0; i < fieldList.length; i++) {
            Parameter annotation = fieldList[i].getAnnotation(Parameter.class);
            String name = null;
            if (annotation != null
                    && (parameters.containsKey(name = annotation.name()) || parameters.containsKey(name = annotation.shortName()))) {
                // Wraps the given builder rather than a new one, so setValue changes the builder
                // being configured.
                CalculatorParameter param = new CalculatorParameter(fieldList[i], builder);
                // The text is converted to the field's declared type first, so an unparsable
                // number arrives as zero and an unsupported type as null.
                param.setValue(convertFromString(parameters.get(name), fieldList[i].getType()));
            }
        }
    }

    /**
     * Gets the option parameters of the specified command
     *
     * @return option parameters
     */
    private static Map<String, String> getOptionParameters(Command command, String cmd) {
        // Uses the options entry at the same index as the matching name, or entry 0 when options
        // has fewer entries; a command name that matches nothing yields an empty map.
        HashMap<String, String> defaults = new HashMap<String, String>();
        for (int i = 0; i < command.name().length; i++) {
            if (command.name()[i].equalsIgnoreCase(cmd)) {
                String[] optionList = command.options()[i < command.options().length ? i : 0].split(" ");
                for (int j = 0; j < optionList.length; j++) {
                    // The limit of 2 keeps further '=' in the value, so "a=b=c" gives key a and
                    // value "b=c"; tokens without '=' are skipped.
                    String[] option = optionList[j].split("=", 2);
                    if (option.length > 1) {
                        defaults.put(option[0], option[1]);
                    }
                }
                break;
            }
        }
        return defaults;
    }

    /**
     * Gets the default parameters of the specified command
     *
     * @return default parameters
     */
    protected static Map<String, String> getDefaultParameters(Command command, String cmd) {
        // Same parsing as getOptionParameters, but over the defaults entry for the matching name,
        // falling back to entry 0.
        HashMap<String, String> defaults = new HashMap<String, String>();
        for (int i = 0; i < command.name().length; i++) {
            if (command.name()[i].equalsIgnoreCase(cmd)) {
                String[] defaultList = command.defaults()[i < command.defaults().length ? i : 0].split(" ");
                for (int j = 0; j < defaultList.length; j++) {
                    String[] option = defaultList[j].split("=", 2);
                    if (option.length > 1) {
                        defaults.put(option[0], option[1]);
                    }
                }
                break;
            }
        }
        return defaults;
    }

    /**
     * if list contains the node
     * @return true if list contains it
     */
    private static boolean contains(String[] list, String node) {
        // Comparison ignores case; a null list or node simply counts as not contained.
        if (list != null && node != null) {
            for (int i = 0; i < list.length; i++) {
                if (node.equalsIgnoreCase(list[i])) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Unparsable numbers become zero of the target type, for example "abc" for an int gives 0.
     * Boolean.valueOf yields true only for "true" in any case, so "yes" gives false. A molecule
     * that fails to import becomes an empty Molecule, and a null value or an unhandled type gives
     * null.
     */
    private static Object convertFromString(String value, Class<?> type) {
        if (value != null) {
            if (String.class.equals(type)) {
                return value;
            } else if (Integer.class.equals(type) || int.class.equals(type)) {
                Integer i = 0;
                try {
                    i = Integer.valueOf(value);
                } catch (NumberFormatException e) {
                    //nothing to do, return the default
                }
                return i;
            } else if (Long.class.equals(type) || long.class.equals(type)) {
                Long l = 0L;
                try {
                    l = Long.valueOf(value);
                } catch (NumberFormatException e) {
                    //nothing to do, return the default
                }
                return l;
            } else if (Float.class.equals(type) || float.class.equals(type)) {
                Float f = new Float(0);
                try {
                    f = Float.valueOf(value);
                } catch (NumberFormatException e) {
                    //nothing to do, return the default
                }
                return f;
            } else if (Double.class.equals(type) || double.class.equals(type)) {
                Double d = new Double(0);
                try {
                    d = Double.valueOf(value);
                } catch (NumberFormatException e) {
                    //nothing to do, return the default
                }
                return d;
            } else if (Boolean.class.equals(type) || boolean.class.equals(type)) {
                    return Boolean.valueOf(value);
            } else if (Molecule.class.equals(type)) {
                try {
                    return MolImporter.importMol(value);
                } catch (MolFormatException e) {
                    return new Molecule();
                }
            } else if (type.isEnum()) {
                // Enum values are matched first against the names in @Parameter annotations on the
                // enum's fields, ignoring case, and only then against each constant's toString.
                Field[] allFields = type.getDeclaredFields();
                for (int i = 0; i < allFields.length; i++) {
                    Parameter param = allFields[i].getAnnotation(Parameter.class);
                    if (param != null && param.name().equalsIgnoreCase(value)) {
                        try {
                            // Enum constants are static fields, so the object passed to get is
                            // ignored.
                            return allFields[i].get(type);
                        } catch (IllegalArgumentException e) {
                            break;//the name matches, but the field can't be read
                        } catch (IllegalAccessException e) {
                            break;//the name matches, but the field can't be read
                        }
                    }
                }

                Object[] constants = type.getEnumConstants();
                for (int i = 0; i < constants.length; i++) {
                    if (constants[i].toString().equalsIgnoreCase(value)) {
                        return constants[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Filled once on first use and then returned as is on every call.
     */
    private static Map<String, Class<CalculatorBuilder<Calculator<?, ?>>>> allCommands;

    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Class<CalculatorBuilder<Calculator<?, ?>>>> getAllCommands() {
        if (allCommands == null) {
            allCommands = new Hashtable<String, Class<CalculatorBuilder<Calculator<?, ?>>>>();
            try {
                Enumeration<URL> urls = ClassLoader.getSystemResources(CALCULATORLISTPATH);
                while (urls.hasMoreElements()) {
                    Properties properties = new Properties();
                    try (InputStream in = urls.nextElement().openStream()) {
                        properties.load(in);
                    }
                    Set<Object> commands = properties.keySet();
                    for (Object cmd : commands) {
                        try {
                            Class<CalculatorBuilder<Calculator<?, ?>>> calcType = (Class<CalculatorBuilder<Calculator<?, ?>>>) Class
                                    .forName((String) properties.get(cmd));
                            allCommands.put((String) cmd, calcType);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                return allCommands;
            }
        }
        return allCommands;
    }

    /**
     * Builds a new map on each call from group name to command names. Each command's full alias
     * list is added under its group, and the containsAll check keeps a second key of the same
     * command from adding the same aliases again. For example, keys "pka" and "acid" that both
     * resolve to a method named {pka, acid} add both names once.
     */
    public static Map<String, List<String>> getCommandGroups() {
        Map<String, List<String>> commandGroups = new Hashtable<String, List<String>>();
        Map<String, Class<CalculatorBuilder<Calculator<?, ?>>>> commands = getAllCommands();

        for (String cmd : commands.keySet()) {
            Command annotation = getCommand(commands.get(cmd), cmd).getAnnotation(Command.class);
            List<String> names = Arrays.asList(annotation.name());
            List<String> alreadyAdded = commandGroups.get(annotation.group().toString());
            if (alreadyAdded == null) {
                ArrayList<String> nameList = new ArrayList<String>();
                nameList.addAll(names);
                commandGroups.put(annotation.group().toString(), nameList);
            }
            else {
                if (!alreadyAdded.containsAll(names)) {
                    alreadyAdded.addAll(names);
                }
            }
        }
        return commandGroups;
    }

    /**
     * Class for storing parameters of the calculators.
     */
    public static class CalculatorParameter {

        /**
         * The annotated builder field; getter and setter names are derived from its Java name.
         */
        private final Field property;
        private Parameter annotation;
        /**
         * Setter and getter are looked up on first use and then reused.
         */
        private Method setter;
        private Method getter;
        /**
         * Set only by the constructor that takes a defaults string; while null, help text shows
         * the builder's current value instead.
         */
        private String defaultValue;
        private CalculatorBuilder<Calculator<?, ?>> builder;

        /**
         * Creates its own builder, so values read through the getter are that builder's initial
         * values; if construction fails the builder stays null.
         */
        protected CalculatorParameter(Field property, Class<CalculatorBuilder<Calculator<?, ?>>> calcClass) {
            this.property = property;
            annotation = this.property.getAnnotation(Parameter.class);
            try {
                builder = calcClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * Scans space-separated "key=value" tokens for one whose key equals the long or short name
         * ignoring case. Example: "pH=7.4 m=2" for name "pH" gives "7.4". A token like "pH=" with
         * nothing after '=' has a null key and is skipped.
         */
        protected CalculatorParameter(Field property, Class<CalculatorBuilder<Calculator<?, ?>>> calcClass, String defaults) {
            this(property, calcClass);
            String[] defValues = defaults.split(" ");

            for (int i = 0; i < defValues.length; i++) {
                int index = defValues[i].indexOf('=');
                String key = (index > -1 && index < defValues[i].length() - 1) ? defValues[i].substring(0, index) : null;
                if (key != null && (key.equalsIgnoreCase(annotation.name()) || key.equalsIgnoreCase(annotation.shortName()))) {
                    defaultValue = defValues[i].substring(index + 1);
                    break;
                }
            }
        }

        /**
         * Operates on an existing builder, so setValue changes the caller's instance.
         */
        protected CalculatorParameter(Field property, CalculatorBuilder<Calculator<?, ?>> builder) {
            this.property = property;
            annotation = this.property.getAnnotation(Parameter.class);
            this.builder = builder;
        }

        /**
         * The left column is "    -x  " with a short name or eight spaces without one, so both are
         * eight characters wide, followed by "--name". The description follows, then " (default:
         * v)" unless the default is empty.
         */
        protected String getHelpText(int indentCount) {
            StringBuilder shortName = new StringBuilder();

            if (getShortname().length() > 0) {
                shortName.append("    -").append(getShortname()).append(" ");
            } else {
                shortName.append("       ");
            }
            shortName.append(" ");
            StringBuffer fullName = new StringBuffer();
            fullName.append("--").append(getName());

            String description = getDescription();
            String defaultValue = this.defaultValue;
            if (defaultValue == null) {
                // The formatter separator is a static shared field; it is swapped to " : " only
                // for this conversion and then put back.
                String previousSeparator = CalculatorFormatter.separator;
                CalculatorFormatter.separator = " : ";
                defaultValue = getValue() == null ? "not set" : formatter.convert(getValue()).getResult();
                CalculatorFormatter.separator = previousSeparator;
            }
            if (defaultValue.length() > 0) {
                defaultValue = (new StringBuilder(" (default: ")).append(defaultValue).append(")").toString();
            }
            
            shortName.append(fullName);
            StringBuilder text = new StringBuilder(description);
            text.append(defaultValue);
            return format(shortName, text, indentCount) + "\n";
        }

        /**
         * Pads the header with spaces to the indent column, appends the text, and wraps the result
         * near 79 characters, indenting every continuation line by indent spaces. With indent 25,
         * "    -h  --help" plus one space is 15 characters and is padded to 25 before the
         * description starts.
         */
        private static String format(StringBuilder header, StringBuilder text, int indent) {
            int lineLen = 79;

            //add text to header
            header.append(" ");
            while (header.length() < indent) {
                header.append(" ");
            }

            StringBuilder spacesBuilder = new StringBuilder();
            for (int i = 0; i < indent; i++) {
                spacesBuilder.append(" ");
            }
            String spaces = spacesBuilder.toString();

            header.append(text);


            int newLineIndex = header.indexOf("\n");
            // The first break goes at an early newline if one falls within the first line,
            // otherwise at column 79.
            int index = newLineIndex > 0 && newLineIndex < lineLen ? newLineIndex : lineLen;
            boolean lastInNewLine = false;
            while (index < header.length()) {
                newLineIndex = header.indexOf("\n", index);
                // A newline already in the text within the next line width is kept and only the
                // indent is inserted after it.
                if (newLineIndex > 0 && newLineIndex < lineLen + index) {
                    header.insert(newLineIndex + 1, spaces);
                    index = newLineIndex + 1;
                    lastInNewLine = true;
                    continue;
                } else {
                    int tmpIndex = header.lastIndexOf(" ", index);
                    // Breaks at the last space after the indent column, deleting that space; with
                    // no such space the break is inserted at the position itself, inside a word.
                    if (tmpIndex > indent) {
                        index = tmpIndex;
                        // Right after a kept newline, this pass only moves the position and
                        // inserts no break.
                        if (!lastInNewLine) {
                            header.delete(index, index + 1);
                        }
                    }
                }
                if (!lastInNewLine) {
                    header.insert(index, "\n" + spaces);
                }
                // The next break is searched one line width plus one past the current break.
                index += lineLen + 1;
                lastInNewLine = false;
            }
            return header.toString();
        }

        public String getName() {
            return annotation.name();
        }

        public String getShortname() {
            return annotation.shortName();
        }

        /**
         * The annotation's description is followed by the list of the field type's options,
         * separated by two spaces when both are present.
         */
        private String getDescription() {
            String description = annotation.description();
            if (description.length() > 0) {
                String innerDescription = getInnerDescription("  ");
                return description + innerDescription;
            } else {
                return getInnerDescription("");
            }
        }

        private String getInnerDescription(String indent) {
            Class<?> c = property.getType();
            Field[] fields = c.getDeclaredFields();
            StringBuilder text = new StringBuilder();
            boolean empty = true;

            for (int i = 0; i < fields.length; i++) {
                Parameter param = fields[i].getAnnotation(Parameter.class);
                if (param != null) {
                    if (!empty) {
                        text.append(" | ");
                    }
                    String name = param.name().length() == 0 ? fields[i].getName() : param.name();
                    text.append(name);

                    if (param.description().length() > 0) {
                        text.append("(" + param.description() + ")");
                    }
                    empty = false;
                }
            }
            return empty ? "" : indent + "[" + text.toString() + "]";
        }

        /**
         * Looks for "is" plus the capitalized field name for boolean fields and "get" plus it
         * otherwise, so field pH gives getPH, searching the builder class and its superclasses.
         * Invocation failures are printed and yield null.
         */
        private Object getValue() {
            if (getter == null) {
                String name = property.getName().substring(0, 1).toUpperCase() + property.getName().substring(1);

                try {
                    String prefix = property.getType().equals(Boolean.class) || property.getType().equals(boolean.class)
                            ? "is" : "get";
                    getter = getFittingMethod(builder.getClass(), prefix + name);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                // The help pseudo-parameter has no getter on the builder, so it reports an empty
                // value, which leaves its help line without a default.
                if (getter == null && "help".equalsIgnoreCase(name)) {
                    return "";
                }
            }
            try {
                return getter.invoke(builder);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Uses "set" plus the capitalized field name, found by name only on the builder's class
         * hierarchy; invocation failures are printed.
         */
        private void setValue(Object value) {
            if (setter == null) {
                String name = property.getName().substring(0, 1).toUpperCase() + property.getName().substring(1);

                try {
                    setter = getFittingMethod(builder.getClass(), "set" + name);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            try {
                setter.invoke(builder, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return getName() + " " + super.toString();
        }

        private static CalculatorFormatter formatter = new CalculatorFormatter() {

            @Override
            public Object format(Object object) {
                if (object == null) {
                    return "not set";
                }
                if (object.getClass().isEnum()) {
                    Field[] fields = object.getClass().getFields();
                    for (int i = 0; i < fields.length; i++) {
                        Parameter param;
                        if (fields[i].getName().equals(object.toString())
                                && (param = fields[i].getAnnotation(Parameter.class)) != null
                                && param.name() != null && param.name().length() > 0) {
                            return param.name();
                        }
                    }
                }
                if (object instanceof Double) {
                    if (Double.isNaN(((Double) object).doubleValue())) {
                        return "not set";
                    } else {
                        return format.format(object).replace(',', '.');
                    }
                }
                return object;
            }
        };

        /**
         * Exists only so the help option can be rendered through the same CalculatorParameter path
         * as real builder fields.
         */
        @Parameter(name = "help", shortName = "h", description = "this help message")
        static String help = "";

        /**
         * Boolean flags take one command-line token; every other type takes two, the name and its
         * value.
         */
        public int getParameterCount() {
            return (property.getType().equals(Boolean.class) || property.getType().equals(boolean.class)) ? 1 : 2;
        }
    }

    /**
     * Builds the command's help page: an optional class description prefix, the command, its
     * description for this alias, a usage line, the help option, one line per user-settable
     * parameter with defaults from this alias's defaults entry, and the annotation's example.
     * Parameter text starts at column 25; an alias that matches no name is treated as index 0.
     */
    public static String getHelpText(Class<CalculatorBuilder<Calculator<?, ?>>> calcClass, String command) {
        int indent = 25;

        StringBuilder text = new StringBuilder();
        Command c = getCommand(calcClass, command).getAnnotation(Command.class);

        String description = getDescription(c, command);

        Parameter classParameter = calcClass.getAnnotation(Parameter.class);
        String classDescription = classParameter == null ? "" : classParameter.description() + ": ";
        text.append(classDescription).append(command).append("\n\n").append(description).append("\n\n");
        int index = 0;
        for (int i = 0; i < c.name().length; i++) {
            if (c.name()[i].equalsIgnoreCase(command)) {
                index = i;
                break;
            }
        }
        text.append("Usage:\ncxcalc [general options] [input files/strings] " + command + " [" + command
                + " options] [input files/strings]\n\n"); //we just assume that there is some input
        text.append(command + " options: \n");

        Field[] allFields = getAllParameterField(calcClass, c, index);
        text.append(getHelpText(calcClass, indent));

        for (int i = 0; i < allFields.length; i++) {
            if (allFields[i].isAnnotationPresent(Parameter.class)) {
                // When defaults has fewer entries than names, the first entry is used.
                int idx = index < c.defaults().length ? index : 0;
                CalculatorParameter param = new CalculatorParameter(allFields[i], calcClass, c.defaults()[idx]);
                text.append(param.getHelpText(indent));
            }
        }
        text.append("\nExample: cxcalc ").append(command).append(" ").append(c.example()).append("\n");
        return text.toString();
    }

    /**
     * Based on the calcClass the "help" parameter is created and its helptext
     * is return based on that.
     * @param indentCount size of the field for parameter text
     */
    private static String getHelpText(Class<CalculatorBuilder<Calculator<?, ?>>> calcClass, int indentCount) {
        // A missing help field is reported as empty text rather than an exception.
        try {
            CalculatorParameter helpParam = new CalculatorParameter(CalculatorParameter.class.getDeclaredField("help"),
                    calcClass);
            return helpParam.getHelpText(indentCount);
        } catch (SecurityException e) {
        } catch (NoSuchFieldException e) {
        }
        return "";
    }

    /**
     * The found description is returned based on the name and description call
     * this function to find the corresponding description for command ({@code name} )
     *
     * @return description
     */
    private static String getDescription(Command cmd, String name) {
        // Returns the description at the alias's index, or the first one when there is none at
        // that index or the alias is not found.
        for (int i = 0; i < cmd.name().length; i++) {
            if (cmd.name()[i].equalsIgnoreCase(name)) {
                if (cmd.description().length > i) {
                    return cmd.description()[i];
                }
                return cmd.description()[0];
            }
        }
        return cmd.description()[0];
    }

    /**
     * Returns one CalculatorParameter per user-settable field, each backed by its own new builder
     * and without a defaults string.
     */
    public static CalculatorParameter[] getAllParameter(Class<CalculatorBuilder<Calculator<?, ?>>> calcClass, String command) {
        Command cmd = getCommand(calcClass, command).getAnnotation(Command.class);

        int index = 0;
        for (int i = 0; i < cmd.name().length; i++) {
            if (cmd.name()[i].equalsIgnoreCase(command)) {
                index = i;
                break;
            }
        }
        Field[] paramFields = getAllParameterField(calcClass, cmd, index);

        CalculatorParameter[] params = new CalculatorParameter[paramFields.length];
        for (int i = 0; i < paramFields.length; i++) {
            params[i] = new CalculatorParameter(paramFields[i], calcClass);
        }
        return params;
    }

    /**
     * Drops fields named in the exclude entry and fields fixed by the options entry, since options
     * are applied last in setParameters and would override any user value; both entries fall back
     * to index 0.
     */
    private static Field[] getAllParameterField(Class<?> calcClass, Command command,
            int index) {
        Field[] allFields = getAllFields(calcClass);
        List<Field> relevants = new ArrayList<Field>();
        Collection<String> fixParameterNames = getParamNames(command.options()[index < command.options().length ? index : 0]);
        List<String> excludeList = getExcludedParameters(command.exclude()[index < command.exclude().length ? index:0]);

        for (int i = 0; i < allFields.length; i++) {
            Parameter param = allFields[i].getAnnotation(Parameter.class);
            //User can only modify not fixed parameters
            if (param != null && !excludeList.contains(param.name())
                    && !excludeList.contains(param.shortName())
                    && !fixParameterNames.contains(param.name())
                    && !fixParameterNames.contains(param.shortName())) {
                relevants.add(allFields[i]);
            }
        }
        return relevants.toArray(new Field[] {});
    }

    private static List<String> getExcludedParameters(String excludeString) {
        // An empty string means nothing is excluded; otherwise names are split on single spaces.
        return excludeString.length() > 0 ? Arrays.asList(excludeString.split(" ")) : Collections.<String>emptyList();
    }

    /**
     * Collects the keys of space-separated "key=value" tokens; empty tokens from repeated spaces
     * are skipped, and each non-empty token must contain '=' or substring receives -1 and throws.
     */
    private static Collection<String> getParamNames(String optionString) {
        Collection<String> optionNames = new HashSet<String>();
        String[] options = optionString.split(" ");
        for (int i = 0; i < options.length; i++) {
            if (options[i].length() > 0) {
                optionNames.add(options[i].substring(0, options[i].indexOf('=')));
            }
        }
        return optionNames;
    }

    /**
     * Recurses up to Object and places superclass fields before the class's own, so for B
     * extending A the array is A's fields followed by B's.
     */
    private static Field[] getAllFields(Class<?> calcClass) {
        if (calcClass.equals(Object.class)) {
            return new Field[0];
        }

        Field[] declaredFields = calcClass.getDeclaredFields();
        Field[] inheritedFields = getAllFields(calcClass.getSuperclass());

        Field[] allFields = new Field[declaredFields.length + inheritedFields.length];

        System.arraycopy(inheritedFields, 0, allFields, 0, inheritedFields.length);
        System.arraycopy(declaredFields, 0, allFields, inheritedFields.length, declaredFields.length);
        return allFields;
    }

    /**
     * Methods declared on the class itself come first, followed by the inherited ones, nearest
     * superclass first, so an accessor that overrides another is found before it.
     */
    private static Method[] getAllMethods(Class<?> calcClass) {
        if (calcClass.equals(Object.class)) {
            return new Method[0];
        }

        return ObjectArrays.concat(calcClass.getDeclaredMethods(), getAllMethods(calcClass.getSuperclass()), Method.class);
    }
    /**
     * Matches on name only, without checking parameter types, so with overloads the first one in
     * declaration order is returned, and a subclass method comes before the one it overrides.
     */
    private static Method getFittingMethod(Class<?> calcClass, String name) {
        Method[] allMethods = getAllMethods(calcClass);
        for (int i = 0; i < allMethods.length; i++) {
            if (allMethods[i].getName().equals(name)) {
                return allMethods[i];
            }
        }
        return null;
    }
}
