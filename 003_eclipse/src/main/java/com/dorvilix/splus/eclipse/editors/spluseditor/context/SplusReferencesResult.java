/*
 * Holds the matches of one S-PLUS reference search and tells the search UI where each match sits.
 * Matches made by createMatch keep the line in the inherited offset field and the column
 * separately, and getMatchStartPos combines the two against a document. The constructor registers
 * the result as a query listener, and queryRemoved unregisters it when its own query is dropped.
 * The editor and file adapters are each built on first request and then reused, and both look up
 * matches by the IFile they belong to.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.IQueryListener;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

/**
 * Hold a result of a source location occurrence search 
 */
public class SplusReferencesResult extends AbstractTextSearchResult implements ISearchResult, IQueryListener {

    private String m_queryString;
    private ISearchQuery m_query;
    private IEditorMatchAdapter m_editAdapter;
    private IFileMatchAdapter m_fileAdapter;

    /**
     * A Match whose inherited offset holds a line index rather than a character offset; the column
     * is kept here so the real position can be computed once a document is available.
     */
    private class SplusReferenceMatch extends Match {

        private int m_column;

        public SplusReferenceMatch(IResource file, int line, int column, int length) {
            super(file, Match.UNIT_CHARACTER, line, length);
            m_column = column;
        }

        public int getStartPos(IDocument doc) throws BadLocationException {
              return doc.getLineOffset(getOffset()) + m_column;      
        }
    }

    public SplusReferencesResult(ISearchQuery query, String queryString) {
        // Registers this result as a query listener. It unregisters itself when its query is removed.
        NewSearchUI.addQueryListener(this);
        m_queryString = queryString;
        m_query = query;
    }

    public String getQueryString() {
        return m_queryString;
    }

    /**
     * Matches need to be created here for getMatchStartPos to resolve them; the line is later
     * passed to getLineOffset, so it must be the document's line index.
     */
    public Match createMatch(IResource file, int line, int column, int length) {
        return new SplusReferenceMatch(file, line, column, length);
    }

    /**
     * For other Match types, or when the line is out of range, this falls back to the raw offset,
     * which for this class's own matches is the line index and not a character position.
     */
    public int getMatchStartPos(IDocument doc, Match match) {
        try {
            if (match instanceof SplusReferenceMatch) {
                return ((SplusReferenceMatch) match).getStartPos(doc);
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return match.getOffset();
    }

    public int getMatchLength(IDocument document, Match match) {
        return match.getLength();
    }

    public ISearchQuery getQuery() {
        return m_query;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getLabel() {
        return "S-PLUS Reference Search: " + getQueryString();
    }

    public String getTooltip() {
        return null;
    }

    public void queryAdded(ISearchQuery query) {}

    public void queryFinished(ISearchQuery query) {}

    /**
     * Identity comparison: only the query given to the constructor stops this listener, and
     * removal of any other query is ignored.
     */
    public void queryRemoved(ISearchQuery query) {
        if (query == m_query) {
            NewSearchUI.removeQueryListener(this);
        }
    }

    public void queryStarting(ISearchQuery query) {}

    public IEditorMatchAdapter getEditorMatchAdapter() {
        if (m_editAdapter == null) {
            m_editAdapter = new IEditorMatchAdapter() {

                public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {

                    IEditorInput editorInput = editor.getEditorInput();
                    // Matches are looked up by file resource, so editors without a file input get
                    // an empty array.
                    if (editorInput instanceof IFileEditorInput) {
                        IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
                        return getMatches(fileEditorInput.getFile());
                    }
                    return new Match[0];
                }

                public boolean isShownInEditor(Match match, IEditorPart editor) {
                    IEditorInput editorInput = editor.getEditorInput();
                    if (editorInput instanceof IFileEditorInput) {
                        IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
                        return match.getElement().equals(fileEditorInput.getFile());
                    }
                    return false;
                }

            };
        }
        return m_editAdapter;
    }

    public IFileMatchAdapter getFileMatchAdapter() {
        if (m_fileAdapter == null) {
            m_fileAdapter = new IFileMatchAdapter() {

                public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file) {
                    return getMatches(file);

                }

                // Elements that are not IFile give null, so the search UI does not treat them as
                // files.
                public IFile getFile(Object element) {
                    if (element instanceof IFile) {
                        return (IFile) element;
                    }
                    return null;
                }
            };
        }
        return m_fileAdapter;
    }

}
