/*
 * Provides a base for Eclipse project builders that act on files opened with the S-PLUS editor.
 * build decides whether to run at all: always on a full build, and otherwise when there is no
 * delta or the delta has affected children. It then fills the static extension list and walks
 * either the whole project or only the delta, using visitors that subclasses supply. A
 * CoreException raised during the walk is stored and rethrown by build. Static helpers test file
 * extensions, single out .Data folders, and add or remove a builder command in a project's build
 * spec.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IFileEditorMapping;

/**
 * Minimal functionality for IncrementalProjectBuilders.
 */

public abstract class SplusIncrementalBuilder extends IncrementalProjectBuilder {
	
	public static final String Q_EXT = "Q";
	public static final String SSC_EXT = "SSC";
	public static final String T_EXT = "T";
	public static final String DOT_DATA = ".Data";
	
	public static final String[] fDefaultExtensions = {Q_EXT, SSC_EXT, T_EXT};
	
	/**
	 * Static cache shared by all builder instances; it stays null until getBuildableExtensions
	 * runs, so isBuildable needs it filled first, which build does through initialize.
	 */
	private static String[] fExtensions = null;
	private IProgressMonitor fMonitor = null;
	/**
	 * Lets doBuildAction, which catches CoreException itself, hand the failure back to build for
	 * rethrowing; it is cleared before each run.
	 */
	private CoreException fBuildError = null;

	public SplusIncrementalBuilder() {
		super();
	}
	
	public void initialize() {
		getBuildableExtensions();
	}
	
	/**
	 * Collects, once, the upper-cased extensions of all file mappings
	 * that are opened with the S-PLUS editor.
	 */
	public static void getBuildableExtensions() {
		// Filled only once, so editor mappings changed later are not picked up while the class
		// stays loaded.
		if(fExtensions == null) {
			IFileEditorMapping[] mappings = SplusEditorPlugin.getDefault().getWorkbench().getEditorRegistry().getFileEditorMappings();
			Vector v = new Vector();
			for(int i=0; i < mappings.length; i++) {
				IEditorDescriptor[] desc = mappings[i].getEditors();
				for(int j = 0; j < desc.length; j++) {
					if(desc[j].getId().equals("org.eclipse.ui.SplusEditor")) {
						// Upper-casing lets isBuildable match regardless of case; break keeps one
						// mapping from being added twice when several of its editors match.
						v.add(mappings[i].getExtension().toUpperCase());
						break;
					}
				}
			}
			fExtensions = new String[v.size()];
			v.toArray(fExtensions);
		}
	}
	
	/**
	 * Cancellation aborts with OperationCanceledException, while an interrupted build only returns
	 * true so the caller can stop quietly; with no monitor set, nothing is checked.
	 */
	protected boolean checkCancel() {
		if(fMonitor == null)
			return false;
			
		if(fMonitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		
		if(isInterrupted()) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Returning null means no other projects are asked to supply deltas for the next build.
	 */
	protected IProject[] build(int kind, Map map, IProgressMonitor monitor) throws CoreException {
		fMonitor = monitor;
					
		if(checkCancel()) 
			return null;
			
		if(shouldInvoke(kind)) {
			initialize();
			fBuildError = null;
			doBuildAction(monitor);
			if(fBuildError != null)
				throw fBuildError;
		}
			
		return null;
	}
		
	protected boolean shouldInvoke(int kind) {
		if(kind == IncrementalProjectBuilder.FULL_BUILD) {
			return true;
		}
		IResourceDelta delta = getDelta(getProject());
		// Without a delta there is no earlier build state to compare, so the whole project is
		// scanned.
		if (delta == null) {
			return true;
		}
		// As long as one resource has been affected, rebuild everything.
		if (delta.getAffectedChildren().length != 0) {
			return true;
		}
		return false;
	}

	protected void doBuildAction(IProgressMonitor monitor) {
		try {
			// A null delta means there is no earlier state, so every resource is visited instead.
			IResourceDelta delta = getDelta(getProject());
			fMonitor = monitor;
			if(checkCancel())
				return;
				
			if (delta == null) { // scan all resources
				getProject().accept(getFullVisitor());
			} 
			else { // incremental build
				delta.accept(getIncrementalVisitor());
			}
			
			// Runs only if the visit finished without a CoreException.
			SplusEditorPlugin.getDefault().updateResourceNavigator();
				
		}
		catch (CoreException e) {
			e.printStackTrace();
			fBuildError = e;
		}
	}
		
		
	protected abstract IResourceVisitor getFullVisitor();
	
	protected abstract IResourceDeltaVisitor getIncrementalVisitor();

	// ========================================================================
	// Basic utilities to help build the rest
	// ========================================================================
	
	protected static boolean inStringList(String str, String[] list) {
		// Exact, case-sensitive comparison; callers upper-case the value first.
		for(int i=0; i < list.length; i++) {
			if(list[i].equals(str)) {
				return true;
			}
		}
		return false;
	}
		
	public static boolean isBuildable(String ext) {
		if(ext == null)
			return false;
			
		// For example "ssc" becomes "SSC" and matches an entry collected as "SSC".
		return inStringList(ext.toUpperCase(), fExtensions);
	}
			
	public static boolean ignoreChildren(IResource resource) {
		// Only a folder named exactly .Data matches; a file with that name does not.
		return((resource.getType() == IResource.FOLDER) && resource.getName().equals(DOT_DATA));
	}
	
	// ========================================================================
	// Adding and removing builders in a project's build spec
	// ========================================================================
		
	public static void addBuilderToProject(IProject project, String builderID) {
		if (!project.isOpen()) {
			return;
		}
			
		IProjectDescription description;
		try {
			description = project.getDescription();
		} catch (CoreException e) {
			e.printStackTrace();
			return;
		}

		ICommand[] commands = description.getBuildSpec();
		// If the builder is already listed, the spec is left as is, so no duplicate command is
		// added.
		for (int i = 0; i < commands.length; ++i) {
			if (commands[i].getBuilderName().equals(builderID)) {
				return;
			}
		}

		// Add a build spec to the very end
		ICommand command = description.newCommand();
		command.setBuilderName(builderID);
		List newCommands = new ArrayList();
		newCommands.addAll(Arrays.asList(commands));
		newCommands.add(command);
		// Appending at the end makes this builder run after the project's existing builders.
		description.setBuildSpec(
			(ICommand[]) newCommands.toArray(new ICommand[newCommands.size()]));

		try {
			// Failures here are only printed, so the caller is not told whether the builder was
			// added.
			project.setDescription(description, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	public static void removeBuilderFromProject(IProject project, String builderID) {
		if (!project.isOpen()) {
			return;
		}

		IProjectDescription description;
		try {
			description = project.getDescription();
		} catch (CoreException e) {
			e.printStackTrace();
			return;
		}

		boolean found = false;
		int index = -1;
		ICommand[] commands = description.getBuildSpec();
		for (int i = 0; i < commands.length; ++i) {
			if (commands[i].getBuilderName().equals(builderID)) {
				index = i;
				found = true;
				break;
			}
		}
		if (!found)
			return;

		List newCommands = new ArrayList();
		newCommands.addAll(Arrays.asList(commands));
		// Removes by position, and only the first command with a matching name.
		newCommands.remove(index);
		description.setBuildSpec(
			(ICommand[]) newCommands.toArray(new ICommand[newCommands.size()]));

		try {
			// As in addBuilderToProject, a failed save is printed and otherwise ignored.
			project.setDescription(description, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	

}
