package beldetia.marvin.plugin;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.plugin.gui.ResultView;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.text.NameConverter;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.util.StringUtil;

import com.beldetia.common.annotations.PublicAPI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Class for displaying plugin results. Title, Plugin, Parent component and cell index are set.
 * Results are displayed in a ViewPanel or in a MarvinSpace panel.
 */
@PublicAPI
public class CalculatorPluginDisplay
{
    /**
     * Cell edge in pixels used by createViewPanel(Molecule[]) for every view panel cell.
     */
    protected static final int CELLSIZE = 380;
    protected static final int NONE = 0;
    protected static final int LABEL = 1;
    protected static final int TEXT = 2;
    protected static final int HTML = 3;

    /**
     * Characters at which long property values may be wrapped, and the line width they are wrapped
     * to, in getPropertyText.
     */
    protected static final String WORD_SEPARATORS = "- ";
    protected static final int MAX_LINE_LENGTH = 50;

    private CalculatorPlugin plugin = null;
    protected Component parent = null;
    protected String title = null;
    protected int icell = 0;
    protected boolean displayInMarvinSpace = false;
    private ParameterPanelHandler parameterPanel = null;
    protected ArrayList resultMolList = null;
    protected ArrayList resultValues = null;
    protected DPoint3[] reactionArrow = null;

    /**
     * Sets the plugin
     *
     * @param plugin a CalculatorPlugin object
     */
    public synchronized void setPlugin(CalculatorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Gets the plugin
     *
     * @return a CalculatorPlugin object
     */
    protected final CalculatorPlugin getPlugin() {
        return plugin;
    }

    /**
     * Sets the parent component
     *
     * @param parent Parent component
     */
    public final synchronized void setParent(Component parent) {
        this.parent = parent;
    }

    /**
     * Gets the parent component
     *
     * @return parent component
     */
    final synchronized Component getParent() {
        return parent;
    }

    /**
     * Sets the cell Index
     *
     * @param icell Cell index
     */
    public final synchronized void setCellIndex(int icell) {
        this.icell = icell;
    }

    /**
     * Sets the parameters
     *
     * @param params Parameters
     */
    public void setParameters(Properties params) {
        // An absent "mspace" key keeps the current mode; any value other than "true" (case
        // ignored) turns MarvinSpace display off.
        if (params.get("mspace") != null)
        {
            displayInMarvinSpace = Boolean.valueOf((String) params.get("mspace")).booleanValue();
        }
    }

    /**
     * Sets the title
     *
     * @param title Title
     */
    public synchronized void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the arrows
     *
     * @param reactionArrow Arrow DPoint3 array
     */
    public void setReactionArrow(DPoint3[] reactionArrow) {
        this.reactionArrow = reactionArrow;
    }

    /**
     * Gets the progress monitor
     *
     * @param parent parent component
     * @return null by default
     */
    public MProgressMonitor getProgressMonitor(Component parent) {
        return null;
    }

    /**
     * Get the parameterPanel. If undefined, creates the default parameterPanel.
     *
     * @return ParameterPanelHandler
     */
    public final synchronized ParameterPanelHandler getParameterPanel() throws PluginException {
        // Created lazily on first use; synchronized so concurrent callers share a single panel.
        if (parameterPanel == null) {
            parameterPanel = createParameterPanel();
        }
        return parameterPanel;
    }

    /**
     * Sets the parameterPanel
     *
     * @param parameterPanel Parameterpanel
     */
    void setParameterPanel(ParameterPanelHandler parameterPanel) {
        this.parameterPanel = parameterPanel;
    }

    /**
     * creates the default parameter panel (using reflection)
     *
     * @return ParameterPanelHandler
     * @throws PluginException Plugin exception
     */
    protected ParameterPanelHandler createParameterPanel() throws PluginException {
        return PluginFactory.createDefaultParameterPanel(plugin.getClass(), plugin.getClass().getName(), parent);
    }

    /**
     * Indicates whether each call to <code>store</code> has a separate result display
     */
    public boolean isMultipleDisplay() {
        return true;
    }

    /**
     * Removes the last stored result from the model.
     */
    public void pop() {
        // Each list is trimmed on its own, so they stay aligned only if every store added to both.
        if (resultMolList != null && resultMolList.size() > 0) {
            resultMolList.remove(resultMolList.size() - 1);
        }
        if (resultValues != null && resultValues.size() > 0) {
            resultValues.remove(resultValues.size() - 1);
        }
        reactionArrow = null;
    }
    
    /**
     * Clears the model.
     */
    public void clear() {
        if (resultMolList != null) {
            resultMolList.clear();
        }
        if (resultValues != null) {
            resultValues.clear();
        }
        reactionArrow = null;
    }

    /**
     * Stores the result of the plugin in a model, i.e. a list that can be retrieved by a later call to
     * <code>getResultComponent</code>.
     */
    public void store() throws PluginException {
        // A null result molecule adds nothing to the model, and resultValues is created only
        // together with resultMolList.
        Molecule mol = plugin.getResultMolecule();
        if (mol != null) {
            if (resultMolList == null) {
                resultMolList = new ArrayList();
                resultValues = new ArrayList();
            }
            resultMolList.add(mol);
        }

        // Per-atom values are only needed for MarvinSpace colouring, so the view panel mode stops
        // here, and so does a store without a result molecule.
        if (!displayInMarvinSpace || mol == null) {
            return;
        }

        storeResults(mol);
    }

    /**
     * Adds one list of per-atom float values to resultValues for this store call, or an empty list
     * when there is no atomic result type. This keeps resultValues index-aligned with
     * resultMolList for MarvinSpace.
     */
    private void storeResults(Molecule mol) throws PluginException
    {
        Object[] resultTypes = plugin.getResultTypes();

        boolean atomic = false;

        for (int t=0; t<resultTypes.length; t++)
        {
            // only atomic results are stored
            if (plugin.getResultDomain(resultTypes[t]) != CalculatorPlugin.ATOM) {
                continue;
            }

            atomic = true;
            int atomCount = mol.getAtomCount();
            ArrayList atomValues = new ArrayList();

            // The values of the first atomic type are stored and the method returns, so later
            // atomic types are not stored.
            if (mol.getImplicitHcount() == 0) {

                for (int i=0; i<atomCount; i++) {
                    Object result = plugin.getResult(resultTypes[t], i);
                    if (result instanceof Number) {
                        // Non-numeric results become 0 so that every atom has a value.
                        atomValues.add(new Float(((Number)result).floatValue()));
                    } else {
                        atomValues.add(new Float(0f));
                    }
                }

                resultValues.add(atomValues);
                return;

            } else {

                // The result list must also cover the hydrogens added by hydrogenize, so the
                // values are indexed on a hydrogenized clone. The caller's molecule is left
                // unchanged.
                Molecule hydrogenMol = mol.cloneMolecule();
                hydrogenMol.hydrogenize(true);
                int hydrogenizedAtomCount = hydrogenMol.getAtomCount();

                for (int i=0; i<hydrogenizedAtomCount; i++) {
                    // Atoms inside both the original and the plugin's atom range, and every
                    // non-hydrogen, get the plugin's own result. Hydrogens beyond those ranges
                    // were added and take a share of their heavy atom's value.
                    if ((i < atomCount && i < plugin.getAtomCount()) || hydrogenMol.getAtom(i).getAtno() != 1)
                    {
                        Object result = plugin.getResult(resultTypes[t], i);
                        if (result instanceof Number) {
                            atomValues.add(new Float(((Number)result).floatValue()));
                        } else {
                            atomValues.add(new Float(0f));
                        }
                    } else
                    {
                        // added hydrogen: share the result of its heavy atom among its hydrogens
                        int ai = hydrogenMol.indexOf(hydrogenMol.getAtom(i).getLigand(0));
                        Object result = getHResult(ai);
                        if (result instanceof Number) {
                            // Example: a heavy atom whose "implh" result is 0.3 and which has 3
                            // implicit and 0 explicit hydrogens gives 0.1 to each of its
                            // hydrogens.
                            double x = ((Number)result).doubleValue() / (mol.getAtom(ai).getImplicitHcount() + mol.getAtom(ai).getExplicitHcount());
                            atomValues.add(new Float(x));
                        } else {
                            atomValues.add(new Float(0f));
                        }
                    }
                }

                resultValues.add(atomValues);
                return;
            }

        }

        if (!atomic) {
            // An empty entry keeps resultValues aligned with resultMolList when nothing atomic was
            // stored.
            resultValues.add(new ArrayList());
        }
    }

    /**
     * Result used to share among added hydrogens; by default the plugin's "implh" type, which
     * subclasses may override.
     */
    protected Object getHResult(int i) throws PluginException {
        return plugin.getResult("implh", i);
    }

    /**
     * Gets a component to display the results.
     *
     * @return a Component object
     */
    public Component getResultComponent() throws PluginException {
        // Returns null when nothing has been stored since the last clear.
        if (resultMolList != null && !resultMolList.isEmpty()) {
            Molecule[] mols = new Molecule[resultMolList.size()];
            resultMolList.toArray(mols);
            return displayInMarvinSpace ? createSpacePanel(mols) : createViewPanel(mols);
        }
        return null;
    }

    protected ResultView createResultView(String title, MolPanel mpan) throws PluginException {
        Component rparent = getParameterPanel().getComponent();

        // Walks up to the nearest enclosing window so the result view is owned by the parameter
        // panel's dialog or frame. A null result is passed on as a null Frame owner.
        while (rparent != null && !(rparent instanceof Window)) {
            rparent = rparent.getParent();
        }

        ResultView rview = null;

        if (rparent instanceof Dialog) {
            rview = new ResultView((Dialog)rparent, title, mpan);
        } else {
            rview = new ResultView((Frame)rparent, title, mpan);
        }

        rview.setLocationRelativeTo(rparent);

        return rview;
    }

    /**
     * Gets a component to display the error or warning message.
     *
     * @return a Component object
     */
    public Component getErrorComponent() throws PluginException {
        String msg = plugin.getErrorMessage();
        // An error message takes precedence over a warning. Both are read with length(), so the
        // plugin must return non-null strings.
        if (msg.length() == 0) {
            msg = plugin.getWarningMessage();
        }
        if (msg.length() == 0) {
            return null;
        }
        return new JOptionPane(msg, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Gets the result remark.
     *
     * @return a String object
     */
    public String getRemark() throws PluginException {
        return plugin.getRemark();
    }

    /**
     * Gets a view panel containing the array of molecules as attached internal objects and the values of results
     * as labels of the panel cells.
     * If there was at least one molecule with at least one property,
     * the view panel contains the whole collection in a single column with equal sized cells.
     * Otherwise the molecules are fused into one.
     *
     * @param mols the input molecule array
     * @return ViewPanel
     */
    protected ViewPanel createViewPanel(Molecule[] mols) throws PluginException {
        if (mols == null || mols.length == 0)
        {
            return null;
        }

        // The first molecule that has properties decides the panel. All molecules then go into one
        // column, as HTML if that molecule's text contains superscripts, otherwise as plain text.
        for (int i=0; i<mols.length; i++)
        {
            if (mols[i].getPropertyCount() > 0)
            {
                String text = getPropertyText(mols[i]);
                return createViewPanel(mols, 1, 1, CELLSIZE, NameConverter.containsSuperscript(text) ? HTML : TEXT);
            }
        }

        // No molecule has properties, so copies of all molecules are fused into one cell. The
        // inputs are not modified.
        Molecule combined = mols[0].cloneMoleculeWithDocument();

        for (int i=1; i<mols.length; i++)
        {
            combined.fuse(mols[i].cloneMoleculeWithDocument());
        }

        // With a reaction arrow set, the fused structure is wrapped in a reaction so the arrow is
        // drawn.
        if (reactionArrow != null) {
            RxnMolecule rxn = new RxnMolecule();
            rxn.setDim(combined.getDim());
            rxn.setReactionArrow(reactionArrow);
            rxn.fuse((MoleculeGraph) combined);
            combined = rxn;
        }

        return createViewPanel(new Molecule[] {combined}, 1, 1, CELLSIZE, NONE);
    }

    /**
     * Gets the ViewPanel that contains the array of molecular views with attached molecules. If the size of the array is
     * at least "rows" times "cols" the view panel will contain "visibleRows" visible rows and "visibleCols" visible columns
     * which equals to the "cols" parameter.
     *
     * @param mols                an array of molecules which have attached internal objects
     * @param rows                guranteed rows if the number of molecules is more
     * @param cols                columns
     * @param size                size of cell in pixels
     * @param propertyDisplayType display pof the labels of the cells
     * @return a ViewPanel object
     */
    protected ViewPanel createViewPanel(Molecule[] mols, int rows, int cols, int size, int propertyDisplayType) {

        if (mols == null || mols.length == 0)
        {
            return null;
        }

        // Dimension, background and rendering all come from the first molecule: black
        // ball-and-stick for 3D, white wireframe otherwise.
        int dim = mols[0].getDim();

        Color bgcolor = dim == 3 ? Color.black : Color.white;
        String bgstr = dim == 3 ? "#000000" : "#ffffff";
        String rendering = dim == 3 ? DispOptConsts.BALLSTICK_RENDERING_S : DispOptConsts.WIREFRAME_RENDERING_S;

        // Ceiling division. Example: 7 molecules in 2 columns give (7 + 1) / 2 = 4 rows. The rows
        // argument is then capped at that count.
        int nrows = (mols.length + (cols - 1)) / cols;
        rows = Math.min(rows, nrows);

        ViewPanel vp = new ViewPanel(null, dim, null);
        Properties viewProps = new Properties();
        viewProps.put("rendering", rendering);
        viewProps.put("extrabonds", "arom,wedge");
        viewProps.put("molbg", bgstr);
        viewProps.put("viewmolbg2d", bgstr);
        viewProps.put("viewmolbg3d", bgstr);
        viewProps.put("rows", "" + nrows);
        viewProps.put("cols", "" + cols);
        viewProps.put("visibleCols", "" + cols);

        // When a pH is set, a panel without property text still gets label cells so the pH can be
        // shown.
        if (!Double.isNaN(plugin.getpH()) && propertyDisplayType == NONE)
        {
            propertyDisplayType = LABEL;
        }

        String layout = null;
        String param = null;

        // More rows than requested means the panel scrolls and only "rows" rows are visible. Each
        // layout string is paired with a param string for the same cell kinds, so change them
        // together.
        if (nrows > rows)
        {
            switch (propertyDisplayType)
            {
                case LABEL:
                    layout = ":2:1:M:0:0:1:1:c:b:1:1:L:1:0:1:1:c:n:0:1";
                    param = ":M:" + size + ":" + size + ":L:12b";
                    break;
                case TEXT:
                    layout = ":2:1:M:0:0:1:1:c:b:1:1:T:1:0:1:1:w:n:0:1";
                    param = ":M:" + size + ":" + size + ":T:12b";
                    break;
                case HTML:
                    layout = ":2:1:M:0:0:1:1:c:b:1:1:T:1:0:1:1:w:n:0:1";
                    param = ":M:" + size + ":" + size + ":T:12b:0";
                    break;
                default:
                    layout = ":1:1:M:0:0:1:1:c:b:1:1";
                    param = ":M:" + size + ":" + size;
            }
            viewProps.put("visibleRows", "" + rows);
        } else
        {
            switch (propertyDisplayType)
            {
                case LABEL:
                    layout = ":2:1:M:1:0:1:1:c:b:1:1:L:0:0:1:1:c:n:0:1";
                    param = ":M:" + size + ":" + size + ":L:12b";
                    break;
                case TEXT:
                    layout = ":2:1:M:1:0:1:1:c:b:1:1:T:0:0:1:1:w:h:0:1";
                    param = ":M:" + size + ":" + size + ":T:12b";
                    break;
                case HTML:
                    layout = ":2:1:M:1:0:1:1:c:b:1:1:T:0:0:1:1:w:n:0:1";
                    param = ":M:" + size + ":" + size + ":T:12b:0";
                    break;
                default:
                    layout = ":1:1:M:0:0:1:1:c:b:1:1";
                    param = ":M:" + size + ":" + size;
            }
        }
        viewProps.put("layout", layout);
        viewProps.put("param", param);
        vp.setProperties(viewProps);
        vp.setBorderWidth(1);

        if (propertyDisplayType == LABEL)
        {
            // Label cells use a fixed grey panel background instead of the molecule background.
            vp.setBackground(new Color(0xcccccc));
        } else
        {
            vp.setBackground(bgcolor);
        }

        vp.setMolbg(bgcolor);
        vp.setEditable(0);
        vp.setDetachable(false);

        for (int i = 0; i < mols.length; i++) {
            Molecule mol = mols[i];

            if (propertyDisplayType != NONE) {
                String text = getPropertyText(mol);
                text = appendpHText(text);
                // A cell gets no label or text when the molecule has no typed property and no pH
                // is set.
                if (text != null) {
                    switch (propertyDisplayType)
                    {
                        case LABEL:
                            vp.setL(i, text);
                            break;
                        case TEXT:
                            vp.setT(i, text);
                            break;
                        case HTML:
                            vp.setT(i, NameConverter.convertToSuperscriptedString(text));
                            break;
                    }
                }
            }
            // Each molecule goes into its own cell at the same index as its label.
            vp.setM(i, new Molecule[] {mol});
        }
        return vp;
    }


    /**
     * This is the default description (result name + =result label) presented as default
     * on the top of the view panel
     *
     * @param mol molecule
     * @return cell label
     */
    protected String getPropertyText(Molecule mol)
    {
        // Only property keys the plugin recognises as result types are listed, one per line.
        // Returns null if there are none.
        String text = null;
        String[] keys = mol.properties().getKeys();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String type = plugin.getTypeString(key);
            if (type == null) {
                continue;
            }
            String result = mol.getProperty(key);

            result = StringUtil.convertToMultiLine(result, WORD_SEPARATORS, MAX_LINE_LENGTH);

            if (text == null) {
                text = "";
            } else {
                text = text + "\n";
            }
            text = text + type;
            // An empty value prints the type name alone, without " = ".
            if (result.length() > 0)
                text = text + " = " + result;
        }
        return text;
    }

    /**
     * Appends the result pH if it differs from NaN and returns the new text
     *
     * @param text the original property text
     * @return new text with pH info appended
     */
    protected String appendpHText(String text)
    {
        double pH = plugin.getpH();
        if (Double.isNaN(pH))
        {
            return text;
        }
        String pHstr = plugin.format(pH);
        // Without property text the pH stands alone; otherwise it goes on a new line after the
        // properties.
        if (text == null)
        {
            text = " pH = " + pHstr;
        } else
        {
            text = text + "\n at pH " + pHstr;
        }
        return text;
    }


    /**
     * @return true if in MarvinSpace label should be displayed only on heavy atoms
     */
    protected boolean isMSpaceDisplayLabelOnlyOnHeavyAtoms()
    {
        return false;
    }



    /**
     * Cretaes cell labels from the double array and returns an array of text labels in the suitable string format
     *
     * @param values array of double values
     * @return array of text labels
     */
    public final String[] getLabels(double[] values)
    {
        String[] labels = new String[values.length];
        for (int i=0; i<values.length; i++)
        {
            // The plugin's formatter is called with a precision argument of 3 for every value.
            labels[i] = plugin.format(values[i], 3);
        }
        return labels;
    }

    /**
     * Gets the result table text in the following form
     * <pre>
     *                       Mol 1               Mol N
     *  col1label =           val11      ....     valN1
     *  col2label =           val12      ....     valN2
     *               .
     *               .
     *  colMlabel =           val1M      ....     valNM
     * </pre>
     *
     * @param header The header string, where the tokenizing delimeter is the first character
     * @param labels the labels of the cellss
     * @param values the values
     * @return the text table
     */
    protected final String getTableText(String header, String[] labels, double[][] values)
    {
        StringBuffer b = new StringBuffer();
        // The first header character is the delimiter; for example "|Mol 1|Mol 2" yields the
        // tokens "Mol 1" and "Mol 2". The header must be non-empty.
        StringTokenizer st = new StringTokenizer(header, String.valueOf(header.charAt(0)));
        // Header token j + 1 is padded to the width of the first-row cell below it (labels[0],
        // then values[j][0]). Leading spaces and minus signs of that cell are mirrored as spaces.
        // Example: cell "-1.234" and token "A" give " A    ", six characters. Extra tokens are
        // ignored.
        for (int j=-1; j<values.length && st.hasMoreTokens(); j++)
        {
            String vstr = (j == -1) ? labels[0] : plugin.format(values[j][0], 3);
            int len = vstr.length();
            String token = st.nextToken();
            if (j >= 0)
            {
                b.append('\t');
            }
            int t = 0;
            while (t < len && (vstr.charAt(t) == ' ' || vstr.charAt(t) == '-'))
            {
                b.append(' ');
                t++;
            }
            b.append(token);
            t += token.length();
            for (; t<len; t++)
            {
                b.append(' ');
            }
        }

        for (int i=0; i<labels.length; i++)
        {
            b.append("\n");
            b.append(labels[i]);
            // values is indexed [molecule][label], so each line lists one label across all
            // molecules.
            for (int j=0; j<values.length; j++)
            {
                b.append("\t");
                b.append(plugin.format(values[j][i], 3));
            }
        }
        return b.toString();
    }

    /**
     * <p>
     * Method to create a view component using the array of molecules as attached internal objects and whose properties
     * contain numerical and/or text results as the cell properties.
     * If MarvinSpace is not available or cannot be opened, returns a component with an error message. Otherwise,
     * creates the MSpacePluginDisplay window to display the molecules.
     * </p>
     * Subclasses should override this method to customize the MarvinSpace window, i.e. set histogram 2D/3D
     *
     * @param mols array of molecules
     * @return Component
     */
    protected Component createSpacePanel(Molecule[] mols) throws PluginException {
        if (mols == null || mols.length == 0)
        {
            return null;
        }
        CallbackIface mspd = null;

        Class MSpacePluginDisplayClass = null;

        // MarvinSpace is loaded by reflection, so this class does not depend on it at compile
        // time. On any failure the flag is cleared, and the next getResultComponent uses a view
        // panel.
        try {
            Class.forName("beldetia.marvin.space.gui.MSpace");
        } catch (ClassNotFoundException cne) {
            displayInMarvinSpace = false;
            return new JOptionPane("MarvinSpace is not available", JOptionPane.OK_OPTION);
        }

        try {
            MSpacePluginDisplayClass = Class.forName("beldetia.marvin.space.MSpacePluginDisplay");

            mspd = (CallbackIface) MSpacePluginDisplayClass.getConstructor(new Class[]{boolean.class, URL.class}).newInstance(new Object[]{Boolean.TRUE, null});

        } catch (Throwable t) {
            displayInMarvinSpace = false;
            return new JOptionPane("Error opening MarvinSpace", JOptionPane.OK_OPTION);
        }
        mspd.callback("setTitle", title);
        mspd.callback("setMolecules", mols);
        // MarvinSpace pairs resultValues with mols by index, which relies on store adding one
        // entry per stored molecule.
        mspd.callback("setResultValues", resultValues);
        mspd.callback("setPrecision", new Integer(plugin.getDoublePrecision()));
        mspd.callback("setPalette", "Red to Blue");

        String[] propertyTexts = new String[mols.length];
        for (int i=0; i<mols.length; i++)
        {
            propertyTexts[i] = getPropertyText(mols[i]);
        }
        mspd.callback("setPropertyTexts", propertyTexts);
        mspd.callback("setDisplayLabelOnlyOnHeavyAtoms", isMSpaceDisplayLabelOnlyOnHeavyAtoms());

        return (Component) mspd.callback("getMSpaceDialog", getParameterPanel().getComponent());
    }
}
