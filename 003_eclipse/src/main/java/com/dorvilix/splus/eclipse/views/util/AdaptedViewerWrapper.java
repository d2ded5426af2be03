/*
 * Hosts the console's text viewer: a projection viewer with a prompt ruler column, whose copy, cut
 * and paste go to the wrapper's own handlers. Lines are colored by whether the document marks them
 * as history output or as input. Edits on lines before the current input base are vetoed, and a
 * character typed there is appended to the end of the document instead. Arrow keys report history
 * steps to the document, Escape clears pending input while the engine is idle, and the Ctrl state
 * is mirrored into the document. The content assist popup state decides whether Backspace reopens
 * completions and whether Escape clears input.
 */
package com.dorvilix.splus.eclipse.views.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusCompletionProcessor;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusAnnotationHover;
import com.dorvilix.splus.eclipse.preferences.SplusConsolePreferencePage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;

public class AdaptedViewerWrapper extends ViewerWrapper implements LineStyleListener, LineBackgroundListener,
		VerifyListener, MouseListener, KeyListener, IDocumentListener,
		IHistoryListener {


	public static final Color DEFAULT_INPUT_COLOR = new Color(null,0,0,127);
	
	/**
	 * Read from the preference page when this instance's field initializers run, which is after
	 * the superclass constructor returns; propertyChange replaces it when the input color
	 * preference changes.
	 */
	protected Color INPUT_COLOR = getInputColor();
	/**
	 * Assigned only after super returns, so keyPressed and doEscape, which dereference it, depend
	 * on construction having finished.
	 */
	private SplusConsoleSourceViewerConfiguration m_splusConsoleSourceViewerConfig = null;

	public AdaptedViewerWrapper(final Composite parent, final int style,
			final ConsoleHistoryDocument document, final IWorkbenchPart part) {
		super(parent, style, document, part);
		// The cast relies on m_viewer holding the ProjectionViewer built in createViewer.
		final ProjectionViewer projectionViewer = (ProjectionViewer)this.m_viewer;
		m_splusConsoleSourceViewerConfig = new SplusConsoleSourceViewerConfiguration();
		// JFace's configure asks the configuration for its content assistant, so
		// getSplusContentAssistant and getSplusCompletionProcessor return null until this call has
		// run.
		projectionViewer.configure(m_splusConsoleSourceViewerConfig);
	}

	@Override
	protected void createViewer(final Composite parent, final AbstractDocument document, final int style) {

		final ConsoleHistoryDocument consoleDocument = (ConsoleHistoryDocument)document;
		
		// The same width is given to the ruler and to the prompt column so that the column fills
		// the gutter.
		final int rulerWidth = 12;
		final CompositeRuler compositeRuler = new CompositeRuler(rulerWidth);
		compositeRuler.setModel(consoleDocument);
		final IAnnotationAccess access = new DefaultMarkerAnnotationAccess();
		final PromptRulerColumn column = new PromptRulerColumn(consoleDocument, rulerWidth, access);
		// PromptAnnotation is created with TYPE_UNKNOWN, so registering that type lets this column
		// draw the prompt markers.
		column.addAnnotationType(Annotation.TYPE_UNKNOWN);
		compositeRuler.addDecorator(0, column);
		
		// No overview ruler is passed. The text widget is subclassed so that StyledText's copy,
		// cut and paste, whether from key bindings or actions, reach doCopy, doCut and doPaste.
		m_viewer = new ProjectionViewer(parent, compositeRuler, null, true, style ) {
			@Override
			protected StyledText createTextWidget(final Composite parent, final int styles) {
				return new StyledText(parent, styles) {
					@Override
					public void copy() {
						doCopy();
					}
					@Override
					public void cut() {
						doCut();
					}
					@Override
					public void paste() {
						doPaste();
					}
				};
			}
		};

		// The gutter column takes the text background so that it blends with the text area.
		column.getControl().setBackground(m_viewer.getTextWidget().getBackground());

	}

	/**
	 * Styles the whole line with a single range. History lines of OUTPUT_TYPE get the output color; all
	 * other history lines and every input line get the input color. On BadLocationException the
	 * range keeps start 0 and length 0.
	 */
	public void lineGetStyle(final LineStyleEvent event) {
		final ConsoleHistoryDocument consoleDocument = (ConsoleHistoryDocument)this.m_document;
		final StyleRange style = new StyleRange();
		try {
			// The range spans the whole line, delimiter included; for a line starting at offset 35
			// with length 12, any lineOffset in it gives start 35 and length 12.
			final int lineNumber = this.m_document.getLineOfOffset(event.lineOffset);
			style.start = this.m_document.getLineOffset(lineNumber);
			style.length = this.m_document.getLineLength(lineNumber);
			// Only the first FontData entry is used; both values stay null when no console font is
			// set, and then no font information is added to the range.
			FontData fontData = CONSOLE_FONT == null ? null : CONSOLE_FONT.getFontData()[0];
			Font font = CONSOLE_FONT;
			
			// Lines at or beyond currentInputBase are the pending input and always take the input
			// color.
			if(lineNumber>=0&&lineNumber<consoleDocument.currentInputBase()){
				if(consoleDocument.lineType(lineNumber)==ConsoleHistoryDocument.OUTPUT_TYPE){
					style.foreground = OUTPUT_COLOR;
				} else {
					style.foreground = INPUT_COLOR;
				}
			} else {
				style.foreground = INPUT_COLOR;
			}
			
			if (font != null && fontData != null) {
				setLineInfo(font, fontData, style);
			}
		} catch (final BadLocationException f) {
			// The range keeps its default values and is still handed to the event below.
			f.printStackTrace();
		}

		// Set the line's style information.
		event.styles = new StyleRange[] { style };
	}

	/**
	 * Set by verifyText when typing on a history line is vetoed, and read and cleared by
	 * keyPressed, which then appends the typed character at the end of the document.
	 */
	private boolean m_rejectedText = false;
	public void verifyText(final VerifyEvent event) {
		//prevents rewriting of text       
		if (event.widget instanceof StyledText) {
			try{
				final ConsoleHistoryDocument consoleDocument = (ConsoleHistoryDocument)this.m_document;
				final int offset = event.start;
				final int lineNumber = this.m_document.getLineOfOffset(offset);
				final int inputBase = consoleDocument.currentInputBase();

				if(inputBase>=0 && lineNumber>=0 && lineNumber<inputBase){
					event.doit = false;
					// Deletions (empty text) and a bare line delimiter are vetoed without raising
					// the flag, so nothing is appended for them.
					m_rejectedText = event.text.length() > 0
					&& !event.text.equals(ConsoleHistoryDocument.g_lineDelimiter);
				}

			} catch (final BadLocationException e) {
				e.printStackTrace();
			}

		}
	}

	public void keyReleased(final KeyEvent event) {
		super.keyReleased(event);

		// Only releasing the Ctrl key itself clears the state; releasing another key while Ctrl is
		// held leaves it set.
		if(event.keyCode == SWT.CTRL) {
			((ConsoleHistoryDocument)m_document).setCtrlDown(false);
		}

	}

	@Override
	protected void doPaste() {
		// Clipboard text is handed to the document's static copyToConsole rather than inserted at
		// the caret; a clipboard without text does nothing.
		final Object contents = getClipboard().getContents(TextTransfer.getInstance());
		if (contents != null) {
			ConsoleHistoryDocument.copyToConsole(contents.toString());
		}
	}

	public void keyPressed(final KeyEvent event) {
		super.keyPressed(event);
		// Any key pressed with Ctrl held, or Ctrl itself, only records the Ctrl state and skips
		// the handling below.
		if ((event.stateMask & SWT.CTRL) == SWT.CTRL
				|| event.keyCode == SWT.CTRL) {
			((ConsoleHistoryDocument)m_document).setCtrlDown(true);
		} else {
			//if auto completes are configured for the console
			//then make sure to keep the completes window open
			//when deleting of ignored characters
			if (!m_splusConsoleSourceViewerConfig.getSplusContentAssistant().isPopupActive())
			{
				//if backspace key is pressed
				if( event.keyCode == SWT.BS )
				{
					// Backspace with no popup showing reopens the proposals while a word is still
					// left before the caret.
					SplusConsoleContentAssistant contentAssistant = m_splusConsoleSourceViewerConfig.getSplusContentAssistant();
					SplusCompletionProcessor completionProcessor = 
						m_splusConsoleSourceViewerConfig.getSplusCompletionProcessor();
					String wordSoFar = completionProcessor.getWordSoFar( m_viewer, m_viewer.getTextWidget().getCaretOffset(), 1 );
						
					//if there is something in the 'word so far' then... 
					if( wordSoFar != null && wordSoFar.length() != 0 )
					{
						//... show the contexts
						contentAssistant.showPossibleCompletions();
					}
					// Returns before the rejected-text flag is read or reset.
					return;
				}

				if (event.keyCode == SWT.ARROW_UP
						|| event.keyCode == SWT.ARROW_DOWN) {
					final ConsoleHistoryDocument consoleDocument = (ConsoleHistoryDocument)this.m_document;
					//regular up or down
					event.doit = false;
					final int pos = consoleDocument.getSelectedInputBlock();
					int nPos = -1;
					if (event.keyCode == SWT.ARROW_UP) {
						if (pos < 0) {
							nPos = consoleDocument.inputBlockCount() - 1;
						} else if (pos > 0) {
							nPos = pos - 1;
						}
					} else if (pos >= 0 && pos < (consoleDocument.inputBlockCount() - 1)) {
						nPos = pos + 1;
					}
					// true means an upward step; the document handles the actual history change.
					consoleDocument.notifyHistoryUpDownChange(event.keyCode == SWT.ARROW_UP);
										
					// Keeps the input line, where the history entry appears, in view.
					showEnd();
					
				}

				final String uni = String.valueOf(event.character);
				if (uni != null) {
					// The preceding verify vetoed this key on a history line, so the character is
					// redirected to the end of the document, which is the input area.
					if(m_rejectedText){
						try {
							final ConsoleHistoryDocument consoleDocument = (ConsoleHistoryDocument)this.m_document;
							consoleDocument.replace(consoleDocument.getLength(),0,uni);
							showEnd();
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
				}
				// Reset after each key that reaches this point, so a veto affects one keystroke
				// only.
				m_rejectedText = false;
			}
		}
	}

	public void verifyKey(final VerifyEvent event) {
		super.verifyKey(event);
	}

	@Override
	protected void doEscape() {
		if (this.m_document instanceof ConsoleHistoryDocument) {
			final ConsoleHistoryDocument consoleDocument = (ConsoleHistoryDocument)this.m_document;
			// Connections that are not a DefaultConnection make Escape do nothing here.
			final NoConnection connection = SplusEditorPlugin.getDefault().getConnection(); 
			if (connection instanceof DefaultConnection) {
				// While the engine is busy Escape goes to the superclass handler; while idle it
				// clears the input unless a completion popup is showing, in which case the key
				// only closes the popup.
				if(!((DefaultConnection)connection).isEngineBusy()) {
					// Retrieve the ConsoleViewContentAssistant configured for this console.
					// Make sure the auto complete result window is not currently active.
					// Only clear input if the suggested completions are not active.
					if (!m_splusConsoleSourceViewerConfig.getSplusContentAssistant().isPopupActive())
					{
						consoleDocument.clearInput();
					}

				} else {
					super.doEscape();
				}
			}
		}
	}

	@Override
	protected String getLinePrompt(final int lineNumber) {
		final ConsoleHistoryDocument consoleDocument = (ConsoleHistoryDocument)this.m_document;
		// Only the three types below index PREFIX. Every other line type has an empty prompt.
		final int type = consoleDocument.lineType(lineNumber);
		switch (type) {
		case ConsoleHistoryDocument.INITIAL_TYPE:
		case ConsoleHistoryDocument.CONTINUE_TYPE:
		case ConsoleHistoryDocument.CONTINUE_STRING_TYPE:
			return ConsoleHistoryDocument.PREFIX[type];
		}
		
		return "";
	}

	public void documentChanged(final DocumentEvent event) {
	
	}

@Override
protected String[] getPreferencePageIds() {
	// Identifies the console preference page by its id string.
	return new String[] { "com.dorvilix.splus.eclipse.editors.spluseditor.preferences.SplusConsolePreferencePage" };
}


	
	
	/**
	 * This getter and the ones below take their preference keys and values from the console
	 * preference page; propertyChange compares the event's property with the input color key.
	 */
	protected String getInputColorPreferenceName() {
		return SplusConsolePreferencePage.getConsolePreferencePage().inputPropertyName();
	}
	
	@Override
	protected String getOutputColorPreferenceName() {
		return SplusConsolePreferencePage.getConsolePreferencePage().outputPropertyName();
	}

	@Override
	protected String getFontPreferenceName() {
		return SplusConsolePreferencePage.getConsolePreferencePage().fontPropertyName();
	}

	@Override
	protected String getBackgroundPreferenceName() {
		return SplusConsolePreferencePage.getConsolePreferencePage().backgroundPropertyName();
	}

	@Override
	protected String getBackgroundColorPreferenceName() {
		return SplusConsolePreferencePage.getConsolePreferencePage().backgroundColorPropertyName();
	}

	@Override
	protected Color getBackgroundColor() {
		return SplusConsolePreferencePage.getConsoleViewBackground();
	}

	@Override
	protected FontData getPreferenceFont() {
		return SplusConsolePreferencePage.getConsoleViewConsoleFont();
	}

	/**
	 * Supplies the initial value of INPUT_COLOR.
	 */
	protected Color getInputColor() {
		return SplusConsolePreferencePage.getConsoleViewInputColor();
	}

	@Override
	protected Color getOutputColor() {
		return SplusConsolePreferencePage.getConsoleViewOutputColor();
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		if (event.getProperty().equals(getInputColorPreferenceName())) {
			// The new value may be an RGB object or its string form, which StringConverter.asRGB
			// parses.
			final Object value = event.getNewValue();

			RGB rgb = null;
			if (value instanceof RGB)
				rgb = (RGB) value;
			else
				rgb = StringConverter.asRGB((String)value);

			INPUT_COLOR = SplusEditorPlugin.getDefault().getSplusColorProvider().
			getColor(rgb);
			// Invalidating the presentation makes lineGetStyle run again and pick up the new
			// INPUT_COLOR.
			m_viewer.invalidateTextPresentation();
			m_viewer.refresh();
		} else {
			// Every other property, output color and font included, is handled by the superclass.
			super.propertyChange(event);
		}
	}


	/**
	 * Source viewer configuration for the console view, providing the
	 * annotation hover and the content assistant.
	 */
	private class SplusConsoleSourceViewerConfiguration extends SourceViewerConfiguration
	{
		
		/**
		 * Both stay null until getContentAssistant runs, and each call to it replaces both with
		 * new instances.
		 */
		private SplusConsoleContentAssistant _splusContentAssistant = null;
		private SplusCompletionProcessor _splusCompletionProcessor = null;
	
		/* (non-Javadoc)
		 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAnnotationHover(org.eclipse.jface.text.source.ISourceViewer)
		 */
		public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
			return new SplusAnnotationHover();
		}
		
		/**
		 * Create, configure and return the content assistant associated with this source viewer configuration.
		 *
		 * @param sourceViewer
		 * @return the configured content assistant
		 */
		public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
		{				
			// create content assistant
			_splusContentAssistant = new SplusConsoleContentAssistant();
			
			// configure content assistant
			_splusCompletionProcessor = new SplusCompletionProcessor(_splusContentAssistant);
			_splusContentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
	        _splusContentAssistant.setContentAssistProcessor(_splusCompletionProcessor, IDocument.DEFAULT_CONTENT_TYPE);
	        // Shared completion settings are read from the editors' preference store; the setter
	        // calls below follow it, so they take effect for the options they set.
	        SplusCompletionProcessor.configure(_splusContentAssistant, EditorsPlugin.getDefault().getPreferenceStore());
			_splusContentAssistant.enableAutoActivation(true);
			// Proposals open automatically 500 ms after an activation character.
			_splusContentAssistant.setAutoActivationDelay(500);
			_splusContentAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
			_splusContentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
			_splusContentAssistant.setContextInformationPopupBackground(SplusEditorPlugin.getDefault().getSplusColorProvider().getColor(new RGB(150,150,0)));
			// With auto insert off, a single proposal is still shown rather than inserted, and
			// prefix completion is off as well.
			_splusContentAssistant.enableAutoInsert(false);
			_splusContentAssistant.enablePrefixCompletion(false);			
			return _splusContentAssistant;
		}
		
		public SplusCompletionProcessor getSplusCompletionProcessor()
		{
			return _splusCompletionProcessor;
		}

		/**
		 * Gets the _splusContentAssistant.
		 *
		 * @return Returns a SplusConsoleContentAssistant
		 */
		public SplusConsoleContentAssistant getSplusContentAssistant() {
			return _splusContentAssistant;
		}
	}
	
	/**
	 * Extension of ContentAssistant to monitor content assist sessions for Auto Complete results.
	 *
	 */
	private class SplusConsoleContentAssistant extends ContentAssistant implements ICompletionListener
	{
		/**
		 * Tracks the session through the listener that this assistant registers on itself in its
		 * constructor.
		 */
		private boolean _assistActive = false;
		
		public SplusConsoleContentAssistant()
		{
			_assistActive = false;
			this.addCompletionListener(this);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.text.contentassist.ICompletionListener#assistSessionEnded(org.eclipse.jface.text.contentassist.ContentAssistEvent)
		 */
		public void assistSessionEnded(ContentAssistEvent event)
		{
			_assistActive = false;
		}
  
		/* (non-Javadoc)
		 * @see org.eclipse.jface.text.contentassist.ICompletionListener#assistSessionStarted(org.eclipse.jface.text.contentassist.ContentAssistEvent)
		 */
		public void assistSessionStarted(ContentAssistEvent event)
		{
			_assistActive = true;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.text.contentassist.ICompletionListener#selectionChanged(org.eclipse.jface.text.contentassist.ICompletionProposal, boolean)
		 */
		public void selectionChanged(ICompletionProposal proposal, boolean smartToggle)
		{
			// not used
		}
		
		/**
		 * Whether a proposal or context information popup is currently shown.
		 * Falls back to the tracked assist session state if the popup
		 * state cannot be queried.
		 */
		public boolean isPopupActive()
		{
			Boolean cinfo = null, pin = null;
			try {

				// Looked up by reflection on ContentAssistant itself; when either lookup or either
				// call fails, one or both results stay null.
				Method _is_context_info_popup_active_method_ = ContentAssistant.class.getDeclaredMethod("isContextInfoPopupActive");
				Method _is_proposal_popup_active_method_ = ContentAssistant.class.getDeclaredMethod("isProposalPopupActive");

				cinfo = (Boolean)_is_context_info_popup_active_method_.invoke(this);
				pin = (Boolean)_is_proposal_popup_active_method_.invoke(this);
			} catch (NoSuchMethodException e) {
				// do nothing. this will happen when the checks find methods that don't exist on the Eclipse version
				// being used at runtime
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
			// For example, a showing context popup and a hidden proposal popup give true; if
			// either result is missing, the session flag decides.
			if( cinfo != null && pin != null )
				return  cinfo.booleanValue() || pin.booleanValue();
			return _assistActive;
		}
	}
}
