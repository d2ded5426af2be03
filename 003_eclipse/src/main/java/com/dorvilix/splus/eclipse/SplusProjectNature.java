package com.dorvilix.splus.eclipse;

import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusIncrementalParser;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusIncrementalTaskFinder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Eclipse project nature for S-PLUS projects.
 * <p>Also load the Parser and TaskFinder builders on S-PLUS projects via this nature,
 * to allow them to be installed/uninstalled dynamically.
 */
public class SplusProjectNature implements IProjectNature {

	/**
	 * The ID of this project nature
	 */
	public static final String ID = "com.dorvilix.splus.eclipse.splusnature";

	/**
	 * Eclipse creates the nature through this no-argument constructor, then calls setProject
	 * before configure or deconfigure.
	 */
	public SplusProjectNature(){
	}

	private IProject fProject = null;
	public void configure() throws CoreException {
		// Each builder is added, then given one full build in a background job, so existing files
		// are scanned without blocking configure().
		SplusIncrementalTaskFinder.addBuilderToProject(fProject);

		Job finderJob = new Job( "S-PLUS Task Finder" ){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					fProject.build( IncrementalProjectBuilder.FULL_BUILD, "com.dorvilix.splus.eclipse.taskfinder", null, monitor );
				}
				catch( CoreException e ){
					e.printStackTrace();
				}
				// Build failures are only printed; the job always reports OK, so no error dialog
				// appears.
				return Status.OK_STATUS;
			}
		};
		finderJob.schedule();

		SplusIncrementalParser.addBuilderToProject(fProject);

		// Scheduled separately from the task finder job, so the two full builds have no guaranteed
		// order.
		Job parserJob = new Job( "S-PLUS Parser" ){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					fProject.build( IncrementalProjectBuilder.FULL_BUILD, "com.dorvilix.splus.eclipse.parser", null, monitor );
				}
				catch( CoreException e ){
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}
		};
		parserJob.schedule();
	}

	/**
	 * Remove our parser and TaskFinder builders when the nature is removed
	 */
	public void deconfigure() throws CoreException {
		SplusIncrementalTaskFinder.removeBuilderFromProject(fProject);
		SplusIncrementalParser.removeBuilderFromProject(fProject);
	}

	public IProject getProject() {
		return fProject;
	}

	public void setProject(IProject project) {
		this.fProject = project;
	}

}
