package com.dorvilix.splus.eclipse.preferences;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.ISplusColorConstants;
import com.dorvilix.splus.eclipse.views.util.ViewerWrapper;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This is the S+ output preference panel. It holds the font, output color and background settings
 * of the output view.
 *
 */
public class SplusOutputPreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage, ISplusColorConstants {

  /**
   * Every preference key starts with this prefix. A subclass that overrides it gets its own set of
   * keys, for example "outputView_customBackground".
   */
  protected String preferencePrefix() {
    return "outputView_";
  }

  /** The name of the preference to store for "custom background" setting */
  public String backgroundPropertyName() {
    return preferencePrefix() + "customBackground";
  }

  /** The name of the preference to store for "background color" setting */
  public String backgroundColorPropertyName() {
    return preferencePrefix() + "backgroundFont";
  }

  /** The name of the preference to store for "output foreground color" setting */
  public String outputPropertyName() {
    return preferencePrefix() + "output_color";
  }

  /** The name of the preference to store for "default font" setting */
  public String fontPropertyName() {
    return preferencePrefix() + "console_font";
  }

  /**
   * A shared instance is created lazily by getOutputPreferencePage. The static getters use it only
   * for its key names and never build its controls.
   */
  private static SplusOutputPreferencePage m_outputPrefs = null;

  private ColorSelector m_outputColorSel;

  private Text m_exampleText;

  /**
   * Editor that holds the background color used when a custom background is selected
   */
  private ColorFieldEditor fBackgroundColorEditor;

  /**
   * Hold the composite that houses the color selection button for the background color
   */
  private Composite fBackgroundColorEditorParent;

  /**
   * Radio button indicating that the system default background should be used
   */
  private Button fBackgroundDefaultRadioButton;

  /**
   * Radio button indicating that a custom background should be used
   */
  private Button fBackgroundCustomRadioButton;

  /**
   * Returns the singleton SplusOutputPreferencePage.
   *
   * @return a reference to the SplusOutputPreferencePage
   */
  public static SplusOutputPreferencePage getOutputPreferencePage() {
    if (m_outputPrefs == null) {
      m_outputPrefs = new SplusOutputPreferencePage();
    }
    return m_outputPrefs;
  }

  /**
   * Constructor to create a Page preference object, set up the preference store and the
   * description, and register the default values.
   */
  public SplusOutputPreferencePage() {
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(SplusEditorPlugin.getDefault().getPreferenceStore());
    setDescription("Spotfire S+ Output options");
    initializeDefaults();
  }

  /**
   * Get the currently set color for background of the S+ Output View.
   * @return Color for background.
   */
  public static Color getOutputViewBackground() {
    return getBackground( getOutputPreferencePage() );
  }

  /**
   * This takes the page instance so that the key names come from that instance's preferencePrefix.
   */
  protected static Color getBackground( SplusOutputPreferencePage prefs )
  {
    // Null means the custom background is switched off.
    if( ! SplusEditorPlugin.getDefault().getPluginPreferences().getBoolean( prefs.backgroundPropertyName() ) ) {
      return null;
    }
    String backgroundColor =
      SplusEditorPlugin.getDefault().getPluginPreferences().getString( prefs.backgroundColorPropertyName() );
    // The stored value has the form "r,g,b" and is parsed by stringToRGB. The Color comes from the
    // plugin's color provider and is not created here.
    return SplusEditorPlugin.getDefault().getSplusColorProvider()
      .getColor( SplusEditorPreferencePage.stringToRGB( backgroundColor ) );
  }

  /**
   * Get the currently set color for output foreground of the S+ Output View.
   * @return Color for output foreground.
   */
  public static Color getOutputViewOutputColor() {
    return getOutputColor( getOutputPreferencePage() );
  }

  protected static Color getOutputColor( SplusOutputPreferencePage prefs )
  {
    String outputColor =
      SplusEditorPlugin.getDefault().getPluginPreferences().getString( prefs.outputPropertyName() );
    return SplusEditorPlugin.getDefault().getSplusColorProvider()
      .getColor( SplusEditorPreferencePage.stringToRGB( outputColor ) );
  }

  /**
   * Get the currently set default Font for the S+ Output View.
   * @return FontData with the default font for the SPlus Output View.
   */
  public static FontData getOutputViewConsoleFont() {
    return getConsoleFont( getOutputPreferencePage() );
  }

  protected static FontData getConsoleFont( SplusOutputPreferencePage prefs )
  {
    // Font is stored as a string
    String fontString =
      SplusEditorPlugin.getDefault().getPluginPreferences().getString( prefs.fontPropertyName() );

    // An empty stored string returns null instead of being parsed as a font.
    if( fontString.length() == 0 )
      return null;

    // This parses the FontData.toString form, which is the form initializeDefaults and
    // saveFontInfo write.
    return new FontData( fontString );
  }

  protected void initializeDefaults() {
    IPreferenceStore store = getPreferenceStore();

    // By default the custom background is off, with black ("0,0,0") as its color.
    store.setDefault( backgroundPropertyName(),
        false);
    store.setDefault( backgroundColorPropertyName(),
        "0,0,0" );

    store.setDefault( outputPropertyName(),
        rgbToString( ViewerWrapper.DEFAULT_OUTPUT_COLOR.getRGB() ) );

    store.setDefault( fontPropertyName(),
        ViewerWrapper.getDefaultFontData().toString() ); //$NON-NLS-1$
  }

  public String rgbToString( RGB rgb )
  {
    // Example: RGB(255,128,0) gives "255,128,0". This format must match what stringToRGB reads.
    return Integer.toString( rgb.red ) +
      "," +
      Integer.toString( rgb.green ) +
      "," +
      Integer.toString( rgb.blue );
  }


  /**
   * Store the background, font and output color settings.
   *
   * @return <code>true</code> if it is OK to close the dialog, and <code>false</code> otherwise
   */
  @Override
  public boolean performOk() {
    // The steps run in order: validity, background, font, then the field editors. Short-circuiting
    // stops at the first one that returns false.
    return isValid() && saveSyntaxInfo() && saveFontInfo() && super.performOk();
  }

  @Override
  public void performApply() {
    // When the page is invalid, Apply stores nothing.
    if( isValid() ) {
      saveSyntaxInfo();
      saveFontInfo();
      super.performApply();
    }
  }
  // Dummy override for interface
  public void init( IWorkbench workbench ) {
  }

  /**
   * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to
   * manipulate various types of preferences. Each field editor knows how to save and restore itself.
   */
  public void createFieldEditors() {
    Composite plhlder = getFieldEditorParent();
    // The child composites from addControlsToPage span all 4 columns, so each group takes a full
    // row.
    plhlder.setLayout( new GridLayout( 4, false ) );

    addControlsToPage( plhlder );

    Group g = createGroup( plhlder, "", 2, false );
    Composite c = createComposite( g, 2, false, 2 );
    {
      addField( new BooleanFieldEditor( "foo",
                                        "",
                                        c ) );
    }
    g.setVisible( false );
  }

  /**
   * Add controls specific to the Font and Background groups
   */
  protected void addControlsToPage( Composite plhlder )
  {
    {
      int numFontColumns = 4;
      Composite c = createComposite( plhlder, numFontColumns, false, numFontColumns );
      c.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
      createFontGroup( c );
    }

    // Add the background settings group
    {
      int numBackColumns = 4;
      Composite c = createComposite( plhlder, numBackColumns, false, numBackColumns );
      c.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
      createBackgroundGroup( c );
    }
  }

  /**
   * Sets the layout to <code>GridLayout</code> with the number of columns specified in
   * <code>nColumns</code>
   *
   * @param comp composite to set the layout for
   * @param nColumns number of columns
   * @param makeColumnsEqualWidth true if the columns are wished to have the same width, false
   *          otherwise
   */
  protected static void setCompositeLayout( Composite comp, int nColumns, boolean makeColumnsEqualWidth ) {
    GridLayout layout = new GridLayout( nColumns, makeColumnsEqualWidth );
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    comp.setLayout( layout );
  }

  /**
   * Create a composite and set the initial layout with the given number of columns
   *
   * @param parent parent composite
   * @return composite
   */
  protected static Composite createComposite( Composite parent, int nColumns, boolean makeColumnsEqualWidth, int horizontalSpan ) {
    Composite result = new Composite( parent, SWT.NONE );

    setCompositeLayout( result, nColumns, makeColumnsEqualWidth );

    // Using a complete layout, because we want to use the full width of the parent
    GridData layoutData = new GridData( GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
        | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL );
    // The span sets how many of the parent's grid columns this composite covers.
    layoutData.horizontalSpan = horizontalSpan;
    result.setLayoutData( layoutData );

    return result;
  }

  /**
   * Create a group and set a initial layout
   *
   * @param parent parent composite
   * @param text the text of the group
   * @return group
   */
  protected static Group createGroup( Composite parent, String text, int nColumns, boolean makeColumnsEqualWidth ) {
    Group result = new Group( parent, SWT.SHADOW_ETCHED_IN );
    result.setText( text );

    setCompositeLayout( result, nColumns, makeColumnsEqualWidth );
    GridData gd = new GridData( GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL
        | GridData.HORIZONTAL_ALIGN_BEGINNING );
    result.setLayoutData( gd );

    return result;
  }

  private Text createExampleText( Composite parent ){
    Text text = new Text( parent, SWT.MULTI | SWT.BORDER );
    text.setSize( 350, 50 ); //for measuring, the text is in english!
    text.setText( "abcdefghijkl..." );
    // The sample starts in the stored font, so saving without a change writes the same font back.
    Font f = new Font( text.getDisplay(), SplusOutputPreferencePage.getConsoleFont( this ) );
    text.setFont( f );
    text.addListener( SWT.Dispose, new Listener() {
      public void handleEvent( Event e )
      {
        ((Text) e.widget).getFont().dispose();
      }
    } );

    GridData gd = new GridData( GridData.FILL_BOTH );
    gd.minimumHeight = 50;
    text.setLayoutData( gd );
    return text;
  }
  /**
   * Description = Create the group for the font and output color selection. <br>
   * @param parent The parent composite.
   */
  protected void createFontGroup(Composite parent)
  {
    Group groupFont = createGroup(parent, "Font Settings", 3, false);

    {
      Label l = new Label( groupFont,
                           SWT.NONE );
      l.setText( "Font Selection" );
      m_exampleText = createExampleText( groupFont );
    }

    Button b = new Button( groupFont,
                           SWT.NONE );
    b.addListener( SWT.Selection, new Listener() {
      public void handleEvent( Event evt )
      {
        SplusOutputPreferencePage.this.setNewFont( m_exampleText.getShell() );
        updateFontGUI();
      }
    } );
    b.setText( "Change" );

    createColorSelectionControls( createComposite( groupFont, 2, false, 2 ) );
    updateFontGUI();
  }

  protected void createColorSelectionControls( Composite comp ){
    Label l = new Label( comp, SWT.NULL );
    l.setText( "Output Color" );

    m_outputColorSel = new ColorSelector( comp );
    // The selector starts from the stored output color, not from the default.
    m_outputColorSel.setColorValue( SplusOutputPreferencePage.getOutputColor( this ).getRGB() );
  }

  private void setNewFont( Shell parent ) {
    FontDialog fontDlg = new FontDialog( parent );

    Font fnt = null;
    FontData[] oldFontList = m_exampleText.getFont().getFontData();
    RGB oldColor = null;

    fontDlg.setFontList( oldFontList );
    fontDlg.setRGB( oldColor ); // being sure to use RGB class instead of Color class
    FontData fontData = fontDlg.open();
    // Cancel in the font dialog returns null, and the sample keeps its current font.
    if( fontData == null ) {
      return;
    }
    fnt = new Font( m_exampleText.getDisplay(), fontData );

    // The new font lives only on the sample text. saveFontInfo reads it back from there on OK or
    // Apply.
    Font oldFont = m_exampleText.getFont();
    m_exampleText.setFont( fnt );
    oldFont.dispose();
  }
  /*
   * Refresh the validity state of the page after a font change
   */
  private void updateFontGUI()
  {
    isValid();
  }

  /**
   * Create the group for the background settings: system default or a custom color. <br>
   * @param parent The parent composite.
   */
  protected void createBackgroundGroup(Composite parent)
  {
    Group groupBackground = createGroup(parent, "Background Settings", 3, false);

    // Create a selection listener to enable the color editor only for a custom background
    SelectionListener selectionListener = new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        // Both radio buttons share this listener. It reads only the Custom button, so it gives the
        // right result whichever button fired.
        boolean useCustom = fBackgroundCustomRadioButton.getSelection();
        // Label should be made sensitive or non-sensitive as well
        fBackgroundColorEditor.setEnabled( useCustom, fBackgroundColorEditorParent );
      }
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    };

    // Set the state of the buttons based upon the stored preferences
    IPreferenceStore prefStore = getPreferenceStore();
    boolean useCustom = prefStore.getBoolean( backgroundPropertyName() );

    fBackgroundDefaultRadioButton = new Button( groupBackground, SWT.RADIO | SWT.LEFT );
    fBackgroundDefaultRadioButton.setText( "System Default" );
    fBackgroundDefaultRadioButton.addSelectionListener( selectionListener );
    // Exactly one of the two radio buttons starts selected, matching the stored flag.
    fBackgroundDefaultRadioButton.setSelection( !useCustom );

    fBackgroundCustomRadioButton = new Button( groupBackground, SWT.RADIO | SWT.LEFT );
    fBackgroundCustomRadioButton.setText( "Custom" );
    fBackgroundCustomRadioButton.addSelectionListener( selectionListener );
    fBackgroundCustomRadioButton.setSelection( useCustom );

    // Add button to specify a custom color
    {
      Composite c = new Composite( groupBackground, SWT.LEFT );
      fBackgroundColorEditor = new ColorFieldEditor( backgroundColorPropertyName(),
                                                     "",
                                                     c );
      fBackgroundColorEditorParent = c;
    }
    // This editor is not registered through addField. It gets its store here and is saved by
    // saveSyntaxInfo, not by super.performOk.
    fBackgroundColorEditor.setPreferenceStore( prefStore );
    fBackgroundColorEditor.load();
    // setEnabled with the parent also greys out the editor's label when the custom background is
    // off.
    fBackgroundColorEditor.setEnabled( useCustom, fBackgroundColorEditorParent );
  }

  /**
   * </p>
   * Description = Save the current font and output color settings
   * </p>
   * @return TRUE if the saving of settings was performed
   */
  protected boolean saveFontInfo()
  {
    IPreferenceStore prefStore = getPreferenceStore();

    // Only the first FontData entry of the sample font is stored.
    prefStore.setValue( fontPropertyName(),
              m_exampleText.getFont().getFontData()[0].toString() );

    prefStore.setValue( outputPropertyName(),
        rgbToString( m_outputColorSel.getColorValue() ) );
    return true;
  }

  /**
   * </p>
   * Description = Save the current background settings: the custom background radio button and
   * the background color
   * </p>
   * @return TRUE if the saving of settings was performed
   */
  private boolean saveSyntaxInfo()
  {
    IPreferenceStore prefStore = getPreferenceStore();
    // The color is stored even when the custom background is off, so the choice survives switching
    // back.
    prefStore.setValue( backgroundPropertyName(),
                        fBackgroundCustomRadioButton.getSelection() );
    String color = rgbToString(
        fBackgroundColorEditor.getColorSelector().getColorValue() );
    prefStore.setValue( backgroundColorPropertyName(), color );

    return true;
  }

  /**
   * Restore the default font, color and background settings.
   */
  @Override
  public void performDefaults()
  {
    // super resets only editors added through addField. The controls built by hand are reset by
    // the two helpers.
    super.performDefaults();
    restoreSyntaxDefaults();
    restoreFontDefaults();
  }

  /**
   * Restore default background settings
   */
  private void restoreSyntaxDefaults()
  {
    IPreferenceStore prefStore = getPreferenceStore();

    boolean defaultOn = prefStore.getDefaultBoolean( backgroundPropertyName() );
    fBackgroundCustomRadioButton.setSelection( defaultOn );
    fBackgroundDefaultRadioButton.setSelection( !defaultOn );

    // This reloads the color editor from the store's default instead of the saved value.
    fBackgroundColorEditor.loadDefault();
  }

  /**
   * Restore the default font and output color settings. Refresh the example text with them.
   */
  protected void restoreFontDefaults()
  {
    IPreferenceStore prefStore = getPreferenceStore();

    // The default font string is parsed the same way getConsoleFont parses a stored one.
    FontData fD = new FontData( prefStore.getDefaultString( fontPropertyName() ) );
    Font defaultFont = new Font( m_exampleText.getDisplay(), fD );
    Font oldFont = m_exampleText.getFont();
    m_exampleText.setFont( defaultFont );
    oldFont.dispose();

    // The default output color is stored as "r,g,b", the same format rgbToString writes.
    RGB rgb = SplusEditorPreferencePage.stringToRGB( prefStore.getDefaultString( outputPropertyName() ) );

    m_outputColorSel.setColorValue( rgb );

    updateFontGUI();
  }

  @Override
  public boolean isValid() {
    // Any earlier error message is cleared before validity is computed.
    this.setErrorMessage( null );
    return super.isValid();
  }
}
