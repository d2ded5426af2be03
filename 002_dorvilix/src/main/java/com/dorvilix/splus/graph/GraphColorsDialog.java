/*
 * Presents a modal dialog that changes the color scheme of one canvas's graphics device, either by
 * picking one of a shared list of standard schemes or through a nested editor. The outer dialog
 * remembers the canvas scheme it found when built and applies a chosen standard scheme at once as
 * a preview. On Cancel it reapplies the remembered scheme. The editor works on three ColorGrid
 * panels (background, line palette, image colors) and stages edits to standard schemes in a
 * per-slot array, writing them into the static scheme list only on its OK. The static vectors hold
 * the standard schemes and their index names in parallel, and the entry whose index name is
 * java.colorscheme.default is the default.
 */
package com.dorvilix.splus.graph;

import com.dorvilix.controls.SplusDialog;
import com.dorvilix.gdevice.ColorScheme;
import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.SplusMinGui;
import com.dorvilix.splus.SplusSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.MouseInputAdapter;

/**
 * A modal dialog that provides an interface for changing the 
 * color scheme of an SCanvas. The user can select one of the 
 * standard color schemes, or edit the current color scheme
 * using an elaborate subdialog.
 */
public class GraphColorsDialog extends JDialog
{
  /**
   * Set true only by the OK button and false by Cancel; because the dialog is modal, a caller can
   * read it once the dialog has been shown and closed.
   */
  public boolean m_ok = false;
  JButton okButton;
  JButton cancelButton;
  JButton helpButton;

  /**
   * Targets the active canvas, with the default frame as parent.
   */
  public GraphColorsDialog() {
    this(SplusSystem.getDefaultFrame());
  }

  public GraphColorsDialog (Frame parentFrame) {
    this(parentFrame,null,true); // use active canvas and set canvas colors
  }

  /**
   * A null canvas means the active canvas at construction time; bCallable decides whether the
   * engine is sent its color scheme update queries here and after standard schemes are saved.
   */
  public GraphColorsDialog (
    Frame parentFrame,
    SCanvas canvas,
    boolean bCallable)
  {
    super(parentFrame,"Set Graph Colors",true);

    m_canvas = canvas;
    if(m_canvas == null) m_canvas = SplusSystem.getCanvasHandler().getActiveCanvas();
    // Captured before any button can change the canvas, so Cancel can put back exactly the scheme
    // that was there on entry.
    m_initCanvasColorScheme = getCanvasColorScheme();

    m_splusCallable = bCallable;
    // The query is issued before the standard scheme names are read further down, so the buttons
    // reflect the list as it stands after this call returns.
    if(m_splusCallable) {
      SplusSystem.getEngineQueryHandler().processDataQuery("java.colorscheme.update.java()");
    }

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
    p.setAlignmentX(0);
    p.add(Box.createVerticalStrut(10));

    JPanel schPanel = new JPanel();
    schPanel.setLayout(new GridLayout(0,1,0,0));
    schPanel.add(new JLabel("Set Graph Color Scheme"));

    // add standard color scheme buttons
    ActionListener mapSchListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Each standard-scheme button carries its list index as its action command, e.g. the
          // third button has command "2"; any exception from parsing or applying is caught and
          // ignored here, leaving the canvas as it was.
          int i = Integer.parseInt(e.getActionCommand());
          applySchemeToActiveCanvas(i);
        }
        catch(Exception ex) { }
      }
    };
    String[] names = getStandardColorSchemeNames();
    // Button order follows the static scheme list, with the default entry labelled "** Default
    // **".
    for(int i=0; i<names.length; i++) {
      schPanel.add(createJButton(names[i],Integer.toString(i),mapSchListener));
    }
    p.add(schPanel);
    p.add(Box.createVerticalStrut(10));

    // add advanced button for editing color scheme
    Box editPanel = new Box(BoxLayout.X_AXIS);
    editPanel.add(Box.createHorizontalGlue());
    editPanel.add(createJButton("Edit Colors...",new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // The nested editor is modal, so this call returns only after it closes; whatever it
            // applied to the canvas stays unless this outer dialog's Cancel later restores the
            // initial scheme.
            new EditColorsDialog(GraphColorsDialog.this).show();
          } catch(Exception ex) {
            ex.printStackTrace(System.out);
            System.out.flush();
          }
        }
      }));
    p.add(editPanel);
    p.add(Box.createVerticalStrut(10));

    // add panels to dialog
    getContentPane().add(Box.createHorizontalStrut(8),BorderLayout.WEST);
    getContentPane().add(Box.createHorizontalStrut(8),BorderLayout.EAST);
    getContentPane().add(p,BorderLayout.CENTER);

    // add OK and Cancel buttons
    JPanel buttonPanel = new JPanel();
    okButton = createJButton("OK",new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_ok = true;
          dispose();
        }
      });
    buttonPanel.add(okButton);
    // Pressing Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(okButton);

    cancelButton = createJButton("Cancel",new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_ok = false;
          // Undoes any previews from the standard buttons or the editor by reapplying the scheme
          // saved at construction.
          applySchemeToActiveCanvas(m_initCanvasColorScheme);
          dispose();
        }
    });
    buttonPanel.add(cancelButton);

    // The Help button is added only when the canvas handler is not a SplusMinGui.
    if (!(SplusSystem.getCanvasHandler() instanceof SplusMinGui))
    {
      buttonPanel.add(Box.createHorizontalGlue());
  
      helpButton = createJButton("Help",new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SplusSystem.getHelpQueryHandler().displayHelpOnTopic("Set_Graph_Colors");
          }
        });
      buttonPanel.add(helpButton);
    }

    getContentPane().add(buttonPanel,BorderLayout.SOUTH);
    // Packing first gives the dialog its final size, which the centering step needs.
    pack();

    // center the dialog on the S-PLUS main window
    SplusDialog.centerComponent(this,SplusSystem.getDefaultFrame());
  }

  ///////////////////////////////////////////////////////////////
  // Private methods
  ///////////////////////////////////////////////////////////////

  // apply color scheme to active canvas
  void applySchemeToActiveCanvas(ColorScheme cs) {
    // Does nothing when no canvas was found; any failure while setting the scheme is printed to
    // standard output and otherwise ignored, so callers such as Cancel still go on to dispose the
    // dialog.
    try {
      if(m_canvas != null) {
        m_canvas.getGraphicsDevice().setColorScheme(cs);
      }
    } catch(Exception e) {
      e.printStackTrace(System.out);
      System.out.flush();
    }
  }
  // apply color scheme to active canvas
  void applySchemeToActiveCanvas(int iSch) {
    // Out-of-range indices fall back to a new ColorScheme via getStandardColorScheme, and that
    // scheme is then applied.
    applySchemeToActiveCanvas(getStandardColorScheme(iSch));
  }

  // simple method to create a JButton
  JButton createJButton(String label, String cmd,ActionListener listener) {
    JButton but = new JButton(label);
    but.setActionCommand(cmd);
    but.addActionListener(listener);
    return but;
  }
  JButton createJButton(String label, ActionListener listener) {
    // The label doubles as the action command.
    return createJButton(label,label,listener);
  }
  
  /**
   * Returns a new ColorScheme when there is no canvas, so callers never get null from here.
   */
  ColorScheme getCanvasColorScheme() {
    return m_canvas == null ? new ColorScheme() : m_canvas.getColorScheme();
  }

  ///////////////////////////////////////////////////////////////
  // Inner class
  ///////////////////////////////////////////////////////////////
  
  // This class throws up a dialog through which the user can change
  // the color scheme. Changes are applied to the active canvas on OK
  // or Set Graph Colors; Cancel restores the initial scheme.
  class EditColorsDialog extends javax.swing.JDialog
  {
    /**
     * Staged edits start empty on every open: each slot of m_modifiedColorSchemes matches the
     * standard scheme at the same index and stays null until Set Known Color Scheme or Set Default
     * Color Scheme fills it.
     */
    public EditColorsDialog(Dialog parentDialog) {
      super(parentDialog,"Edit Graph Colors",true);
      m_initCS = getCanvasColorScheme(); // always edit active canvas

      // initialize m_modifiedColorSchemes array
      int numSchemes = getStandardColorSchemeSize();
      // Sized to the standard list as it is now; setModifiedColorScheme ignores indices outside
      // this size.
      m_modifiedColorSchemes = new ColorScheme[numSchemes];
      for(int i=0; i<numSchemes; i++) {
        m_modifiedColorSchemes[i] = null;
      }

      JPanel p = new JPanel();
      p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
      p.setAlignmentX(0);

      // name grid
      JPanel namePanel = new JPanel();
      namePanel.setLayout(new BoxLayout(namePanel,BoxLayout.X_AXIS));
      namePanel.setBorder(BorderFactory.createTitledBorder("Color Scheme Name"));
      m_tfName = new JTextField();
      m_tfName.setText(m_initCS.getName());
      namePanel.add(m_tfName);
      p.add(namePanel);
      p.add(Box.createVerticalStrut(2));
    
      // background color 
      JPanel bkgrdColorPanel = new JPanel();
      bkgrdColorPanel.setLayout(new BoxLayout(bkgrdColorPanel,BoxLayout.Y_AXIS));
      bkgrdColorPanel.setBorder(BorderFactory.createTitledBorder("Background Color"));
      Color[] bkgrdColors = new Color[1];
      bkgrdColors[0] = m_initCS.getBackgroundColor();
      // A one-cell grid, so the background color is always read and written at index 0.
      m_backgroundColorGrid = new ColorGrid(bkgrdColors,1);
      m_backgroundColorGrid.setPreferredSize(new Dimension(450,20));
      bkgrdColorPanel.add(m_backgroundColorGrid);
      bkgrdColorPanel.add(Box.createVerticalStrut(4));
      bkgrdColorPanel.add(createJButton(BUTTON_EDIT_BACKGROUND));
      p.add(bkgrdColorPanel);
      p.add(Box.createVerticalStrut(2));

      // palette colors
      JPanel linColorPanel = new JPanel();
      linColorPanel.setLayout(new BoxLayout(linColorPanel,BoxLayout.Y_AXIS));
      linColorPanel.setBorder(BorderFactory.createTitledBorder("Line Colors"));
      // Four cells per row; the number of rows follows from the palette length in getBoxHeight.
      m_paletteColorGrid = new ColorGrid(m_initCS.getPaletteColors(),4);
      m_paletteColorGrid.setPreferredSize(new Dimension(450,40));
      linColorPanel.add(m_paletteColorGrid);
      linColorPanel.add(Box.createVerticalStrut(4));
      linColorPanel.add(createJButton(BUTTON_EDIT_LINE_COLOR));
      p.add(linColorPanel);
      p.add(Box.createVerticalStrut(2));

      // m_blendButton must be defined before creating ColorGrid
      JPanel imgColorButtonPanel = createImageColorButtonPanel();

      JPanel imgColorPanel = new JPanel();
      imgColorPanel.setLayout(new BoxLayout(imgColorPanel,BoxLayout.Y_AXIS));
      imgColorPanel.setBorder(BorderFactory.createTitledBorder("Image Colors"));
      // Passing the blend button lets this grid disable it now and enable it whenever two or more
      // cells are selected.
      m_imageColorGrid = new ColorGrid(m_initCS.getImageColors(),32,m_blendButton);
      m_imageColorGrid.setPreferredSize(new Dimension(450,80));
      imgColorPanel.add(m_imageColorGrid);
      imgColorPanel.add(Box.createVerticalStrut(4));
      imgColorPanel.add(imgColorButtonPanel);
      p.add(imgColorPanel);
      p.add(Box.createVerticalStrut(2));

      // adjust display of the color scheme names for combo box
      String[] schemeNames = getStandardColorSchemeNames();
      // getStandardColorSchemeNames builds a new array, so prefixing here, e.g. turning entry 0
      // into "1: name", leaves the static list alone; combo indices still equal scheme indices.
      for(int i=0; i<schemeNames.length; i++) {
        schemeNames[i] = Integer.toString(i+1) + ": " + schemeNames[i];
      }
      m_cbColorScheme = new JComboBox(schemeNames);
      // When no scheme has the default index name this passes -1, which leaves the combo with no
      // selection, and the listener then reads -1 as the scheme index.
      m_cbColorScheme.setSelectedIndex(getDefaultColorSchemeIndex());
      m_cbColorScheme.setEditable(false);

      JPanel schPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      schPanel.setBorder(BorderFactory.createTitledBorder("Color Schemes"));
      schPanel.add(m_cbColorScheme);
      schPanel.add(createJButton("Get Colors",BUTTON_GET_KNOWN_COLORSCHEME));
      schPanel.add(createJButton("Set Color Scheme",BUTTON_SET_KNOWN_COLORSCHEME));
      p.add(schPanel);
      p.setAlignmentX(0);
      p.add(Box.createVerticalStrut(7));

      // getting graph colors
      JPanel pp = new JPanel();
      pp.add(createJButton("Get Graph Colors",BUTTON_GET_GRAPH_COLORS));
      pp.add(createJButton("Set Graph Colors",BUTTON_SET_GRAPH_COLORS));
      pp.add(createJButton(BUTTON_SET_DEFAULT_COLORSCHEME,BUTTON_SET_DEFAULT_COLORSCHEME));
      p.add(pp);
      p.setAlignmentX(0);

      // add panels to dialog
      getContentPane().add(Box.createHorizontalStrut(8),BorderLayout.WEST);
      getContentPane().add(Box.createHorizontalStrut(8),BorderLayout.EAST);
      getContentPane().add(p,BorderLayout.CENTER);

      // add OK and Cancel buttons
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(createJButton(BUTTON_OK));
      buttonPanel.add(createJButton(BUTTON_CANCEL));
      getContentPane().add(buttonPanel,BorderLayout.SOUTH);

      pack();
    }

    
    /**
     * Builds the row holding the Edit Selected Image Color button and the blend button; it also
     * assigns m_blendButton, which is why the constructor calls it before creating the image grid.
     */
    JPanel createImageColorButtonPanel() {
      // create edit button
      JPanel butPanel = new JPanel(new BorderLayout());
      butPanel.setLayout(new BoxLayout(butPanel,BoxLayout.X_AXIS));
      butPanel.add(createJButton(BUTTON_EDIT_IMAGE_COLOR));

      // create blend button
      JPanel selPanel = new JPanel();
      selPanel.setLayout(new BoxLayout(selPanel,BoxLayout.X_AXIS));
      m_blendButton = createJButton(SEL_EDIT_IMAGE_COLOR);
      selPanel.add(m_blendButton);
 
      // put edit and blend buttons in same row
      JPanel bPanel = new JPanel();
      bPanel.setLayout(new BoxLayout(bPanel,BoxLayout.X_AXIS));
      bPanel.add(Box.createHorizontalStrut(20));
      bPanel.add(butPanel);
      bPanel.add(Box.createHorizontalStrut(5));
      bPanel.add(selPanel);
      bPanel.add(Box.createHorizontalGlue());
      return bPanel;
    }

    // Methods for maintaining a color scheme using m_modifiedColorSchemes

    // return modified color scheme if it exists
    // otherwise, return standard color scheme
    ColorScheme getModifiedColorScheme(int iSch) {
      // Bounds are checked so -1 from an empty combo selection falls through to
      // getStandardColorScheme, which returns a new ColorScheme for it.
      ColorScheme cs = (iSch >= 0 && iSch < m_modifiedColorSchemes.length) ? m_modifiedColorSchemes[iSch] : null;
      return (cs != null) ? cs : getStandardColorScheme(iSch);
    }

    // set modified color scheme
    void setModifiedColorScheme(int iSch,ColorScheme cs) {
      // Out-of-range indices, including -1 when there is no default scheme, are ignored without
      // notice.
      if(iSch >= 0 && iSch < m_modifiedColorSchemes.length) m_modifiedColorSchemes[iSch] = cs;
    }

    // update modified color schemes
    void updateModifiedColorSchemes() {
      // Copies each staged slot into the static list and sends the engine update once, and only if
      // at least one slot was staged.
      boolean bModified = false;
      for(int i=0; i<m_modifiedColorSchemes.length; i++) {
        ColorScheme cs = m_modifiedColorSchemes[i];
        if(cs != null) {
          setStandardColorScheme(i,cs);
          bModified = true;
        }
      }
      if(bModified) updateSplusStandardColorSchemes();
    }

    // get color scheme defined by dialog
    ColorScheme getColorScheme() {
      // The palette and image arrays passed here are fresh copies from getColors, not the arrays
      // the grids keep editing.
      return new ColorScheme(
        m_tfName.getText(),
        m_backgroundColorGrid.getColor(0),
        m_paletteColorGrid.getColors(),
        m_imageColorGrid.getColors());
    }

    // simple method to create a JButton
    JButton createJButton(String label) {
      return createJButton(label,label);
    }
    JButton createJButton(String label, String cmd) {
      // Every editor button shares m_buttonListener, which dispatches on the action command.
      return GraphColorsDialog.this.createJButton(label,cmd,m_buttonListener);
    }

    // Invoke the Java Color Chooser
    Color chooseColor(String title, Color initColor) {
      // JColorChooser.showDialog returns null when the user cancels, which is why each caller
      // checks for null before storing the color.
      return JColorChooser.showDialog(GraphColorsDialog.this,title,initColor);
    }


    // fields
    private JComboBox m_cbColorScheme = null;
    private ColorGrid m_backgroundColorGrid, m_paletteColorGrid, m_imageColorGrid;
    private JTextField m_tfName;
    private ColorScheme m_initCS;
    private ColorScheme[] m_modifiedColorSchemes;
    private JButton m_blendButton;

    // button listener
    final String BUTTON_EDIT_BACKGROUND = "Edit Background Color...";
    final String BUTTON_EDIT_LINE_COLOR = "Edit Selected Line Color...";
    final String BUTTON_EDIT_IMAGE_COLOR = "Edit Selected Image Color...";
    final String FIRST_EDIT_IMAGE_COLOR = "First...";
    final String LAST_EDIT_IMAGE_COLOR = "Last...";
    final String SEL_EDIT_IMAGE_COLOR = "Blend Selected Range";
    final String BUTTON_OK = "OK";
    final String BUTTON_CANCEL = "Cancel";
    final String BUTTON_GET_GRAPH_COLORS = "Get Colors From Current Graph";
    final String BUTTON_SET_GRAPH_COLORS = "Set Current Graph Colors";
    final String BUTTON_SET_DEFAULT_COLORSCHEME = "Set Default Color Scheme";
    final String BUTTON_GET_KNOWN_COLORSCHEME = "Get Known Color Scheme";
    final String BUTTON_SET_KNOWN_COLORSCHEME = "Set Known Color Scheme";
    /**
     * Dispatches on the action command string, which equals the label for buttons built from a
     * single string and the constant given as command for the others; the combo index is read up
     * front for the commands that need it.
     */
    ActionListener m_buttonListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String cmd = e.getActionCommand();
          int iSch = m_cbColorScheme.getSelectedIndex();
          if(cmd.equals(BUTTON_EDIT_BACKGROUND)) {
            Color c = chooseColor("Edit Background Color",
                m_backgroundColorGrid.getColor(0));
            if(c != null) m_backgroundColorGrid.setColor(0,c);
          }
          else if(cmd.equals(BUTTON_EDIT_LINE_COLOR)) {
            Color c = chooseColor("Edit Line Color",
                m_paletteColorGrid.getFirstSelectedColor());
            // The chosen color goes into every selected palette cell at once.
            if(c != null) m_paletteColorGrid.setSelectedColors(c);
          }
          else if(cmd.equals(BUTTON_OK)) {
            // apply current color scheme to active canvas
            applySchemeToActiveCanvas(getColorScheme());

            // store modified standard color schemes
            updateModifiedColorSchemes();
            // Staged standard-scheme edits are written only on this path; Cancel drops them.
            dispose();
          }
          else if(cmd.equals(BUTTON_CANCEL)) {
            // set active canvas color scheme to initial scheme
            applySchemeToActiveCanvas(m_initCS);
            dispose();
          }
          else if(cmd.equals(BUTTON_GET_KNOWN_COLORSCHEME)) {
            // Loads the staged version of the chosen scheme if one exists, otherwise the stored
            // one, into the editor without touching the canvas.
            updateDisplay(getModifiedColorScheme(iSch));
          }
          else if(cmd.equals(BUTTON_SET_KNOWN_COLORSCHEME)) {
            // Stages the editor's current scheme in the chosen slot; nothing reaches the static
            // list until OK.
            setModifiedColorScheme(iSch,getColorScheme());
          }
          else if(cmd.equals(BUTTON_SET_DEFAULT_COLORSCHEME)) {
            // Stages into the default slot whatever the combo shows.
            setModifiedColorScheme(getDefaultColorSchemeIndex(),getColorScheme());
          }
          else if(cmd.equals(BUTTON_GET_GRAPH_COLORS)) {
            updateDisplay(getCanvasColorScheme());
          }
          else if(cmd.equals(BUTTON_SET_GRAPH_COLORS)) {
            // Applies immediately as a preview; the editor's Cancel still restores m_initCS.
            applySchemeToActiveCanvas(getColorScheme());
          }
          else if(cmd.equals(BUTTON_EDIT_IMAGE_COLOR)) {
            Color c = chooseColor("Edit Image Color",
                m_imageColorGrid.getFirstSelectedColor());
            if(c != null) m_imageColorGrid.setSelectedColors(c);
          }
          else if(cmd.equals(FIRST_EDIT_IMAGE_COLOR)) {
            // These first and last cases set one end of the image range and then re-blend the
            // whole grid between index 0 and the last index; the re-blend runs even when the
            // chooser was cancelled.
            int iFirst = 0;
            Color c = chooseColor("Edit Image Color",m_imageColorGrid.getColor(iFirst));
            if(c != null) m_imageColorGrid.setColor(iFirst,c);
            m_imageColorGrid.autoFill(new int[0]);
          }
          else if(cmd.equals(LAST_EDIT_IMAGE_COLOR)) {
            int iLast = m_imageColorGrid.getNumberColors()-1;
            Color c = chooseColor("Edit Image Color",m_imageColorGrid.getColor(iLast));
            if(c != null) m_imageColorGrid.setColor(iLast,c);
            m_imageColorGrid.autoFill(new int[0]);
          }
          else if(cmd.equals(SEL_EDIT_IMAGE_COLOR)) {
            // Blends between the first and last selected cells, e.g. with cells 4 to 9 selected,
            // cells 5 to 8 become a gradient between the colors of cells 4 and 9.
            int[] indices = m_imageColorGrid.getSelectedIndices();
            m_imageColorGrid.autoFill(indices);
          }
        }
      };

    // update display of Color Scheme Name, backgroundColor, paletteColors, and imageColors
    void updateDisplay(ColorScheme cs) {
      // Only the editor fields change here; the canvas is updated later by OK or Set Current Graph
      // Colors.
      m_tfName.setText(cs.getName());
      m_backgroundColorGrid.setColors(new Color[] { cs.getBackgroundColor() });
      m_paletteColorGrid.setColors(cs.getPaletteColors());
      m_imageColorGrid.setColors(cs.getImageColors());
    }

    // save the S-PLUS standard color schemes
    void updateSplusStandardColorSchemes() {
      // update S-PLUS standard color schemes
      if(m_splusCallable) {
        // Asks the engine to pick up the rewritten standard schemes; without engine access the
        // user is told the command to run.
        SplusSystem.getEngineQueryHandler().processDataQuery("java.colorscheme.update.splus()");
      }
      else {
        JOptionPane.showMessageDialog(GraphColorsDialog.this,
            "The S-PLUS color scheme variables have not been updated.\n" +
            "To update them, execute java.colorscheme.update.splus()",
            "Warning",
            JOptionPane.WARNING_MESSAGE);
      }
    }
  }

  ///////////////////////////////////////////////////////////////
  // Static fields
  ///////////////////////////////////////////////////////////////

  // Static methods to maintain colorschemes (these could be stored in a separate class)
  public static Vector m_standardColorSchemes = new Vector();
  /**
   * Parallel to m_standardColorSchemes: entry i names scheme i, and the entry equal to
   * java.colorscheme.default marks the default scheme.
   */
  public static Vector m_standardColorSchemeIndexNames = new Vector();

  public static ColorScheme getStandardColorScheme(int i) {
    Vector vec = m_standardColorSchemes;
    // Indices outside the list, including -1, give a new ColorScheme rather than an exception.
    return (i >= 0 && i < vec.size()) ? (ColorScheme) vec.get(i) : new ColorScheme();
  }

  public static String getStandardColorSchemeIndexName(int i) {
    Vector vec = m_standardColorSchemeIndexNames;
    // Out-of-range indices give an empty string instead of failing.
    return (i >= 0 && i < vec.size()) ? (String) vec.get(i) : "";
  }

  public static int getStandardColorSchemeSize() {
    return m_standardColorSchemes.size();
  }

  public static int getDefaultColorSchemeIndex() {
    // Linear search by index name; returns -1 when no entry matches, e.g. when the list is empty.
    int size = getStandardColorSchemeSize();
    for(int i=0; i<size; i++) {
      if(getStandardColorSchemeIndexName(i).equals("java.colorscheme.default")) return i;
    }
    return -1;
  }

  public static ColorScheme getDefaultColorScheme() {
    // With no default entry the -1 index yields a new ColorScheme.
    return getStandardColorScheme(getDefaultColorSchemeIndex());
  }

  public static String[] getStandardColorSchemeNames() {
    int size = getStandardColorSchemeSize();
    int idefault = getDefaultColorSchemeIndex();
    
    String[] names = new String[size];
    for(int i=0; i<size; i++) {
      String name = getStandardColorScheme(i).getName();
      // The default entry shows the fixed label instead of its scheme name.
      if(i == idefault) name = "** Default **";
      names[i] = name;
    }
    return names;
  }

  public static void setStandardColorScheme(int i,ColorScheme cs) {
    Vector vec = m_standardColorSchemes;
    // Only replaces existing slots; an out-of-range index is ignored and the list never grows
    // here.
    if(i >= 0 && i < vec.size()) {
      vec.set(i,cs);
    }
  }

  ///////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////

  private SCanvas m_canvas = null;
  /**
   * Reapplied by Cancel; set once in the constructor.
   */
  private ColorScheme m_initCanvasColorScheme = null;
  /**
   * When false, saved standard schemes skip the engine query and a warning is shown instead.
   */
  private boolean m_splusCallable = true;

  ///////////////////////////////////////////////////////////////
  // Inner class
  // A simple colored grid that keeps track of its selected items
  ///////////////////////////////////////////////////////////////
  
  class ColorGrid extends JPanel
  {
    // initialize with color items and maximum number of items in a row
    ColorGrid(Color[] colors, int colsInRow) {
      this(colors,colsInRow,null);
    }

    // initialize with color items and maximum number of items in a row
    ColorGrid(Color[] colors, int colsInRow, JButton blendButton) {
      // Writes through setColor, setSelectedColors and autoFill therefore land in the caller's
      // array.
      m_colors = colors; // a reference; not a copy
      m_colsInRow = colsInRow;
      m_blendButton = blendButton;
      // Nothing is selected yet, so blending starts disabled.
      if(m_blendButton != null) m_blendButton.setEnabled(false);
      addMouseListener(m_mouseListener);
      addMouseMotionListener(m_mouseListener);
    }

    // Set the colors in the grid
    void setColors(Color[] colors) {
      m_colors = colors; // a reference; not a copy
      // repaint(1000) requests a repaint within 1000 ms rather than drawing at once.
      repaint(1000);
    }

    // Return a copy of the Colors
    Color[] getColors() {
      // getColorScheme relies on this copy so a built scheme does not hold the grid's live array.
      Color[] colors = new Color[m_colors.length];
      for(int i=0; i<m_colors.length; i++) {
        colors[i] = m_colors[i];
      }
      return colors;
    }

    // Return number of selected colors
    int getNumSelectedColors() {
      int irv = 0;
      for(int i=0; i<=getNumberColors(); i++) {
        if(m_selModel.isSelectedIndex(i)) irv++;
      }
      return irv;
    }

    // Return indices of the first and last selected colors
    int[] getSelectedIndices() {
      // Slot 0 takes the first selected index and slot 1 is overwritten by each later one, e.g.
      // with cells 3 to 7 selected the result is {3, 7}.
      int[] iSelect = new int[2];
      int irv = 0;
      for(int i=0; i<=getNumberColors(); i++) {
        if(m_selModel.isSelectedIndex(i)) {
          iSelect[irv] = i;
          if(irv == 0) irv += 1;
        }
      }
      return iSelect;
    }

    // Return first selected color
    Color getFirstSelectedColor() {
      // Falls back to the first cell when nothing is selected, so the color chooser always gets a
      // starting color.
      for(int i=0; i<=getNumberColors(); i++) {
        if(m_selModel.isSelectedIndex(i)) return m_colors[i];
      }
      return m_colors[0];
    }

    // Set all selected colors
    void setSelectedColors(Color c) {
      for(int i=0; i<=getNumberColors(); i++) {
        if(m_selModel.isSelectedIndex(i)) m_colors[i] = c;
      }
      repaint(1000);
    }

    // Get and set the color at the index
    Color getColor(int i) {
      return m_colors[i];
    }
    void setColor(int i,Color c) {
      m_colors[i] = c;
      repaint(1000);
    }

    // Draw component
    public void paint(Graphics g) {
      // Clears the whole panel, then draws each cell with its selection frame.
      g.clearRect(0,0,getSize().width,getSize().height);
      for(int i=0; i<getNumberColors(); i++) {
        updateMapItem(g,i);
      }
    }

    // linearly interpolate colors between indices
    void autoFill(int[] idxs) {
      // A null or empty index list means the full range from the first to the last cell. Indices
      // are sorted in place and each adjacent pair bounds a segment whose inner cells are filled,
      // while the endpoint cells keep their colors.
      int iFirst = 0;
      int iLast = m_colors.length-1;
      if(idxs == null || idxs.length == 0) idxs = new int[] { iFirst, iLast };
      Arrays.sort(idxs);

      for(int i=0; i<idxs.length-1; i++) {
        int min = idxs[i];
        int max = idxs[i+1];
        Color cmin = m_colors[min];
        Color cmax = m_colors[max];

        // per-step increments of each channel, scaled to the 0..1 range
        int minR = cmin.getRed();
        int minG = cmin.getGreen();
        int minB = cmin.getBlue();
        int maxR = cmax.getRed();
        int maxG = cmax.getGreen();
        int maxB = cmax.getBlue();
        int mag = max-min;

        // Example: from red 0 at index 0 to red 255 at index 4, mag is 4 and diffR is 255/(4*255)
        // = 0.25, so cells 1, 2 and 3 get red 0.25, 0.5 and 0.75 on the float Color constructor's
        // 0..1 scale.
        float diffR = (float)(maxR-minR)/(mag*255);
        float diffG = (float)(maxG-minG)/(mag*255);
        float diffB = (float)(maxB-minB)/(mag*255);
        float basR = minR/255f;
        float basG = minG/255f;
        float basB = minB/255f;

        for(int j=1; j<mag; j++) {
          basR += diffR;
          basG += diffG;
          basB += diffB;

          m_colors[min+j] = new Color(basR,basG,basB);
        }
      }
      repaint(1000);
    }

    // Define access to the items in the grid
    int getNumberColors() {
      return m_colors.length;
    }
    int getBoxWidth() {
      return getSize().width/m_colsInRow;
    }
    int getBoxHeight() {
      // Rounds the row count up: ten palette colors at four per row give two full rows plus a
      // partial one, three rows, so a 40-pixel-high grid uses 13-pixel rows.
      int numRows = getNumberColors()/m_colsInRow;
      if(numRows*m_colsInRow < getNumberColors()) numRows += 1;  // add a partial row
      return getSize().height/numRows;
    }
    int itemNumToX(int itemNum) {
      // The column is the index modulo the row width; the row is the index divided by it.
      return (itemNum % m_colsInRow)*getBoxWidth();
    }
    int itemNumToY(int itemNum) {
      return (itemNum/m_colsInRow)*getBoxHeight();
    }
    int xyToItemNum(int x, int y) {
      // Inverse of itemNumToX and itemNumToY: with four 112-pixel columns and 20-pixel rows, a
      // press at (300, 25) gives column 2, row 1, item 6; a computed index at or past the number
      // of colors maps to item 0.
      int nx = x/getBoxWidth();
      int ny = y/getBoxHeight();
      int iItem = nx + ny*m_colsInRow;
      if(ny < 0 || nx < 0 || iItem >= getNumberColors()) iItem = 0;
      return iItem; 
    }

    // Update a single item in the grid of colored squares
    void updateMapItem(Graphics g, int itemNum) {
      int x = itemNumToX(itemNum);
      int y = itemNumToY(itemNum);
      int boxWidth = getBoxWidth();
      int boxHeight = getBoxHeight();

      setBackground(Color.white);
      g.setColor(Color.white);
      // Selected cells get a red 2-pixel frame around the swatch, others white; the swatch is
      // inset 2 pixels and outlined in black.
      if(m_selModel.isSelectedIndex(itemNum)) g.setColor(Color.red);
      g.fillRect(x,y,boxWidth,boxHeight);

      g.setColor(m_colors[itemNum]);
      g.fillRect(x+2,y+2,boxWidth-4,boxHeight-4);
      g.setColor(Color.black);
      g.drawRect(x+2,y+2,boxWidth-4,boxHeight-4);
    }
    void updateMapItem(int itemNum) {
      Graphics g = getGraphics();
      // getGraphics returns null while the panel is not displayable, so drawing is skipped then;
      // the context is disposed because this method obtained it.
      if(g != null) { updateMapItem(g,itemNum); g.dispose(); }
    }
    void updateMapItems(int lastSel, int currSel) {
      for(int i=lastSel; i<=currSel; i++) updateMapItem(i);
    }
    void updateMapItems() {
      // Redraws every cell and enables blending only when at least two cells are selected, since a
      // blend needs two ends.
      int nSel = 0;
      for(int i=0; i<getNumberColors(); i++) {
        if(m_selModel.isSelectedIndex(i)) nSel += 1;
        updateMapItem(i);
      }
      if(m_blendButton != null) m_blendButton.setEnabled(nSel >= 2);
    }

    // fields
    Color[] m_colors = null;
    int m_colsInRow = 16;
    JButton m_blendButton = null;
    /**
     * Holds the selected cell indices that drawing, editing and blending read.
     */
    DefaultListSelectionModel m_selModel = new DefaultListSelectionModel();

    // A mouse adaptor for handling a selection model
    MouseInputAdapter m_mouseListener = new MouseInputAdapter() {
        public void mousePressed(MouseEvent e) {
          // A plain press selects just the cell under the pointer; a shift press moves the lead so
          // the selection spans from the anchor to this cell.
          int iItem = xyToItemNum(e.getX(),e.getY());
          if(e.isShiftDown()) {
            m_selModel.setLeadSelectionIndex(iItem);
          }
          else {
            m_selModel.setSelectionInterval(iItem,iItem);
          }
          updateMapItems();
        }
        public void mouseDragged(MouseEvent e) {
          // Dragging keeps the anchor from the press and stretches the selection to the cell under
          // the pointer.
          int iItem = xyToItemNum(e.getX(),e.getY());
          m_selModel.setLeadSelectionIndex(iItem);
          updateMapItems();
        }
      };
  }

}
