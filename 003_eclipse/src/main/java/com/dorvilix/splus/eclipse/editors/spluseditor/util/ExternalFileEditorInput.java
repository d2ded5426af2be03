package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * A bridge between a file outside the workspace and an editor input.
 * It holds the file and compares by it so that the same file is
 * not opened twice.
 */
public class ExternalFileEditorInput extends Resource implements IPathEditorInput, ILocationProvider, IResource {
    /**
     * Marker attribute key that holds fFxnPrefix. Markers carrying the same value are shown for
     * this input.
     */
    public static final String FXN_MARKER="com.dorvilix.splus.eclipse.editors.spluseditor.util.JavaEditorInput.function";
    private String fFxnPrefix; // The file's path and the comma-separated names of the functions defined in it, used to tag markers
    private File   fFile;      // The file from which to obtain this editor
    private WorkbenchAdapter fWorkbenchAdapter; // Supplies the label
    private IWorkspaceRoot   fWorkspaceRoot;    // cached copy of the workspaceroot

    public ExternalFileEditorInput (File f) {
        // The resource path is the file's absolute path. The workspace must be the Workspace
        // implementation, or the cast fails.
        super (new Path(f.getAbsolutePath ()), (Workspace) ResourcesPlugin.getWorkspace ());
        fFile = f;
        fWorkbenchAdapter = new WorkbenchAdapter ();
        fWorkspaceRoot = ResourcesPlugin.getWorkspace ().getRoot ();
        // The file is read and parsed once here, so later edits to it do not change fFxnPrefix.
        HashMap funcs = new HashMap ();
        String text = SplusParseTreeBuilder.toString (f);
        SplusParseTreeBuilder.getFunctionsDefined
            (SplusParseTreeBuilder.getInstance ().getParseTree (text),
             funcs);
        // Names are joined in HashMap key order, which is not sorted. Functions f and g can give
        // "f,g" or "g,f".
        Object[] ary = funcs.keySet ().toArray ();
        StringBuffer sb = new StringBuffer ();
        for (int i=0; i<ary.length; i++) {
            if (i != 0) sb.append (",");
            sb.append (ary[i].toString ());
        }
        fFxnPrefix = f.getAbsolutePath () + ":" + sb.toString ();
    }

    public ImageDescriptor          getImageDescriptor   () { return null; }

    public IPersistableElement      getPersistable       () { return null; }

    public String                   getToolTipText       () { return fFile.getAbsolutePath (); }

    /**
     * Obtain the appropriate adapter for the class in question.
     * In particular, this class answers itself when asked for an
     * IResource or an ILocationProvider, and its workbench adapter
     * when asked for an IWorkbenchAdapter.
     */
    public Object getAdapter (Class adapter) {
        // Answers itself for IResource and ILocationProvider, so marker and location lookups reach
        // the methods below. Every other type goes to the platform adapter manager.
        if (IResource.class.equals (adapter))          return this;
        if (ILocationProvider.class.equals (adapter))  return this;
        if (IWorkbenchAdapter.class.equals (adapter))  return fWorkbenchAdapter;
        return Platform.getAdapterManager().getAdapter (this, adapter);
    }

    public IPath getPath (Object element) {
        // Gives a path only for inputs of this class; any other element yields null.
        if (element instanceof ExternalFileEditorInput) return ((ExternalFileEditorInput) element).getPath ();
        return null;
    }
    
    public IPath getPath () { return new Path (fFile.getAbsolutePath ()); }
    
    /**
     * Hashes by file, in line with the file comparison between two external inputs in equals.
     */
    public int hashCode () { return fFile.hashCode (); }

    public int getType () { return IResource.FILE; }

    /**
     * Given two objects to compare, return true iff they both refer to
     * the same resource: compare the files of two external inputs,
     * otherwise compare paths.
     */
    public boolean equals (Object obj) {
        if (obj == this) return true;
        else if (obj instanceof ExternalFileEditorInput) {
            ExternalFileEditorInput efei = (ExternalFileEditorInput) obj;
            // Two external inputs are equal when their File objects are equal, which compares
            // pathnames, not contents.
            return fFile.equals (efei.fFile);
        } else if (obj instanceof IPathEditorInput) {
            IPathEditorInput ifei = (IPathEditorInput) obj;
            // Any other path input matches when its path equals this file's absolute path.
            return getPath ().equals (ifei.getPath ());
        }
        return false;
    }

    public boolean exists () { return fFile.exists (); }

    public IMarker createMarker (String type) throws CoreException {
        // Markers are made on the workspace root because the file lies outside the workspace. The
        // attribute tags which input they belong to.
        IMarker m = fWorkspaceRoot.createMarker (type);
        m.setAttribute (FXN_MARKER, fFxnPrefix);
        return m;
    }

    /**
     * If the marker has a tag with a particular value, it can be considered
     * an acceptable marker for our editor input.
     */
    public boolean isMarkerApplicable (IMarker marker) {
        // The tag must equal fFxnPrefix exactly: the same file, and the same names in the same
        // order.
        return (marker.getAttribute (FXN_MARKER, "").equals (fFxnPrefix));
    }

    /**
     * Filter the markers 
     */
    public IMarker[] filterMarkers (IMarker[] raw) {
        Vector v = new Vector ();
        for (int i=0; i<raw.length; i++) {
            if (isMarkerApplicable (raw[i])) v.add (raw[i]);
        }
        IMarker[] finalMarkers = new IMarker [v.size ()];
        v.toArray (finalMarkers);
        return finalMarkers;
    }

    /**
     * Searches the workspace root to the given depth, then keeps only markers tagged for this
     * input.
     */
    public IMarker[] findMarkers (String type, boolean checkType, int maxDepth) throws CoreException {
        IMarker[] raw = fWorkspaceRoot.findMarkers (type, checkType, maxDepth);
        return filterMarkers (raw);
    }

    /**
     * The one implementation of the IWorkbenchAdapter: return the
     * name of the input file, and a null image descriptor.
     */
    private class WorkbenchAdapter implements IWorkbenchAdapter {
        public Object[]   getChildren        (Object object) { return null; }

        public ImageDescriptor    getImageDescriptor   (Object object) { return null; }

        /**
         * The label is the resource name that Resource gives.
         */
        public String             getLabel             (Object object) { return ((ExternalFileEditorInput) object).getName (); }

        public Object             getParent            (Object object) { return null; }
    }
}
