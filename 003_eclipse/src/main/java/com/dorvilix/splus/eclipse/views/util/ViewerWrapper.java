package com.dorvilix.splus.eclipse.views.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusEditorMessages;
import com.dorvilix.splus.eclipse.preferences.SplusConsolePreferencePage;
import com.dorvilix.splus.eclipse.preferences.SplusOutputPreferencePage;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.texteditor.FindReplaceAction;

/**
 * Wrapper for a text viewer.
 * @see com.dorvilix.splus.eclipse.SplusEditorPlugin
 */
public class ViewerWrapper implements LineStyleListener, LineBackgroundListener,
	VerifyListener, MouseListener, KeyListener, IDocumentListener, IHistoryListener,
	IPropertyChangeListener,VerifyKeyListener{

	public static final Color DEFAULT_OUTPUT_COLOR = new Color( null, 127, 0, 0 );

	public Color DEFAULT_BACKGROUND = new Color( null, 239, 239, 239 );
	/**
	 * This runs as a field initializer, before the constructor body, so an override of
	 * getOutputColor executes before m_viewer is created and before any subclass fields are
	 * assigned.
	 */
	protected Color OUTPUT_COLOR = getOutputColor();
	public static FontData getDefaultFontData(){
		return new FontData("Courier", 10, SWT.NORMAL );
	}
	public Font CONSOLE_FONT = null;

	protected TextViewer m_viewer;
	protected AbstractDocument m_document;
	protected MoveCursor m_moveCursor;

	private IWorkbenchPart m_actualView = null;

	/**
	 * Constructs a new viewer wrapper
	 * @param parent parent control
	 * @param style SWT style bits
	 */
	public ViewerWrapper( Composite parent, int style, AbstractDocument doc,  IWorkbenchPart view ){
		m_document=doc;
		createViewer( parent, doc, style);

		// This replaces the color created in the field initializer with the widget's own
		// background, which propertyChange restores when the background preference yields null.
		DEFAULT_BACKGROUND = m_viewer.getTextWidget().getBackground();
		// The default font is applied first and the preference font afterwards; a null preference
		// leaves the default in place, because changeFont skips null.
		changeFont ( getDefaultFontData());

		Color bgColor = getBackgroundColor();
		if( bgColor !=null){
			m_viewer.getTextWidget().setBackground( bgColor );
		}
		StyledText text = m_viewer.getTextWidget();

		// Set tool-tips text
		text.setToolTipText( "" );

		// Attach listeners to the styled text widget
		text.addLineStyleListener( this);
		text.addLineBackgroundListener( this);
		text.addVerifyListener( this);
		text.addMouseListener( this);
		text.addKeyListener( this);
		m_viewer.appendVerifyKeyListener( this);
		m_viewer.setEditable( true);
		// Bind document
		m_viewer.setDocument( doc);
		// The document listener and the history listener below both end up calling asyncShowEnd.
		doc.addDocumentListener( this);
		if( doc instanceof ConsoleHistoryDocument)
			((ConsoleHistoryDocument )doc).addHistoryListener( this);
		// set the font of the viewer
		changeFont( getPreferenceFont());

		// Reset keyboard bindings
		text.setKeyBinding( SWT.CTRL | SWT.ARROW_DOWN, ST.LINE_DOWN);
		text.setKeyBinding( SWT.CTRL | SWT.ARROW_UP, ST.LINE_UP);
		// ESC is unbound in the widget so that verifyKey alone handles it, through doEscape.
		text.setKeyBinding( SWT.ESC, SWT.NULL);
		m_actualView = view;

		// Initialize cursor assistant
		m_moveCursor = new MoveCursor( this );

		SplusEditorPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		text.addDisposeListener( new DisposeListener(){
			public void widgetDisposed( DisposeEvent e ){
				SplusEditorPlugin.getDefault().getPreferenceStore().removePropertyChangeListener( ViewerWrapper.this );
				if( m_clipboard != null ){
					m_clipboard.dispose();
					m_clipboard = null;
				}
				if( CONSOLE_FONT != null ){
					CONSOLE_FONT.dispose();
					CONSOLE_FONT = null;
				}
			}
		});
	}

	/**
	 * A null fd keeps the current font but still forces a repaint; each non-null call creates a
	 * new Font and replaces CONSOLE_FONT.
	 */
	private void changeFont( FontData fd ){

		Display display = m_viewer.getControl().getDisplay();
		if ( fd != null ) {
			Font oldFont = CONSOLE_FONT;
			CONSOLE_FONT = new Font( display, fd );
			m_viewer.getTextWidget().setFont( CONSOLE_FONT);
			if( oldFont != null )
				oldFont.dispose();
		}
		m_viewer.invalidateTextPresentation();
		m_viewer.refresh();

	}

	/**
	 * Method to actually create the base viewer
	 * @param parent - parent panel
	 * @param doc - document to bind to
	 * @param style - style bits applied to viewer
	 */
	protected void createViewer( Composite parent, AbstractDocument doc, int style){
		// The widget's copy, cut and paste are rerouted to m_copyAction, m_cutAction and
		// m_pasteAction, which are set by the getXxxAction methods or by fillMenu through
		// createActions.
		m_viewer = new TextViewer( parent, style ){
			protected StyledText createTextWidget( Composite parent, int style) {
				StyledText text =
					new StyledText( parent, style ) {
						public void paste(){
							if( m_pasting )
								super.paste();
							else
								doPaste();
						}
						public void copy(){
							doCopy();
						}
						public void cut(){
							doCut();
						}
					};
				return text;
			}
		};
	}

	protected void doCopy(){
		m_copyAction.run();
	}
	protected void doCut(){
		m_cutAction.run();
	}
	protected void doPaste(){
		m_pasteAction.run();
	}

	public TextViewer getViewer( ){
		return m_viewer;
	}

	/**
	 * get find action
	 * @return
	 */
	protected FindReplaceAction getFindAction(){
		if( m_findAction == null ){
			ResourceBundle resourceBundle= SplusEditorMessages.getResourceBundle();
			m_findAction= new FindReplaceAction(resourceBundle, "find_replace_action.", m_actualView); //$NON-NLS-1$
			m_findAction.setText("Find");
			m_findAction.setAccelerator( SWT.CTRL | 'F' );
			m_findAction.setEnabled( true);
		}
		return m_findAction;
	}

	protected Action getCutAction(){
		if( m_cutAction == null )
			m_cutAction = new CutAction();
		return m_cutAction;
	}

	protected Action getCopyAction(){
		if( m_copyAction == null )
			m_copyAction = new CopyAction();
		return m_copyAction;
	}

	protected Action getPasteAction(){
		if( m_pasteAction == null )
			m_pasteAction = new PasteAction();
		return m_pasteAction;
	}

	/** Find/Replace action */
	private FindReplaceAction m_findAction = null;

	/** Copy action */
	private Action m_copyAction = null;
	/** Cut action */
	private Action m_cutAction = null;
	/** save action */
	private Action m_saveAction = null;
	/** print action */
	private Action m_printAction = null;
	/** Select all action */
	private Action m_selectAllAction = null;
	/** paste action */
	private Action m_pasteAction = null;
	/** true while the paste action runs the viewer paste */
	private boolean m_pasting = false;
	/** Clear action */
	private Action m_clearAction = null;
	/** Preference action */
	private Action m_prefAction = null;

	/** Moves the caret to the end of the document */
	protected void showEnd(){

		int lines=m_document.getNumberOfLines();
		try {
			// An empty document still has one line, so lines-1 is 0 and the offset is 0.
			int offset = m_document.getLineOffset( lines-1 );
			StyledText text = m_viewer.getTextWidget();
			// The caret is moved only when the last line starts after offset 0.
			if( text != null && offset > 0  ){
				text.setCaretOffset( offset);
				text.showSelection();
			}
			// This is the offset of the document end. For "ab\ncd" there are 2 lines, the last
			// line starts at 3 with length 2, so charOffset is 5.
			int charOffset = offset+m_document.getLineLength(lines-1);
			if( text != null && charOffset > 0 ){
				text.setSelection( charOffset, charOffset );
			}

		}catch( BadLocationException e ){
			e.printStackTrace();
		}

	}


	/**
	 * Class to manage cursor re-location
	 * this is so that cursor can be put at the end of the document from other threads
	 */
	public class MoveCursor implements Runnable {
		// initialize to a non-null value
		private Boolean isRunningObject = new Boolean( false );
		private ViewerWrapper wrapper = null;
		private int scheduled = 0;
		private int end = 0;

		public MoveCursor( ViewerWrapper w ){
			wrapper =w;
		}

		/**
		 * method run to update cursor location
		 * this is usually called from other threads
		 * @param e offset to place the cursor at
		 */
		public void update( int e ){
			// Only the latest offset is kept; if update(10) and update(25) arrive before run, a
			// single run places the caret at 25.
			synchronized( isRunningObject ){
				end = e;
				// The scheduled flag coalesces calls so that at most one asyncExec is pending at a
				// time.
				if( scheduled==0 ){
					scheduled =1;	// flag already scheduled
					SplusEditorPlugin.getDefault().getWorkbench().getDisplay().asyncExec( this);
				}
			}
		}

		/**
		 * Method called from runnable.  Sets cursor position
		 */
		public void run(){
			// synchronized so threads cannot run this at the same time
			synchronized( isRunningObject ){
				// A zero-length TextSelection places the caret at end without selecting text.
				wrapper.m_viewer.getSelectionProvider().setSelection( new TextSelection( end, 0 ));
				if( wrapper.m_viewer.getTextWidget() != null )
					wrapper.m_viewer.getTextWidget().showSelection();
				// The flag is cleared only after the caret is set, so the next update posts a
				// fresh run.
				scheduled =0;
			}
		}

	}
	/**
	 * Method used to show the document end easier
	 */
	protected void asyncShowEnd(){

		int lines=m_document.getNumberOfLines();
		try {
			// The end offset is computed on the calling thread, and the caret is moved later on
			// the display thread through m_moveCursor.
			int charOffset = m_document.getLineOffset( lines-1 )+m_document.getLineLength(lines-1);
			m_moveCursor.update( charOffset);

		}catch( BadLocationException e ){
			e.printStackTrace();
		}

	}
	/**
	 * Implement the lineGetStyle method in LineStyleListener
	 */
	public void lineGetStyle( LineStyleEvent event ){
		StyleRange baseStyle = new StyleRange();
		try {
			// Every line gets a single range spanning the whole line in OUTPUT_COLOR, and any
			// styles already on the event are replaced.
			int lineIndex = m_document.getLineOfOffset( event.lineOffset );
			baseStyle.start = m_document.getLineOffset( lineIndex );
			baseStyle.length = m_document.getLineLength( lineIndex);
			baseStyle.foreground = OUTPUT_COLOR;
			if( CONSOLE_FONT != null ){
				// Only the first FontData of the console font is used.
				FontData fd = CONSOLE_FONT.getFontData()[0];
				setLineInfo( CONSOLE_FONT, fd, baseStyle );
			}

		} catch( BadLocationException e ){
			e.printStackTrace();
		}
		event.styles =  new StyleRange[]{baseStyle};
	}
	/**
	 * Sets the font on the style range through reflection; if that field is not available,
	 * copies strikeout, underline and style from the font data instead
	 */
	protected void setLineInfo( Font font, FontData fd, StyleRange baseStyle ){
		// This looks up the public "font" field of StyleRange reflectively and sets it when the
		// field exists; otherwise the fallback below applies.
		try {
			Field f = baseStyle.getClass().getField( "font" );
			f.set( baseStyle, font );
		}catch( Exception e ){
			Class c = fd.getClass();
			try {
				// Fields named data, lfStrikeOut and lfUnderline are read reflectively, and a
				// value of 1 turns the flag on. Any failure leaves strikeout and underline at
				// false, but fontStyle is still copied.
				Object data = c.getField( "data" ).get( fd);
				baseStyle.strikeout = ( data.getClass().getField( "lfStrikeOut" ).get( data ) ).equals( new Integer( 1 ));
				baseStyle.underline = ( data.getClass().getField( "lfUnderline" ).get( data ) ).equals( new Integer( 1 ));
			} catch ( Exception e1 ){
			}
			baseStyle.fontStyle = fd.getStyle();
		}
	}
	public void lineGetBackground( LineBackgroundEvent event ){
		return ;
	}

	/**
	 * Get the SWT control
	 * @return StyledText control
	 */
	public Control getControl(){
		return m_viewer.getControl();
	}

	/**
	 * Get the selection provider for references to current selection
	 * @return selection provider
	 */
	public ISelectionProvider getSelectionProvider( ){
		return m_viewer;
	}

	/**
	 * Method to verify and disallow all editing in text widget
	 */
	public void verifyText( VerifyEvent e ){
		// Every verify event coming from a StyledText is vetoed.
		if( e.widget instanceof StyledText )
			e.doit = false;
	}
	/**
	 * Double-click is ignored
	 */
	public void mouseDoubleClick( MouseEvent e ){
	}
	/** Mouse press is ignored */
	public void mouseDown( MouseEvent e ){
	}

	/**
	 * check mouse up to see if we need to pop up menu
	 */
	public void mouseUp( MouseEvent e){
		// The context menu is shown by hand for any button other than the first, and only once a
		// menu has been attached by hookContextMenu.
		if( e.button != 1 && getControl().getMenu() != null ) {
			Menu menu = getControl().getMenu();
			menu.setVisible( true );
		}
	}
	/**
	 * nothing to do with key presses
	 */
	public void keyPressed( KeyEvent k ){
		return ;
	}

	/**
	 * Implement the verifyKey method in VerifyKeyListener
	 */
	public void verifyKey( VerifyEvent event ){
		switch( event.keyCode ){
		case SWT.ESC:
			doEscape();
			break;
		case SWT.F1:
			// With no text selected, F1 sends help("").
			ISelection sel = getSelectionProvider().getSelection();
			String selText="";
			if( sel instanceof TextSelection)
				selText =((TextSelection)sel).getText();
			SplusEditorPlugin.getDefault().sendCmd( "help(\""+selText+"\")");
			break;
		default:
			// Other keys return without touching event.doit, so the viewer handles them normally.
			return ;
		}
	}

	/** listener for any keyboard input, used for ctrl+? events */
	public void keyReleased( KeyEvent event ){
		// This compares stateMask for equality, so only Ctrl alone matches and combinations such
		// as Ctrl+Shift are ignored. The keyCode values tested are lower-case letters.
		if( event.stateMask == SWT.CONTROL){
			switch( event.keyCode ){
			case 'f':
				getFindAction().run();
				break;
			case 'p':
				m_printAction.run();
				break;
			case 's':
				m_saveAction.run();
				break;
			case 'a':
				m_selectAllAction.run();
				break;
			case 'l':
				m_clearAction.run();
				break;
			}
		}
	}

	public void documentAboutToBeChanged( DocumentEvent event){
	}

	/**
	 * Method called when document is changed across all viewers
	 */
	public void documentChanged( DocumentEvent event ){
		// Any change to the document moves the caret to its end.
		asyncShowEnd();
	}

	/** listener callback when history block changes */
	public void historySelectedBlockChanged( ConsoleHistoryDocument doc ){
		// currently nothing needs to be done
	}

	public void historySelectedBlockChanged( ConsoleHistoryDocument doc, boolean flag ){

	}

	/** listener callback when history is cleared */
	public void historyRemoved( ConsoleHistoryDocument doc ){
		asyncShowEnd();
	}

	/** listener callback when history is added to */
	public void historyAdded( ConsoleHistoryDocument doc, int n ){
		asyncShowEnd();
	}

	/** listener callback when history does an input */
	public void historyInput( ConsoleHistoryDocument doc, int start, int size ){
		asyncShowEnd();
	}
	/** clipboard */
	private Clipboard m_clipboard = null;

	/**
	 * method to return clipboard attached to text widget
	 * @return Clipboard widget
	 */
	public Clipboard getClipboard(){
		if( m_clipboard == null )
			m_clipboard = new Clipboard( m_viewer.getControl().getShell().getDisplay() );
		return m_clipboard;
	}

	/**
	 * method to create and bind context menu
	 * @param menuMgr
	 * @param site
	 */
	public void hookContextMenu( MenuManager menuMgr, IWorkbenchPartSite site){
		Menu menu = menuMgr.createContextMenu(m_viewer.getControl());
		m_viewer.getControl().setMenu(menu );
		site.registerContextMenu(menuMgr, m_viewer );
	}
	/**
	 * Method to create actions
	 */
	private void createActions(){
		// create actions
		if( m_selectAllAction == null )
			m_selectAllAction=new SelectAllAction();
		if( m_saveAction == null )
			m_saveAction = new SaveAction();
		if( m_printAction == null )
			m_printAction = new PrintAction();
		if( m_clearAction == null )
			m_clearAction = new ClearAction();
		if( m_prefAction == null )
			m_prefAction = new PreferenceAction();

		getCopyAction().setActionDefinitionId( ActionFactory.COPY.getCommandId());
		getCutAction().setActionDefinitionId( ActionFactory.CUT.getCommandId());
		getPasteAction().setActionDefinitionId( ActionFactory.PASTE.getCommandId());
	}

	/**
	 * method to cancel current S-Plus evaluation
	 */
	protected void doEscape(){
		// Escape has an effect only on a console history document, and only when the engine
		// reports busy.
		if( m_document instanceof ConsoleHistoryDocument ){
			NoConnection connection = SplusEditorPlugin.getDefault().getConnection();
			if( connection instanceof DefaultConnection ){
				DefaultConnection sc = (DefaultConnection ) connection;
				if( sc.isEngineBusy()){
					sc.setEscaped();
				}
			}

		}
	}

	/**
	 * method to add actions to menu
	 * @param manager
	 */
	public void fillMenu( IMenuManager manager ){
		fillMenu( manager, true );
	}
	/**
	 * method to add actions to menu with controllable addition of clear action
	 * @param manager
	 * @param addClear
	 */
	public void fillMenu( IMenuManager manager, boolean addClear ){
		// Actions are created before any of them is added, because the fields below are null until
		// then.
		createActions();
		if( addClear ){
			manager.add( m_clearAction );
			manager.add(new Separator());
		}
		// add all actions defined above
		manager.add( m_copyAction );
		manager.add( m_cutAction );
		manager.add( m_pasteAction );
		manager.add(new Separator());
		manager.add( getFindAction());
		manager.add( m_selectAllAction );
		manager.add(new Separator());
		manager.add( m_saveAction );
		manager.add( m_printAction );
		manager.add(new Separator());
		manager.add( m_prefAction);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator(
				IWorkbenchActionConstants.MB_ADDITIONS));

	}

	/**
	 * method to copy the currently selected text in viewer to the clipboard
	 */
	private void putContentsInClipboard(){
		// This copies getDocumentAsText, which is the selected text with prompts applied, not the
		// raw document.
		TextTransfer[] transfer = new TextTransfer[]{ TextTransfer.getInstance()};
		String txt = getDocumentAsText();
		Object[] data = new Object[]{ txt };
		getClipboard().setContents( data, transfer );
	}

	/**
	 * preferences action
	 */
	public class PreferenceAction extends Action {
		public PreferenceAction(){
			super( "Preferences...");
		}
		public void run(){
			// pages[0] is the page shown first, so an override must return at least one id.
			String[] pages = getPreferencePageIds();
			PreferenceDialog dialog =
				PreferencesUtil.createPreferenceDialogOn(
						getControl().getShell(), pages[0],pages, null);
			dialog.open();
		}
	}

	/**
	 * Subclasses to override this to return an array of pages to open dialog onto
	 * @return names of pages
	 */
	protected String[] getPreferencePageIds(){
		return new String[]{"com.dorvilix.splus.eclipse.editors.spluseditor.preferences.SplusOutputPreferencePage"};
	}
	/**
	 * clear action
	 */
	public class ClearAction extends Action {

		public ClearAction(){
			super( "Clear");
			setAccelerator( SWT.CTRL | 'L' );
			setToolTipText( "Clear console text");
		}

		public void run(){
			Runnable task = new Runnable(){
					public void run(){
						SplusEditorPlugin.getDefault().getConsoleDocument().clear();
					}
				};

			// The clear runs asynchronously on the display thread and empties the plugin's console
			// document, whatever document this wrapper shows.
			getControl().getShell().getDisplay().asyncExec( task );
		}
	}
	/**
	 * Copy action
	 */
	public class CopyAction extends Action {
		public CopyAction(){
			super( "Copy");
			setAccelerator( SWT.CTRL | 'C');
		}
		public void run(){
			putContentsInClipboard();
		}
	}
	/**
	 * Cut action
	 */
	public class CutAction extends Action {
		public CutAction(){
			super( "Cut");
			setAccelerator( SWT.CTRL | 'X');
		}

		public boolean isEnabled(){
			// Cut and paste are enabled only when the wrapper shows a ConsoleHistoryDocument.
			return m_document instanceof ConsoleHistoryDocument;
		}

		public void run(){
			putContentsInClipboard();
			m_viewer.doOperation( ITextOperationTarget.DELETE );

		}
	}
	/**
	 * Paste action
	 */
	public class PasteAction extends Action {
		public PasteAction(){
			super( "Paste");
		}
		public boolean isEnabled(){
			return m_document instanceof ConsoleHistoryDocument;
		}
		public void run(){
			m_pasting = true;
			try {
				m_viewer.doOperation( ITextOperationTarget.PASTE );
			} finally {
				m_pasting = false;
			}

		}
	}
	/**
	 * method to actually print out a page
	 */
	protected void doPrint(){
		try {
			Composite p = m_viewer.getControl().getShell();
			// A separate viewer holding a plain copy of the text is printed with the plugin
			// default font, so the on-screen style and background listeners are not involved.
			TextViewer pv = new TextViewer( p, m_viewer.getTextWidget().getStyle());
			try {
				pv.getTextWidget().setFont( SplusEditorPlugin.getDefaultFont( p.getDisplay()));

				Document printDocument = new Document();
				printDocument.replace( 0, 0, getDocumentAsText());
				pv.setDocument( printDocument );
				pv.getTextWidget().print();
			} finally {
				pv.getControl().dispose();
			}

		}catch( Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * define print action
	 */
	public class PrintAction extends Action {
		public PrintAction(){
			super( "Print");
			setAccelerator( SWT.CTRL | 'P');
		}
		/**
		 * can print only if printer data found
		 */
		public boolean isEnabled(){
			return Printer.getDefaultPrinterData() != null;
		}
		/** does print */
		public void run(){
			final Shell shell = m_viewer.getControl().getShell();

			// This runs synchronously on the display thread, so the dialog and printing happen
			// before run returns.
			shell.getDisplay().syncExec( new Runnable() {
				public void run(){
					// check for printer data
					PrinterData data = Printer.getDefaultPrinterData();

					if( data == null ){
						MessageDialog.openError( shell, "Default printer not found",
								"Error" );
						return;
					}
					doPrint();
				};
			});

		}
	}

	/**
	 * Select All action
	 */
	public class SelectAllAction extends Action {
		public SelectAllAction(){
			super( "Select All");
			setAccelerator( SWT.CTRL | 'A');
		}
		public void run(){
			m_viewer.doOperation( ITextOperationTarget.SELECT_ALL);
		}
	}

	/**
	 * action to save to a text file
	 */
	public class SaveAction extends Action {
		public SaveAction(){
			super( "Save");
			setAccelerator( SWT.CTRL | 'S');
		}

		public void run(){
			performSaveAs( new NullProgressMonitor());
		}
	}

	/** prompt to prepend to the given line */
	protected String getLinePrompt( int ln ){
		return "";
	}

	/**
	 * get contents of document as text
	 * @return string document ( as shown in viewer )
	 */
	public String getDocumentAsText(){
		boolean copyPrompt = SplusConsolePreferencePage.getCopyPrompts();

		StringBuffer doc = new StringBuffer();
		try {
			// check selection first
			Point selection = getViewer().getSelectedRange();
			// An x of -1 means the copy starts at 0; a y of -1 means it covers the whole document.
			// A zero-length selection yields an empty string.
			int start = ( selection.x == -1 )?0:selection.x;
			int len = ( selection.y == -1 )?m_document.getLength():selection.y;

			int selectionStartLine = m_document.getLineOfOffset( start );
			// start+len is the exclusive end. For "ab\ncd\n" with x=1 and y=3, the end offset is
			// 4, which is line 1 column 1, so the result is "b\nc".
			int selectionEndLine = m_document.getLineOfOffset( start + len );
			int selectionStartColumn = start - m_document.getLineOffset( selectionStartLine);
			int selectionEndColumn = ( start + len ) - m_document.getLineOffset( selectionEndLine );

			boolean wholeStartLine = ( selectionStartColumn == 0 )?true:false;
			for( int i=selectionStartLine; i<= selectionEndLine; i++ ){
				// check if adding prompt
				if( copyPrompt && !( !wholeStartLine && i==selectionStartLine ))
					doc.append( getLinePrompt( i ));
				// getLineLength includes the line delimiter, so whole lines are copied together
				// with their line breaks.
				int start2 = m_document.getLineOffset( i ), len2 = m_document.getLineLength( i);
				String line =m_document.get( start2, len2 );
				if( i == selectionStartLine ){
					if( i != selectionEndLine){
						doc.append( line.substring( selectionStartColumn ));
					} else
						doc.append( line.substring( selectionStartColumn, selectionEndColumn));
				} else if( i == selectionEndLine ){
					doc.append( line.substring( 0, selectionEndColumn ));
				} else
					doc.append( line );
			}

		} catch( BadLocationException ble ){
			ble.printStackTrace();
		}
		return doc.toString();
	}

	/**
	 * method to actually save to file
	 */
	protected void performSaveAs( IProgressMonitor progressMonitor ){
		Shell shell = m_viewer.getControl().getShell();

		FileDialog fd = new FileDialog( shell, SWT.SAVE );

		String fileName = fd.open();

		// The dialog reopens until the user cancels, picks a file that does not exist, or agrees
		// to replace the existing one.
		while( fileName != null && ( new File( fileName )).exists() &&
				!MessageDialog.openQuestion(
						shell, "Question",
						"The file " + fileName +
						" already exists.  Do you want to replace the existing file?"))
			fileName = fd.open();

		boolean saved = false;
		// Cancelling the dialog is reported by setting the monitor to canceled.
		if( fileName == null ){
			if( progressMonitor != null )
				progressMonitor.setCanceled( true );
			return;
		}
		try {
			String str = getDocumentAsText();
			FileWriter writer = new FileWriter( fileName);

			try {
				writer.write( str );
				writer.flush();
			} finally {
				writer.close();
			}
			saved = true;
		} catch( Exception e ){
			String errMsg = e.getMessage();
			if( errMsg == null )
				errMsg = e.toString();
			// A message beginning "Attempted to begin" is replaced with a hint about removing the
			// file from the project.
			if( errMsg.startsWith( "Attempted to begin" ))
				errMsg="Failed attempting to save file onto an existing project file.  \n"+
				"Remove existing file from project first.";
			MessageDialog.openError( shell, "Error in Save", errMsg );
		}
		if( progressMonitor != null )
			progressMonitor.setCanceled( !saved );
	}

	/** return color preference name */
	protected String getOutputColorPreferenceName(){
		return SplusOutputPreferencePage.getOutputPreferencePage().outputPropertyName();
	}

	/**
	 * return the default font preference for this view
	 * subclasses override to return values
	 */
	protected String getFontPreferenceName(){
		return SplusOutputPreferencePage.getOutputPreferencePage().fontPropertyName();
	}

	protected String getBackgroundPreferenceName(){
		return SplusOutputPreferencePage.getOutputPreferencePage().backgroundPropertyName();
	}
	protected String getBackgroundColorPreferenceName(){
		return SplusOutputPreferencePage.getOutputPreferencePage().backgroundColorPropertyName();
	}
	protected Color getBackgroundColor(){
		return SplusOutputPreferencePage.getOutputViewBackground();
	}

	/** return the preference font */
	protected FontData getPreferenceFont(){
		return SplusOutputPreferencePage.getOutputViewConsoleFont();
	}

	/** return the preference color */
	protected Color getOutputColor(){
		return SplusOutputPreferencePage.getOutputViewOutputColor();
	}

	public void propertyChange( PropertyChangeEvent event ){

		String propName = event.getProperty();
		// output color preference changed
		if( propName.equals( getOutputColorPreferenceName() )){
			// The new value may be an RGB or its string form. The Color comes from the plugin's
			// color provider rather than being created here.
			Object obj = event.getNewValue();
			RGB rgb = null;
			if( obj instanceof RGB )
				rgb = (RGB)obj;
			else
				rgb = StringConverter.asRGB( (String)obj );
			OUTPUT_COLOR = SplusEditorPlugin.getDefault().getSplusColorProvider().getColor( rgb );
			m_viewer.invalidateTextPresentation();
			m_viewer.refresh();
			// output font changed
		} else if( propName.equals( getFontPreferenceName() )){
			Object obj = event.getNewValue();
			FontData aData = null;
			if( obj instanceof FontData )
				aData = (FontData)obj;
			else
				aData = new FontData(( String)obj );

			changeFont( aData );
		}else if( event.getProperty().equals( getBackgroundPreferenceName()) ||
				event.getProperty().equals( getBackgroundColorPreferenceName())){
			// change background color
			Color bgColor = getBackgroundColor();
			// A null preference restores the background the widget had when this wrapper was
			// constructed.
			if( bgColor == null ){
				getViewer().getTextWidget().setBackground( DEFAULT_BACKGROUND);
			}
			else {
				getViewer().getTextWidget().setBackground( bgColor);
			}
			m_viewer.invalidateTextPresentation();
			m_viewer.refresh();
		}
	}
}
