/*
 * Locates the definition of a named S-Plus function and brings it into view. findMethod first
 * looks for an open editor whose parse tree defines the name and activates and highlights it.
 * Otherwise it either asks the plugin connection to open an editor or finds the function's files
 * through SplusIncrementalParser, lets the user choose when there are several, and opens the
 * chosen file. findAndWaitForEditor repeats that lookup on the display thread until an editor
 * appears, passing each result back through the static m_sourceLookupEditor. getCharRange and
 * highlightBreak follow an index path (braces) down a function's parse tree to a nested node and
 * turn its line and column into document offsets. As an action delegate, the class keeps the
 * latest text selection and runs findMethod on it.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.parser.PObject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class SplusFindSource implements IWorkbenchWindowActionDelegate, IEditorActionDelegate {

	/**
	 * Carries the result of the syncExec runnable back to the polling loop; it is reset to null at
	 * the start of each findAndWaitForEditor call.
	 */
	private static SplusEditor m_sourceLookupEditor = null;
	
	/**
	 * Looks up the text covered by the region in the active editor's document, then searches by
	 * that text.
	 */
	public static void findMethod(IRegion r, boolean isOpenFile)	
	{
		SplusEditor dce;
		IDocument doc= null;
		String text= null;
		
		try
		{
			dce = getActiveSplusEditor();
			doc = dce.getDocumentProvider().getDocument(dce.getEditorInput());
			text= doc.get(r.getOffset(), r.getLength());
			findMethod(text, isOpenFile);
			
		}catch(BadLocationException e)
		{
			e.printStackTrace();
		}
	}

	public static SplusEditor findAndWaitForEditor(String name){
		// Uses a 50 ms delay, so off the UI thread polling can last about 200 × 50 ms = 10 s.
		return findAndWaitForEditor(name, -1, 50);
	}
 
	/**
	 * Polls up to maxtries times, sleeping delay ms between tries; -1 means the default limit. On
	 * the UI thread that is a single attempt, elsewhere 200 tries, as a function with no source
	 * file never gets an editor.
	 */
	public static SplusEditor findAndWaitForEditor(final String name, int maxtries, int delay){
	    boolean isUiThread = (Thread.currentThread() == SplusEditorPlugin.getDefault().getWorkbench().getDisplay().getThread());
	    if(maxtries == -1)
	        maxtries = isUiThread ? 1 : 200;
	    
		m_sourceLookupEditor= null;
		int counter = 0;
		
		while(m_sourceLookupEditor == null && counter < maxtries)
		{
		    counter++;
  		    // The Thread subclass is only used as a Runnable: syncExec calls its run method on the
  		    // display thread, and the thread is never started.
  		    Display.getDefault().syncExec(new Thread("SplusFindSource-OpenNewEditor"){
				public void run(){
					m_sourceLookupEditor= findOpenEditor(name);
					// findMethod with isOpenFile true asks the connection to open an editor and
					// returns null unless one is already open, so a later try's findOpenEditor
					// picks up the editor once it exists; each failed try sends a new open
					// request.
					if(m_sourceLookupEditor == null)
						m_sourceLookupEditor= findMethod(name, true);
				}
			});
			
		    if(m_sourceLookupEditor != null)
		        break;
			
			try {
				Thread.sleep(delay);
				Thread.yield();
			} catch (InterruptedException e) {
				// An interrupt is printed and polling carries on.
				e.printStackTrace();
			}
		}
		return m_sourceLookupEditor;
	}
	
	public static SplusEditor findMethod(String name, boolean isOpenFile)
	{
		try
		{
			// Open editors are checked first; a hit is highlighted and returned without using the
			// connection or the workspace lookup.
			SplusEditor dce= findOpenEditor(name);		
			if (dce!=null) {
				highlightLocation(dce, name);
				return dce;
			}
			
			if(isOpenFile) {
			    // The open request returns null even when it succeeds; callers that need the
			    // editor poll with findAndWaitForEditor.
			    SplusEditorPlugin.getDefault().getConnection().openEditor(name);
			    return null;
			}
			else
			{
				IResource[] r= SplusIncrementalParser.getFunctionResource(name);
				IEditorDescriptor id = null;
				IResource fileResource= null;
				
				// With no known resource the result depends only on the open editors, which
				// repeats the check made above.
				if(r == null || r.length == 0)  // not found, so look in the open editors
				{  
					dce= findOpenEditor(name);		
					if (dce==null) {
						return null;
					}
					highlightLocation(dce, name);
					return dce;
				}
				
				// With several candidate files the user picks one; if the dialog yields null,
				// control falls through to the final open-editor check.
				if (r.length>1) {
					IWorkbenchWindow window= SplusEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
					Shell shell= window.getShell();
					fileResource= new SplusSourceSelectionDialog(shell, r).open();
				} else
					fileResource= r[0];

				if(fileResource!=null) {
					IFile file= ResourcesPlugin.getWorkspace().getRoot().getFile(fileResource.getFullPath());
					if (file!=null) {
						id = SplusEditorPlugin.getDefault().getWorkbench().getEditorRegistry().findEditor("org.eclipse.ui.SplusEditor");
				    	IWorkbenchPage page= getActivePage();
			         	if(page != null) {
			         		IEditorPart edit;
			    			edit = page.openEditor(new FileEditorInput(file), id.getId());
				   			// An opened editor is used only if it is a SplusEditor; any other
				   			// editor type yields null.
				   			if (edit instanceof SplusEditor) {
					   			SplusEditor dce0= (SplusEditor)edit;
								highlightLocation(dce0, name);
								return dce0;
							}
						}
					}
					return null;
				}
			}
			// We couldnt find it.  Lets see if its open;
			dce= findOpenEditor(name);
			if (dce==null) {
				return null;
			}
			highlightLocation(dce, name);
			return dce;				
		} catch (PartInitException e) {
			// A failure to open the editor is printed, and null is returned.
			e.printStackTrace();
		}
		return null;
	}
		
	/**
	 * getEditor(false) does not restore editors, so editors not yet created are skipped. The first
	 * editor in reference order that defines the name is activated and returned.
	 */
	public static SplusEditor findOpenEditor(String name)
	{
		SplusEditor result= null;
		
		IEditorPart editor;

		IWorkbenchPage activePage = getActivePage();
		if(activePage == null)
		    return null;
    	IEditorReference [] references = activePage.getEditorReferences();

		for(int i = 0; i < references.length; i++)
		{
		    editor = references[i].getEditor(false);

		    if(editor instanceof SplusEditor 
		       && 
		       SplusParseTreeBuilder.getFunctionDefinition(((SplusEditor)editor).getParseTree(), name) != null)

		    {
		    	activePage.activate(editor);
		    	result = (SplusEditor)editor;
				break;
				
		    }
		}
		
		return result;
	}

	/**
	 * The returned Position holds the start offset and, in its second field, the offset computed
	 * from the end line and column. With braces {2, 0}, element 2 of the function node is taken,
	 * then that node's element 0.
	 */
	public static Position getCharRange( String name, long[] braces)
	{
		Position result= new Position(0, 0);
		PObject o;
		SplusEditor dce = null;
		IDocument doc= null;
		
		try {
			// A null path returns (0, 0) without touching the editor.
			if(braces == null)
				return result;
			
			dce = getActiveSplusEditor();
			doc = dce.getDocumentProvider().getDocument(dce.getEditorInput());
			
			o = SplusParseTreeBuilder.getFunctionDefinition(dce.getParseTree(), name);

			// An empty path or an unknown function also counts as not found, so the editor's
			// current highlight range is used, or (0, 0) when there is none.
			boolean allFound= (o == null || braces == null || braces.length == 0) ? false : true;

			for(int i = 0; allFound && i < braces.length; i++)
			{
				int index = (int)braces[i];
				if(o.poGetLength() > index)  
					o = o.poGetElement(index); 
				else
					allFound = false;
			}
			
			if(allFound) {
				int startOffset= doc.getLineOffset(SplusParseTreeBuilder.getStartLine(o));
				startOffset+= SplusParseTreeBuilder.getStartColumn(o);
				int endOffset= doc.getLineOffset(SplusParseTreeBuilder.getEndLine(o));
				endOffset+= SplusParseTreeBuilder.getEndColumn(o);
				result= new Position(startOffset, endOffset);
			} else {
				IRegion r= dce.getHighlightRange();
				if (r!=null) {
					result= new Position(r.getOffset(), r.getOffset()+r.getLength());
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Highlights a fixed span of "location".length(), which is 8 characters, from the start of the
	 * definition, and scrolls that span into view.
	 */
	private static void highlightLocation(SplusEditor editor, String name) {
		try {
			IDocument doc= editor.getDocumentProvider().getDocument(editor.getEditorInput());
			PObject o= SplusParseTreeBuilder.getFunctionDefinition(editor.getParseTree(), name);
			int offset= doc.getLineOffset(SplusParseTreeBuilder.getStartLine(o));
			offset += SplusParseTreeBuilder.getStartColumn(o);
			editor.highlightRange(offset, "location".length());
			editor.getViewer().revealRange(offset, "location".length());
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}
	
	public static void highlightBreak(final SplusEditor editor, final String name, long[] braces) {
		try {
			if(braces == null)
				return;
			
			IDocument doc= editor.getDocumentProvider().getDocument(editor.getEditorInput());
			
			PObject o= SplusParseTreeBuilder.getFunctionDefinition(editor.getParseTree(), name);
			boolean allFound= (o != null) ? true : false;
			// An empty path keeps the function node itself, so the whole definition is
			// highlighted.
			for(int i = 0; allFound && i < braces.length; i++)
			{
				int index = (int)braces[i];
				if(o.poGetLength() > index)  
					o = o.poGetElement(index); 
				else
					allFound = false;
			}
			
			if(allFound)
			{
				final int start
					= doc.getLineOffset( SplusParseTreeBuilder.getStartLine(o))
						+ SplusParseTreeBuilder.getStartColumn(o);
				final int end 	= doc.getLineOffset(SplusParseTreeBuilder.getEndLine(o))
						+ SplusParseTreeBuilder.getEndColumn(o);
				// highlightRange runs on the display thread through syncExec, which blocks until
				// it is done. The length includes the end column character, so start 45 and end 52
				// highlight 8 characters.
				Display.getDefault().syncExec(new Thread("SplusFindSource-HighlightText"){
					public void run(){
						editor.highlightRange(start, end-start+1);
					}
				}
				 );
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	    /**
	     * Any failure here, such as a missing window or page or an active editor of another type
	     * (ClassCastException), is printed and gives null.
	     */
	    private static SplusEditor getActiveSplusEditor()
	    {
	    	try {
		        IWorkbenchWindow window = SplusEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		        IWorkbenchPage page = window.getActivePage();
		        return (SplusEditor)page.getActiveEditor();
	    	} catch (Exception ex) {
	    		ex.printStackTrace();
	    		return null;
	    	}
	    }
	    
	    
		/**
		 * Holds the last text selection, or null after a selection of any other type.
		 */
		private TextSelection fSelection= null;
	    
		/* non java-doc
		 * @see IWorkbenchWindowActionDelegate#dispose
		 */		
		public void dispose() {
		}
		/* non java-doc
		 * @see IWorkbenchWindowActionDelegate#init
		 */				
		public void init(IWorkbenchWindow window) {
		}
		/* non java-doc
		 * @see IActionDelegate#run
		 */
		public void run( IAction action) 
		{
			// Runs with isOpenFile true, so a function that is not open is handed to the
			// connection to open.
			if (fSelection!=null) {
				SplusFindSource.findMethod(fSelection.getText(),true);
			}
		}
		/* non java-doc
		 * @see IActionDelegate#selectionChanged
		 */
		public void selectionChanged(IAction action, ISelection selection) 
		{
		    if (selection instanceof TextSelection) {
		        fSelection= (TextSelection)selection;
		        String text= fSelection.getText();
		        // The label shows at most ten characters; "my.long.function" becomes
		        // "my.long.fu...". Only empty text disables the action.
		        if (text.length()>10)	// truncate the length since the text can get long
		        	text= text.substring(0,10)+"...";
		        action.setText("Fin&d \""+text+"\"");
		        action.setEnabled(text.length()!=0);
		        return;
		    }
		    action.setEnabled(false);
		    fSelection= null;
		}
		
		/* non java-doc
		 * Method declared on IEditorActionDelegate.
		 */
		public void setActiveEditor(IAction action, IEditorPart targetEditor) {
			// Enabled whenever there is an editor; a later selectionChanged may disable the action
			// again.
			action.setEnabled(targetEditor !=null);
		}
		
		/**
		 * Gives null when there is no active window, because the exception is caught, or when the
		 * window has no active page.
		 */
		private static IWorkbenchPage getActivePage()
		{
			try {
				IWorkbenchWindow window= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				return window.getActivePage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;	
		}
   

}
