/*
 * Supplies editor documents and gives each one the S-PLUS partitioner. The constructor chains a
 * storage-backed provider behind a ForwardingDocumentProvider that applies
 * SplusDocumentSetupParticipant under SPLUS_PARTITIONING. connect repeats that setup for workspace
 * and external file inputs. createFileInfo gives external files an annotation model built from the
 * workspace root.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.editors.text.ForwardingDocumentProvider;
import org.eclipse.ui.editors.text.StorageDocumentProvider;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

public class SplusFileDocumentProvider extends TextFileDocumentProvider {
	private IDocumentSetupParticipant fDocumentSetupParticipant;
	
	public SplusFileDocumentProvider(){
		TextFileDocumentProvider parent = new TextFileDocumentProvider(new SplusStorageDocumentProvider()); 
		fDocumentSetupParticipant = new SplusDocumentSetupParticipant();
		setParentDocumentProvider(new ForwardingDocumentProvider(SplusDocumentSetupParticipant.SPLUS_PARTITIONING, fDocumentSetupParticipant, parent));
	}
	
	/**
	 * Creates and returns a standard annotation model
	 * for the given file. This model observes changes
	 * of the annotations stored in the corresponding 
	 * marker resources.
	 * 
	 * @param file the file for which to create the annotation model
	 * @return the file's annotation model
	 */
	protected IAnnotationModel createAnnotationModel(IFile file) {
		return new ResourceMarkerAnnotationModel(file);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#connect(java.lang.Object)
	 */
	@Override
	public void connect(Object editorInput) throws CoreException {
		super.connect(editorInput);
		boolean isFileEditorInput = editorInput instanceof FileEditorInput;
		if (editorInput != null &&
			(isFileEditorInput || editorInput instanceof ExternalFileEditorInput)){
			
			if (isFileEditorInput) {
				FileEditorInput input= (FileEditorInput) editorInput;
				IPath path= input.getPath();
			
				// Workspace files whose extension is Q, T or SSC, in any case, return here without
				// the extra setup.
				if (path != null && path.getFileExtension() != null) {
					String extension = path.getFileExtension().toUpperCase();
					if (extension.equals("Q") || extension.equals("T") || extension.equals("SSC"))
						return;
				}
			}
			
			// If no document is found, setup skips it, because null fails its instanceof check.
			IDocument document = getDocument(editorInput);
			fDocumentSetupParticipant.setup(document);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#createFileInfo(java.lang.Object)
	 */
	@Override
	protected FileInfo createFileInfo(Object element) throws CoreException {
		FileInfo info= super.createFileInfo(element);
		
		// Only a missing model, or one whose class is exactly AnnotationModel and not a subclass,
		// is replaced, and only for ExternalFileEditorInput elements. A null info is returned
		// unchanged.
		boolean hasNoModel = info != null && info.fModel == null;
		boolean isDefaultModel = !hasNoModel && info != null && info.fModel.getClass().equals(AnnotationModel.class);
		if (hasNoModel || isDefaultModel){
			if (element instanceof ExternalFileEditorInput){
				ExternalFileEditorInput input = (ExternalFileEditorInput)element;
				IWorkspaceRoot root = input.getWorkspace().getRoot();
				info.fModel = new ExternalFileResourceMarkerAnnotationModel(root, input);
			}
		}
		return info;
	}
	
	public class SplusStorageDocumentProvider extends StorageDocumentProvider {
		@Override
		protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
			super.doSaveDocument(monitor, element, document, overwrite);
		}
		
		/**
		 * Runs when the storage provider builds a document; each call installs a partitioner from
		 * a new participant, and null documents are ignored.
		 */
		protected void setupDocument(Object element, IDocument document){
			if (document != null){
				IDocumentSetupParticipant setupParticipant = new SplusDocumentSetupParticipant();
				setupParticipant.setup(document);
			}
		}
	}
}
