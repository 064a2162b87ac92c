package beldetia.marvin.plugin;

import beldetia.common.util.BasicEnvironment;
import beldetia.common.util.MProgressMonitor;
import beldetia.license.Licensable;
import beldetia.license.LicenseHandler;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.util.FindCodeBase;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

@PublicAPI
public abstract class CalculatorPlugin implements Licensable {

    private final Function<Molecule, Boolean> sgExpander;
    private final Function<Molecule, Boolean> sgContractor;

    protected static final String KEEP_HYDROGENS = "keephydrogens";
    protected static final String TRUE = "true";

    /**
     * Stored data structure for the explicit H atoms
     */
    protected static class HydrogenData {

        private final MolAtom hydrogen;
        private int indexOfOriginalLigand;
        private final Supplier<Integer> chiralitySupplier;
        private final int atomIndex;
        private final int bondFlags;

        private HydrogenData(MolAtom hydrogen, int atomIndex, int indexOfOriginalLigand, Supplier<Integer> chiralitySupplier) {
            this.hydrogen = hydrogen;
            this.indexOfOriginalLigand = indexOfOriginalLigand;
            this.chiralitySupplier = chiralitySupplier;
            this.atomIndex = atomIndex;
            // Reads bond 0 only, so the hydrogen must have at least one bond.
            // getExplicitHydrogenData guarantees this.
            this.bondFlags = hydrogen.getBond(0).getFlags();
        }

        public HydrogenData(MolAtom hydrogen, int atomIndex, int indexOfOriginalLigand, int chiralityOfOriginalLigand) {
            this(hydrogen, atomIndex, indexOfOriginalLigand, Suppliers.ofInstance(chiralityOfOriginalLigand));
        }

        public int getIndexOfOriginalLigand() {
            return indexOfOriginalLigand;
        }

        public void setIndexOfOriginalLigand(int indexOfOriginalLigand) {
            this.indexOfOriginalLigand = indexOfOriginalLigand;
        }

        public MolAtom getHydrogen() {
            return hydrogen;
        }

        public int getChiralityOfOriginalLigand() {
            return chiralitySupplier.get();
        }

        public int getAtomIndex() {
            return atomIndex;
        }

        public int getBondFlags() {
            return bondFlags;
        }
    }

    private static class ChiralitySupplier implements Supplier<Integer> {

        private final Molecule molecule;
        private final int atomindex;

        public ChiralitySupplier(Molecule molecule, int atomindex) {
            // Fails fast on an out-of-range index, which could otherwise surface only when
            // chirality is requested later. Negative indices pass this check.
            Preconditions.checkArgument(atomindex < molecule.getAtomCount(),
                    "The atomindex [" + atomindex + "] should be less than the atom count of molecule ["
                            + molecule.getAtomCount() + "].");
            this.molecule = molecule;
            this.atomindex = atomindex;
        }

        @Override
        public Integer get() {
            return molecule.getChirality(atomindex);
        }
    }

    protected boolean keepHydrogens = true;

    public static final String PLUGIN_DIR = "/xjars";
    public static final String PLUGIN_CLASS_KEY = "Plugin-Class";

    /**
     * Stores ClassLoaders for JAR archives. All classes of the same
     * JAR file share the same ClassLoader, else they couldn't reference
     * each others (static) members.
     * @see #create
     */
    private static Hashtable pluginClassLoaderTable = new Hashtable();

    protected static final String CRITICAL_ERROR_MSG = "Inconsistent molecular structure.";
    protected static final String INCORRECT_AROMATIC_NITROGEN_REMARK = "Aromatic nitrogen is not specified correctly.";
    protected static final String INSTABLE_TAUTOMERIC_FORM_REMARK = "Instable tautomeric form.";
    protected static final String COVALENT_HYDRATION_ERROR_REMARK = "Covalent hydration occurred.";

    /**
     * Returns the pluginresource specified by path relative to the plugins folder.
     * In a non-webstart environment this is the [installation_directory]/plugins folder.
     * If that does not exist, it checks the [installation_directory]/../plugins folder.
     * Resources are accessed via file protocol in an application environment.
     *
     * In an applet environment it is resolved relative to the code base URL,
     * in a webstart environment null is returned.
     */
    public static URL getPluginResource(String path) {
        String cbdir = FindCodeBase.getCodeBaseDir();
        if (BasicEnvironment.isApplet()) {
            try {
                URL cbdirUrl = new URL(cbdir);
                // For applets the URL is returned without checking whether it exists, because
                // existence cannot be tested over the code base URL.
                return new URL(cbdirUrl, "plugins/" + path); // we have to return even if not exists
            } catch (MalformedURLException muex) {
                muex.printStackTrace();
                return null;
            }
        } else {
            //Embedded Desktop App running from installation dir
            if (!BasicEnvironment.isWebstart() && null != cbdir && !FindCodeBase.isURL(cbdir)) {
                File cbf = new File(cbdir);
                File f = new File(cbf, "plugins/" + path);
                // Falls back to a plugins folder beside the code base directory, one level up.
                if (!f.exists()) {
                    cbf = cbf.getParentFile();
                    f = new File(cbf, "plugins/" + path);
                }
                if (!f.exists()) {
                    return null;
                }
                try {
                    return f.toURL();
                } catch (MalformedURLException muex) {
                    muex.printStackTrace();
                    return null;
                }
            }
            //Webstart fails here
            return null;
        }
    }

    /**
     * Obtain a value of the specified attribute from Manifest of the JAR file.
     * @param jar the name of the JAR archive located in the plugins directory.
     * @return null if there is no such attribute in the manifest,
     * @throws PluginException if the manifest of the JAR file cannot be read.
     */
    public static String readAttribute(String attribute, String jar)
            throws PluginException {
        try {
            final URL url = getPluginResource(jar);
            // A null URL, when the JAR is not found or under Web Start, throws
            // NullPointerException here, not PluginException.
            final String jarFile = url.getFile();
            try (JarFile archive = new JarFile(jarFile)) {
                final Manifest manifest
                        = archive.getManifest();
                final Attributes attributes
                        = manifest.getMainAttributes();
                return attributes.getValue(attribute);
            }
        } catch (IOException e) {
            throw new PluginException(e);
        }
    }

    public static synchronized CalculatorPlugin create(String clname, String jar)
            throws PluginException {
        if (clname == null) {
            if (jar == null) {
                throw new PluginException("No plugin class name and no plugin JAR specified.");
            }
            clname = readAttribute(PLUGIN_CLASS_KEY, jar);
            if (clname == null) {
                throw new PluginException("No plugin class name specified.");
            }
        }
        Class cl = null;
        URLClassLoader pluginClassLoader = null;

        // The application class path is tried first. Only if that fails is the plugin JAR used,
        // through one shared loader per JAR URL.
        try {
            cl = Class.forName(clname);
        } catch (ClassNotFoundException e) {
            if (jar != null) {
                URL url = getPluginResource(jar);
                if (url != null) {
                    //URLClassLoader should be the same for every plugin class in the same jar file:
                    final boolean hasClassLoader = pluginClassLoaderTable.containsKey(url);
                    if (hasClassLoader) {
                        pluginClassLoader = (URLClassLoader) pluginClassLoaderTable.get(url);
                    } else {
                        ClassLoader parentClassLoader
                                = CalculatorPlugin.class.getClassLoader();
                        pluginClassLoader
                                = URLClassLoader.newInstance(new URL[]{url}, parentClassLoader);
                    }
                    try {
                        cl = pluginClassLoader.loadClass(clname);
                        // A new loader is cached only after it has loaded the class successfully,
                        // so a JAR that failed once is retried with a fresh loader next time.
                        if (!hasClassLoader) {
                            pluginClassLoaderTable.put(url, pluginClassLoader);
                        }
                    } catch (ClassNotFoundException f) {
                        // A loader made for this attempt alone is closed with its archive.
                        if (!hasClassLoader) {
                            try {
                                pluginClassLoader.close();
                            } catch (IOException g) {
                            }
                        }
                    }
                }
            }
        }

        if (cl == null) {
            throw new PluginException("Plugin class not found: " + clname);
        }

        CalculatorPlugin plugin = null;

        try {
            plugin = (CalculatorPlugin) cl.newInstance();
        } catch (InstantiationException e) {
            throw new PluginException(e);
        } catch (IllegalAccessException e) {
            throw new PluginException(e);
        } catch (SecurityException e) {
            throw new PluginException(e);
        } catch (ClassCastException e) {
            throw new PluginException(e);
        }
        // Stays null when the class came from the application class path; loadClass then uses
        // Class.forName only.
        plugin.classLoader = pluginClassLoader;

        return plugin;
    }

    public final Class loadClass(String clname) throws PluginException {
        Class cl = null;

        try {
            cl = Class.forName(clname);
        } catch (ClassNotFoundException e) {
            if (classLoader != null) {
                try {
                    cl = classLoader.loadClass(clname);
                } catch (ClassNotFoundException f) {
                    cl = null;
                }
            }
        }
        return cl;
    }

    /**
     *  String to check the license against. If defined, a more specific license is checked.
     */
    protected String licenseEnvironment = "";

    /* CalcPlugin Flags for visualizatin */
    /** CalcRGB color: red. */
    public static final int RED = 0xff0000;
    /** CalcRGB color: blue. */
    public static final int BLUE = 0xff;
    /** CalcRGB color: turn off background color on atoms. */
    protected static final int CALCRGB_OFF = 0x20;

    /** CalcFloat domain: atoms. */
    public static final int ATOM = 1;
    /** CalcFloat domain: molecules. */
    public static final int MOLECULE = 2;
    /** CalcFloat domain: a set of molecules. */
    public static final int MOLECULES = 4;

    protected static final Double NAN = new Double(Double.NaN);

    public static final double EPSILON = 0.1;

    private ClassLoader classLoader = null;

    private int dim = -1;
    private Molecule origmol = null;
    private Molecule calcmol = null;
    private boolean om = true;
    private boolean aromatic = false;
    private DecimalFormat df = new DecimalFormat();
    private int precision = 2;

    private int[] atomIndexMap = null;

    private int atomCount = 0;

    /**
     * List of hydrogens that were set as input to the plugin.
     */
    protected List<HydrogenData> explicitHydrogens;


    protected static boolean isRgrouped(Molecule mol) {
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            if (rgmol.getRgroupCount() > 0) {
                return true;
            }
            // An R-group attachment atom alone makes a molecule count as R-grouped, even without
            // R-group definitions.
            for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
                if (rgmol.getAtom(i).getAtno() == MolAtom.RGROUP) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean containsPseudoAtom(Molecule mol) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).isPseudo()) {
                return true;
            }
        }
        return false;
    }

    protected static boolean containsMulticenterSgroup(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i).getType() == Sgroup.ST_MULTICENTER) {
                return true;
            }
        }
        return false;
    }

    protected static boolean containsSRUSgroup(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i).getType() == Sgroup.ST_SRU) {
                return true;
            }
        }
        return false;
    }

    protected static boolean containsCoordinateBond(MoleculeGraph mol) {
        for (int i = 0; i < mol.getBondCount(); i++) {
            // Bond type 9 is treated as a coordinate bond.
            if (mol.getBond(i).getType() == 9) { // coordinate bond
                return true;
            }
        }
        return false;
    }

    /**
     * @deprecated Use Molecule.implicitizeHydrogens instead.
     */
    @Deprecated
    protected static void dehydrogenize(Molecule mol) {
        mol.implicitizeHydrogens(49151);
    }

    protected static String removeWhitespace(String str) {
        StringBuffer s = new StringBuffer();

        for (int len = str.length(), i = 0; i < len; i++) {
            char c = str.charAt(i);

            if (!Character.isWhitespace(c)) {
                s.append(c);
            }
        }
        return new String(s);
    }

    public static MDocument getDocument(Molecule structure) {
        MDocument doc = structure.getDocument();
        if (doc == null) {
            MoleculeGraph parent = structure.getParent();
            if (parent == null) {
                doc = new MDocument(structure);
            } else {
                doc = new MDocument(parent);
            }
        }
        return doc;
    }

    private static final Function<Molecule, Boolean> MOL_EXPANDSGROUPS_FUNCTION = new Function<Molecule, Boolean>() {
        @Override
        public Boolean apply(Molecule input) {
            return input.expandSgroups();
        }
    };

    private static final Function<Molecule, Boolean> MOL_CONTRACTSGROUPS_FUNCTION = new Function<Molecule, Boolean>() {
        @Override
        public Boolean apply(Molecule input) {
            return input.contractSgroups();
        }
    };

    public CalculatorPlugin() {
        this.sgExpander = MOL_EXPANDSGROUPS_FUNCTION;
        this.sgContractor = MOL_CONTRACTSGROUPS_FUNCTION;
        // DecimalFormat starts with its default pattern, so every constructor applies the default
        // precision of 2.
        setDoublePrecision(precision);
    }


    /**
     * Creates plugin with the specified expander function.
     * @param sgExpander a functions which applied on the input before calculation.
     */
    @Beta
    public CalculatorPlugin(Function<Molecule, Boolean> sgExpander) {
        this.sgExpander = sgExpander;
        this.sgContractor = MOL_CONTRACTSGROUPS_FUNCTION;
        setDoublePrecision(precision);
    }

    /**
     * Creates plugin with the specified expander and contractor function.
     * @param sgExpander a functions which applied on the input before calculation.
     * @param sgContractor a functions which applied on the input after standardization.
     */
    @Beta
    public CalculatorPlugin(Function<Molecule, Boolean> sgExpander, Function<Molecule, Boolean> sgContractor) {
        this.sgExpander = sgExpander;
        this.sgContractor = sgContractor;
        setDoublePrecision(precision);
    }

    @Override
    public boolean isLicensed() {
        return (LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment));
    }

    /**
     * @param env String to check the license against.
     */
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    /** Checks the license of the product in the current license environment. */
    protected final void checkLicense() {
        LicenseHandler.getInstance().checkLicense(getProductName(),
                licenseEnvironment);
    }

    public abstract String getProductName();

    protected void checkType(String type, String[] typerange)
            throws PluginException {
        for (int i = 0; i < typerange.length; i++) {
            if (type.equalsIgnoreCase(typerange[i])) {
                return;
            }
        }
        throw new PluginException("Invalid type: " + type);
    }

    /**
     * Get the current precision.
     * @return the number of fraction digits used for formatting.
     * @see #format(double)
     * @see #setDoublePrecision
     */
    public final int getDoublePrecision() {
        return precision;
    }

    /**
     * Set the number precision.
     * While doubles are formatted for output, this parameter controls rounding.
     * By default we use 2 digits.
     * Set <code>precision</code> to change this, or <code>inf</code> for full precision.
     * @see #getDoublePrecision
     */
    protected final void setDoublePrecision(String pr) {
        // Grouping is turned off so output such as 12345.6 has no separators and can be parsed
        // back.
        df.setGroupingUsed(false); // ensure usual double-precision numbers

        if (pr != null) {
            try {
                if (!pr.equals("inf")) { // Number
                    int p = Integer.parseInt(pr);

                    setDoublePrecision(p, true);
                } else { // Inf
                    // "inf" means up to 10 fraction digits without trailing zeros. A non-numeric
                    // string is logged and leaves the previous precision unchanged.
                    setDoublePrecision(10, false);
                }
            } catch (NumberFormatException e) {
                System.err.println(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the number precision.
     * While doubles are formatted for output, this parameter controls rounding.
     * By default we use 2 digits.
     * @see #getDoublePrecision
     */
    public final void setDoublePrecision(int precision) {
        setDoublePrecision(precision, true);
    }

    /**
     * Set the number precision.
     * @param precision the number of fraction digits
     * @param pad pad the fraction part with trailing zeros
     * @see #getDoublePrecision
     */
    public final void setDoublePrecision(int precision, boolean pad) {
        df.setGroupingUsed(false); // ensure usual double-precision numbers

        this.precision = precision;
        // Precision 3 with pad gives "###0.000" (1.5 becomes "1.500"); without pad it gives
        // "###0.###" (1.5 becomes "1.5"). Zero or a negative value rounds to an integer.
        if (precision > 0) {
            StringBuffer s = new StringBuffer("###0.");
            char c = (pad) ? '0' : '#';
            for (int i = 0; i < precision; i++) {
                s.append(c);
            }
            df.applyPattern(new String(s));
        } else {
            df.applyPattern("###0");
        }
    }

    public final String format(double x) {
        // NaN formats as an empty string, not as the DecimalFormat NaN symbol.
        return Double.isNaN(x) ? "" : df.format(x);
    }

    public final String format(double x, int intlen) {
        String result = format(x);
        // Pads with leading spaces so the integer part fills intlen columns and decimal points
        // line up. For example, "3.14" with intlen 4 gives "   3.14". Longer integer parts are not
        // truncated.
        int t = result.indexOf(".");
        if (t == -1) {
            t = result.length();
        }

        StringBuffer s = new StringBuffer();
        for (int i = t; i < intlen; i++) {
            s.append(' ');
        }
        s.append(result);
        return new String(s);
    }

    public final StringBuffer format(double x, StringBuffer s) {
        return Double.isNaN(x) ? s : // no such thing as null StringBuffer..
                df.format(x, s, new FieldPosition(0));
    }

    public final String format(double[][] t, int intlen) {
        StringBuffer b = new StringBuffer();
        // Expects at least two rows of equal length. Row 0 and row 1 are printed as tab-separated
        // pairs, one pair per line.
        for (int i = 0; i < t[0].length; ++i) {
            if (i > 0) {
                b.append("\n");
            }
            b.append(format(t[0][i], intlen) + '\t' + format(t[1][i], intlen));
        }
        return new String(b);
    }

    /**
     * Sets the progress monitor. Does nothing by default.
     */
    public void setProgressMonitor(MProgressMonitor pmon) {
    }


    /** Set up molecule. Standard setMolecule with standardization.
     */
    public final Molecule setMolecule(Molecule mol)
            throws PluginException {
        return setMolecule(mol, true); // in most cases st is true
    }

    /**
     * @param st standardization parameter
     * standardize input: default parameter: true
     */
    public Molecule setMolecule(Molecule mol, boolean st)
            throws PluginException {
        return setMolecule(mol, st, true); // in most cases this one is true
    }

    /**
     * @param st standardization parameter
     * @param om original molecule (needed to handle + restore the "Extra Label"s)
     */
    public Molecule setMolecule(Molecule mol, boolean st, boolean om)
            throws PluginException {
        return setMolecule(mol, st, om, true); // in most cases this one is true
    }


    /**
     * Set the input molecule for the calculator plugin.
     * @param mol the input molecule
     * @param st run an automatic standardization step on the input molecule
     * @param om keep the original molecule and map its atom indices
     *        to the calculation molecule
     * @param storeExplicitHydrogens whether to store explicit hydrogens
     *        and process without them
     *
     * @return the original molecule if <code>om</code> is set,
     *         otherwise the calculation molecule
     *
     * @throws PluginException
     */
    protected Molecule setMolecule(final Molecule mol,
                                   final boolean st,
                                   final boolean om,
                                   final boolean storeExplicitHydrogens)
            throws PluginException {
        boolean allowedStdStep = true;

        Molecule cmol;

        /** decide aromatic or not !!! */
        this.aromatic = false;
        for (int i = 0; !this.aromatic && i < mol.getAtomCount(); i++) {
            this.aromatic |= mol.getAtom(i).hasAromaticBond();
        }

        // Work on a clone, so expansion, standardization and hydrogen handling never change the
        // caller's molecule. The original is kept only when om is set.
        cmol = mol.cloneMoleculeWithDocument();

        this.sgExpander.apply(cmol);

        List<MolAtom> v = null;
        int n = cmol.getAtomCount();
        // Atom object references are captured before standardization, which may reorder or drop
        // atoms. Afterwards cmol.indexOf maps each original position to its new one, or -1 if the
        // atom is gone.
        if (om || storeExplicitHydrogens) {
            v = new ArrayList<MolAtom>(n);
            for (int i = 0; i < n; ++i) {
                v.add(cmol.getAtom(i));
            }
        }
        if (storeExplicitHydrogens) {
            explicitHydrogens = getExplicitHydrogenData(cmol, n);
            // If every atom is an explicit hydrogen, such as H2, standardization is skipped.
            // Clearing the extra labels and atom and bond sets still happens when st is set.
            if (n == explicitHydrogens.size()) {
                allowedStdStep = false;
            }
        }
        if (st) {
            if (allowedStdStep) {
                cmol = createStandardizedMolecule(cmol);
            }
            cmol.clearExtraLabels(); // clear old old labels
            /* clear eplicit atom- and bond sets */
            cmol.setAtomSetSeqs(0);
            cmol.setBondSetSeqs(0);
        }
        /* map the original atom indices to the calculation molecule */
        if (v != null) {
            this.atomCount = n;
            this.atomIndexMap = new int[n];
            for (int i = 0; i < n; ++i) {
                MolAtom a = v.get(i);
                this.atomIndexMap[i] = cmol.indexOf(a);
            }
            if (storeExplicitHydrogens) {
                for (HydrogenData data : explicitHydrogens) {
                    // The stored ligand index refers to the expanded input. It is translated
                    // through atomIndexMap into the calculation molecule, so it becomes -1 if
                    // standardization dropped the parent atom.
                    data.indexOfOriginalLigand = atomIndexMap[data.indexOfOriginalLigand];
                }
            }
        }

        this.sgContractor.apply(cmol);

        cmol = createModifiedInputMolecule(cmol);
        cmol = getMainMolecule(cmol);
        // Without om there is no original to map back to. The atom count becomes that of the
        // calculation molecule, and getAtomIndex then returns indices unchanged.
        if (!om) {
            this.atomCount = cmol.getAtomCount();
            this.atomIndexMap = null;
        }
        setInputMolecule(cmol);
        this.dim = cmol.getDim();

        this.om = om;
        this.calcmol = cmol;
        // getDisplayMolecule clones this, so with om unset the display is built from the
        // standardized molecule.
        this.origmol = om ? mol : cmol;

        return this.origmol;
    }


    /**
     * @param map actual map to be copied (or null)
     * @return true if map is not null.
     * NOT SUPPORTED FROM THE METHOD LEVEL ! INTERNAL USE ONLY
     */
    protected boolean setAtomIndexMap(int[] map) {
        if (map != null) {
            // The map length is fixed by setMolecule. A shorter argument fills the tail with -1,
            // meaning deleted, and a longer one is truncated. This throws if no map exists, that
            // is, if om was false.
            for (int i = 0; i < this.atomIndexMap.length; ++i) {
                if (i < map.length) {
                    this.atomIndexMap[i] = map[i];
                } else {
                    this.atomIndexMap[i] = -1;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * This returns a mapping of the positions of the atoms in the
     * molecule originally set by the user, to the positions of those atoms
     * in the calculation molecule.
     *
     * @return an index map.
     *   May be null.
     *
     * NOT SUPPORTED FROM THE METHOD LEVEL ! INTERNAL USE ONLY
     */
    protected int[] getAtomIndexMap() {
        return this.atomIndexMap;
    }

    protected List<HydrogenData> getExplicitHydrogenData(Molecule cmol, int n) {
        List<HydrogenData> explicitHydrogens = new ArrayList<HydrogenData>();
        // The clone is taken before standardization alters stereo. Each ChiralitySupplier reads
        // chirality from this snapshot lazily, so the value comes from the input, not from the
        // calculation molecule.
        Molecule clonedMol = cmol.clone();
        for (int i = 0; i < n; i++) {
            MolAtom atom = cmol.getAtom(i);
            // Only hydrogens with at least one bond are recorded, and the parent is taken as
            // ligand 0. Isolated hydrogen atoms are not stored.
            if (atom.getAtno() == 1 && atom.getBondCount() > 0) {
                int parentAtomIndex = cmol.indexOf(atom.getLigand(0));
                explicitHydrogens.add(new HydrogenData(
                        atom,
                        i,
                        parentAtomIndex,
                        new ChiralitySupplier(clonedMol, parentAtomIndex)));
            }
        }
        return explicitHydrogens;
    }

    /**
     * Hook to modify the input molecule before calculation.
     * The default implementation returns the molecule unchanged.
     *
     * @param mol submitted input molecule
     * @return modified molecule
     */
    protected Molecule createModifiedInputMolecule(Molecule mol) throws PluginException {
        return mol;
    }

    /** Accessor method for the results.
     * @return dimension of the molecule
     */
    public int getInputMolDim() {
        return this.dim;
    }

    /** Internally calculated StructureData have to be matched to this structure.
     */
    public Molecule getCalcMolecule() {
        return this.calcmol;
    }


    /**
     * Stub for backward compatibility.
     *
     * @param mol structure to be standardized.
     * @param om allow changing the input
     * @return standardized molecule
     * @throws PluginException
     *
     * @deprecated Use {@link #createStandardizedMolecule(Molecule)}
     */
    @Deprecated
    protected Molecule createStandardizedMolecule(Molecule mol, boolean om) throws PluginException {
        return createStandardizedMolecule(mol);
    }

    /**
     * Standardize the input molecule.
     *
     * Plugins that do not handle multi fragment molecules should override
     * the {@link #handlesMultiFragmentMolecules()} method; for those only the
     * largest fragment is kept, together with the properties of the input.
     *
     * @param mol structure to be standardized.
     * @return standardized molecule
     * @throws PluginException
     */
    protected Molecule createStandardizedMolecule(Molecule mol)
            throws PluginException {
        // Keeps the fragment with the most atoms. On a tie the earliest fragment wins because the
        // comparison is strict. Properties are copied from the multi-fragment input, since the
        // extracted fragment does not carry them.
        if (!handlesMultiFragmentMolecules() && mol.getFragCount() > 1) {
            MPropertyContainer mpc = mol.properties();
            MoleculeGraph[] frags = mol.findFrags(mol.getClass());
            MoleculeGraph frag = frags[0];
            int m = frag.getAtomCount();
            for (int i = 1; i < frags.length; i++) {
                if (frags[i].getAtomCount() > m) {
                    frag = frags[i];
                    m = frag.getAtomCount();
                }
            }
            mol = (Molecule) frag;
            /* retain the properties */
            for (final String key : mpc.getKeys()) {
                mol.properties().set(key, mpc.get(key));
            }
        }
        standardize(mol);
        return mol;
    }

    /**
     * Stub for keeping backward compatibility.
     * The implementing method meant to get the molecule used by calculation.
     *
     * @param mol
     * @return mol
     * @throws PluginException
     * @deprecated It is NOT recomended
     * to reset the calculation molecule here any more.
     */
    @Deprecated
    protected Molecule getMainMolecule(Molecule mol) throws PluginException {
        return mol;
    }

    /**
     * Returns a copy of the molecule set by setMolecule for displaying the results.
     */
    protected Molecule getDisplayMolecule() throws PluginException {
        Molecule mol = this.origmol.cloneMoleculeWithDocument();
        mol.clearProperties();

        /* dearomatize only if the input was not aromatic */
        if (!this.om) {
            if (!this.aromatic) {
                mol.dearomatize();
            }
        }
        transformNitro(mol);
        return mol;
    }

    private static void transformNitro(Molecule mol) {

        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom nitro = mol.getAtom(i);
            if (nitro.getAtno() == 7 && nitro.getCharge() == 0) {
                int oxoIndex = -1;
                int oxoBondIndex = -1;
                // connections adds up the bond orders, counting aromatic as 1.5, plus implicit
                // hydrogens. A neutral N with sum 5 and an N=O, such as the nitro group O=N(=O)C
                // with 2+2+1=5, is redrawn as [N+]-[O-].
                double connections = nitro.getImplicitHcount();
                for (int j = 0; j < nitro.getBondCount(); j++) {
                    MolBond bond = nitro.getBond(j);
                    if (bond.getType() == MolBond.AROMATIC) {
                        connections += 1.5;
                    } else {
                        connections += bond.getType();
                    }
                    MolAtom otherAtom = bond.getOtherAtom(nitro);
                    // If several double-bonded oxygens exist, the last one in bond order is the
                    // one charged.
                    if (otherAtom.getAtno() == 8 && bond.getType() == MolBond.DOUBLE) {
                        oxoBondIndex = mol.indexOf(bond);
                        oxoIndex = mol.indexOf(otherAtom);
                    }
                }
                if (oxoIndex >= 0 && connections == 5) {
                    mol.getAtom(oxoIndex).setCharge(-1);
                    nitro.setCharge(1);
                    mol.getBond(oxoBondIndex).setType(MolBond.SINGLE);
                }
            }
        }
    }

    /** Tells whether CalculatorPlugin handles multi-molecules by default.
     */
    public boolean handlesMultiFragmentMolecules() {
        return false;
    }

    /** Returns false by default.
     */
    protected boolean isMsCalc() {
        return false;
    }

    /**
     * Set specific parameters to the plugin.
     * @param params The parameter list.
     */
    public void setParameters(Properties params) throws PluginException { } // Does not have to overridden in opposite to setMolecule

    /**
     * Get the pH value set specifically for the given plugin.
     * In cases where the plugin uses the same value as Calculator.getpH(),
     * then returns NaN.
     */
    public double getpH() {
        return Double.NaN;
    }

    /** Checks whether the molecule can be used as input.
     *  @throws PluginException if the molecule is a query molecule or contains
     *          pseudo atoms, SRU or multicenter S-groups or coordinate bonds.
     */
    public void checkMolecule(final Molecule mol) throws PluginException {
        if (mol.isQuery()) {
            throw new PluginException(getQueryMoleculeErrorMessage(mol));
        }
        if (containsPseudoAtom(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with pseudo atoms.");
        }
        if (containsSRUSgroup(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with SRU S-groups.");
        }
        if (containsMulticenterSgroup(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with multicenter S-groups.");
        }
        if (containsCoordinateBond(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with coordinate bonds.");
        }
    }

    protected static String getQueryMoleculeErrorMessage(final Molecule mol) {
        final String f = mol.getInputFormat();
        // XYZ input is reported without a SMARTS dump. For other formats, cxsmarts is tried first
        // and mrv is used if that format fails.
        if (f != null && f.equals("xyz")) {
            // XYZMol has dim 3 but does not handle bond information
            return "Calculation result is not defined for XYZ input without bond information.";
        } else {
            // some molecules can not be printed as 'cxsmarts:u'
            try {
                return "Calculation result is not defined for query molecules: " + mol.toFormat("cxsmarts:u");
            } catch (IllegalArgumentException e) {
                // probably e.g. XYZMol
                return "Calculation result is not defined for query molecules: " + mol.toFormat("mrv");
            }
        }
    }

    /** Input handling subroutine. Call it to apply tautomerization or other
     *  input handling rules.
     */
    protected abstract void setInputMolecule(Molecule mol)
            throws PluginException;

    /**
     * Run the calculation.
     * @return false if it was stopped, otherwise true.
     */
    public abstract boolean run() throws PluginException;

    /** Test if the last operation had no errors or warnings.
     *  @return true if the last operation was successful.
     */
    public boolean isOK() {
        // Any non-empty warning also makes the result count as not OK.
        return getErrorMessage().length() == 0 &&
                getWarningMessage().length() == 0;
    }

    /** User readable error message.
     *  @return the last error message if the plugin failed to comply with the
     *          specified model.
     */
    public String getErrorMessage() {
        return "";
    }

    /** User readable warning message.
     *  Warnings are not necessarily errors, but their presence imply
     *  that calculation results may need further verification.
     *  @return an empty string if no warning was issued.
     */
    public String getWarningMessage() {
        return "";
    }

    /** User readable warning message.
     *  @return the warning or error message of the plugin, or empty string if there is none.
     */
    public final String getResultMessage() {
        String msg = getErrorMessage();
        if (msg.length() == 0) {
            msg = getWarningMessage();
        }
        return msg;
    }

    /** Returns a remark about the calculation, or null if there is none.
     */
    public String getRemark() {
        return null;
    }

    /** Get an array of supported DataType's.
     *  @return null or an array of supported types
     *  @see CalculatorPlugin#getTypeString(Object)
     */
    public Object[] getResultTypes() {
        return null;
    }

    /** Obtain the string representation of a supplied type.
     *  @return the string form of the type.
     */
    public String getTypeString(Object type) {
        return type.toString();
    }

    public int getResultDomain(Object type) { return MOLECULE; }

    /** Fingerprinters need this flag as the first fingerprint is the molecule itself.
     *  HACK: assume any molecule property can repeat.
     */
    public boolean canRepeat() {
        // Repeatable unless the default result domain covers a set of molecules.
        return getResultDomain() != MOLECULES;
    }

    /** Number of results in the domain specified by type. That is:
     *  getResult(type, i) != null if (0 <= i && i < getResultCount(type))
     */
    public int getResultCount(Object type) {
        return 1;
    }

    /** Get the i'th results of the specified type.
     *  @return null if there is no such result.
     *  @param i accesses the results in the (type, i) domain.
     */
    public Object getResult(Object type, int i)
            throws PluginException {
        return null;
    }

    /** Array -> String representation of the result accessed by (int).
     *  @param i reference number of the array
     *  @param result the calculation result they came from
     */
    public String getResultAsString(Object type, int i, Object result)
            throws PluginException {
        return null;
    }

    /** Get the string representation of all the ith results associated
     *  with a molecule (Array -> String)
     *  @param type selects a RGB array..
     *  @param i set of results that shall be visualized
     */
    public String getResultsAsString(Object type, int i, Object result)
            throws PluginException {
        return getResultAsString(type, i, result);
    }


    /**
     * Array -> RGB
     * @return 0.
     */
    public int getResultAsRGB(Object type, int i, Object result)
            throws PluginException {
        return 0;
    }

    /**
     * Get the ith RGB components (the result array is traversed).
     * This is used if you want to display multiple results in the same place
     *
     * @param type selects a RGB array..
     * @param i set of results that shall be visualized (IMPORTANT: have to be filtered in the implementing method)
     * @param result needed attribute to take image usefull data
     * @return the value of getResultAsRGB(type, i, result) - a good candidate to override in an implementing plugin
     */
    public long getResultsAsRGB(Object type, int i, Object result)
            throws PluginException {
        return getResultAsRGB(type, i, result);
    }


    /**
     * Tells whether the result can be neglected in visualization.
     *
     * @param type selects the type of the taken array..
     * @param i set of results that shall be visualized (IMPORTANT: has to be filtered in the implementing method in the result array)
     * @param result needed attribute to take image usefull data
     * @return false - a good candidate to override in an implementing plugin.
     */
    public boolean isNegligibleResult(Object type, int i, Object result)
            throws PluginException {
        return false;
    }

    public Object getResult(Object type, String arg)
            throws PluginException {
        // A null arg means index 0. A non-numeric arg throws NumberFormatException.
        int i = (arg != null) ? Integer.parseInt(arg) : 0;

        return getResult(type, i);
    }

    public Molecule getResultMolecule()
            throws PluginException {
        return null;
    }


    public Molecule[] getResultMolecules()
            throws PluginException {
        return null;
    }

    public PluginMDocSource getResultSource()
            throws PluginException {
        return null;
    }


    /** Default implementation calls getResultDomain(getResultTypes()[0]).
     *  NOTE: This is redefined when a plugin returns more than one type
     */
    public int getResultDomain() {
        // getResultTypes returns null by default, so these single-type helpers need a subclass
        // that overrides it with a non-empty array.
        return getResultDomain(getResultTypes()[0]);
    }

    /** Default implementation calls getResultCount(getResultTypes()[0]).
     *  NOTE: This is redefined when a plugin returns more than one type
     */
    public int getResultCount() {
        return getResultCount(getResultTypes()[0]);
    }

    /** Default implementation calls getResult(getResultTypes()[0], i).
     *  NOTE: This is redefined when a plugin returns more than one type
     */
    public Object getResult(int i)
            throws PluginException {
        return getResult(getResultTypes()[0], i);
    }

    public Object getResult(String arg)
            throws PluginException {
        return getResult(getResultTypes()[0], arg);
    }

    /** Array -> String representation of the result accessed by (int).
     *  @param i reference number of the array
     *  @param result the calculation result from which the value is taken
     */
    public String getResultAsString(int i, Object result)
            throws PluginException {
        return getResultAsString(getResultTypes()[0], i, result);
    }

    /** Get the string representation of all the ith results associated
     *  with a molecule (Array -> String)
     *  @param i set of results that shall be visualized
     *  @param result the calculation result from which the value is taken
     */
    public String getResultsAsString(int i, Object result)
            throws PluginException {
        return getResultAsString(i, result);
    }


    /**
     * Array -> RGB
     * Default implementation calls getResultAsRGB(getResultTypes()[0], i, result).
     * NOTE: This is redefined when a plugin returns more than one type
     */
    public int getResultAsRGB(int i, Object result)
            throws PluginException {
        return getResultAsRGB(getResultTypes()[0], i, result);
    }

    /**
     * Get the ith RGB components (the result array is traversed)
     * Default implementation calls getResultAsRGB(i, result).
     * NOTE: This is redefined when a plugin returns more than one type!
     * @param i set of results that shall be visualized
     * @param result the calculation result from which the value is taken
     */
    public long getResultsAsRGB(int i, Object result)
            throws PluginException {
        return getResultAsRGB(i, result);
    }



    public final int getAtomCount() {
        return this.atomCount;
    }

    /**
     * @return the new index or -1 if the requested atom has been deleted
     */
    public final int getAtomIndex(int i) { //NOTE: atomIndexMap[i] should be -1 if the corresponding atom has been eliminated
        // When a map exists, an index outside it yields -1, the same value as a deleted atom.
        // Without a map the index is returned as is, with no range check.
        if (this.atomIndexMap != null && (i < 0 || this.atomIndexMap.length <= i)) {
            return -1;
        }
        return this.atomIndexMap == null ? i : this.atomIndexMap[i];
    }

    /** Returns true if the input molecule contains aromatic bonds.
     */
    public final boolean isInputMoleculeAromatized() {
        return this.aromatic;
    }

    /**
     * @see #standardizeIonicGroups
     */
    public void standardize(Molecule mol) {
        // Ionic groups are matched on explicit SINGLE and DOUBLE bond types, so the molecule is
        // dearomatized first and aromatized again afterwards.
        mol.dearomatize();
        standardizeIonicGroups(mol);
        mol.aromatize(1);
    }

    /**
     * Turn charged sulfur-oxygen groups ([S+]-[O-] with at least two
     * carbon neighbours) into the neutral S=O form.
     */
    protected static void standardizeIonicGroups(Molecule mol) {
        // Iteration runs from the last atom down, so an atom removal inside the loop, as in
        // transformNeutral, does not shift indices that are still to be visited.
        for (int i = mol.getAtomCount() - 1; i >= 0; --i) {
            MolAtom a = mol.getAtom(i);

            // For N+ the loop only finds a single-bonded O- and breaks. No transformation is
            // applied to nitrogen, so only the sulfur branch changes the molecule.
            if (a.getAtno() == 7 && a.getCharge() == 1) {
                /* radical nitrogens are skipped */
                int radical = a.getRadical();
                // Radical values 2, 6 and 10 are the ones skipped here.
                if (radical != 2 && radical != 6 && radical != 10) {
                    for (int j = a.getBondCount() - 1; j >= 0; --j) {
                        MolAtom o = a.getLigand(j);

                        if (o.getAtno() == 8) {
                            MolBond b = a.getBond(j);

                            if (b.getType() == MolBond.SINGLE &&
                                    o.getCharge() == -1) {
                                break;
                            }
                        }
                    }
                }
            } else if (a.getAtno() == 16 && a.getCharge() == 1) {
                /* transform only if S+ has at least 2 C next to it */
                int sc = 0;
                MolBond b1 = null;
                MolAtom o1 = null;

                for (int j = a.getBondCount() - 1; j >= 0; --j) {
                    MolAtom o = a.getLigand(j);

                    if (o.getAtno() == 8) {
                        MolBond b = a.getBond(j);

                        if (b.getType() == MolBond.SINGLE &&
                                o.getCharge() == -1) {
                            b1 = b;
                            o1 = o;
                        }
                    } else if (o.getAtno() == 6) {
                        MolBond b = a.getBond(j);

                        if (b.getType() == MolBond.SINGLE &&
                                o.getCharge() == 0) {
                            ++sc;
                        }
                    }
                }
                // The transform needs both an [O-] singly bonded to S+ and at least two neutral
                // single-bonded carbons. If several O- qualify, the one at the lowest bond index
                // is used because the loop runs backwards.
                if (b1 != null && sc >= 2) {
                    transformIonic(mol, a, o1, b1);
                }
            }
        }
    }

    private static void transformIonic(Molecule mol, MolAtom a1, MolAtom a2,
                                       MolBond b) {
        b.setType(MolBond.DOUBLE);
        a1.setCharge(0);
        a2.setCharge(0);
        a1.valenceCheck();
        a2.valenceCheck();
    }

    /**
     * Turn e.g. O=N-O to the charged form O=N+-[O-].
     */
    protected static void standardizeNeutralGroups(Molecule mol) {

        for (int i = mol.getAtomCount() - 1; i >= 0; --i) {
            MolAtom a = mol.getAtom(i);

            if (a.getAtno() == 7 && a.getCharge() == 0) {
                for (int j = a.getBondCount() - 1; j >= 0; --j) {
                    MolAtom o = a.getLigand(j);

                    if (o.getAtno() == 8 && o.getCharge() == 0) {
                        MolBond b = a.getBond(j);
                        int type = b.getType();

                        // Only the first neutral oxygen neighbour found, scanning from the last
                        // bond, is considered; break stops the scan even if its bond type does not
                        // qualify.
                        if (type == MolBond.SINGLE ||
                                type == MolBond.DOUBLE) {
                            transformNeutral(mol, a, o, b);
                        }
                        break;
                    }
                }
            } else if (a.getAtno() == 16 && a.getCharge() == 0) {
                /* transform only if S has at least 2 C next to it */
                int sc = 0;
                MolBond b1 = null;
                MolAtom o1 = null;

                for (int j = a.getBondCount() - 1; j >= 0; --j) {
                    MolAtom o = a.getLigand(j);

                    if (o.getAtno() == 8) {
                        MolBond b = a.getBond(j);

                        if (b.getType() == MolBond.DOUBLE &&
                                o.getCharge() == 0) {
                            b1 = b;
                            o1 = o;
                        }
                    } else if (o.getAtno() == 6) {
                        MolBond b = a.getBond(j);

                        if (b.getType() == MolBond.SINGLE &&
                                o.getCharge() == 0) {
                            ++sc;
                        }
                    }
                }
                if (b1 != null && sc >= 2) {
                    transformNeutral(mol, a, o1, b1);
                }
            }
        }
    }

    private static void transformNeutral(Molecule mol, MolAtom a1,
                                         MolAtom a2, MolBond b) {
        // For a single N-O or S-O bond, the hydroxyl hydrogen is removed so that O- keeps a valid
        // valence. A double bond is instead lowered to single. Either way the charges become +1
        // and -1.
        if (b.getType() == MolBond.SINGLE) {
            for (int i = a2.getBondCount() - 1; i >= 0; --i) {
                MolAtom ligand = a2.getLigand(i);

                // Only the first implicitizable explicit hydrogen on the oxygen is removed. If the
                // hydrogen is implicit, none is removed here, and valenceCheck adjusts the count.
                if (ligand.isImplicitizableH(0)) {
                    mol.removeAtom(ligand);
                    break;
                }
            }
        } else {
            b.setType(MolBond.SINGLE);
        }
        a1.setCharge(1);
        a2.setCharge(-1);
        a1.valenceCheck();
        a2.valenceCheck();
    }

    public boolean isMultiThreadedRunEnabled() {
        return true;
    }

    /**
     * Restores the explicitly set hydrogens to the specified molecule. If this
     * mode is set with a calculator call, the hydrogens' parent atom's
     * chirality, and hybridization informations are not lost by
     * transformations in the plugin.
     *
     * @param molecule
     *            the molecule which hydrogens should be set back
     * @return false if no explicit hydrogen data was stored, otherwise true.
     */
    protected boolean restoreExplicitHydrogens(final Molecule molecule) {
        if (this.explicitHydrogens == null) {
            return false;
        }
        boolean successful = true;
        for (final HydrogenData data : explicitHydrogens) {
            final boolean valid = data.getIndexOfOriginalLigand() >= 0 && data.getIndexOfOriginalLigand() < molecule
                    .getAtomCount();
            // A parent index out of range, for example -1 after mapping, skips the entry silently
            // and does not clear successful.
            if (valid) {                                // is parent atom exists
                final MolAtom parent = molecule.getAtom(data.getIndexOfOriginalLigand());
                /* invalid if attached to other than implicit hydrogen */
                if (valid && parent.getImplicitHcount() > 0) {
                    final MolAtom hydrogen = data.getHydrogen().clone();
                    molecule.add(hydrogen);
                    final int impHCount = parent.getImplicitHcount();
                    // Flag bits 0x30 mark a wedge (stereo) bond. The parent can keep only one
                    // wedge, so the first wedged bond already on the parent is reset to a plain
                    // bond of its own type before the stored wedged bond to the hydrogen is added.
                    if ((data.getBondFlags() & 0x30) != 0) {                        // if the attached bond was stereo
                        for (int i = 0; i < parent.getBondCount(); i++) {                            // find stereo bond
                            if ((parent.getBond(i).getFlags() & 0x30) != 0) {
                                parent.getBond(i).setFlags(parent.getBond(i).getType());
                                break;
                            }
                        }
                    }
                    molecule.add(new MolBond(parent, hydrogen, data.getBondFlags()));
                    parent.setImplicitHcount(impHCount - 1);
                    molecule.setChirality(data.getIndexOfOriginalLigand(), data.getChiralityOfOriginalLigand());
                    /* add to the index map if the current index is invalid */
                    if (atomIndexMap != null && atomIndexMap.length > data.getAtomIndex() && atomIndexMap[data.getAtomIndex()] == -1) {
                        atomIndexMap[data.getAtomIndex()] = molecule.getAtomCount() - 1;
                    }
                } else {
                    // Here valid is always true, so this line never changes successful, and the
                    // method returns true whenever data was stored.
                    successful &= valid;
                }
            }
        }
        // Stereo cleaning needs coordinates, so it is skipped for 0D molecules.
        if (molecule.getDim() > 0) {
            molecule.stereoClean();
        }
        return successful;
    }

    /**
     * Set the keepHydrogens flag based on the presence of the "keephydrogens"
     * key with value of "true" in the specified properties.
     *
     * @param properties properties of a plugin which can contain the
     *                   {@code keephydrogens} key
     */
    protected void setKeepHydrogens(Properties properties) {
        final String val = properties.getProperty(KEEP_HYDROGENS);
        // A missing key, or any value other than "true" (case-insensitive), turns hydrogen keeping
        // off, although the field defaults to on.
        this.keepHydrogens = TRUE.equalsIgnoreCase(val);
    }

    protected void arrangeHydrogenIncerments(Molecule mol, int atomIndex, final String label,
                                             double hydrogenIncrement) {
        MolAtom heavyAtom = mol.getAtom(atomIndex);
        // If hydrogens are not kept, or the atom has no explicit hydrogen, the whole label stays
        // on the heavy atom.
        if (!this.keepHydrogens || heavyAtom.getExplicitHcount() == 0) {
            heavyAtom.setExtraLabel(label);
            return;
        }

        String[] labels = label.split(" ");
        // The increment is split evenly over explicit and implicit hydrogens. For example, 0.9
        // over 3 hydrogens, 2 explicit and 1 implicit, gives 0.3 per explicit H label and "(0.30)"
        // on the heavy atom with precision 2.
        int hydrogenCount = heavyAtom.getExplicitHcount() + heavyAtom.getImplicitHcount();
        double singleIncrement = hydrogenIncrement / hydrogenCount;
        // Only a space-separated label with two or more parts is split. The first token stays on
        // the heavy atom, and the implicit-hydrogen share is appended only when implicit hydrogens
        // remain.
        if (labels.length < 2) {
            heavyAtom.setExtraLabel(label);
        } else {
            String heavyLabel = labels[0];
            if (heavyAtom.getImplicitHcount() > 0) {
                heavyLabel = heavyLabel + " ("
                        + format(heavyAtom.getImplicitHcount() * singleIncrement) + ")";
            }
            heavyAtom.setExtraLabel(heavyLabel);
        }

        for (int i = 0; i < heavyAtom.getBondCount(); i++) {
            MolAtom ligand = heavyAtom.getLigand(i);
            if (ligand.getAtno() == 1) {
                ligand.setExtraLabel(format(singleIncrement));
            }
        }
    }

    /** Returns the original input molecule, or the calculation molecule
     *  if the original molecule was not kept.
     */
    protected Molecule getOriginalMolecule() {
        return origmol;
    }
}
