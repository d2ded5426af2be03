package com.dorvilix.splus.eclipse.debug.ui;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.ExternalFileEditorInput;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Opens the source that the source lookup found (a workspace file or an outside file) in the
 * S editor, and shows a value's printed form as its detail. Labels are the platform's.
 */
public class SplusDebugModelPresentation extends LabelProvider implements IDebugModelPresentation {

    public void setAttribute(String attribute, Object value) {
    }

    public String getText(Object element) {
        return null;
    }

    public void computeDetail(IValue value, IValueDetailListener listener) {
        String detail = "";
        try {
            detail = value.getValueString();
        } catch (DebugException e) {
        }
        listener.detailComputed(value, detail);
    }

    public IEditorInput getEditorInput(Object element) {
        if (element instanceof IFile)
            return new FileEditorInput((IFile) element);
        if (element instanceof File)
            return new ExternalFileEditorInput((File) element);
        return null;
    }

    public String getEditorId(IEditorInput input, Object element) {
        return SplusEditor.ID;
    }
}
