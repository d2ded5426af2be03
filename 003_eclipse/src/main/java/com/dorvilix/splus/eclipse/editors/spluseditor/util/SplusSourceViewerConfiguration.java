/*
 * Configures the S-Plus source viewer by tying each document partition type to its scanner, indent
 * strategy, comment prefix, content assist, hovers and hyperlink detectors. The constructor builds
 * per-editor scanners for comments and both kinds of strings, while code in the default partition
 * uses a scanner shared through the plugin. handlePropertyChangeEvent passes preference changes to
 * whichever scanners depend on them and redraws the editor text. Both the presentation reconciler
 * and the content assistant are tied to the "__splus_partitioning" partitioning, so partition
 * types are looked up against the same partitioning.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.AbstractSplusScanner;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusCodeScanner;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusCommentScanner;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusCompletionProcessor;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusElementHyperlinkDetector;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusStringScanner;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultAutoIndentStrategy;
import org.eclipse.jface.text.IAutoIndentStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.DefaultHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

public class SplusSourceViewerConfiguration extends SourceViewerConfiguration {

    /**
     * Gives every character in the scanned range one token carrying the given attribute, since no
     * rules are added and the default token covers everything unmatched.
     */
    static class SingleTokenScanner extends BufferedRuleBasedScanner {
        public SingleTokenScanner(TextAttribute attribute) {
            setDefaultReturnToken(new Token(attribute));
        }
    }
 
    /**
     * Both set by getContentAssistant and stay null until the viewer asks for an assistant.
     */
    private SplusCompletionProcessor fSplusCompletionProcessor;
    private ContentAssistant fContentAssistant;
    private AbstractSplusScanner fSinglelineCommentScanner;
    private AbstractSplusScanner fDblQuoteStringScanner;
    private AbstractSplusScanner fQuoteStringScanner;
    private IPreferenceStore fPreferenceStore;
    private SplusEditor feditor;
    
    /**
     * The scanners are built here rather than on demand, so handlePropertyChangeEvent can consult
     * them from the start.
     */
    public SplusSourceViewerConfiguration(SplusEditor editor, IPreferenceStore preferenceStore) {
    	super();
    	this.fPreferenceStore= preferenceStore;
    	this.feditor = editor;

    	// All three scanners share the plugin's color provider, preference store and editor; this
    	// one also gets the string "splus_single_line_comment".
    	fSinglelineCommentScanner= new SplusCommentScanner(SplusEditorPlugin.getDefault().getSplusColorProvider(), fPreferenceStore,feditor, "splus_single_line_comment");
    	// The two string scanners differ only in the boolean: false here for the double-quote
    	// scanner and true for the single-quote scanner below.
    	fDblQuoteStringScanner = new SplusStringScanner(SplusEditorPlugin.getDefault().getSplusColorProvider(), fPreferenceStore,feditor, false);
    	fQuoteStringScanner = new SplusStringScanner(SplusEditorPlugin.getDefault().getSplusColorProvider(), fPreferenceStore,feditor, true);
    }
    
    /**
     * Each scanner is checked on its own, so one event may update several scanners and invalidate
     * the presentation more than once; invalidating makes the viewer repaint with the new
     * attributes.
     */
    public void handlePropertyChangeEvent(PropertyChangeEvent event)  {
        if (fSinglelineCommentScanner.affectsBehavior(event)) {
        	fSinglelineCommentScanner.adaptToPreferenceChange(event);
        	feditor.getViewer().invalidateTextPresentation();
        }
        if (fDblQuoteStringScanner.affectsBehavior(event)) {
        	fDblQuoteStringScanner.adaptToPreferenceChange(event);
        	feditor.getViewer().invalidateTextPresentation();
        }
        if (fQuoteStringScanner.affectsBehavior(event)) {
            fQuoteStringScanner.adaptToPreferenceChange(event);
        	feditor.getViewer().invalidateTextPresentation();
        }
        
        // The code scanner is shared through the plugin rather than owned here, and it must be a
        // SplusCodeScanner or the cast fails.
        SplusCodeScanner splusCodeScanner = (SplusCodeScanner) SplusEditorPlugin.getDefault().getSplusCodeScanner();
        if ( splusCodeScanner.affectsBehavior(event)) {
        	splusCodeScanner.adaptToPreferenceChange(event);
        	feditor.getViewer().invalidateTextPresentation();
        }
    }
    
    /*
     * @see SourceViewerConfiguration#getConfiguredContentTypes(ISourceViewer)
     */
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
        // These names must be the same strings that getPresentationReconciler registers damagers
        // and repairers for.
        return new String[] { 
        		IDocument.DEFAULT_CONTENT_TYPE,
				"__splus_quote_string",
				"__splus_dbl_quote_string",
				"__splus_single_line_comment",
		};
    }
    /*
     * @see SourceViewerConfiguration#getAnnotationHover(ISourceViewer)
     */
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        return new SplusAnnotationHover();
    }
    
    public IAutoIndentStrategy getAutoIndentStrategy(ISourceViewer sourceViewer,String contentType) {
        // Only code in the default partition gets the S-Plus indent strategy; strings and comments
        // use the default one.
        return IDocument.DEFAULT_CONTENT_TYPE.equals(contentType) ?
        		new SplusAutoIndentStrategy() : 
				new DefaultAutoIndentStrategy();
	}
    
    /**
     * Both the reconciler and the content assistant use this value, so changing it here changes it
     * for both.
     */
    public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
    	return "__splus_partitioning";
	}
    
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
    {
    	// Each call builds a new assistant and processor and replaces the ones in the fields, so
    	// the getters below return the latest.
    	fContentAssistant = new ContentAssistant();
    	
		fSplusCompletionProcessor = new SplusCompletionProcessor(fContentAssistant);


        fContentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
        // The processor is registered only for the default partition, so no proposals are offered
        // inside strings or comments.
        fContentAssistant.setContentAssistProcessor(fSplusCompletionProcessor, IDocument.DEFAULT_CONTENT_TYPE);
        
        // The settings applied after this call take precedence over any of the same settings it
        // makes.
        SplusCompletionProcessor.configure(fContentAssistant, fPreferenceStore);

        fContentAssistant.enableAutoActivation(true);

        // Auto-activation opens proposals 500 milliseconds after a trigger.
        fContentAssistant.setAutoActivationDelay(500);
        fContentAssistant.setProposalPopupOrientation(ContentAssistant.PROPOSAL_OVERLAY);
        fContentAssistant.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_ABOVE);
        fContentAssistant.setContextInformationPopupBackground(SplusEditorPlugin.getDefault().getSplusColorProvider().getColor(new RGB(150, 150, 0)));
        fContentAssistant.enablePrefixCompletion(false);

        return fContentAssistant;
	}
    
    /**
     * Returns null until getContentAssistant(ISourceViewer) has run.
     */
    public ContentAssistant getContentAssistant()
    {
    	return fContentAssistant;
    }
    
    public SplusCompletionProcessor getSplusCompletionProcessor()
    {
    	return fSplusCompletionProcessor;
    }
    
    public String getDefaultPrefix(ISourceViewer sourceViewer, String contentType) {
		// Only the default partition gets "#" as its default prefix; every other partition gets
		// null.
		return IDocument.DEFAULT_CONTENT_TYPE.equals(contentType) ? "#" : null;
	}
    
    public String[] getDefaultPrefixes(ISourceViewer sourceViewer, String contentType) {
		// Returns "#" for every content type, unlike getDefaultPrefix.
		return new String[] { "#" };
	}
    
    /**
     * A new selector is returned on each call, and it is the same for all content types.
     */
    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
    	return new SplusDoubleClickSelector();
	}
    
    public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
		// Either a tab or four spaces counts as one indent level.
		return new String[] { "\t", "    "};
	}
    
    /**
     * For each partition type one DefaultDamagerRepairer serves as both damager and repairer, so
     * the region that is found damaged is rescanned with the same scanner.
     */
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();
        reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

        DefaultDamagerRepairer dr = null;
        
        //single line comment
        dr= new DefaultDamagerRepairer(getCommentScanner());
        // The key must match the partition type name returned by getConfiguredContentTypes, or
        // that partition is not styled by this scanner.
        reconciler.setDamager(dr, "__splus_single_line_comment");
        reconciler.setRepairer(dr, "__splus_single_line_comment");
           
        dr= new DefaultDamagerRepairer(getQuoteStringScanner());
        reconciler.setDamager(dr, "__splus_quote_string");
        reconciler.setRepairer(dr, "__splus_quote_string");
        
        dr= new DefaultDamagerRepairer(getDblQuoteStringScanner());
        reconciler.setDamager(dr, "__splus_dbl_quote_string");
        reconciler.setRepairer(dr, "__splus_dbl_quote_string");

        // default - keywords, numbers, operators and <-, = for assignment S-Plus commands and S-Plus variables   
        dr= new DefaultDamagerRepairer(SplusEditorPlugin.getDefault().getSplusCodeScanner());
        // Uses the same shared plugin scanner that handlePropertyChangeEvent updates, so
        // preference changes show up in the default partition.
        reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

        return reconciler;
    }
    /**
     * The three getters below return the scanners built in the constructor, so subclasses can
     * change them by overriding.
     */
    protected RuleBasedScanner getCommentScanner() {
        return fSinglelineCommentScanner;
    }
    protected RuleBasedScanner getQuoteStringScanner() {
    	return fQuoteStringScanner;
    }
    protected RuleBasedScanner getDblQuoteStringScanner() {
    	return fDblQuoteStringScanner;
    }
  
    public int getTabWidth(ISourceViewer sourceViewer) {
    	// With a store, the width is read from the "tabWidth" key, and IPreferenceStore.getInt
    	// gives 0 when that key has no value.
    	if (fPreferenceStore == null)
    		return super.getTabWidth(sourceViewer);
    	else
    		return fPreferenceStore.getInt("tabWidth");
    }
    
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return new SplusTextHover();
	}
	
	/*
	 * @see SourceViewerConfiguration#getHyperlinkDetectors(ISourceViewer)
	 */
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		IHyperlinkDetector defs[] = super.getHyperlinkDetectors(sourceViewer);
		if(feditor == null) return defs;
		
		// Trace: if the parent gives two detectors, the array has length three, with the S-Plus
		// detector first and the others shifted by one; if the parent gives null, only the S-Plus
		// detector is returned.
		int length = defs != null ? defs.length : 0;
		IHyperlinkDetector detectors[] = new IHyperlinkDetector[length + 1];
		// Putting it at index zero makes it the first detector asked.
		detectors[0] = new SplusElementHyperlinkDetector(feditor);
		for(int i = 0; i < length; i++)
			detectors[i + 1] = defs[i];

		return detectors;
	}
	
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		// The presenter reads its settings from the same preference store as the rest of this
		// configuration.
		return new DefaultHyperlinkPresenter(fPreferenceStore);
	}

}
