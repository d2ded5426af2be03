/*
 * Builds the Eclipse preference page for the S+ editor and reads its settings back for other code;
 * every value lives in the EditorsPlugin preference store. The static getters first construct a
 * page when m_defaultsCreated is false, because only the constructor registers the defaults, and
 * then read the store directly. Syntax colors are edited through a table of ColorListItem rows
 * plus one ColorFieldEditor that is pointed at whichever row is selected, and they reach the store
 * only through saveSyntaxInfo on OK or Apply. The remaining settings are ordinary field editors
 * registered with addField, and the formatting group re-renders a sample snippet through
 * SplusParseTreeBuilder.doPrettyPrint as its widgets change.
 */
package com.dorvilix.splus.eclipse.preferences;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.ISplusColorConstants;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusColorProvider;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.eclipse.preferences.util.SplusStringListEditor;

import java.util.StringTokenizer;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 * Preference page whose field editors and static accessors share the store keys declared below.
 */
public class SplusEditorPreferencePage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage, ISplusColorConstants {

    /**
     * Store keys; the static getters and the field editors must use the same strings, or the
     * editors would save values the getters never read.
     */
    public static final String P_SHOW_LINE_NUM          = "lineNumberRuler";
    public static final String P_CUSTOM_HIGHLIGHTED_TEXT = "editorCustomHighlightedText";

    public static final String P_CUSTOM_BACKGROUND          = "editorCustomBackground";
    public static final String P_BACKGROUND_COLOR           = "editorBackgroundFont";

    public static final String P_HOVER                      = "splusHover";

    /**
     * Each color key holds a "r,g,b" string such as "0,128,64", written by rgbToString and parsed
     * by stringToRGB.
     */
    public static final String P_COMMENT_COLOR              = "splus_single_line_comment";
    public static final String P_CONSTANT_COLOR             = "splus_constant";
    public static final String P_TYPE_COLOR                 = "splus_type";
    public static final String P_KEYWORD_COLOR              = "splus_keyword";
    public static final String P_QUOTE_STRING_COLOR         = "splus_quote_string";
    public static final String P_DBL_QUOTE_STRING_COLOR     = "splus_dbl_quote_string";
    public static final String P_TASK_COLOR                 = "splus_comment_task_tag";
    public static final String P_OTHER_COLOR                = "splus_default";

    public static final String P_USER_COLOR                 = "user_defined";

    public static final String P_FORMAT_MARGIN              = "editorFormatMargin";
    public static final String P_FORMAT_USE_SPACES          = "editorFormatUseSpaces";
    public static final String P_FORMAT_SPACES              = "editorFormatSpaces";
    public static final String P_FORMAT_SCOPE_ENCAP         = "editorFormatScopeEncapsulation";
    public static final String P_FORMAT_CURLY               = "editorFormatCurlyBrace";

    /**
     * Parallel to SYNTAX_TYPES: entry i is the store key for the table row labelled
     * SYNTAX_TYPES[i], and createSyntaxPage indexes both arrays with the same i, so a new category
     * must be added at the same position in both.
     */
    private static final String SYNTAX_STRINGS[] = { P_OTHER_COLOR, P_COMMENT_COLOR, P_KEYWORD_COLOR, P_QUOTE_STRING_COLOR,
                                                    P_DBL_QUOTE_STRING_COLOR, P_CONSTANT_COLOR, P_TYPE_COLOR, P_TASK_COLOR,
                                                    P_USER_COLOR};

    /**
     * Row labels shown in the color table, in display order; the loop in createSyntaxPage runs
     * over this array's length.
     */
    private static final String SYNTAX_TYPES[] = { "Default", "Comment", "Keyword", "Quoted String", "Dbl Quoted String", 
                                                  "Constant", "Type", "Task", "User"};

    /**
     * Set to true at the end of initializeDefaults; each static getter checks it and constructs a
     * page to register the defaults before reading.
     */
    public static boolean m_defaultsCreated = false;

    /**
     * Assigned in createFieldEditors and used by setVisible and performDefaults.
     */
    private FormattingOptions m_formattingOptions;
    /**
     * Single color editor shared by all table rows; its preference name is switched to the
     * selected row's key.
     */
    private ColorFieldEditor fSyntaxForegroundColorEditor;
    /**
     * Composite holding the color editor, needed because ColorFieldEditor.setEnabled takes the
     * parent as an argument.
     */
    private Composite fSyntaxForegroundColorEditorParent;
    /**
     * Table of ColorListItem rows; its row count and data drive saveSyntaxInfo and
     * restoreSyntaxDefaults.
     */
    private TableViewer fHighlightingColorListViewer;

    /**
     * Constructor for SplusEditorPreferencePage.
     */
    public SplusEditorPreferencePage()
    {
        // GRID style lays the field editors out in a grid inside getFieldEditorParent.
        super(GRID);
        // Uses the EditorsPlugin store so that the static getters, which read EditorsPlugin plugin
        // preferences, see what this page saves.
        setPreferenceStore(EditorsPlugin.getDefault().getPreferenceStore());
        setDescription("Spotfire S+ Editor options");
        // Registering defaults here means every construction, including the throwaway ones made by
        // the static getters, sets them.
        initializeDefaults();
    }

    /**
     * Same pattern as every getter below: make sure defaults exist, then read the key, so an unset
     * key returns its registered default rather than false or 0.
     */
    public static boolean showLineNumbers()
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();
        
        return EditorsPlugin.getDefault().getPluginPreferences().getBoolean(P_SHOW_LINE_NUM);
    }

    public static int getFormatMargin()
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();

        return EditorsPlugin.getDefault().getPluginPreferences().getInt(P_FORMAT_MARGIN);
    }
    public static boolean getFormatUseSpaces()
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();

        return EditorsPlugin.getDefault().getPluginPreferences().getBoolean(P_FORMAT_USE_SPACES);
    }
    public static int getFormatNumSpaces()
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();

        return EditorsPlugin.getDefault().getPluginPreferences().getInt(P_FORMAT_SPACES);
    }
    public static boolean getFormatScopeEncapsulated()
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();

        return EditorsPlugin.getDefault().getPluginPreferences().getBoolean(P_FORMAT_SCOPE_ENCAP);
    }
    public static boolean getFormatNewlinePerCurlyBrace()
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();

        return EditorsPlugin.getDefault().getPluginPreferences().getBoolean(P_FORMAT_CURLY);
    }

    /**
     * Returns null when the custom background is turned off; otherwise the stored color, for
     * example the default "0,0,0" becomes RGB(0,0,0), resolved to a Color through the plugin's
     * color provider.
     */
    public static Color getBackground()
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();

        if (!EditorsPlugin.getDefault().getPluginPreferences().getBoolean(P_CUSTOM_BACKGROUND))
            return null;
        
        String str = EditorsPlugin.getDefault().getPluginPreferences().getString(P_BACKGROUND_COLOR);
        return SplusEditorPlugin.getDefault().getSplusColorProvider().getColor(stringToRGB(str));
    }

    public static boolean getHoverEvaluation()
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();

        return EditorsPlugin.getDefault().getPluginPreferences().getBoolean(P_HOVER);
    }
    
    /**
     * Reads any color key and parses it; a key with neither a stored nor a default value comes
     * back as an empty string, and stringToRGB then throws NoSuchElementException.
     */
    public static RGB getRGB(String field)
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();

        String value = EditorsPlugin.getDefault().getPluginPreferences().getString(field);
        
        return stringToRGB(value);
    }

    /**
     * Accepts two forms: the RGB.toString form "RGB {0, 128, 64}" loses its prefix and closing
     * brace and becomes "0, 128, 64" with the spaces kept for stringToRGB to trim, while any other
     * string has all spaces removed, so "0, 128, 64" becomes "0,128,64".
     */
    public static String stripRGB(String rgb) 
    {
        if (rgb.startsWith("RGB {"))
            return rgb.substring("RGB {".length(), rgb.length() - 1);
        else
            return rgb.replaceAll(" ", "");
    }

    /**
     * Splits on commas and parses the first three tokens, so "42,0,255" yields RGB(42,0,255);
     * fewer than three tokens throws NoSuchElementException, a non-number throws
     * NumberFormatException, extra tokens are ignored, and SWT's RGB rejects values outside 0 to
     * 255.
     */
    public static RGB stringToRGB(String rgb)
    {
        StringTokenizer tok = new StringTokenizer(stripRGB(rgb), ",");

        int r = Integer.parseInt(tok.nextToken().trim());
        int g = Integer.parseInt(tok.nextToken().trim());
        int b = Integer.parseInt(tok.nextToken().trim());

        return new RGB(r, g, b);
    }

    /**
     * The stored value is a comma-separated list, empty by default, which yields the text entries
     * kept by the User Tokens list editor.
     */
    public static String[] getUserHighlightedText()
    {
        if (!m_defaultsCreated)
            new SplusEditorPreferencePage();
        
        return SplusPreferencePage.convertFromCommaSepList(EditorsPlugin.getDefault().getPluginPreferences().getString(P_CUSTOM_HIGHLIGHTED_TEXT));
    }

    /**
     * setDefault touches only the default layer, so values the user has already saved are kept;
     * colors are stored in the same "r,g,b" form that stringToRGB parses.
     */
    private void initializeDefaults()
    {
        IPreferenceStore store = getPreferenceStore();

        store.setDefault(P_SHOW_LINE_NUM, true);

        store.setDefault(P_CUSTOM_BACKGROUND, false);
        store.setDefault(P_BACKGROUND_COLOR, "0,0,0");

        store.setDefault(P_FORMAT_MARGIN, 60);
        store.setDefault(P_FORMAT_SPACES, 4);
        store.setDefault(P_FORMAT_CURLY, true);
        store.setDefault(P_FORMAT_SCOPE_ENCAP, true);
        store.setDefault(P_FORMAT_USE_SPACES, false);

        store.setDefault(P_HOVER, true);

        store.setDefault(P_COMMENT_COLOR, rgbToString(new RGB(0, 128, 64)));
        store.setDefault(P_KEYWORD_COLOR, rgbToString(new RGB(0, 0, 128)));
        store.setDefault(P_TYPE_COLOR, rgbToString(new RGB(0, 0, 128)));
        store.setDefault(P_CONSTANT_COLOR, rgbToString(new RGB(0, 0, 128)));
        store.setDefault(P_QUOTE_STRING_COLOR, rgbToString(new RGB(42, 0, 255)));
        store.setDefault(P_DBL_QUOTE_STRING_COLOR, rgbToString(new RGB(42, 0, 255)));
        store.setDefault(P_TASK_COLOR, rgbToString(new RGB(127, 159, 191)));
        store.setDefault(P_OTHER_COLOR, rgbToString(new RGB(0, 0, 0)));
        store.setDefault(P_USER_COLOR, rgbToString(new RGB(128, 0, 0)));

        store.setDefault(P_CUSTOM_HIGHLIGHTED_TEXT, "");

        // Set last so that a getter only skips construction once every default above is
        // registered.
        m_defaultsCreated = true;
    }

    /**
     * Inverse of stringToRGB: RGB(127,159,191) becomes "127,159,191", with no spaces.
     */
    public String rgbToString(RGB color)
    {
        return Integer.toString(color.red) + "," + Integer.toString(color.green) + "," + Integer.toString(color.blue);
    }

    /**
     * Creates the field editors. Field editors are abstractions of the common GUI
     * blocks needed to manipulate various types of preferences. Each field editor
     * knows how to save and restore itself.
     */
    public void createFieldEditors()
    {
        // The syntax group and the user token list share this two-column composite, which spans
        // both columns of the page grid.
        Composite synEditComposite = new Composite(getFieldEditorParent(), SWT.NULL);
        synEditComposite.setLayout(new GridLayout(2, false));
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        synEditComposite.setLayoutData(data);
        createSyntaxPage(synEditComposite);
        // Lays out the table now so that createUserDefinedList can read its height;
        // createSyntaxPage must run before createUserDefinedList because that method uses
        // fHighlightingColorListViewer.
        synEditComposite.layout();

        createUserDefinedList(synEditComposite);
        Composite hoverEval = createHoverEvaluationOptions(getFieldEditorParent());
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        hoverEval.setLayoutData(data);
        // Kept in a field because setVisible and performDefaults reach into the formatting
        // widgets.
        m_formattingOptions = createAutoFormattingOptions(getFieldEditorParent());
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        m_formattingOptions.setLayoutData(data);
    }

    public boolean performOk()
    {
        // Colors are written to the store before super.performOk saves the field editors;
        // saveSyntaxInfo returns true in every case, so super always runs.
        return saveSyntaxInfo() && super.performOk();
    }

    public void performApply()
    {
        // Same ordering as performOk, without closing the page.
        saveSyntaxInfo();
        super.performApply();
    }

    public void init(IWorkbench workbench)
    {
    }
    
    /**
     * Re-renders the formatting preview each time the page is shown or hidden, replacing the raw
     * sample text set at creation.
     */
    public void setVisible(boolean value)
    {
        super.setVisible(value);
        m_formattingOptions.updateFormattedExampleText();
    }

    /**
     * The color editor is never registered with addField, so the page's load and store cycle
     * ignores it; its choices reach the store only through the row colors that saveSyntaxInfo
     * writes.
     */
    private Control createSyntaxPage(Composite parent)
    {
        IPreferenceStore store = getPreferenceStore();

        Group	synPage = new Group(parent, SWT.NULL);
        synPage.setLayout(new GridLayout(2, false));
        synPage.setText("Syntax Highlighting");

        Composite left = new Composite(synPage, SWT.SHADOW_ETCHED_IN);
        left.setLayout(new GridLayout(1, false));
        left.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite inner = new Composite(left, SWT.NULL);
        inner.setLayout(new GridLayout(2, false));
        inner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite comp = new Composite(inner, SWT.NULL);
        comp.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        comp.setLayoutData(gridData);
        fHighlightingColorListViewer = new TableViewer(comp, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        fHighlightingColorListViewer.setLabelProvider(new ColorListLabelProvider());
        fHighlightingColorListViewer.setContentProvider(new ColorListContentProvider());		
        fHighlightingColorListViewer.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Object[] input;
        input = new Object[SYNTAX_TYPES.length];
        // One row per category; passing a null color makes ColorListItem load the current color
        // from the store.
        for(int i = 0; i < SYNTAX_TYPES.length; i++)
            input[i] = new ColorListItem(SYNTAX_TYPES[i], SYNTAX_STRINGS[i], null);

        fHighlightingColorListViewer.setInput(input);

        Composite blankSpace = new Composite(inner, SWT.NULL);
        blankSpace.setLayout(new GridLayout(2, false));
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        blankSpace.setLayoutData(gridData);

        // Starts with an empty preference name; handleSyntaxColorListSelection sets the real key
        // once a row is selected.
        fSyntaxForegroundColorEditor= new ColorFieldEditor("", "Choose Color", blankSpace);
        fSyntaxForegroundColorEditorParent = blankSpace;

        fSyntaxForegroundColorEditor.setPreferenceStore(store);
        // When the chosen color actually changes, the selected row's color is replaced and the
        // table is refreshed so that row shows the new color; the store is not written here.
        fSyntaxForegroundColorEditor.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("colorValue")) {        
                    Object value = event.getNewValue();
                    if (!event.getOldValue().equals(value))
                    {
                        ColorListItem colorListItem = getHighlightingColorListItem();
                        colorListItem.color = SplusEditorPlugin.getDefault().getSplusColorProvider().getColor((RGB)value);
                        fHighlightingColorListViewer.refresh();
                    }
                }
            }
        });

        // Disabled until a row is selected, so the listener above always finds a selected item.
        fSyntaxForegroundColorEditor.setEnabled(false, blankSpace);

        fHighlightingColorListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSyntaxColorListSelection();
            }
        });

        return synPage;    
    }

    /**
     * Draws each row's label in that row's own color, which gives a live preview of the syntax
     * colors.
     */
    private class ColorListLabelProvider extends LabelProvider implements IColorProvider {

        public String getText(Object element) {
            ColorListItem item= (ColorListItem) element;
            return item.name;        
        }

        public Color getForeground(Object element) {
            ColorListItem item= (ColorListItem) element;
            return item.color;
        }

        public Color getBackground(Object element) {
            return null;
        }
    }

    /**
     * The viewer input is the Object[] of ColorListItem built in createSyntaxPage and is returned
     * as it is.
     */
    private class ColorListContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement)
        {
            return (Object[]) inputElement;
        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    /**
     * String list editor for the User Tokens list; it only changes the title and prompt of the add
     * dialog.
     */
    private static class HighlightTextList extends SplusStringListEditor {
        public HighlightTextList(String name, String labelText, Composite parent, FieldEditorPreferencePage page)
        {
            super(name, labelText, parent, page);
        }
        
        protected String getNewTitle()
        {
            return "Add Desired S-PLUS Text";
        }
        
        protected String getNewMessage()
        {
            return "S-PLUS Text to Highlight";
        }
    }
    
    /**
     * The list editor is bound to P_CUSTOM_HIGHLIGHTED_TEXT and registered through addField, so it
     * loads, saves and resets with the rest of the page.
     */
    private Composite createUserDefinedList(Composite parent)
    {
        Group userGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        userGroup.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        userGroup.setLayoutData(data);
        userGroup.setText("User Tokens");

        Composite listComposite = new Composite(userGroup, SWT.NONE);
        listComposite.setLayout(new GridLayout(2, false));
        data = new GridData(GridData.FILL_BOTH);

        listComposite.setLayoutData(data);

        HighlightTextList hl = new HighlightTextList(P_CUSTOM_HIGHLIGHTED_TEXT, "", listComposite, this);
        List listControl = hl.getListControl(listComposite);
        addField(hl);

        data = new GridData(GridData.FILL_HORIZONTAL);
        // Matches the list height to the color table; the size is only meaningful because the
        // parent composite was laid out before this method was called.
        data.heightHint = fHighlightingColorListViewer.getControl().getSize().y;
        listControl.setLayoutData(data);
        
        return userGroup;
    }

    /**
     * Single checkbox bound to P_HOVER, registered through addField like the other editors.
     */
    private Composite createHoverEvaluationOptions(Composite parent)
    {
        Group hoverGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        hoverGroup.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        hoverGroup.setLayoutData(data);
        hoverGroup.setText("Hover");

        Composite comp = new Composite(hoverGroup, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        data = new GridData(GridData.FILL_BOTH);

        comp.setLayoutData(data);

        addField(new BooleanFieldEditor(P_HOVER, "Evaluate expression and display value if engine available",
                                        comp));
        return hoverGroup;
    }

    private FormattingOptions createAutoFormattingOptions(Composite parent)
    {
        return new FormattingOptions(this, parent);
    }

    /**
     * Composite holding the formatting field editors; it registers them through the outer page's
     * addField and listens to their controls so the sample is re-printed on every change.
     */
    private class FormattingOptions extends Composite implements Listener {
        
        private Text        m_exampleText;
        private Text        m_nSpacesText;
        private ListenableBooleanFieldEditor m_encap;
        private ListenableBooleanFieldEditor m_newline;
        private ListenableBooleanFieldEditor m_spaces;
        private IntegerFieldEditor  m_nSpaces;
        private IntegerFieldEditor  m_margin;
        
        public FormattingOptions(FieldEditorPreferencePage page, Composite parent)
        {
            super(parent, SWT.NULL);
            setLayout(new GridLayout(1, false));
            this.setLayoutData(new GridData(GridData.FILL_BOTH));
            createAutoFormattingOptions(this);
        }

        private Composite createAutoFormattingOptions(Composite parent)
        {
            // The margin row and the checkboxes span both columns, while the spaces checkbox and
            // the count field get columns / 2 = 1 column each and so sit side by side.
            final int columns = 2;
            
            Group formatGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
            formatGroup.setLayout(new GridLayout(columns, false));
            GridData data = new GridData(GridData.FILL_BOTH);
            formatGroup.setLayoutData(data);
            
            Composite marginComposite = createFieldEditorComposite(formatGroup, columns); 
            m_margin = new IntegerFieldEditor(P_FORMAT_MARGIN, "Margin Column", marginComposite);
            addField(m_margin);
            
            formatGroup.setText("Spotfire S+ Format Options");

            // Created without its own GridData, unlike the other field editor composites.
            Composite spacesCheckComposite = createFieldEditorComposite(formatGroup, columns / 2, false); 
            Composite spacesCountComposite = createFieldEditorComposite(formatGroup, columns / 2); 

            m_spaces = new ListenableBooleanFieldEditor(P_FORMAT_USE_SPACES, "Use Spaces for indentation", spacesCheckComposite);
            m_nSpaces = new IntegerFieldEditor(P_FORMAT_SPACES, "", spacesCountComposite);
            addField(m_spaces);
            addField(m_nSpaces);

            m_encap = new ListenableBooleanFieldEditor(P_FORMAT_SCOPE_ENCAP, "Encapsulate all scope blocks with {}", 
                            createFieldEditorComposite(formatGroup, columns));
            addField(m_encap);

            m_newline = new ListenableBooleanFieldEditor(P_FORMAT_CURLY, "Start each scope block on a new line", 
                            createFieldEditorComposite(formatGroup, columns));
            addField(m_newline);

            m_exampleText = new Text(formatGroup, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI); 
            data = new GridData(GridData.FILL_BOTH);
            data.horizontalSpan = columns;
            m_exampleText.setLayoutData(data);
            m_exampleText.setEditable(false);

            // Held in a final local so the anonymous listener below can enable and disable it.
            final Text text = m_nSpaces.getTextControl(spacesCountComposite);
            m_nSpacesText = text;
            Button checkbox = m_spaces.getCheckbox();

            // the space count is only editable while spaces are used for indentation
            text.setEnabled(getFormatUseSpaces());
            // Keeps the count field's enabled state in step with the checkbox while the user
            // clicks it.
            checkbox.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event e)
                {
                    boolean selection = ((Button)e.widget).getSelection();
                    text.setEnabled(selection);
                }
            });

            // The checkbox also has the enable listener above, so one click both toggles the count
            // field and re-renders the sample.
            m_spaces.getCheckbox().addListener(SWT.Selection, FormattingOptions.this);
            m_encap.getCheckbox().addListener(SWT.Selection, FormattingOptions.this);
            m_newline.getCheckbox().addListener(SWT.Selection, FormattingOptions.this);
            m_nSpaces.getTextControl(spacesCountComposite).addListener(SWT.Modify, FormattingOptions.this);
            m_margin.getTextControl(marginComposite).addListener(SWT.Modify, FormattingOptions.this);

            // Raw sample shown until updateFormattedExampleText first runs.
            m_exampleText.setText(FORMAT_EXAMPLE);
            
            return formatGroup;
        }

        private Composite createFieldEditorComposite(Composite parent, int columns)
        {
            return createFieldEditorComposite(parent, columns, true);
        }
        
        /**
         * Gives each field editor its own composite with a column count; createGridData false
         * leaves the layout data unset.
         */
        private Composite createFieldEditorComposite(Composite parent, int columns, boolean createGridData)
        {
            Composite comp = new Composite(parent, SWT.NULL);
            comp.setLayout(new GridLayout(columns, false));
            if (createGridData)
            {
                GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
                gridData.horizontalSpan = columns;
                comp.setLayoutData(gridData);
            }
            return comp;
        }

        /**
         * Called for checkbox Selection and for Modify on the spaces and margin text fields.
         */
        public void handleEvent(Event e)
        {
            updateFormattedExampleText();
        }
        
        /**
         * Sample code passed to the pretty printer for the preview.
         */
        private String FORMAT_EXAMPLE = "if (x == 1) {\n  print(\"x == 1\")\n} else print(\"x != 1\")";
        
        /**
         * Reads the live widget states rather than the store, so the preview shows unsaved edits;
         * if anything throws, for example getIntValue on non-numeric text while the user types,
         * the previous preview text stays.
         */
        private void updateFormattedExampleText()
        {
            try {
                boolean newline = m_newline.getCheckbox().getSelection();
                boolean spaces = m_spaces.getCheckbox().getSelection();
                boolean encap = m_encap.getCheckbox().getSelection();
                int nSpaces = m_nSpaces.getIntValue();
                int margin = m_margin.getIntValue();
                String str = SplusParseTreeBuilder.doPrettyPrint(
                        FORMAT_EXAMPLE, 
                        margin, spaces, nSpaces, newline, encap);
                m_exampleText.setText(str);
            } catch (Exception e) { }
        }
        
        /**
         * BooleanFieldEditor that exposes its checkbox, found through the protected
         * getChangeControl and the parent it was built in, so listeners can be attached.
         */
        private class ListenableBooleanFieldEditor extends BooleanFieldEditor {

            private Composite m_parent;
            
            public ListenableBooleanFieldEditor(String name, String labelText, Composite parent)
            {
                super(name, labelText, parent);
                m_parent = parent;
            }
            
            public Button getCheckbox()
            {
                return this.getChangeControl(m_parent);
            }
        }
    }

    private boolean saveSyntaxInfo()
    {
        IPreferenceStore store = getPreferenceStore();
        String temp;
        ColorListItem colorItem;
        // Walks the table rows in display order and reads each row's ColorListItem from the row
        // data.
        int size = fHighlightingColorListViewer.getTable().getItemCount();

        for(int i = 0; i < size; i++)
        {
            colorItem = (ColorListItem) fHighlightingColorListViewer.getTable().getItem(i).getData();

            // Stores each row's current color under its key as "r,g,b"; color is never null here
            // because the ColorListItem constructor loads one.
            temp = rgbToString(colorItem.color.getRGB());
            store.setValue(colorItem.id, temp);
        }
        return true;
    }

    /**
     * Table row model: name is the label, id the store key, color the color currently shown.
     */
    private class ColorListItem {

        public String name;
        public String id;
        public Color color;

        public ColorListItem(String name, String id, Color color) {
            this.id = id;
            this.name = name;
            this.color = color;

            // With no color given, the stored string has its spaces removed and is parsed, then
            // resolved through the plugin color provider.
            if (this.color == null)
            {
                String temp = EditorsPlugin.getDefault().getPluginPreferences().getString(this.id);
                temp = temp.replaceAll(" ", "");
                this.color = SplusEditorPlugin.getDefault().getSplusColorProvider().getColor(stringToRGB(temp));
            }
        }
    }

    /**
     * Points the shared color editor at the selected row's key and color and enables it; with an
     * empty selection nothing changes.
     */
    private void handleSyntaxColorListSelection() {
        ColorListItem colorListItem = getHighlightingColorListItem();

        if (colorListItem != null) {
            fSyntaxForegroundColorEditor.setPreferenceName(colorListItem.id);
            fSyntaxForegroundColorEditor.getColorSelector().setColorValue(colorListItem.color.getRGB());
            fSyntaxForegroundColorEditor.setEnabled(true, fSyntaxForegroundColorEditorParent);
        }
    }

    /**
     * Returns the first element of the single-selection table, or null when nothing is selected.
     */
    private ColorListItem getHighlightingColorListItem() {
        IStructuredSelection selection= (IStructuredSelection) fHighlightingColorListViewer.getSelection();
        return (ColorListItem) selection.getFirstElement();
    }

    public void performDefaults()
    {
        // super resets the registered field editors to their defaults; the lines after it bring
        // the unregistered widgets back in line.
        super.performDefaults();
        // Resetting the checkbox fires no Selection event, so the count field's enabled state is
        // set from the checkbox here.
        m_formattingOptions.m_nSpacesText.setEnabled(m_formattingOptions.m_spaces.getCheckbox().getSelection());
        m_formattingOptions.updateFormattedExampleText();
        // Syntax colors are reset separately because their editor is not registered with addField.
        restoreSyntaxDefaults();
    }

    /**
     * Reads only the default layer and changes only the in-memory rows; the store is written later
     * by saveSyntaxInfo on OK or Apply.
     */
    private void restoreSyntaxDefaults()
    {
        IPreferenceStore store = getPreferenceStore();
        int size = fHighlightingColorListViewer.getTable().getItemCount();

        SplusColorProvider colorProvider = SplusEditorPlugin.getDefault().getSplusColorProvider();

        ColorListItem colorItem;
        for(int i = 0; i < size; i++) {
            colorItem = (ColorListItem) fHighlightingColorListViewer.getTable().getItem(i).getData();
            String tempStr = store.getDefaultString(colorItem.id);

            colorItem.color = colorProvider.getColor(stringToRGB(tempStr));
        }
        // Refreshes the rows, then re-runs the selection handler so the color editor shows the
        // selected row's default color.
        fHighlightingColorListViewer.refresh();
        handleSyntaxColorListSelection();
    }
}
