/*
 * Shows marker annotations for a file outside the workspace, keeping only the markers tagged for
 * this file's editor input. Markers read when the model loads and markers added or changed later
 * both go through the input's filter, while removed markers are passed on unchecked.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

/**
 * A marker annotation model for an external file.
 */
public class ExternalFileResourceMarkerAnnotationModel extends ResourceMarkerAnnotationModel {
    /**
     * The input whose tag decides which workspace-root markers belong to this model.
     */
    private ExternalFileEditorInput fEditorInput;

    public ExternalFileResourceMarkerAnnotationModel (IResource resource, ExternalFileEditorInput jei) {
        super (resource);
        fEditorInput = jei;
    }

    protected IMarker[] retrieveMarkers () throws CoreException {
        IMarker[] raw = super.retrieveMarkers ();
        return fEditorInput.filterMarkers (raw);
    }

    protected void update (IMarkerDelta[] deltas) {
        if (deltas.length == 0)
            return;
        for (int i= 0; i < deltas.length; i++) {
            IMarkerDelta delta= deltas[i];
            switch (delta.getKind()) {
                // Added and changed markers are filtered; removals pass through as they are.
                case IResourceDelta.ADDED:
                    if (fEditorInput.isMarkerApplicable (delta.getMarker ())) {
                        addMarkerAnnotation (delta.getMarker ());
                    }
                    break;
                case IResourceDelta.REMOVED:
                    removeMarkerAnnotation (delta.getMarker ());
                    break;
                case IResourceDelta.CHANGED:
                    if (fEditorInput.isMarkerApplicable (delta.getMarker ())) {
                        modifyMarkerAnnotation (delta.getMarker ());
                    }
                    break;
            }
        }
        // Listeners are notified once, after the whole batch of deltas has been handled.
        fireModelChanged ();
    }
}
