/*
 * Keeps the editor's folding regions in step with the S-PLUS functions found by parsing the whole
 * document text. Once installed on an SplusEditor and its projection viewer, enabling projection
 * runs initialize, which replaces every annotation in the projection model with freshly computed
 * ones. update instead reconciles the computed set against the annotations already present, so
 * folds that survive keep their folded or unfolded state. Both paths set the cached document and
 * the collapsing flag first and clear them in a finally block, and positions can only be computed
 * while that document is set. Each method yields one fold covering the whole lines it spans.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusContentOutlinePage;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.parser.PObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.texteditor.ITextEditor;

public class DefaultSplusFoldingStructureProvider implements IProjectionListener {
    
    /**
     * Projection annotation that knows about its corresponding S-PLUS element.
     */
    private static class SplusProjectionAnnotation extends ProjectionAnnotation {

        /**
         * The outline member this fold belongs to. createAnnotationMap groups annotations by it,
         * and match rebinds it when an old annotation is reused for a newly computed one.
         */
        private Object fSplusElement;
        /**
         * True for folds over leading comments and false for the method-body fold; processDelta
         * and match only pair annotations of the same kind.
         */
        private boolean fIsComment;

        public SplusProjectionAnnotation(Object element, boolean isCollapsed, boolean isComment) {
            super(isCollapsed);
            fSplusElement= element;
            fIsComment= isComment;
        }

        public Object getElement() {
            return fSplusElement;
        }

        public void setElement(Object element) {
            fSplusElement= element;
        }

        public boolean isComment() {
            return fIsComment;
        }

        public void setIsComment(boolean isComment) {
            fIsComment= isComment;
        }
    }
    
    /**
     * Used only to add and remove this provider as a projection listener.
     */
    private ProjectionViewer fViewer;
    /**
     * Set only when install receives an SplusEditor, so a non-null value means the provider is
     * installed.
     */
    private ITextEditor fEditor;
    
    /** Tells whether we are currently in batch mode */
    private boolean fAllowCollapsing= false;

    /** The document that we will work with */
    private IDocument fCachedDocument;

    /** The folding preferences */
    private boolean fCollapseJavadoc= false;
    /**
     * Neither flag is changed in this class, so initialize starts method bodies folded and never
     * folds comment regions.
     */
    private boolean fCollapseMethods= true;

    /**
     * Any other editor type is ignored, leaving the provider uninstalled so every later call
     * returns early.
     */
    public void install(ITextEditor editor, ProjectionViewer viewer) {
        if (editor instanceof SplusEditor) {
            fEditor= editor;
            fViewer= viewer;
            fViewer.addProjectionListener(this);
        }
    }
    
    /**
     * projectionDisabled runs first to drop the cached document before the listener and references
     * are released.
     */
    public void uninstall() {
        if (isInstalled()) {
            projectionDisabled();
            fViewer.removeProjectionListener(this);
            fViewer= null;
            fEditor= null;
        }
    }
    
    protected boolean isInstalled() {
        return fEditor != null;
    }

    /**
     * Leftover state is cleared before all folds are rebuilt; the instanceof check also fails when
     * fEditor is null.
     */
    public void projectionEnabled() {
        projectionDisabled();
        if (fEditor instanceof SplusEditor) {
            initialize();
        }
    }

    public void projectionDisabled() {
        fCachedDocument= null;
    }

    public void initialize() {

        if (!isInstalled()) {
            return;
        }

        try {

            // The document is cached for the whole rebuild because createProjectionPosition reads
            // line offsets from it.
            fCachedDocument= fEditor.getDocumentProvider().getDocument(fEditor.getEditorInput());

            // While this is true, computeAdditions creates method folds that start collapsed.
            fAllowCollapsing= true;

            ProjectionAnnotationModel model= fEditor.getAdapter(ProjectionAnnotationModel.class);
            if (model != null) {
                Map additions= computeAdditions(fCachedDocument);
                // Every annotation in the model, including ones not created here, is removed
                // before the new set goes in.
                model.removeAllAnnotations();
                model.replaceAnnotations(null, additions);
            }

        } finally {
            // Cleared in finally so no position is computed against a stale document after a
            // rebuild, even if parsing throws.
            fCachedDocument = null;
            fAllowCollapsing= false;
        }
    }
    
    /**
     * Starts a reconcile; processDelta ignores its argument and recomputes from the full text.
     */
    public void update() {
        processDelta(null);
    }

    private Map computeAdditions(IDocument document) {

        Map map= new HashMap();

        String docStr= document.get();
        // The whole text is reparsed on every call, and the content provider turns the parse tree
        // into outline members.
        PObject parseTree= SplusParseTreeBuilder.getInstance().getParseTree(document.get());
        SplusContentProvider contentProvider= new SplusContentProvider(parseTree, document);
        contentProvider.inputChanged(null, document, document);        
        // Each top-level element must be an outline Member, as the cast in the next overload
        // requires.
        Object[] types= contentProvider.getElements(null);
        computeAdditions(types, map, docStr);

        return map;
    }
    
    private void computeAdditions(Object[] elements, Map map, String docStr) {
        for (int i= 0; i < elements.length; i++) {
            computeAdditions((SplusContentOutlinePage.Member) elements[i], map, docStr);
        }
    }
    
    private void computeAdditions(SplusContentOutlinePage.Member element, Map map, String docStr) {

        IRegion[] region;

        boolean restore= false;
        boolean collapse= false;

        // Only methods get folds; any other member adds nothing to the map.
        if (element instanceof SplusContentOutlinePage.Method) {
            collapse= fAllowCollapsing && fCollapseMethods;
            restore= true;
        }
        
        if (restore) {
            region= computeProjectionRanges(element, docStr);
            // All regions but the last become comment folds, collapsed only if fCollapseJavadoc is
            // set, and the last region becomes the body fold. computeProjectionRanges gives a
            // method a single region, so only a body fold is added.
            if (region != null) {
                // add 
                for (int i= 0; i < region.length - 1; i++) {
                    Position position= createProjectionPosition(region[i]);
                    // A null position, from a single-line region or a missing cached document,
                    // adds no annotation.
                    if (position != null)
                        map.put(new SplusProjectionAnnotation(element, fAllowCollapsing && fCollapseJavadoc, true), position);
                }
                    Position position= createProjectionPosition(region[region.length - 1]);
                    if (position != null)
                        map.put(new SplusProjectionAnnotation(element, collapse, false), position);
            }        
        } 
    }
    
    /**
     * Computes the projection ranges of a method.
     * @returns returns all foldable regions of <code>member</code>
     */
    private IRegion[] computeProjectionRanges(SplusContentOutlinePage.Member member, String docStr) {
        
        // A method yields one region running from its start offset for codeLength characters. The
        // array always holds exactly that one region, and null is returned for non-methods or a
        // null text.
        if (member instanceof SplusContentOutlinePage.Method) {
            SplusContentOutlinePage.Method method = (SplusContentOutlinePage.Method) member;
            int offset = method.position.offset, len = method.codeLength;          
            if (docStr == null) { return null; }

            List regions= new ArrayList();
            regions.add(new Region(offset, len)); 
                
            if (regions.size() > 0) {
                IRegion[] result= new IRegion[regions.size()];
                regions.toArray(result);
                return result;
            }
        }
            
        return null;
    }
    
    /**
     * Creates a new projection position for a given region.
     */
    private Position createProjectionPosition(IRegion region) {
        
        // Null whenever no rebuild is running, since only initialize and processDelta set the
        // cached document.
        if (fCachedDocument == null) {
            return null;
        }
        
        try {
            int startLine= fCachedDocument.getLineOfOffset(region.getOffset());
            int endLine= fCachedDocument.getLineOfOffset(region.getOffset() + region.getLength());
            if (startLine != endLine) {
                
                int offset = fCachedDocument.getLineOffset(startLine);
                int endOffset = fCachedDocument.getLineOffset(endLine + 1);
                
                return new Position(offset, endOffset - offset);
            }
        } catch (BadLocationException x) {
        }
        
        return null;
    }

    /**
     * The delta is unused; the whole document is recomputed and compared with the model, so folds
     * that are matched keep their collapsed state.
     */
    protected void processDelta(Object delta) {
        
        if (!isInstalled()) {
            return;
        }
        
        ProjectionAnnotationModel model= fEditor.getAdapter(ProjectionAnnotationModel.class);
        if (model == null) {
            return;
        }

        try {
            fCachedDocument= fEditor.getDocumentProvider().getDocument(fEditor.getEditorInput());
            // Folds created during a reconcile start expanded, so editing never folds code out of
            // sight.
            fAllowCollapsing= false;

            Map additions= new HashMap();
            List deletions= new ArrayList();
            List updates= new ArrayList();

            Map computed= computeAdditions(fCachedDocument);

            // Existing folds are grouped by element, and each computed annotation is paired with
            // one earlier annotation of the same kind for the same element.
            Map previous= createAnnotationMap(model);

            for (Iterator iter= computed.keySet().iterator(); iter.hasNext();) {
                SplusProjectionAnnotation addition= (SplusProjectionAnnotation)iter.next();
                SplusContentOutlinePage.Member element= (SplusContentOutlinePage.Member) addition.getElement();
                Position position= (Position) computed.get(addition);
                List annotations= (List) previous.get(element);
                // An element with no earlier folds gets a new annotation.
                if (annotations == null) {
                    additions.put(addition, position);
                    continue;
                }
                for (Iterator iterator = annotations.iterator(); iterator.hasNext();) {
                    SplusProjectionAnnotation deletion = (SplusProjectionAnnotation) iterator.next();
                    if (addition.isComment() != deletion.isComment()) {
                        continue;
                    }
                    // The matched old annotation is kept. If its position moved, its Position
                    // object is changed in place and listed as an update; either way it is taken
                    // off the list so it is not deleted.
                    Position currentPosition= model.getPosition(deletion);
                    if (currentPosition != null && !position.equals(currentPosition)) {
                        currentPosition.setOffset(position.getOffset());
                        currentPosition.setLength(position.getLength());
                        updates.add(deletion);
                    }
                    iterator.remove();
                    break;
                }
                if (annotations.isEmpty())
                    previous.remove(element);
            }
            // Whatever is left unmatched in previous is scheduled for deletion.
            for (Iterator iterator = previous.values().iterator(); iterator.hasNext();) {
                List list = (List) iterator.next();
                for (int i = 0, size = list.size(); i < size; i++) {
                    deletions.add(list.get(i));
                }
            }

            /*
             * Find deleted and updated
             */
            match(model, deletions, additions, updates);

            Annotation[] deletedAnnotations= new Annotation[deletions.size()];
            deletions.toArray(deletedAnnotations);
            Annotation[] changedAnnotations= new Annotation[updates.size()];
            updates.toArray(changedAnnotations);
            // Deletions, additions and updates are applied to the model in a single call.
            model.modifyAnnotations(deletedAnnotations, additions, changedAnnotations);

        } finally {
            fCachedDocument= null;
            // Left true after a reconcile; computeAdditions only runs inside initialize or
            // processDelta, which set the flag themselves.
            fAllowCollapsing= true;
        }

    }
    
    /**
     * Matches and updates the existing annotations with the computed ones.
     * The lists passed as parameters must not be <code>null</code>.
     */
    private void match(ProjectionAnnotationModel model, List existing, Map additions, List updates) {

        // Nothing is done when nothing is being deleted or there is nothing to pair a deletion
        // with.
        if (existing.isEmpty() || (additions.isEmpty() && updates.isEmpty()))
            return;

        List matchedAdditions= new ArrayList();
        List matchedAnnotations= new ArrayList();

        outer:
        for (Iterator iterator = existing.iterator(); iterator.hasNext();) {
            SplusProjectionAnnotation existingAnnotation = (SplusProjectionAnnotation) iterator.next();
            Position existingPosition= model.getPosition(existingAnnotation);
            if (existingPosition == null) {
                continue;
            }
            // A pending deletion at the same offset as an update swaps roles with it: the old
            // annotation takes the update's length and element and becomes the update, and the
            // update annotation is deleted instead.
            Iterator it= updates.iterator();
            while (it.hasNext()) {
                SplusProjectionAnnotation updateAnnotation = (SplusProjectionAnnotation) it.next();
                if (existingAnnotation.isComment() != updateAnnotation.isComment()) {
                    continue;
                }
                Position updatePosition= model.getPosition(updateAnnotation);
                if (updatePosition != null && existingPosition.getOffset() == updatePosition.getOffset()) {
                    existingPosition.setLength(updatePosition.getLength());
                    existingAnnotation.setElement(updateAnnotation.getElement());
                    iterator.remove();
                    matchedAnnotations.add(existingAnnotation);
                    it.remove();
                    matchedAdditions.add(updateAnnotation);
                    continue outer;
                }
            }
            // A pending deletion at the same offset as a new addition is reused in the same way.
            // For example, a deletion at offset 120 with length 30 and an addition at 120 with
            // length 45 leave the old annotation at 120 with length 45 and no new one, so its
            // folded state stays.
            Iterator it2= additions.keySet().iterator();
            while (it2.hasNext()) {
                SplusProjectionAnnotation addAnnotation = (SplusProjectionAnnotation) it2.next();
                if (existingAnnotation.isComment() != addAnnotation.isComment()) {
                    continue;
                }
                Position updatePosition= (Position) additions.get(addAnnotation);
                if (existingPosition.getOffset() == updatePosition.getOffset()) {
                    existingPosition.setLength(updatePosition.getLength());
                    existingAnnotation.setElement(addAnnotation.getElement());
                    iterator.remove();
                    matchedAnnotations.add(existingAnnotation);
                    it2.remove();
                    break;
                }
            }
        }

        // Swapped annotations are appended only after the loop, so the iterators over these same
        // lists stay valid.
        existing.addAll(matchedAdditions);
        updates.addAll(matchedAnnotations);
    }

    /**
     * Maps the annotations in the given model by their element.
     * @param model the model
     * @return Returns a map from each element to the list of its annotations in the given model
     */
    private Map createAnnotationMap(IAnnotationModel model) {
        Map map= new HashMap();
        for (Iterator iter= model.getAnnotationIterator(); iter.hasNext();) {
            Object annotation= iter.next();
            // Annotations of other types are left out of the map, so processDelta never deletes or
            // reuses them.
            if (annotation instanceof SplusProjectionAnnotation) {
                SplusProjectionAnnotation splusAnnotation= (SplusProjectionAnnotation) annotation;
                List list= (List) map.get(splusAnnotation.getElement());
                if (list == null) {
                    list= new ArrayList(2);
                    map.put(splusAnnotation.getElement(), list);
                }
                list.add(splusAnnotation);
            }
        }
        return map;
    }
}
