/*
 * Builds a results dialog from optional pieces: a top component (a text area or a molecule view
 * panel), a bottom text area, and a chart plugged in through a MarvinModule. Callers set the
 * pieces and menus first, then call build, which picks a split or single layout from whichever
 * pieces exist and packs the dialog. The chart reports item selection to itemStateChanged, which
 * shows that series' legend molecule and text in the shared viewPanel; deselection calls reset,
 * which restores what setTopMolViewer set or switches back to the top text area. Menu items,
 * including the popup items, are told apart by component name in actionPerformed.
 */
package beldetia.marvin.plugin.gui;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.swing.SaveImageTool;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** Dialog showing calculation results in a top and a bottom component
 * (text areas or a molecule view) and an optional chart.
 * Selecting a chart item shows the associated molecule and text
 * in the molecule view.
 */
public class ResultView extends JDialog
	implements WindowListener, ActionListener,
			MouseListener, CaretListener, ItemListener
{
	private static final long serialVersionUID = -5728800883025815500L;
	
    /* --------------- */
    /* public section  */
    /* --------------- */
	/** Calculates the number of columns and rows needed to show the string. */
	public static Dimension getDim( String text)
	{
		// Tabs advance to the next multiple of 8, and the widest line gives the column count; for
		// "ab\tc\nxyz", c goes 2, then 8, then 9 at the newline, so cols is 9, rows is 2, and the
		// last line (3) doesn't raise it, giving width 9 and height 2.
		char ch;
		int length = text.length();

		int rows = 1, cols = 0, c = 0;
		for (int i = 0; i < length; ++i) {
			ch = text.charAt( i);
			if (ch == '\n')
			{ ++rows; cols = Math.max( c, cols); c = 0; }
			else
				if (ch == '\t') c += 8 - c % 8;
				else ++c;
		}
		// Covers the last line, which has no trailing newline to trigger the max inside the loop.
		cols = Math.max( c, cols);

		return new Dimension( cols, rows);
	}
	/* --------------- */
	
	/* Dimension constants */
    private static final Dimension VIEWPANEL_MIN_SIZE = new Dimension(240, 320);
    private static final Dimension VIEWPANEL_PREFERRED_SIZE = new Dimension(310, 310);
    
    private static final Dimension TOP_TEXTAREA_MIN_SIZE = new Dimension(160, 100);
    private static final Dimension TOP_TEXTAREA_PREFERRED_SIZE = TOP_TEXTAREA_MIN_SIZE;
    
    /**
     * The bottom area gets the view panel's sizes, so the two halves of the split start out with
     * the same footprint.
     */
    private static final Dimension BOTTOM_TEXTAREA_MIN_SIZE = VIEWPANEL_MIN_SIZE;
    private static final Dimension BOTTOM_TEXTAREA_PREFERRED_SIZE = VIEWPANEL_PREFERRED_SIZE;
    
    private static final Dimension CHART_MIN_SIZE = new Dimension(250, 250);
    private static final Dimension CHART_PREFERRED_SIZE = new Dimension(500, 250);
    /* End of Dimension constants */
	
    private MolPanel mpan=null;
    
    /* components */
    
    private JTextArea bottomTextArea = null;
    /**
     * The component build lays out at the bottom; only setBottomTextArea assigns it.
     */
    private JComponent bottomComponent = null;

    private JTextArea topTextArea = null;
    /**
     * Either the top text area or viewPanel; select and reset swap between them when a chart item
     * changes.
     */
    private JComponent topComponent = null;

    private JPanel chartPanel=null; // optional
    private MarvinModule chart = null; // optional

    private JMenu viewMenu = null; // optional
    private JMenuItem copymi = null;
    private JMenuItem popupcopymi = null;
    private JMenuItem resetmi = null;
    private JPopupMenu popup = null; // optional
    private JMenuItem detachmi=null;

    /* component contents */

    private Molecule[] viewMols=null;
    /**
     * Legend arrays from the chart, indexed by the series index that getSeries returns; viewMols
     * being null makes itemStateChanged do nothing.
     */
    private String[] viewTexts=null;

    /* derived components or auxiliary members */

    private ViewPanel viewPanel = null; // optional
    /**
     * Molecule and text given to setTopMolViewer, kept so reset can bring them back after a chart
     * selection has replaced them.
     */
    private Molecule viewMol = null; // optional
    private String viewText = null; // optional

    private String imageFormat=null;
//-------------------------------------------------------------------------

    private static JScrollPane createScrollPane(JComponent comp) {
        // The component gets a white background and a 10-pixel empty border on its right edge
        // before it is wrapped.
        comp.setBackground( Color.white);
        JScrollPane sp = new JScrollPane( comp);
		comp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        return sp;
    }

    public ResultView(String title ) {
    	// With no MolPanel, neither setMenu nor setChart adds the Save Chart Image item, because
    	// both require mpan to be non-null.
    	this(title, null);
    }
    
    public ResultView(String title , MolPanel mpan) {
        super();
        this.setTitle(title);
        this.mpan=mpan;
    }

    public ResultView(Dialog parent, String title, MolPanel mpan) {
        super(parent);
        this.setTitle(title);
        this.mpan=mpan;
    }

    public ResultView(Frame parent, String title, MolPanel mpan) {
        super(parent);
        this.setTitle(title);
        this.mpan=mpan;
    }

    public void setMenu() {
        setMenu( null);
    }

    /**
     * When view is non-null it must have at least two entries: view[0] labels the reset item and
     * view[1] the detach item.
     */
    public void setMenu( String[] view) {
        popup=new JPopupMenu();

        JMenuBar menubar=new JMenuBar();
        JMenu menu;
        menubar.add(menu = new JMenu("File"));

        // Tokens come in title/name pairs; the name, not the title, is what actionPerformed
        // matches on.
        StringTokenizer st = new StringTokenizer( "Write to Console/wrcon/Close/close", "/");
        JMenuItem mi;
        while(st.hasMoreTokens()){
            menu.add(mi=new JMenuItem( st.nextToken())); // menu item title
            String name=st.nextToken();
            mi.setName( name);					 // menu item name
            mi.addActionListener(this);
            }
        menubar.add(menu = new JMenu("Edit"));
        st=new StringTokenizer("Copy/copy/Select All/selall", "/");
        JMenuItem pmi;
        while(st.hasMoreTokens()){
            String item=st.nextToken();
            menu.add(mi=new JMenuItem(item)); // menu item title
            // Each Edit item gets a popup twin named with a "popup" prefix, so actionPerformed can
            // apply it to the text area the popup was opened over.
            popup.add(pmi=new JMenuItem(item));
            String name=st.nextToken();
            mi.setName( name);					 	// name of Edit menu item
            pmi.setName( "popup"+name);					 	// name of popup menu item
            // Both copy items stay disabled until caretUpdate sees a non-empty selection.
            if(name.equals("copy")) {
                copymi=mi;
                popupcopymi=pmi;
                mi.setEnabled(false);
                pmi.setEnabled(false); // disabled at first
            }
            mi.addActionListener(this);
            pmi.addActionListener(this);
        }

        // Covers setChart having run before setMenu; if setMenu runs first, setChart inserts the
        // same chart items into the existing menu bar.
        if(chart!=null){
            if(mpan!=null){
                menubar.getMenu(0).insert(createSaveChartMenuItem(),0);
            }
            menubar.getMenu(1).insert(createCopyChartMenu(),0);
        }

        if(view!=null){
            menubar.add(menu = new JMenu("View"));
            menu.add(resetmi=new JMenuItem( view[0]));
            resetmi.setName( "reset");
            resetmi.setEnabled(false);
            resetmi.addActionListener(this);
            menu.add(detachmi=new JMenuItem( view[1]));
            detachmi.setName( "detach");
            detachmi.addActionListener(this);
		    viewMenu = menu;
        }
        // windowClosing, and with it the unhooking of listeners, is registered only when setMenu
        // is called.
        addWindowListener( this);
        setJMenuBar( menubar);
    }

    private JMenuItem createSaveChartMenuItem() {
        JMenuItem mi=new JMenuItem( "Save Chart Image...");
        mi.setName("saveChartImage");
        mi.addActionListener(this);
        return mi;
    }

    private JMenuItem createCopyChartMenu() {
        JMenuItem mi=new JMenuItem( "Copy Chart Image...");
        mi.setName("copyimg");
        mi.addActionListener(this);
        return mi;
    }

    public void setBottomTextArea(String text) {
        Dimension dim = getDim( text);
        // The text area's row and column counts come from getDim, so it matches the text's line
        // count and widest line.
        bottomTextArea = new JTextArea( text, dim.height, dim.width);
        bottomTextArea.setEditable(false);
        bottomTextArea.setFont( new Font("Courier", Font.PLAIN, 12));
        bottomTextArea.addMouseListener( this);
        bottomTextArea.addCaretListener( this);
         // (at the start of the result)
        bottomTextArea.setCaretPosition( 0);
        bottomComponent = bottomTextArea;
    }

    public void setTopTextArea(String text) {
        Dimension dim = getDim( text);
        topTextArea = new JTextArea( text, dim.height, dim.width);
        topTextArea.setEditable(false);
        topTextArea.setFont( new Font("Courier", Font.BOLD, 12));
        topTextArea.addMouseListener( this);
        topTextArea.addCaretListener( this);
         // (at the start of the result)
        topTextArea.setCaretPosition( 0);
        topComponent = topTextArea;
    }

    public void setTopMolViewer(Molecule mol) {
        setTopMolViewer(mol, null);
    }

    public void setTopMolViewer(Molecule mol, String text) {
        // Builds viewPanel and makes it the top component.
        setViewPanel(mol, text);
        topComponent = viewPanel;
        viewMol=mol;
        viewText=text;
    }
	
	/** Creates the view panel showing the molecule and the optional text. */
	private void setViewPanel(Molecule mol, String text) {
		int size=200;


		// A 3D molecule gets a black background and ball-and-stick rendering; any other dimension
		// gets white and wireframe.
		int dim=mol.getDim();
		Color bgcolor = dim==3?Color.black:Color.white;
		String bgstr = dim==3?"#000000":"#ffffff";
		String rendering = dim==3?DispOptConsts.BALLSTICK_RENDERING_S:DispOptConsts.WIREFRAME_RENDERING_S;
		
		Properties viewProps=new Properties();
		viewProps.put("rendering",rendering);
		viewProps.put("extrabonds","arom,wedge");
    
		viewProps.put("molbg",bgstr);
		viewProps.put("viewmolbg2d",bgstr);
		viewProps.put("viewmolbg3d",bgstr);
    	
		viewProps.put("rows","1");
		viewProps.put("cols","1");
		viewProps.put("layout",":2:1:M:1:0:1:1:c:b:1:1:T:0:0:1:1:w:b:0:1");

		// The param string differs only by whether a text cell is included, which matches whether
		// setT is called below.
		if (text != null) 
			viewProps.put("param", ":M:"+size+":"+size+":T:12b"); 
		else 
			viewProps.put("param", ":M:"+size+":"+size);

		viewPanel=new ViewPanel( null,dim,null);
		viewPanel.setProperties(viewProps);
		viewPanel.setBorderWidth(1);
		viewPanel.setBackground(bgcolor);
		viewPanel.setMolbg( bgcolor);
		viewPanel.setEditable(0);
    
		// The molecule and the optional text both go into cell 0, the only cell given by the rows
		// and cols properties.
		setViewMol(mol);
		if (text != null) viewPanel.setT(0, text);
	}

    public void setChart(MarvinModule chart){
		this.chart=chart;

        // Every chart call goes through modfunc with a command name first; registering here is
        // what routes chart item events to itemStateChanged, and windowClosing removes it again.
        chart.modfunc( new Object[] {"addItemListener", this});	// 	registration of this instance as ItemListener
		viewMols = (Molecule[])chart.modfunc( new Object[] {"getLegendMols"});	// 	get the 'Molecule' list of the prepared chart
		viewTexts = (String[])chart.modfunc( new Object[] {"getLegendTexts"});	// 	get the 'String' list of the prepared chart
        // The chart's own component fills the center of a BorderLayout panel, which build then
        // sizes and places.
        Component chartComp=(Component)(chart.modfunc(new Object[]{"getChartComponent", null}));
        chartPanel=new JPanel();
        chartPanel.setLayout(new BorderLayout());
        chartPanel.add(chartComp, BorderLayout.CENTER);
        // The menu bar is null if setMenu hasn't run yet; in that case setMenu adds these items
        // later.
        final JMenuBar menubar=getJMenuBar();
        if(menubar!=null){
            if(mpan!=null){
                menubar.getMenu(0).insert(createSaveChartMenuItem(),0);
            }
            menubar.getMenu(1).insert(createCopyChartMenu(),0);
        }
    }
	
	private void setSizes(JComponent component, Dimension minSize, Dimension prefSize) {
		component.setMinimumSize(minSize);
        component.setPreferredSize(prefSize);
	}
	
	private void setTopComponentSizes(JScrollPane topScrollPane) {
		// A view panel takes priority over a top text area; with neither, only a 160 by 160
		// preferred size is set on the scroll pane.
		if (viewPanel != null) {
            setSizes(viewPanel, VIEWPANEL_MIN_SIZE, VIEWPANEL_PREFERRED_SIZE); 
            setSizes(topScrollPane, VIEWPANEL_MIN_SIZE, VIEWPANEL_PREFERRED_SIZE);
        } else if (topTextArea != null) {
            setSizes(topTextArea, TOP_TEXTAREA_MIN_SIZE, TOP_TEXTAREA_PREFERRED_SIZE); 
            setSizes(topScrollPane, TOP_TEXTAREA_MIN_SIZE, TOP_TEXTAREA_PREFERRED_SIZE);
        } else {
			topScrollPane.setPreferredSize(new Dimension(160, 160));
		}
	}
	
	private void setBottomComponentSizes(JScrollPane bottomScrollPane) {
		 setSizes(bottomComponent, BOTTOM_TEXTAREA_MIN_SIZE, BOTTOM_TEXTAREA_PREFERRED_SIZE);
		 setSizes(bottomScrollPane, BOTTOM_TEXTAREA_MIN_SIZE, BOTTOM_TEXTAREA_PREFERRED_SIZE);
	}

    public void build() {
        this.getContentPane().setLayout(new BorderLayout());
        // With chart molecules and no panel from setTopMolViewer, a view panel is made for the
        // first legend molecule, though topComponent is not set; select later makes it the top
        // component.
        if( viewMols != null) { // chart
            String tt = (viewTexts != null) ? viewTexts[0] : null;
            // (the first molecule and its text)
            if( viewPanel == null) setViewPanel( viewMols[0], tt);
        }

        JComponent leftPane = null; // JSplitPane or ScrollPane
        // Both halves present give a vertical split with top over bottom; with only one, that
        // single scroll pane is the left pane.
        if (topComponent != null && bottomComponent != null) { // JSplitPane
            JScrollPane topScrollPane = createScrollPane(topComponent);
            
            setTopComponentSizes(topScrollPane);
            
            JScrollPane bottomScrollPane = createScrollPane(bottomComponent);
            
            setBottomComponentSizes(bottomScrollPane);
           
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, topScrollPane, bottomScrollPane);
            splitPane.setOneTouchExpandable(true);
            splitPane.setMinimumSize(new Dimension(240, 640));
            splitPane.setPreferredSize(new Dimension(360, 720));
            
            leftPane = splitPane;
        } else if (topComponent != null) { // topScrollPane
            JScrollPane topScrollPane = createScrollPane(topComponent);
             
            setTopComponentSizes(topScrollPane);
            leftPane = topScrollPane;
        } else if (bottomComponent != null) { // bottomScrollPane
			JScrollPane bottomScrollPane = createScrollPane( bottomComponent);
        	
        	setBottomComponentSizes(bottomScrollPane);
            leftPane = bottomScrollPane;
        }
        
        // A chart beside text gives a horizontal split with the text on the left; the chart alone
        // or the text alone fills the center.
        if (chartPanel != null && leftPane != null) { // JSplitPane
        	setSizes(chartPanel, CHART_MIN_SIZE, CHART_PREFERRED_SIZE);
        	
            final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftPane, chartPanel);
            splitPane.setOneTouchExpandable(true);

            getContentPane().add(splitPane, BorderLayout.CENTER);
        } else if (chartPanel != null) { // chartPanel
        	setSizes(chartPanel, CHART_MIN_SIZE, CHART_PREFERRED_SIZE);
            getContentPane().add(chartPanel, BorderLayout.CENTER);
        } else if (leftPane != null) {
            getContentPane().add(leftPane, BorderLayout.CENTER);
        }
        
        // Detaching is offered only when there is no top text area, matching select, which enables
        // it once viewPanel becomes the top component.
        if(detachmi != null) detachmi.setEnabled(topTextArea == null);
        if(viewPanel != null) viewPanel.setDetachable(viewMenu != null);
        // Must come after the setters; pack sizes the dialog from the preferred sizes set above.
        pack();
    }
    
    /* Listeners */

    /* WindowListener */

    public void windowOpened(WindowEvent e) {}
    
    public void windowClosing(WindowEvent e) {
        // Undoes the listener registrations from setChart and the text-area setters before
        // disposing; the close menu item calls this with a null event.
        if( chart != null) {
			chart.modfunc(new Object[] {"removeItemListener", this});
			chart = null;
		}

        if( bottomTextArea != null) {
			bottomTextArea.removeCaretListener( this);
			bottomTextArea.removeMouseListener( this);
		}
        if( topTextArea != null) {
			topTextArea.removeCaretListener( this);
			topTextArea.removeMouseListener( this);
		}

        setVisible(false);
        dispose();
    }
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
//-------------------------------------------------------------------------

    /* MouseListener */

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed( MouseEvent e) {
        // A press while the popup is showing only hides it; the popup trigger is checked on both
        // press and release because Swing platforms raise it on different ones.
        if( popup.isVisible())
			popup.setVisible( false);
        else
            if(e.isPopupTrigger())
                popup.show( e.getComponent(), e.getX(), e.getY());
    }
    public void mouseReleased( MouseEvent e) {
		if( e.isPopupTrigger())
			popup.show( e.getComponent(), e.getX(), e.getY());
    }
//-------------------------------------------------------------------------

    /* ActionListener */

    public void actionPerformed(ActionEvent e) {
        // Menu items arrive here by name, and the one-shot save timer arrives as a Timer source.
        Object t=e.getSource();

        if(t instanceof JMenuItem){
            String name = ((JComponent)t).getName();

            if(name != null){
                // The Edit items act on the bottom text area, or on the top one when there is no
                // bottom one. The popup ones act on the text area the popup was shown over, since
                // this mouse listener is registered on the text areas.
                if(name.equals( "wrcon")) {
                    if(topTextArea != null) System.out.println( topTextArea.getText());
                    if(bottomTextArea != null) System.out.println( bottomTextArea.getText());
                }
                else
                    if(name.equals( "close")) windowClosing( null);
                    else
                        if(name.equals( "copy"))
                            copy( bottomTextArea != null ? bottomTextArea : topTextArea);
                        else
                            if(name.equals( "popupcopy"))
                            {	JTextArea ta = (JTextArea)popup.getInvoker();
                                copy( ta);
                            }
                            else
                                if(name.equals( "selall"))
                                    selall( bottomTextArea != null ? bottomTextArea : topTextArea);
                                else
                                    if(name.equals( "popupselall"))
                                    {	JTextArea ta = (JTextArea)popup.getInvoker();
                                        selall( ta);
                                    }
                                    else
                                        if(name.equals( "reset")) reset();
                                        else
                                            if(name.equals( "detach")) detach(1);
                                            else
                                                if(name.equals("copyimg")) copyChartImage();
                                                else
                                                    if(name.equals("saveChartImage")){
                                                        // The timer's listener is this object, so after 20
                                                        // ms its single event comes back here through the
                                                        // Timer branch and calls saveChartImage.
                                                        imageFormat=name;
                                                        // saveChartImage() runs later from the timer event
                                                        Timer timer=new Timer(20,this);
                                                        timer.setRepeats(false);
                                                        timer.start();
                                                    }

            } //else incompatible name
        }//if menu item
        else
            if(t instanceof Timer){
                saveChartImage();
            }
    }

    private void copy( JTextArea ta) {
        // Copies only the current selection; the copy items are enabled only while one exists.
        ClipboardHandler.putStringToClipboard( ta.getSelectedText());
    }

    private void selall( JTextArea ta) {
        // Guarded because "selall" passes the top area when there is no bottom area, and both may
        // be absent.
        if(ta != null) {
            ta.requestFocus();
            ta.setSelectionStart( 0);
            ta.setSelectionEnd( ta.getText().length());
        }
    }
//-------------------------------------------------------------------------

    /* CaretListener */

    public void caretUpdate(CaretEvent ev) {
		// The selection is non-empty exactly when dot and mark differ, and both copy items follow
		// that.
		final boolean enable = ev.getDot() != ev.getMark();
		copymi.setEnabled(enable);
		popupcopymi.setEnabled(enable);
    }
//-------------------------------------------------------------------------

    /* ItemListener */

    public void itemStateChanged(ItemEvent e) {
		if( viewMols == null) return;

        Object item = e.getItem();
        int state = e.getStateChange();
        // getSeries turns the chart item into the index used for viewMols and viewTexts; a
        // deselection falls back to reset.
        final int index = ((Integer)chart.modfunc( new Object[] {"getSeries", item})).intValue();
        if( state == ItemEvent.SELECTED) select( index);
        else	reset();
    }
	
	private void select(int index) {
		// Window mode 0 is set before the content changes; the detach menu item uses mode 1
		// instead.
		detach(0);
        if(topComponent != viewPanel) {
            topComponent = viewPanel;
            topComponent.revalidate();
            topComponent.repaint();
            if(detachmi != null) detachmi.setEnabled( true);
        }
        setViewMol( viewMols[index]);
		if( viewTexts != null) setViewText( viewTexts[index]);
        if(resetmi != null) resetmi.setEnabled(true);
	}
	
	private void reset() {
        detach(0);
        // If setTopMolViewer stored a text, it is restored; with no stored text and a top text
        // area that isn't showing, the top goes back to that text area.
        if(viewMol != null) setViewMol(viewMol);
        if(viewText != null) setViewText(viewText);
        else if ((topTextArea != null) && (topComponent != topTextArea)) {
            topComponent = topTextArea;
            topComponent.revalidate();
            topComponent.repaint();            
            if(detachmi != null) detachmi.setEnabled(false);
        }
        if(resetmi != null) resetmi.setEnabled( false);
    }

    private void detach(int mode) {
		// The hourglass is ended in finally, so it is cleared even if setWinmode throws.
		viewPanel.beginHourglass(); try {
        viewPanel.setWinmode( mode, 0);
		}finally{viewPanel.endHourglass();}
    }

    private void setViewMol(Molecule mol) {
       viewPanel.setM(0, new Molecule[] {mol});
    }

    private void setViewText(String text) {
		viewPanel.setT(0, text);
    }

    private void copyChartImage(){
        // The chart is rendered at the panel's current on-screen size, so the copied image matches
        // what is displayed.
        final Dimension dim=chartPanel.getSize();
        Image image=(Image)chart.modfunc(new Object[]{"getChartImage",new Integer(dim.width), new Integer(dim.height)});
        ClipboardHandler.putImageToClipboard(image);
    }

    private void saveChartImage(){
        // Returns without saving when showSaveImageFileChooser returns false.
        if(!mpan.showSaveImageFileChooser()){
            return;
        }

        final Dimension dim=chartPanel.getSize();

        SaveImageTool sit=mpan.getSaveImageTool();

        Object[] imgs=sit.createInitialImages(dim, chartPanel.getBackground(), 1.0, 1);
        // A null array from createInitialImages means nothing is drawn or exported.
        if (imgs != null) {
            sit.getMagnification();
            Color bgcolor=sit.getBackground();
            Graphics g=((Image)imgs[0]).getGraphics();

            Image image=(Image)chart.modfunc(new Object[]{"getChartImage",new Integer(dim.width), new Integer(dim.height)});
            // The chart image is drawn into the first created image at the panel's size, with the
            // tool's background colour behind any transparent pixels.
            g.drawImage(image,0,0,dim.width,dim.height,bgcolor,null);
            g.dispose();

            sit.exportImage(imgs);
        }

    }
}
