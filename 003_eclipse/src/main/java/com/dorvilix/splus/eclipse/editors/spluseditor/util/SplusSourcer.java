/*
 * Sends S-PLUS code from the selected workspace resources to the plugin's connection, one piece at
 * a time. When the action runs, the open editor references are captured, and a background job
 * walks the selection. It recurses into containers and keeps only files whose extension is mapped
 * to the S-PLUS editor. Each file's text comes from a matching open editor, or from disk when none
 * matches, and is sent on its own thread. The static lock and busy flag make each send wait until
 * the session reports that the previous command has ended. The "cummulative.output.view" property
 * is forced to "T" for the run and restored afterwards, and the output document is cleared first.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.SplusWinSessionEvent;
import com.dorvilix.splus.SplusWinSessionListener;
import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.FileEditorInput;

public class SplusSourcer implements IViewActionDelegate {
	/**
	 * Latest selection from selectionChanged, read by the background job to find the resources to
	 * source; it stays null until the first selection event.
	 */
	private StructuredSelection fSelection;
	/**
	 * Value the "cummulative.output.view" property had before the run, restored by endSourcing; it
	 * is null when the property was unset.
	 */
	private String fOutputProp;  
	private IViewPart fView;  
	
	public void init(IViewPart v){
		fView = v;
	}
	
	public void run(final IAction myAction) {
		// The references are read before scheduling, so the job works from this snapshot of the
		// open editors.
		final IEditorReference[] references = 
			SplusEditorPlugin
				.getDefault()
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage().getEditorReferences();
		new Job("Source S-PLUS Code") {
			protected IStatus run(IProgressMonitor monitor) {
				// The task has no work units; only its name changes as each file is sourced.
				monitor.beginTask("Source S-PLUS Code", 0);
				doIActionRun(myAction, references, monitor);
				monitor.done();
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof StructuredSelection) {
			fSelection = ((StructuredSelection) selection);
		} else {
			// A non-structured selection becomes a single element, which doIActionRun skips unless
			// it is an IResource.
			fSelection = new StructuredSelection(selection);
		}
	}

	private void doIActionRun(IAction myAction,
			IEditorReference[] references, IProgressMonitor monitor) {
		startSourcing();
		try {
			IFileEditorMapping [] mappings = 
				SplusEditorPlugin
					.getDefault()
					.getWorkbench()
					.getEditorRegistry()
					.getFileEditorMappings();
			// Upper-cased extensions whose editors include the S-PLUS editor id; keys and values
			// are the same string, so only presence matters. Example: a mapping for "q" stores
			// "Q", so both "a.q" and "a.Q" match later.
			Map extensions = new HashMap();
			for (int i = 0; i < mappings.length; i++) {
				IEditorDescriptor [] editors = mappings[i].getEditors();
				for (int j = 0; j < editors.length; j++) {
					if (editors[j].getId().equals("org.eclipse.ui.SplusEditor")) {
						String extension = mappings[i].getExtension().toUpperCase();
						extensions.put(extension, extension);
						// One matching editor is enough for this mapping, so its remaining editors
						// are not checked.
						break;
					}
				}
			}
			for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
				Object obj = iter.next();
				if (obj instanceof IResource) {
					doSourceResource((IResource) obj, references, monitor, extensions);
				}
			}
		} finally {
			// Runs even when sourcing throws, so the property is restored once the last command
			// has ended.
			endSourcing();
		}
	}

	/**
	 * Files are matched by extension case-insensitively, and files without an extension are
	 * skipped. Containers are walked depth first, and a CoreException only skips that container's
	 * children.
	 */
	private void doSourceResource(IResource resource, IEditorReference[] references, IProgressMonitor monitor, Map extensions) {
		if (resource instanceof IFile) {
			String extension = ((IFile)resource).getLocation().getFileExtension();
			File file = new File(((IFile)resource).getLocation().toString());
			if (extension != null && extensions.get(extension.toUpperCase()) != null) {
				boolean found = false;
				FileEditorInput input = new FileEditorInput((IFile) resource);
				for (int i = 0; i < references.length; i++) {
					IEditorPart editor = references[i].getEditor(false);
					// Every open S-PLUS editor whose input matches is sourced. The file on disk
					// is read only when no such editor matched.
					if (editor instanceof SplusEditor && editor.getEditorInput().equals(input)) {
						sourceDocument((SplusEditor) editor, monitor);
						found = true;
					}
				}
				if (!found) {
					sourceFile(file, monitor);
				}
			}
		} else if (resource instanceof IContainer) {
			IContainer folder = (IContainer) resource;
            try {
				IResource[] children = folder.members();
	            for (int i = 0; i < children.length; ++i) {
	                doSourceResource(children[i], references, monitor, extensions);
	            }
			} catch (CoreException e) {
				e.printStackTrace();
			}
        }
	}

	private void sourceDocument(SplusEditor editor, IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.setTaskName("Sourcing " + editor.getTitle());
		}
		// Uses the editor's current document text, including unsaved edits, rather than the file
		// on disk.
		sourceText(editor.getDocumentProvider().getDocument(editor.getEditorInput()).get());
	}

	private void sourceFile(File file, IProgressMonitor monitor) {
		monitor.setTaskName("Sourcing " + file.getName());
		sourceText(SplusParseTreeBuilder.toString(file));
	}

	/**
	 * Shared by all instances. engineBusy is true from the moment a command is sent until the
	 * listener sees it end, fail to parse, or wait for input.
	 */
	private static Object sourcingLock = new Object();
	private static boolean engineBusy = false;
	
	/**
	 * Sends one command. When the plugin's connection is not a DefaultConnection, run does nothing
	 * and the text is dropped.
	 */
	private class SourceTextThread extends Thread {
		private SplusWinSessionListener listener = null;
		private DefaultConnection dconn = null;
		private String command = null;
		
		public SourceTextThread(String cmd) {
			super ("SplusSourcer-SourceText");
			command = cmd;

			// The connection is read once at construction, so a later change of connection does
			// not affect this send.
			NoConnection nconn = SplusEditorPlugin.getDefault().getConnection();
			if (nconn instanceof DefaultConnection) {
				dconn = (DefaultConnection) nconn;
			}
			
		}
		
		public void run() {
			if (dconn != null) {
				synchronized (sourcingLock) {
					// Waits until the previous command's listener clears the flag; an interrupt is
					// printed and the wait resumes.
					while (engineBusy) {
						try {
							sourcingLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Release the engine once the session reports the command has finished
					listener = new SplusWinSessionListener() {
						public void eventOccurred(SplusWinSessionEvent e) {
							synchronized (sourcingLock) {
								int type = e.getType();
								if(type == SplusWinSessionEvent.END_EVAL ||
										type == SplusWinSessionEvent.PARSE_ERROR ||
										type == SplusWinSessionEvent.PARSE_FAIL ||
										type == SplusWinSessionEvent.PARSE_INCOMPLETE ||
										type == SplusWinSessionEvent.PARSE_NOTHING ||
										type == SplusWinSessionEvent.WAITING_FOR_TEXT_INPUT) {
										// The listener removes itself, so each listener clears the
										// flag at most once. notifyAll wakes both the next send
										// thread and endSourcing.
										dconn.removeSplusWinSessionListener(listener);
										engineBusy = false;
										sourcingLock.notifyAll();									
								}
							}
						}
					};

					dconn.addSplusWinSessionListener(listener);
					// The escaped code is wrapped in script.run(exprs.literal={...}), which is
					// passed as text to eval(parse(...)). The newline before the closing brace
					// keeps a trailing comment in the code from swallowing it.
					String cmd = "eval(parse(text = \"script.run(exprs.literal={\n"
							+ dconn.escapeSpecialCharacters(command) + "\n"
							+ "})\n" + "\"))";
					// The flag is set before sendCmd while the lock is held. The listener needs
					// the same lock, so it cannot clear the flag before it is set.
					engineBusy = true;
					dconn.sendCmd(cmd);

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
	/**
	 * Blocks the job until the send thread exits, which happens once the command is sent rather
	 * than when it ends; completion is tracked by engineBusy.
	 */
	private void sourceText(String command) {
		SourceTextThread thread = new SourceTextThread(command);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resetting engineBusy drops any flag left from an earlier run. syncExec clears the output
	 * document on the display thread and waits, so the clearing finishes before any command is
	 * sent; the Thread object is used only as a Runnable here.
	 */
	private void startSourcing() {
		synchronized(sourcingLock) {
			fOutputProp = System.getProperty("cummulative.output.view");
			System.setProperty("cummulative.output.view", "T");
			engineBusy = false;
			Thread thd = new Thread("SplusSourcer-SourceText") {
				public void run() {
					SplusEditorPlugin.getDefault().getOutput().getDocument().set("");
				}
			};
			fView.getViewSite().getShell().getDisplay().syncExec(thd);
		}
	}
	/**
	 * Runs once every command has been sent, and waits until the last one finishes. If no property
	 * was saved, it sets "F".
	 */
	private void endSourcing() {
		synchronized(sourcingLock) {
			while (engineBusy) {
				try {
					sourcingLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (fOutputProp == null) {
				System.setProperty("cummulative.output.view", "F");
			} else {
				System.setProperty("cummulative.output.view", fOutputProp);
			}
			sourcingLock.notifyAll();
		}
	}
}
