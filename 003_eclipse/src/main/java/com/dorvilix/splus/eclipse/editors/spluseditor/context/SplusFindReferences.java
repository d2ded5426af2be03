/*
 * Searches every open workspace project for names equal to the selected text and reports them in
 * the Eclipse search view. selectionChanged records the selection and enables the action only for
 * a non-empty text selection; run, or the static run, hands a SplusMethodQuery to NewSearchUI to
 * execute in the background. The query clears its lazily created SplusReferencesResult, saves all
 * editors on the display thread, and, if saving succeeded, visits each accessible project. For
 * each file with a buildable extension it parses the text, collects matching name nodes, converts
 * their line and column to character offsets and adds them as Matches. The query reaches the
 * display and the workbench through the window set by init(IWorkbenchWindow).
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.parser.PObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SplusFindReferences implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow m_window;
	private ISelection m_selection;
    private IViewPart m_view;

    public SplusFindReferences() {
        super();
    }

	/**
	 * Any selection that is not a TextSelection, including null, yields the empty string, which
	 * becomes the query text.
	 */
	public String getSelectionAsText()
	{
	    if ((m_selection!= null) && 
	        (m_selection instanceof TextSelection)) {
	        return ((TextSelection)m_selection).getText();
	    }
	    return "";
	}
	
	
    public void init(IViewPart view) {
        m_view = view;
    }

    private ISearchQuery getSearchQuery()
    {
        return getSearchQuery(getSelectionAsText(), m_window);
    }
    private static ISearchQuery getSearchQuery(String selectedText, IWorkbenchWindow window)
    {
        return new SplusMethodQuery(selectedText, window);
    }

    
    /**
			 * @see IActionDelegate#run(IAction)
			 */
    public void run(IAction action) {
		NewSearchUI.runQueryInBackground(getSearchQuery());
    }




    /**
     * Starts the same background search for the given text, without needing an action or a stored
     * selection.
     */
    public static void run(String queryText,IWorkbenchWindow window)
    {
		NewSearchUI.runQueryInBackground(getSearchQuery(queryText,window));
    }
    /**
			 * @see IActionDelegate#selectionChanged(IAction, ISelection)
			 */
    public void selectionChanged(IAction action, ISelection selection) {
        m_selection = selection;
        
        // set enabled by default.
        action.setEnabled(true);
        
       // Only a non-empty text selection leaves the action enabled; an empty selection, a
       // zero-length text selection or any other selection type disables it.
       if (m_selection.isEmpty()) 
        {
            action.setEnabled(false);
        }
        else if (m_selection instanceof TextSelection)
        {
            if (((TextSelection)m_selection).getLength() == 0)
            {
                action.setEnabled(false);
            }
        }
		else 
		{
		    action.setEnabled(false);
		}
    }
    
    /**
		 * @see IWorkbenchWindowActionDelegate#dispose()
		 */
	public void dispose() {
	}
	/**
		 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
		 */
	public void init(IWorkbenchWindow window) {
	    m_window = window;
	}

	/**
	 * A new query is built for each run. Its result object is created on first request and then
	 * reused, so reruns clear the same result and refill it.
	 */
	private static class SplusMethodQuery implements ISearchQuery {

        private ISearchResult m_searchResult;
        private IWorkbenchWindow m_window;

        private String m_queryString;

        public SplusMethodQuery(String queryString, IWorkbenchWindow window) {
            m_queryString = queryString;
            m_window = window;
        }

        public String getQueryString() {
            return m_queryString;
        }
        /**
					 * @see org.eclipse.search.ui.ISearchQuery#canRerun()
					 */
        public boolean canRerun() {
            return true;
        }
        /**
					 * @see org.eclipse.search.ui.ISearchQuery#canRunInBackground()
					 */
        public boolean canRunInBackground() {
            return true;
        }

        /**
					 * @see org.eclipse.search.ui.ISearchQuery#getLabel()
					 */
        public String getLabel() {
            return "S-PLUS Search";
        }

        /**
					 * @see org.eclipse.search.ui.ISearchQuery#getSearchResult()
					 */
        public ISearchResult getSearchResult() {

            // The search view and run() both fetch the result through this method, so they share
            // one SplusReferencesResult.
            if(m_searchResult == null) {
    			m_searchResult = new SplusReferencesResult(this, getQueryString());
            }
            return m_searchResult;
        }
        
        /**
					 * @see org.eclipse.search.ui.ISearchQuery#run(org.eclipse.core.runtime.IProgressMonitor)
					 */
        public IStatus run(final IProgressMonitor monitor) throws OperationCanceledException {
            ((SplusReferencesResult)getSearchResult()).removeAll();
            // Saving editors runs synchronously on the display thread, because saving with
            // confirmation can prompt the user. The search itself runs in the background job.
            final boolean[] saved = new boolean[1];
            // syncExec blocks the background job until saving has finished. The one-element array
            // lets the anonymous Runnable pass the outcome back, because captured locals cannot be
            // reassigned.
            m_window.getShell().getDisplay().syncExec(new Runnable() {
            	public void run() {
            		saved[0] = m_window.getWorkbench().saveAllEditors(true);
            		if(saved[0])
            		{
            			SplusIncrementalBuilder.getBuildableExtensions();
            		}
            	}
            });
            // If saving is cancelled or fails, no files are searched, but the job still reports OK
            // with "Search complete." and an empty result.
            if(saved[0])
            {
            	// The sub-monitor is used by the visitor only to check for cancellation; it is
            	// never given work units.
            	IProgressMonitor subMon = new SubProgressMonitor(monitor, 1000);
            	getResourceNamedReferences(subMon);
            }
            return new Status(Status.OK, SplusEditorPlugin.getPluginId(), 0, "Search complete.", null);
        }
        
        private void getResourceNamedReferences(IProgressMonitor monitor){
        	IProject[] allProjects;
        	try {
        		// Only open, existing projects are visited; closed projects are skipped.
        		allProjects= ResourcesPlugin.getWorkspace().getRoot().getProjects();
        		NamedReferenceVisitor visitor = new NamedReferenceVisitor(monitor);
        		for (int i= 0; i < allProjects.length; i++) {
        			if (allProjects[i].isAccessible()) {
						allProjects[i].accept(visitor);
        			}
        		}
			} catch (CoreException e) {
				// The try block wraps the whole loop, so a CoreException from one project stops
				// the projects after it.
				e.printStackTrace();
			}
        }
        
        private class NamedReferenceVisitor implements IResourceVisitor {
			private IProgressMonitor m_monitor;

			public NamedReferenceVisitor(IProgressMonitor monitor){
				m_monitor = monitor;
			}
			/**
			 * @see visit(IResource)
			 */
			private void doVisit(IResource resource) {
				// The cancel check sits outside the Throwable catch below, so cancellation escapes
				// accept and ends the whole search.
				if (m_monitor.isCanceled())
					throw new OperationCanceledException();
				if(!resource.exists())
					return;
				IPath iPath= resource.getLocation();
				File f= iPath.toFile();
				String fileAsText= SplusParseTreeBuilder.toString(f);
				Vector parseObjects= new Vector();
				try {
					SplusReferencesResult searchResult= (SplusReferencesResult)getSearchResult();
					PObject parsedFile= SplusParseTreeBuilder.getInstance().getParseTree(fileAsText);
					SplusParseTreeBuilder.findNamePObjects(parsedFile, getQueryString(), parseObjects);
					// The buffer is sized to the number of found nodes; a file with no matches
					// still passes an empty array to addMatches.
					Match[] fileResultBuffer= new Match[0];
					int[] lineOffsets= null;
					if(parseObjects.size() != fileResultBuffer.length){
						fileResultBuffer= new Match[parseObjects.size()];
					}
					//Get line endings.
					if(fileResultBuffer.length > 0) {
						// The first pass counts line breaks. The second records, for each break,
						// the offset in the file of the next line's first character. For
						// "ab\ncd\n" this gives [3, 6], or [4, 8] when "\r\n" breaks are present.
						int lineOffset= 0, count= 0, index= 0;
						for(int i= 0; i < fileAsText.length(); i++) {
							if(fileAsText.charAt(i) == '\n')
								count++;
						}
						lineOffsets= new int[count];
						// The text read has "\n" breaks; the file itself may have "\r\n".
						boolean crlf= new String(Files.readAllBytes(f.toPath())).indexOf("\r\n") >= 0;
						char ch;
						for(int i= 0; i < fileAsText.length(); i++) {
							ch= fileAsText.charAt(i);
							lineOffset++;
							if(ch == '\n') {
								//In a file with "\r\n" breaks one more character is counted per line break.
								if(crlf)
									lineOffset++;
								lineOffsets[index++]= lineOffset;
							}
						}
					}
					int offset= 0, length= 0, startline= 0, startcol= 0, endline= 0, endcol= 0;
					PObject obj;
					for (int j= 0; j < fileResultBuffer.length; j++) {
						obj = (PObject)parseObjects.get(j);
						startline= SplusParseTreeBuilder.getStartLine(obj);
						startcol= SplusParseTreeBuilder.getStartColumn(obj);
						endline= SplusParseTreeBuilder.getEndLine(obj);
						endcol= SplusParseTreeBuilder.getEndColumn(obj);
						// A name spanning several lines gets a zero-length match at its start.
						length= (startline == endline) ? endcol - startcol + 1 : 0;
						offset= 0;
						if(startline > 0)
							offset += lineOffsets[startline-1];
						offset+= startcol;
						fileResultBuffer[j]= new Match(resource, Match.UNIT_CHARACTER, offset, length);
					}
					searchResult.addMatches(fileResultBuffer);
				} catch (Throwable e) {					
					e.printStackTrace();
				}
			}
			/**
			 * Only files whose extension SplusIncrementalBuilder reports as buildable are
			 * searched. The return value decides whether the children of a container are visited,
			 * as ignoreChildren says.
			 */
			public boolean visit(IResource resource) throws CoreException {
		        if(resource.getType() == IResource.FILE) 
		        {
			        if(SplusIncrementalBuilder.isBuildable(resource.getFullPath().getFileExtension())) {
				        doVisit(resource);
			    	}
	            }
		        return !SplusIncrementalBuilder.ignoreChildren(resource);
			}
        }
    }
}
