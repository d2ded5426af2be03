/*
 * Source lookup director for S-PLUS stack frames. Every interface method except
 * getSourceElement(Object) is an empty stub or returns null or false. That method finds or waits
 * for the editor named by the frame and highlights the break location for the top frame. It then
 * returns the editor's underlying file.
 */
package com.dorvilix.splus.eclipse.debug.core.launching;

import com.dorvilix.splus.eclipse.debug.core.model.SplusDebugStackFrame;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusFindSource;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.ExternalFileEditorInput;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class SplusSourceLookupDirector implements ISourceLookupDirector
{
	public void addParticipants(ISourceLookupParticipant[] participants) {
	}

	public void clearSourceElements(Object element) {
	}

	public Object[] findSourceElements(Object element) throws CoreException {
		return null;
	}

	public String getId() {
		return null;
	}

	public ILaunchConfiguration getLaunchConfiguration() {
		return null;
	}

	public ISourceLookupParticipant[] getParticipants() {
		return null;
	}

	public ISourceContainer[] getSourceContainers() {
		return null;
	}

	public Object getSourceElement(Object element) {
		if (element instanceof SplusDebugStackFrame) {
			SplusDebugStackFrame frame = (SplusDebugStackFrame)element;
			// highlight the frame now
			String sourceName = frame.getSourceName();
			// Looks up the editor by the frame's source name; a null editor, or an element that is
			// not a frame, yields null.
			SplusEditor editor = SplusFindSource.findAndWaitForEditor(sourceName);
			if (editor != null) {
				// Only the top frame moves the break highlight, so lookups for caller frames leave
				// the highlight on the current stop.
				if (frame.isTopStackFrame())
					SplusFindSource.highlightBreak(editor, sourceName, frame.getSourceAddress());
				IEditorInput editorInput = editor.getEditorInput();
				// A workspace input yields its IFile and an external input yields a java.io.File
				// from its full path; any other input type yields null.
				if (editorInput instanceof FileEditorInput) {
					FileEditorInput input =	(FileEditorInput)editorInput;
					return input.getFile();
				}
				else if (editorInput instanceof ExternalFileEditorInput) {
					ExternalFileEditorInput input = (ExternalFileEditorInput)editorInput;
					return input.getFullPath().toFile();
				}
			}
		}
		
		return null;
	}

	/**
	 * Overloads are chosen by the static argument type, so a caller holding an IStackFrame reaches
	 * this method and gets null, while an Object argument reaches the frame lookup above.
	 */
	public Object getSourceElement(IStackFrame frame) {
		return null;
	}

	public ISourcePathComputer getSourcePathComputer() {
		return null;
	}

	public void initializeParticipants() {
	}

	/**
	 * Duplicates are never reported and no container type is supported; the setters below ignore
	 * their arguments.
	 */
	public boolean isFindDuplicates() {
		return false;
	}

	public void removeParticipants(ISourceLookupParticipant[] participants) {
	}

	public void setFindDuplicates(boolean findDuplicates) {
	}

	public void setSourceContainers(ISourceContainer[] containers) {
	}

	public void setSourcePathComputer(ISourcePathComputer computer) {
	}

	public boolean supportsSourceContainerType(ISourceContainerType type) {
		return false;
	}

	public void dispose() {
	}

	public void initializeFromMemento(String memento,
			ILaunchConfiguration configuration) throws CoreException {
	}

	public String getMemento() throws CoreException {
		return null;
	}

	public void initializeDefaults(ILaunchConfiguration configuration)
			throws CoreException {
	}

	public void initializeFromMemento(String memento) throws CoreException {
	}
}
