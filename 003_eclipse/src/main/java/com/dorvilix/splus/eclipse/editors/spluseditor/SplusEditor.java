/*
 * Provides a text editor for S-PLUS source with code folding, bracket matching, an outline page,
 * context-menu actions and commands that send code to an S-PLUS session. A document listener only
 * marks the cached parse tree as stale. getParseTree reparses the whole text on demand, and
 * doRunNext uses that tree to find and send the expression under the caret. Setup runs in order:
 * initializeEditor sets the viewer configuration, createSourceViewer builds a ProjectionViewer
 * with key and focus listeners, createPartControl installs projection and folding, and doSetInput
 * attaches the listener. dispose takes these apart, and the save paths refresh the outline and
 * folding and report saved workspace paths to the plugin.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.editors.spluseditor.actions.ToggleCommentAction;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.DefaultSplusFoldingStructureProvider;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.ExternalFileEditorInput;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusActionContributor;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusEditorMessages;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusSourceViewerConfiguration;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.eclipse.preferences.SplusEditorPreferencePage;
import com.dorvilix.splus.eclipse.preferences.SplusPreferencePage;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;
import com.dorvilix.splus.parser.PObject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IEditorStatusLine;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Editor for S-PLUS source files
 */

public class SplusEditor extends AbstractDecoratedTextEditor {
	/** The outline page */
	private SplusContentOutlinePage fOutlinePage;
	/** Projection support */
	private ProjectionSupport fProjectionSupport;

	/** Projection model updater */
	private DefaultSplusFoldingStructureProvider fProjectionModelUpdater;
	/**
	 * Kept in its own field, not only read back through getSourceViewerConfiguration, because the
	 * Backspace listener in createSourceViewer needs its content assistant and completion
	 * processor.
	 */
	private SplusSourceViewerConfiguration fSplusSourceViewerConfiguration;

	public static final String GOTO_MATCHING_BRACKET_ACTION_HELP = "com.dorvilix.splus.eclipse.editors.spluseditor.goto_matching_bracket_action";
	public static final String GOTO_MATCHING_BRACKET_ID = "com.dorvilix.splus.eclipse.editors.spluseditor.goto.matching.bracket";

	/**
	 * Opening and closing characters are listed in pairs. The same array feeds fBracketMatcher and
	 * isBracket, so adding a pair here changes both matching and the caret adjustment in
	 * gotoMatchingBracket.
	 */
	public static final char[] BRACKETS = { '{', '}', '(', ')', '[', ']' };


	/** The editor's bracket matcher */
	public DefaultCharacterPairMatcher fBracketMatcher = new DefaultCharacterPairMatcher(BRACKETS);
	/**
	 * Editor id string; the plugin's editor registration has to use the same value.
	 */
	public static final String ID = "org.eclipse.ui.SplusEditor";
	
	// Action command IDs:
	public static final String TOGGLE_COMMENT_ACTION_CMD = "ToggleComment";
	/**
	 * Each "CMD" constant is a key for getAction; the matching ".CTXT" key names the copy of the
	 * action that editorContextMenuAboutToShow adds to the context menu.
	 */
	public static final String TOGGLE_COMMENT_ACTION_CMD_CTXT = "ToggleComment.CTXT";
	public static final String TOGGLE_COMMENT_ACTION_ID = "com.dorvilix.splus.eclipse.splus.toggle.comment";
	public static final String TOGGLE_COMMENT_COMMAND_ID = "com.dorvilix.splus.eclipse.editors.spluseditor.toggle.comment";
	public static final String FORMAT_ACTION_CMD = "Format";
	public static final String FORMAT_ACTION_CMD_CTXT = "Format.CTXT";
	public static final String FORMAT_ACTION_ID = "com.dorvilix.splus.eclipse.splus.format";
	public static final String FORMAT_COMMAND_ID = "com.dorvilix.splus.eclipse.editors.spluseditor.format";
	public static final String FOLDING_ACTION_CMD = "DefineFoldingRegion";
	public static final String FOLDING_ACTION_CMD_CTXT = "DefineFoldingRegion.CTXT";
	public static final String FOLDING_ACTION_ID = "com.dorvilix.splus.eclipse.editors.spluseditor.folding";
	public static final String HELP_TOPIC_ACTION_CMD = "SplusHelpTopic";
	public static final String HELP_TOPIC_ACTION_CMD_CTXT = "SplusHelpTopic.CTXT";
	public static final String HELP_TOPIC_ID = "com.dorvilix.splus.eclipse.splus.help.topic";
	public static final String HELP_ACTION_CMD = "SplusHelp";
	public static final String HELP_ACTION_CMD_CTXT = "SplusHelp.CTXT";
	public static final String HELP_ID = "com.dorvilix.splus.eclipse.splus.help";
	public static final String COPY_TO_CONSOLE_ACTION_CMD = "CopyToConsole";
	public static final String COPY_TO_CONSOLE_ACTION_CMD_CTXT = "CopyToConsole.CTXT";
	public static final String COPY_TO_CONSOLE_ACTION_ID = "com.dorvilix.splus.eclipse.editors.spluseditor.copy2Console";
	public static final String SRC_CUR_FILE_ACTION_CMD = "SourceCurrentFile";
	public static final String SRC_CUR_FILE_ACTION_CMD_CTXT = "SourceCurrentFile.CTXT";
	public static final String SRC_CUR_FILE_ACTION_ID = "com.dorvilix.splus.eclipse.splus.runFile";

	public static final String EDIT_CUR_FXN_ACTION_CMD = "EditCurrentFunction";
	public static final String EDIT_CUR_FXN_ACTION_CMD_CTXT = "EditCurrentFunction.CTXT";
	public static final String EDIT_CUR_FXN_ACTION_ID = "com.dorvilix.splus.eclipse.editors.spluseditor.find.method";

	public static final String FIND_CUR_FXN_REFS_ACTION_CMD = "FindCurrentFunctionRefs";
	public static final String FIND_CUR_FXN_REFS_ACTION_CMD_CTXT = "FindCurrentFunctionRefs.CTXT";
	public static final String FIND_CUR_FXN_REFS_ACTION_ID = "com.dorvilix.splus.eclipse.editors.spluseditor.find.references";
	
	public static final String FIND_ACTION_CMD = "FindSelection";
	public static final String FIND_ACTION_CMD_CTXT = "FindSelection.CTXT";
	public static final String FIND_ACTION_ID = "com.dorvilix.splus.eclipse.editors.spluseditor.findSel";
	
	public static final String RUN_COMMAND_ID = "com.dorvilix.splus.eclipse.debug.runSplusAction.command";
	public static final String RUN_ACTION_ID = "com.dorvilix.splus.eclipse.splus.runSelection";	
	public static final String RUN_ACTION_CMD = "Run";
	/**
	 * Built from RUN_ACTION_CMD, so its value is "Run.CTXT"; renaming RUN_ACTION_CMD changes both
	 * keys together.
	 */
	public static final String RUN_ACTION_CMD_CTXT = RUN_ACTION_CMD + ".CTXT";
	
	public static final String RUN_NEXT_ACTION_ID = "com.dorvilix.splus.eclipse.splus.runNextSelection";
	public static final String RUN_NEXT_ACTION_CMD = "RunNext";
	public static final String RUN_NEXT_ACTION_CMD_CTXT = RUN_NEXT_ACTION_CMD + ".CTXT";
	
    /**
     * Background the text widget had before any custom colour was applied, saved in
     * createPartControl; handlePreferenceStoreChanged restores it when the custom colour
     * preference is cleared.
     */
    private Color fDefaultBackgroundColor;
	
	/*** new variables for parse tree update ***/
	private boolean m_updateParseTree = false;
	/**
	 * The last parse result. It is replaced only by updateParseTree and can be out of date while
	 * m_updateParseTree is true.
	 */
	private PObject m_parseTree = null;
	/**
	 * The one document m_parseTreeListener is attached to, kept so the listener can be removed
	 * when the input changes or the editor is disposed.
	 */
	private IDocument m_listenedDocument = null;
	/**
	 * Only sets the stale flag and does no parsing, so typing costs nothing. The reparse happens
	 * on the next getParseTree call.
	 */
	private final IDocumentListener m_parseTreeListener = new IDocumentListener() {
		public void documentChanged(DocumentEvent event) {
			m_updateParseTree = true;
		}
		public void documentAboutToBeChanged(DocumentEvent event) {
		}
	};
	
	/** Constructor */
	public SplusEditor() {
		// Uses the plugin's shared document provider, so documents are created and saved through
		// it and not through the default text provider.
		setDocumentProvider(SplusEditorPlugin.getDefault().getDocumentProvider());

		// These ids are the keys under which the editor and ruler context menus are registered for
		// contributions.
		setEditorContextMenuId("#SplusFileEditorContext");
		setRulerContextMenuId("#SplusFileRulerContext");
	}

	/**
	 * Overrides to add the editor's S-PLUS actions.
	 */
	protected void createActions() {
		// Runs after the inherited actions are created. The contributor's get... calls are made
		// only for their effect on this editor, because their return values are dropped. Later
		// code depends on them: getAction for the ".CTXT" ids in editorContextMenuAboutToShow and
		// the toggle-comment configuration in doSetInput.
		super.createActions();
		SplusActionContributor.getFoldingAction(this);

		SplusActionContributor.getCopy2ConsoleAction(this);
		SplusActionContributor.getSplusHelpAction(this);
		SplusActionContributor.getSplusHelpTopicAction(this);
		SplusActionContributor.getSearchAction(this);

		SplusActionContributor.getGotoMatchingBracketAction(this);
		SplusActionContributor.getToggleCommentAction(this);
		SplusActionContributor.getFormatAction(this);

		SplusActionContributor.getFindDefinitionAction(this);
		SplusActionContributor.getFindReferencesAction(this);

		SplusActionContributor.getRunFileAction(this);
		SplusActionContributor.getRunAction(this);
		SplusActionContributor.getRunNextAction(this);
	}

	
	/**
	 * Returns the selected text, or the whole document when nothing is selected and
	 * includeAllIfNoSel is true. It casts the selection to TextSelection, so the selection
	 * provider has to supply a text selection. Both callers in this class pass false and get an
	 * empty string for an empty selection.
	 */
	public String getSelectedText(boolean includeAllIfNoSel) {
		//get the text from eclipse 
		String textInEditor = getDocumentProvider().getDocument(
				getEditorInput()).get();

		ISelectionProvider sp = this.getSelectionProvider();
		ISelection sel = sp.getSelection();
		TextSelection textSel = (TextSelection) sel;
		String selText = textSel.getText();
		int selLen = selText.length();

		if (selLen == 0 && includeAllIfNoSel)
			selText = textInEditor;
		return selText;
	}
	
	public boolean doRun(boolean wait) {
		// Sends the selection, or the whole document when nothing is selected, and always reports
		// success whatever happens to the run.
		ConsoleHistoryDocument.runText(getSelectedText(true),wait);
		return true;
	}
	
	// run next command
	public boolean doRunNext(boolean wait) {
		String selText = "";

		try {
			IEditorInput input = getEditorInput();
			IDocumentProvider dp = getDocumentProvider();
			IDocument doc = dp.getDocument(input);
			
			ISelectionProvider sp = this.getSelectionProvider();
			ISelection sel = sp.getSelection();
			TextSelection textSel = (TextSelection) sel;

			// The caret offset becomes a zero-based line and column because the parse tree locates
			// expressions by line and column. Example: offset 57 on a line starting at offset 50
			// gives column 7.
			int cursorPos = textSel.getOffset();
			int lineNum = doc.getLineOfOffset(cursorPos);
			int colNum = cursorPos - doc.getLineOffset(lineNum);

			// The lookup runs against the parse tree, which is rebuilt first if the document
			// changed since the last parse. A null result means no expression was found, and the
			// message box below reports a syntax error.
			textSel = getSelectedExpression(lineNum, colNum, false); //should not select yet

			if (textSel !=  null) {
				selText = textSel.getText();
				// With the console-output preference on, the text is copied into the console with
				// a trailing line delimiter so it forms a complete input line. Otherwise it goes
				// to runText.
				if (SplusPreferencePage.getSendRunOutputToConsole()) {	
					if (!selText.endsWith(ConsoleHistoryDocument.g_lineDelimiter)) {
						selText += ConsoleHistoryDocument.g_lineDelimiter;
					};
					ConsoleHistoryDocument.copyToConsole(selText);
				} else {
					ConsoleHistoryDocument.runText(selText,wait);
				}

				// now set the selection
				getSelectedExpression(lineNum, colNum, true);

				return true;
			}

			// Reached only when no expression was found. The method then falls through and returns
			// false.
			MessageBox msgBox = new MessageBox(getSite().getShell());
			msgBox.setMessage("Cannot Run Next S-PLUS Command because editor contains syntax errors.");
			msgBox.setText("Error in Run Next S-PLUS Command");
			msgBox.open();
		}

		catch (BadLocationException badLocationEx) {
			// An offset from the selection that is outside the document is only printed, and the
			// method returns false with nothing sent.
			badLocationEx.printStackTrace();
		}

		return false;
	}
	
	// -----------------------------------------------------
	private TextSelection getSelectedExpression(int lineNum, int colNum,
			boolean updateSelection) throws BadLocationException  {
		IEditorInput input = getEditorInput();
		IDocumentProvider dp = getDocumentProvider();
		IDocument doc = dp.getDocument(input);
		
		// Finds the first parsed object at the given line and column, with updateSelection passed
		// through to the lookup. Whatever that flag is, a found expression is set as the editor
		// selection below.
		PObject pObj = SplusParseTreeBuilder.findFirstPObject(getParseTree(),
				lineNum, colNum, updateSelection);

		if (!pObj.poIsNull()) {
			int startLine = SplusParseTreeBuilder.getStartLine(pObj);
			int endLine = SplusParseTreeBuilder.getEndLine(pObj);
			int startCol = SplusParseTreeBuilder.getStartColumn(pObj);
			int endCol = SplusParseTreeBuilder.getEndColumn(pObj);

			int startOffset = doc.getLineOffset(startLine) + startCol;
			int endOffset = doc.getLineOffset(endLine) + endCol;
			// End columns are inclusive, hence the +1. Example: start line offset 10, start column
			// 2, end column 5 on the same line gives offsets 12 and 15 and a length of 4.
			int length = (endOffset - startOffset) + 1;

			TextSelection textSel = new TextSelection(doc, startOffset, length);
			ISelectionProvider sp = this.getSelectionProvider();
			sp.setSelection(textSel);
			return textSel;
		}
		
		return null;
	}
	
	public void doHelpForSelection() {
		String cmd = getSelectedText(false);
		// The selected text is placed between double quotes inside a help() call and sent to the
		// session as one command.
		SplusEditorPlugin.getDefault().sendCmd("help(\"" + cmd + "\")");
	}
	
	public void doFindSelection() {
		String cmd = getSelectedText(false);
		// Opens the workbench search dialog with no page preselected; the selected text read above
		// is not passed to it.
		NewSearchUI.openSearchDialog(null, null);
	}
	
	public void doHelp() {
		SplusEditorPlugin.getDefault().sendCmd("help()");
	}
	
	
	/**
	 * Gives the toggle-comment action the current viewer and configuration. Actions of any other
	 * type under this id are left untouched.
	 */
	public void configureToggleCommentAction(String actionId) {
		IAction action = getAction(actionId);
		if (action instanceof ToggleCommentAction) {
			ISourceViewer sourceViewer = getSourceViewer();
			SourceViewerConfiguration configuration = getSourceViewerConfiguration();
			((ToggleCommentAction) action).configure(sourceViewer,
					configuration);
		}
	}
		
	/**
	 * Disposes the editor. Removes the projection listener from the projection
	 * viewer.
	 */
	public void dispose() {
		// Resources are released in reverse of how they were set up: folding provider, bracket
		// matcher, parse-tree listener, then the outline page input. super.dispose comes last
		// because the viewer is still needed while uninstalling.
		if (fProjectionModelUpdater != null) {
			fProjectionModelUpdater.uninstall();
			fProjectionModelUpdater = null;
		}

		if (fBracketMatcher != null) {
			fBracketMatcher.dispose();
			fBracketMatcher = null;
		}

		if (m_listenedDocument != null) {
			m_listenedDocument.removeDocumentListener(m_parseTreeListener);
			m_listenedDocument = null;
		}

		if (fOutlinePage != null)
			fOutlinePage.setInput(null);

		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#configureSourceViewerDecorationSupport(org.eclipse.ui.texteditor.SourceViewerDecorationSupport)
	 */
	protected void configureSourceViewerDecorationSupport(
			SourceViewerDecorationSupport support) {
		// The matcher and preference keys must be set before super runs, since super reads them to
		// configure the matching-bracket painter.
		support.setCharacterPairMatcher(fBracketMatcher);

		support.setMatchingCharacterPainterPreferenceKeys("matchingBrackets",
				"matchingBracketsColor");

		super.configureSourceViewerDecorationSupport(support);
	}

	/**
	 * Returns the signed current selection. The selection offset is modified by
	 * the length of the selection of one end of the selection is the caret
	 * offset.
	 * 
	 * @param source
	 *            the source viewer
	 * @return a region denoting the signed selection
	 */
	protected IRegion getSignedSelection(ISourceViewer source) {
		// The selection range from the widget is in widget coordinates, which can differ from
		// document offsets once regions are folded.
		StyledText text = source.getTextWidget();
		Point selection = text.getSelectionRange();

		// When the caret sits at the start of the selection, the region is flipped to begin at the
		// far end with a negative length. Example: range (5, 3) with caret at 5 becomes (8, -3).
		// In both cases offset + length is the caret position.
		if (text.getCaretOffset() == selection.x) {
			selection.x += selection.y;
			selection.y = -selection.y;
		}

		// Only the offset is mapped to document coordinates; the signed length is kept as it is.
		selection.x = widgetOffset2ModelOffset(source, selection.x);

		return new Region(selection.x, selection.y);
	}

	/**
	 * Returns true if char is a bracket.
	 * 
	 * @param ch
	 *            The character to check for bracket.
	 * @return boolean <code>true</code> if ch is in the set of brackets.
	 */
	private static boolean isBracket(char ch) {
		// Linear scan over the six bracket characters.
		for (int i = 0; i != BRACKETS.length; ++i)
			if (ch == BRACKETS[i])
				return true;

		return false;
	}

	/**
	 * Returns true if offset is surrounded by bracket characters up to a
	 * distance of 1 character.
	 * 
	 * @param document
	 *            The document being searched.
	 * @param offset
	 *            The current caret offset.
	 * @return boolean <code>true</code> if offset is surrounded by bracket
	 *         characters.
	 */
	private static boolean isSurroundedByBrackets(IDocument document,
			int offset) {
		// The document start and end are rejected first, so that reading the characters before and
		// after the offset never runs past either end.
		if (offset == 0 || offset == document.getLength())
			return false;

		try {
			return isBracket(document.getChar(offset - 1))
					&& isBracket(document.getChar(offset));
		} catch (BadLocationException e) {
		}

		return false;
	}

	/**
	 * Sets the given message as error message to this editor's status line.
	 * 
	 * @param msg
	 *            message to be set
	 */
	protected void setStatusLineErrorMessage(String msg) {
		// Uses the adapter so that the message goes to the status line of the site hosting this
		// editor. Without one, the message is silently dropped.
		IEditorStatusLine statusLine = (IEditorStatusLine) getAdapter(IEditorStatusLine.class);
		if (statusLine != null)
			statusLine.setMessage(true, msg, null);
	}

	// -----------------------------------------------------
	/**
	 * Jumps to the matching bracket.
	 */
	public void gotoMatchingBracket() {
		ISourceViewer sourceViewer = getSourceViewer();
		IDocument document = sourceViewer.getDocument();
		if (document == null)
			return;

		// Only an empty selection or a single selected character is accepted. A longer selection
		// sets an error message and beeps.
		IRegion selection = getSignedSelection(sourceViewer);

		if (Math.abs(selection.getLength()) > 1) {
			setStatusLineErrorMessage(SplusEditorMessages
					.getString("GotoMatchingBracket.error.invalidSelection"));
			sourceViewer.getTextWidget().getDisplay().beep();
			return;
		}

		// Offset plus signed length is the caret position, whichever end the caret is on.
		int sourceCaretOffset = selection.getOffset() + selection.getLength();
		// Between two adjacent brackets such as ")(" with a one-character selection, the caret is
		// moved back by that length, so the match starts from the other side of the selected
		// character.
		if (isSurroundedByBrackets(document, sourceCaretOffset))
			sourceCaretOffset -= selection.getLength();

		// The matcher returns the whole span from one bracket to its partner, or null when the
		// caret is not beside a bracket or no partner exists.
		IRegion region = fBracketMatcher.match(document, sourceCaretOffset);
		if (region == null) {
			setStatusLineErrorMessage(SplusEditorMessages
					.getString("GotoMatchingBracket.error.noMatchingBracket"));
			sourceViewer.getTextWidget().getDisplay().beep();
			return;
		}

		int offset = region.getOffset();
		int length = region.getLength();

		if (length < 1)
			return;

		int anchor = fBracketMatcher.getAnchor();
		// The caret goes just after the first character of the matched region when the anchor is
		// RIGHT, and after the region's end otherwise.
		int targetOffset = (ICharacterPairMatcher.RIGHT == anchor) ? offset + 1 : offset + length;

		boolean visible = false;
		// A target hidden inside a collapsed fold maps to widget offset -1. Viewers without the
		// extension are checked against the visible region instead.
		if (sourceViewer instanceof ITextViewerExtension5) {
			ITextViewerExtension5 extension = (ITextViewerExtension5) sourceViewer;
			visible = (extension.modelOffset2WidgetOffset(targetOffset) > -1);
		} else {
			IRegion coverage = sourceViewer.getVisibleRegion();
			visible = (targetOffset >= coverage.getOffset() && targetOffset <= coverage
					.getOffset()
					+ coverage.getLength());
		}

		if (!visible) {
			setStatusLineErrorMessage(SplusEditorMessages
					.getString("GotoMatchingBracket.error.bracketOutsideSelectedElement"));
			sourceViewer.getTextWidget().getDisplay().beep();
			return;
		}

		// For a backward selection the target is pushed forward by the selection length, so the
		// same signed length then selects back over the bracket.
		if (selection.getLength() < 0)
			targetOffset -= selection.getLength();

		sourceViewer.setSelectedRange(targetOffset, selection.getLength());
		sourceViewer.revealRange(targetOffset, selection.getLength());
	}

	// -----------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#doRevertToSaved()
	 */
	public void doRevertToSaved() {
		// The outline is refreshed after the revert so it shows the reloaded text.
		super.doRevertToSaved();
		if (fOutlinePage != null)
			fOutlinePage.update();
	}

	// ---------------------------various -------------
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		// After the inherited save, the outline and folding are rebuilt from the saved text.
		super.doSave(monitor);
		if (fOutlinePage != null)
			fOutlinePage.update();
		if (fProjectionModelUpdater != null)
			fProjectionModelUpdater.update();

		IEditorInput input = getEditorInput();
		IFile file = (input instanceof IFileEditorInput) ? ((IFileEditorInput) input)
				.getFile()
				: null;

		// Only workspace files are reported to the plugin, as an absolute workspace path. Other
		// inputs are saved without notice.
		if (file != null) {
			SplusEditorPlugin.savingFile(file.getFullPath().makeAbsolute()
					.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#doSaveAs()
	 */
	public void doSaveAs() {
		super.doSaveAs();
		if (fOutlinePage != null)
			fOutlinePage.update();
		if (fProjectionModelUpdater != null)
			fProjectionModelUpdater.update();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#performSaveAs(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void performSaveAs(IProgressMonitor progressMonitor) {
		Shell shell = getSite().getShell();
		IEditorInput input = getEditorInput();

		SaveAsDialog dialog = new SaveAsDialog(shell);

		IFile original = (input instanceof IFileEditorInput) ? ((IFileEditorInput) input)
				.getFile()
				: null;
		if (original != null)
			dialog.setOriginalFile(original);

		// The dialog has to be created before setErrorMessage and setMessage can be used on it
		// below.
		dialog.create();

		IDocumentProvider provider = getDocumentProvider();
		if (provider == null) {
			// editor has been programmatically closed while the dialog was open
			return;
		}

		// When the input has been deleted on disk, the dialog warns before it opens, showing the
		// original name.
		if (provider.isDeleted(input) && original != null) {
			String message = "Error in Save As: " + original.getName();
			dialog.setErrorMessage(null);
			dialog.setMessage(message, IMessageProvider.WARNING);
		}

		// Both a cancelled dialog and a missing result mark the monitor as cancelled so the caller
		// knows nothing was saved.
		if (dialog.open() == Window.CANCEL) {
			if (progressMonitor != null)
				progressMonitor.setCanceled(true);
			return;
		}

		IPath filePath = dialog.getResult();
		if (filePath == null) {
			if (progressMonitor != null)
				progressMonitor.setCanceled(true);
			return;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The chosen path is resolved against the workspace root, so the target is always a
		// workspace file even when the original was external.
		IFile file = workspace.getRoot().getFile(filePath);

		final IEditorInput newInput = new FileEditorInput(file);
		boolean success = false;
		try {
			// aboutToChange here is paired with changed in the finally block, so the provider is
			// told the change is over even when saving fails.
			provider.aboutToChange(newInput);

			// The current document is written under the new input with overwrite set to true.
			provider.saveDocument(progressMonitor, newInput, provider
					.getDocument(input), true);
			success = true;

		} catch (CoreException x) {
			IStatus status = x.getStatus();
			// A status with CANCEL severity is dropped without a dialog. Any other status picks an
			// information, warning or error dialog from its severity, and a missing status is
			// treated as an error.
			if (status == null
					|| status.getSeverity() != IStatus.CANCEL) {
				String title = "Error in Save As";
				String msg = x.getMessage();
				if (status != null) {
					switch (status.getSeverity()) {
					case IStatus.INFO:
						MessageDialog.openInformation(shell, title, msg);
						break;
					case IStatus.WARNING:
						MessageDialog.openWarning(shell, title, msg);
						break;
					default:
						MessageDialog.openError(shell, title, msg);
					}
				} else {
					MessageDialog.openError(shell, title, msg);
				}
			}

		} catch (Exception ex) {
			String title = "Error in Save As";
			String msg = ex.getMessage();
			// A message starting with "Attempted to begin" is replaced with a hint to remove the
			// existing project file. Any other message is shown unchanged.
			if (msg != null && msg.startsWith("Attempted to begin")) {
				msg = "Failed attempting to save file onto an existing project file.  \nRemove existing file from project first.";
			}

			MessageDialog.openError(shell, title, msg);

		} finally {
			provider.changed(newInput);
			if (success) {
				// The editor moves to the new file only if the save succeeded. After a failure it
				// stays on the old input.
				setInput(newInput);
			}
		}

		if (progressMonitor != null) {
			progressMonitor.setCanceled(!success);
		}

		// The new path is reported only when the save succeeded and the old input was a workspace file.
		if (original != null && success) {
			IPath newPath = file.getFullPath();
			SplusEditorPlugin.savingFile(newPath.makeAbsolute().toString());
		}

	}

	// -----------------------------------------------
	private Class findClassOrNull(String klassName) {
		// A class that cannot be loaded gives null, so isSaveAsAllowed treats it as "input is not
		// of this type" and no error reaches the caller.
		Class klass = null;
		try {
			klass = Class.forName(klassName);
		} catch (ClassNotFoundException ex) {
			klass = null;
		}
		return klass;
	}

	public boolean isSaveAsAllowed() {
		// Classes are looked up by name so that input types absent from the running platform are
		// skipped.
		Class fileEditorInputClass = findClassOrNull("org.eclipse.ui.part.FileEditorInput");
		Class javaSourceEditorInputClass = findClassOrNull("org.eclipse.ui.internal.editors.text.JavaFileEditorInput");
		Class fileStoreEditorInputClass = findClassOrNull("org.eclipse.ui.ide.FileStoreEditorInput");
		Class externalFileEditorInputClass = findClassOrNull("com.dorvilix.splus.eclipse.editors.spluseditor.util.ExternalFileEditorInput");

		IEditorInput input = getEditorInput();

		// Save As is allowed only when the input is an instance of one of the four types that
		// loaded. Any other input type, or no input, returns false.
		return ((fileEditorInputClass != null && fileEditorInputClass
				.isInstance(input))
				|| (javaSourceEditorInputClass != null && javaSourceEditorInputClass
						.isInstance(input))
				|| (fileStoreEditorInputClass != null && fileStoreEditorInputClass
						.isInstance(input)) || (externalFileEditorInputClass != null && externalFileEditorInputClass
				.isInstance(input)));
	}

	// -----------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#doSetInput(org.eclipse.ui.IEditorInput)
	 */
	public void doSetInput(IEditorInput input) throws CoreException {

		// The outline and the toggle-comment actions are updated only after super has installed
		// the new input, because both read the new input or viewer.
		super.doSetInput(input);
		if (fOutlinePage != null)
			fOutlinePage.setInput(input);

		configureToggleCommentAction(TOGGLE_COMMENT_ACTION_CMD);
		configureToggleCommentAction(TOGGLE_COMMENT_ACTION_CMD_CTXT);
		
		// mark the parse tree as stale whenever the document changes
		if (m_listenedDocument != null)
			m_listenedDocument.removeDocumentListener(m_parseTreeListener);
		m_listenedDocument = getDocumentProvider().getDocument(input);
		m_listenedDocument.addDocumentListener(m_parseTreeListener);
		// The tree is parsed right away so that getParseTree is valid before the first edit.
		updateParseTree();	
	}

	/**
	 * Parses the full document text into a new tree and clears the stale flag. The cost grows with
	 * document size on every call.
	 */
	public void updateParseTree() {
		IEditorInput input = getEditorInput();
		String text = getDocumentProvider().getDocument(input).get();		
		m_parseTree = SplusParseTreeBuilder.getInstance().getParseTree(text);
		m_updateParseTree = false;
	}

	public PObject getParseTree() {
		// Reparses only when an edit happened since the last parse; otherwise the cached tree is
		// returned.
		if (m_updateParseTree) {
			updateParseTree();
		}
		return m_parseTree;
	}
	
	// Defines which actions appear in the editor context menu.
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);

		menu.add(new Separator());		
		
		addAction(menu, SplusEditor.FORMAT_ACTION_CMD_CTXT);		

		addAction(menu, SplusEditor.TOGGLE_COMMENT_ACTION_CMD_CTXT);
		
		addAction(menu, ITextEditorActionConstants.SHIFT_RIGHT);

		addAction(menu, ITextEditorActionConstants.SHIFT_LEFT);
		
		menu.add(new Separator());		
		
		addAction(menu, SplusEditor.FOLDING_ACTION_CMD_CTXT);

		menu.add(new Separator());		

		addAction(menu, SplusEditor.RUN_ACTION_CMD_CTXT);		

		addAction(menu, SplusEditor.SRC_CUR_FILE_ACTION_CMD_CTXT);		

		menu.add(new Separator());
		addAction(menu, SplusEditor.FIND_ACTION_CMD_CTXT);		
		
		// This action's label is rebuilt each time the menu opens to show the selected text.
		IAction findCfAction = getAction(SplusEditor.EDIT_CUR_FXN_ACTION_CMD_CTXT);
		String selString = getSelectedText(false);

		int len = selString.length();
		// Long selections are cut to ten characters. Example: "plotResiduals" (13 characters)
		// becomes the label Find "plotResidu...".
		if (len > 10) {
			selString = selString.substring(0,10) + "...";			
		}
		findCfAction.setText("Find \"" + selString + "\"");		
		// Both find entries are disabled when nothing is selected, because they work on the
		// selected text.
		findCfAction.setEnabled((len !=0));
		addAction(menu, SplusEditor.EDIT_CUR_FXN_ACTION_CMD_CTXT);
		
		IAction findCfreAction = getAction(SplusEditor.FIND_CUR_FXN_REFS_ACTION_CMD_CTXT);
		findCfreAction.setEnabled((len !=0));
		addAction(menu, SplusEditor.FIND_CUR_FXN_REFS_ACTION_CMD_CTXT);
		addAction(menu, SplusEditor.COPY_TO_CONSOLE_ACTION_CMD_CTXT);				
		
		menu.add(new Separator());		
		
		addAction(menu, SplusEditor.HELP_TOPIC_ACTION_CMD_CTXT);
		
	}

	public Object getAdapter(Class required) {
		if (IContentOutlinePage.class.equals(required)) {
			// The outline page is created once, on first request, and reused. Its input is set
			// only when the editor already has one; doSetInput updates it later.
			if (fOutlinePage == null) {
				fOutlinePage = new SplusContentOutlinePage(
						getDocumentProvider(), this);
				if (getEditorInput() != null)
					fOutlinePage.setInput(getEditorInput());
			}
			return fOutlinePage;
		}

		// After the outline check, projection adapters such as the projection annotation model are
		// tried before falling back to the inherited adapters.
		if (fProjectionSupport != null) {
			Object adapter = fProjectionSupport.getAdapter(getSourceViewer(),
					required);
			if (adapter != null) {
				return adapter;
			}
		}

		return super.getAdapter(required);
	}

	/*
	 * (non-Javadoc) Method declared on AbstractTextEditor
	 */
	protected void initializeEditor() {
		super.initializeEditor();
		IPreferenceStore store = EditorsPlugin.getDefault()
				.getPreferenceStore();

		// The configuration uses the shared text-editor preference store, so it takes its settings
		// from that store.
		fSplusSourceViewerConfiguration = new SplusSourceViewerConfiguration(
				this, store);
		setSourceViewerConfiguration(fSplusSourceViewerConfiguration);
	}

	// -----------------------------------------------
	protected ISourceViewer createSourceViewer(Composite parent,
			IVerticalRuler ruler, int styles) {

		// The annotation access and overview ruler must exist before the ProjectionViewer is
		// built, because its constructor is handed getOverviewRuler().
		fAnnotationAccess = createAnnotationAccess();
		fOverviewRuler = createOverviewRuler(getSharedColors());
		ISourceViewer viewer = new ProjectionViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);	
		
		// Called for its effect of creating the decoration support for this viewer, which also
		// runs configureSourceViewerDecorationSupport.
		getSourceViewerDecorationSupport(viewer);

		KeyListener keyListener = new KeyListener() {
			public void keyReleased(KeyEvent e) {
				// Escape is handled on key release and is passed to the S-PLUS connection through
				// doEscape.
				if (e.keyCode == SWT.ESC) {
					doEscape();
				} else if (e.keyCode == SWT.BS) {
					IContentAssistant contentAssistant = fSplusSourceViewerConfiguration
							.getContentAssistant();

					// even with content assist enabled, we need to recompute
					// where
					// the completions should be shown.
					String lastWord = fSplusSourceViewerConfiguration
							.getSplusCompletionProcessor()
							.getWordSoFar(viewer, viewer.getTextWidget().getCaretOffset(), 1);

					if (lastWord == null || lastWord.length() == 0)
						return; // let Backspace handler work

					contentAssistant.showPossibleCompletions();
				}
			}

			public void keyPressed(KeyEvent e) {
			}
		};
		viewer.getTextWidget().addKeyListener(keyListener);

		FocusListener focusListener = new FocusListener() {
			public void focusGained(FocusEvent e) {
				try {
					IEditorInput input = getEditorInput();

					String fileName = null;
					// External files show their operating-system path in the status line, and
					// workspace files show their workspace-relative path. For other inputs the
					// status line is left unchanged.
					if (input instanceof ExternalFileEditorInput) {
						fileName = ((ExternalFileEditorInput) input)
								.getFullPath().toOSString();
					} else if (input instanceof FileEditorInput) {
						IFile file = ((FileEditorInput) input).getFile();
						IPath path = file.getFullPath().makeRelative();
						fileName = path.toString();
					}
					if (fileName != null) {
						getEditorSite().getActionBars().getStatusLineManager()
								.setMessage(fileName);
					}
				} catch (Exception ex) {
					// Errors while updating the status line are only printed so that a focus
					// change cannot fail.
					ex.printStackTrace();
				}
			}

			public void focusLost(FocusEvent e) {
			}
		};
		viewer.getTextWidget().addFocusListener(focusListener);

		return viewer;
	}
	
	// -----------------------------------------------
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.texteditor.StatusTextEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {

		super.createPartControl(parent);
		ProjectionViewer projectionViewer = (ProjectionViewer) getSourceViewer();

		// Error and warning annotations inside a collapsed region are summarised on the folded
		// line, so they stay visible.
		fProjectionSupport = new ProjectionSupport(projectionViewer,
				getAnnotationAccess(), getSharedColors());
		fProjectionSupport
				.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error");
		fProjectionSupport
				.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning");
		fProjectionSupport.install();

		// The default colour is captured before any custom colour replaces it, otherwise it could
		// not be restored later.
		fDefaultBackgroundColor =  projectionViewer.getTextWidget().getBackground();
		
		Color customBackgroundColor = SplusEditorPreferencePage.getBackground();
		if (customBackgroundColor != null) {
			projectionViewer.getTextWidget().setBackground(customBackgroundColor);
		}
		
		fProjectionModelUpdater = new DefaultSplusFoldingStructureProvider();
		if (fProjectionModelUpdater != null) {
			// The folding provider needs the projection support installed above, so it has to come
			// after fProjectionSupport.install.
			fProjectionModelUpdater.install(this, projectionViewer);
		}

		// default is to have folding on. we shd work out how to read
		// this from the preference manager for the Projection model
		// alternatively some other way to save folding status + un/folding on
		// entry
		projectionViewer.doOperation(ProjectionViewer.TOGGLE);
		projectionViewer.doOperation(ProjectionViewer.EXPAND_ALL);
	}

	// -----------------------------------------------
	protected void adjustHighlightRange(int offset, int length) {
		ISourceViewer viewer = getSourceViewer();
		if (viewer instanceof ITextViewerExtension5) {
			ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
			// Unfolds any collapsed regions covering the range so a highlighted range is not
			// hidden inside a fold.
			extension.exposeModelRange(new Region(offset, length));
		}
	}

	public void highlightRange(int offset, int length) {
		// Sets the highlight range, moving the cursor to it, and then selects the same span.
		super.setHighlightRange(offset, length, true);
		this.getViewer().setSelectedRange(offset, length);
	}

	public ISourceViewer getViewer() {
		return this.getSourceViewer();
	}

	public void setEditable(boolean editable) {
		getSourceViewer().setEditable(editable);
	}
		
	
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		// The event goes to the viewer configuration first, so colour and syntax settings are
		// updated before the inherited handling runs.
		SplusSourceViewerConfiguration config = (SplusSourceViewerConfiguration) getSourceViewerConfiguration();

		if (config != null) {
			config.handlePropertyChangeEvent(event);
		}
		// Only the custom-background and background-font properties reapply the background, using
		// the saved default when no custom colour is set.
		if (event.getProperty().equals("editorCustomBackground")
				|| event.getProperty().equals("editorBackgroundFont")) {
			Color customBackgroundColor = SplusEditorPreferencePage.getBackground();
			if (customBackgroundColor == null) {
				// revert to default background color
				getViewer().getTextWidget().setBackground(fDefaultBackgroundColor);
			} else {
				getViewer().getTextWidget().setBackground(customBackgroundColor);
			}
		}
		super.handlePreferenceStoreChanged(event);
	}

	// -----------------------------------------------
	// signals an escape to the default connection
	private void doEscape() {
		// Only a DefaultConnection is told about the escape; any other connection type ignores it.
		NoConnection connection = SplusEditorPlugin.getDefault()
				.getConnection();
		if (connection instanceof DefaultConnection) {
			((DefaultConnection) connection).setEscaped();
		}
	}
	
	/* (non-Javadoc)
	 * Method declared on AbstractTextEditor
	 */
	protected void rulerContextMenuAboutToShow(IMenuManager menu) {
		super.rulerContextMenuAboutToShow(menu);
		
		// projection menu
		MenuManager projectionMenu= new MenuManager("Folding", "projection"); //$NON-NLS-1$ //$NON-NLS-2$
		// The Folding submenu goes into the ruler menu's "rulers" group. Its two entries are
		// looked up by action id, so those ids must be registered on this editor.
		menu.appendToGroup("rulers",projectionMenu); //$NON-NLS-1$
		
		projectionMenu.add(getAction("FoldingToggle")); //$NON-NLS-1$
		projectionMenu.add(getAction("FoldingExpandAll")); //$NON-NLS-1$
	}
		
	// -----------------------------------------------
	// Puts the S-PLUS editor preference page first, ahead of the inherited pages.
	protected String[] collectContextMenuPreferencePages() {
		// Builds a new array one longer than the inherited one with this editor's page in slot
		// zero. Example: inherited [A, B] gives [S-PLUS page, A, B].
		String[] parentIDs = super.collectContextMenuPreferencePages();		
		String SPLUS_EDITOR_PAGE_ID = "com.dorvilix.splus.eclipse.editors.spluseditor.preferences.SplusEditorPreferencePage";
		String[] myIDs = new String[parentIDs.length + 1];
		for (int i = 0; i < parentIDs.length; i++) {
			if (i == 0) {
				myIDs[0] = SPLUS_EDITOR_PAGE_ID;
			}
			myIDs[i+1] = parentIDs[i]; 			
		}
		return myIDs;
	}
}
