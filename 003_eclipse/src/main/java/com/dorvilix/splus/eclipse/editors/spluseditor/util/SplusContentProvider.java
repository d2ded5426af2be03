/*
 * Builds the entries of a Splus outline tree. parse walks the editor's parse tree recursively, and
 * handlePObject turns each node into a function, assigned-variable, watched-call or control-flow
 * member, appending it to the flat list fContent. Two stacks track the enclosing function and a
 * per-function map of names already defined, so a variable that is reassigned is listed only once.
 * The viewer calls inputChanged, which clears and rebuilds the list, then getElements and
 * getChildren, which pick the members whose parent matches the element and apply the hide flags.
 * The flags and the document come from the outline page when one was given, otherwise from
 * constructor arguments.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusContentOutlinePage;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.eclipse.preferences.SplusOutlinePreferencePage;
import com.dorvilix.splus.parser.PObject;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SplusContentProvider implements ITreeContentProvider {
    
    /**
     * Position category registered on the document while an input is set; fPositionUpdater keeps
     * positions in that category updated as the document is edited.
     */
    protected static final String SEGMENTS = "__java_segments";
    protected IPositionUpdater fPositionUpdater = new DefaultPositionUpdater(SEGMENTS);
    /**
     * Every member made by the last parse, in tree-walk order; filter derives each level of the
     * tree from this list.
     */
    protected List fContent = new Vector();
    
    /**
     * Functions enclosing the node being walked; the top of the stack is the scope handed to new
     * members.
     */
    private Stack  fScopeStack = new Stack();
    /**
     * One map per open function, from a variable name to the member of its first definition.
     */
    private Stack fDefinitionStack = new Stack();
    
    private Object fContentInput;
    /**
     * Re-read at each parse, so a changed watch list takes effect on the next input change.
     */
    private String[] watchFunctions = SplusOutlinePreferencePage.getWatchFunctions();
    private SplusContentOutlinePage m_Outline = null;
    private IDocument m_Document;
    private boolean m_HideFunctions;
    private boolean m_HideAnonFunctions;
    private boolean m_HideWatchFunctions;
    private boolean m_HideVariables;
    private boolean m_HideScope;

    /**
     * pTree is unused and all hide flags are off; with no outline page, getParseTree returns null
     * and parse adds nothing.
     */
    public SplusContentProvider (PObject pTree, IDocument document) {
        this (document, false ,false ,false, false, false);
    }

    protected SplusContentProvider(IDocument document, boolean hideFunctions,
            boolean hideAnonFunctions, boolean hideWatchFunctions, boolean hideVariables, boolean hideScope) {
        this.m_Document = document;
        this.m_HideFunctions = hideFunctions;
        this.m_HideAnonFunctions = hideAnonFunctions;
        this.m_HideWatchFunctions = hideWatchFunctions;
        this.m_HideVariables = hideVariables;
        this.m_HideScope = hideScope;
    }
    
    /**
     * Flags and the document are read from the outline page at each call, so changing its settings
     * affects the next filter.
     */
    public SplusContentProvider (SplusContentOutlinePage outline){
        this.m_Outline = outline;
    }

    /**
     *
     * @return PObject from Splus editor or null if the filter is not used within the scope of the editor
     */
    private PObject getParseTree() {
        if (this.m_Outline != null){
            return ((SplusEditor)m_Outline.getEditor()).getParseTree();
        }else{
            return null;
        }
    }
    
    /**
     *
     * @return Document from Splus editor or the document passed in at object creation time
     */
    private IDocument getDocument() {
        if (this.m_Outline != null){
            return m_Outline.getDocument();
        }else{
            return m_Document;
        }
    }
    
    private boolean hideAnonFunctions() {
        if (this.m_Outline != null){
            return m_Outline.m_hideAnonFunctions;
        }else{
            return m_HideAnonFunctions;
        }    
    }
    
    private boolean hideWatchFunctions() {
        if (this.m_Outline != null){
            return m_Outline.m_hideWatchFunctions;
        }else{
            return m_HideWatchFunctions;
        }    
    }
    
    private boolean hideVariables() {
        if (this.m_Outline != null){
            return m_Outline.m_hideVariables;
        }else{
            return m_HideVariables;
        }
    }
    
    private boolean hideFunctions() {
        if (this.m_Outline != null){
            return m_Outline.m_hideFunctions;
        }else{
            return m_HideFunctions;
        }
    }
    
    private boolean hideScope() {
        if (this.m_Outline != null){
            return m_Outline.m_hideScope;
        }else{
            return m_HideScope;
        }
    }
    
   
    
    private void parse() {
        SplusContentOutlinePage.Member.resetAnonymousCount();
        watchFunctions = SplusOutlinePreferencePage.getWatchFunctions();
        PObject parsetTree = getParseTree();
        if (parsetTree == null) {
            return;
        }
        PObject pObj = parsetTree;
        
        if (parsetTree.poGetMode().equals("list")){
            pObj = parsetTree.poGetElement(0); // a top-level list is unwrapped to its first element
        }
        
        // definitions is a hashmap of variables defined in the current scope, and their definitions
        // this is used to note reassignments. For example, if x is defined then redefined, the second occurrence
        // of x will not be inserted into the outline.
        HashMap definitions;
        // the first definition map is the global one
        definitions = new HashMap();
     
        // handlePObject peeks this stack, so the global map must be on it for the whole walk;
        // popping afterwards keeps the stack balanced.
        fDefinitionStack.push(definitions);        
        // The root stands in as the enclosing object because no function encloses it.
        parse(pObj, null, pObj);
        fDefinitionStack.pop();
    }
    
    /**
     * Returns null if nothing is created.
     * @param pObj the node to examine
     * @param pParent the parent node, or null
     * @param object the enclosing function definition or the root node
     */
    public SplusContentOutlinePage.Member handlePObject(PObject pObj, PObject pParent, PObject object) {
        // Null at top level, when no function is open.
        SplusContentOutlinePage.Method scope =
            fScopeStack.size() != 0 ? (SplusContentOutlinePage.Method) fScopeStack.peek() : null;
        SplusContentOutlinePage.Member member = null;
        HashMap definitionHash = (HashMap)fDefinitionStack.peek();
       
        boolean inspAssigned = false;
            
        if (pObj.poGetMode().equals("function")) {
            member = new SplusContentOutlinePage.Method(pObj, pParent, scope, getDocument());
            
            // a function definition replaces an earlier non-function definition of the same name
            if (definitionHash.get(member.name) != null){
                if(!(definitionHash.get(member.name) instanceof SplusContentOutlinePage.Method)){
                    definitionHash.remove(member.name);
                }
            }
            
        } else if (pObj.poIsName() && pParent != null && !pParent.poGetMode().equals("call") 
            && SplusParseTreeBuilder.isAssignment(pParent) && pParent.poGetElement(1) != pObj
            && !pParent.poGetElement(1).poGetMode().equals("function")) {
            // Reached for a name whose parent is an assignment rather than a call, where the name
            // is not element 1 of the parent and element 1 is not a function definition.
            member = new SplusContentOutlinePage.Member(pObj, pParent, scope, getDocument());
            inspAssigned = true;
        } else if (pObj.poGetMode().equals("call")) {
            // The text of element 0 is compared with each watch function name; a match creates a
            // Watch member.
            String callName =  pObj.poGetElement(0).toString();
            for (int i=0; i<watchFunctions.length; i++){
                if (watchFunctions[i].equals(callName)){
                    member = new SplusContentOutlinePage.Watch(pObj, pParent, scope, getDocument());
                }
            }
        }
        else if (SplusParseTreeBuilder.isIf(pObj) || SplusParseTreeBuilder.isWhile(pObj) || SplusParseTreeBuilder.isFor(pObj) || SplusParseTreeBuilder.isRepeat(pObj)){
            
            member = new SplusContentOutlinePage.Scope(pObj, pParent, scope, getDocument());
        }
                
        // Only non-Scope members mark the enclosing function as having children; a control-flow
        // Scope alone does not.
        if (member != null && scope != null && !(member instanceof SplusContentOutlinePage.Scope)) {
            scope.hasChildren = true;
            
        }

        // Functions, watches and scopes are always listed; a variable is listed only if its name
        // is absent from the current map. For example, x <- 1 then x <- 2 in one function lists x
        // once, although the second member is still returned; a function of the same name removes
        // the entry, so a later assignment is listed again.
        if (member != null && (!inspAssigned || (definitionHash.get(member.name) == null))){
            if (inspAssigned) {
                definitionHash.put(member.name, member);
            }
            fContent.add(member);
        }
        return member;
    }
    
    /**
     *
     * @param pObj
     * @param pParent
     * @param object
     */
    public void parse(PObject pObj, PObject pParent, PObject object) {
        SplusContentOutlinePage.Member member = handlePObject(pObj, pParent, object);
        

        boolean isAScope = (member != null && member instanceof SplusContentOutlinePage.Method )&& !(member instanceof SplusContentOutlinePage.Scope); // indicates that
        // a function definition opens a new scope; Scope members do not
        
        
        // Recurse through the tree
        if (pObj.poIsRecursive()) {
            // pass down the nearest enclosing function definition
           PObject savedAssignedObject = pObj.poGetMode().equals("function") ? pObj: object;

            // A function pushes a fresh definitions map and itself as scope before its children
            // are walked, so names inside it are tracked apart from outer ones.
            if (isAScope){
                fDefinitionStack.push(new HashMap());
                fScopeStack.push(member);
            }
            // Children are visited in element order, which fixes the order of fContent and of the
            // outline.
            for (int i = 0; i < pObj.poGetLength(); i++) {
                parse(pObj.poGetElement(i), pObj, savedAssignedObject);
            }
            
            // pop stack when scope is closed
            if (isAScope){
                // Popped in the same order they were pushed, so both stacks match again once the
                // function's subtree is done.
                fDefinitionStack.pop();
                fScopeStack.pop();
            }
        }
    }
    
    /**
     * Makes one full pass over fContent per call, keeping only the members whose getParent() is
     * the element; top-level members are found with null.
     */
    private Object[] filter(Object element) {
        Vector temp = new Vector();
        for (int i = 0; i < fContent.size(); i++) {
            SplusContentOutlinePage.Member member = (SplusContentOutlinePage.Member) fContent.get(i);
            if (member.getParent() == element) {
            	
            	// Scope is tested before Method, so a member that is both follows only the scope
            	// flag.
            	if (member instanceof SplusContentOutlinePage.Scope){
            	    if (!hideScope()){
            		temp.add(member);
            	    }
            	} else if (member instanceof SplusContentOutlinePage.Method){
            	    // A function is dropped when functions are hidden, or when it is anonymous and
            	    // anonymous functions are hidden.
            	    if (!hideFunctions() && !(hideAnonFunctions() && ((SplusContentOutlinePage.Method) member).isAnon)){	
            	    temp.add(member);
            	    }
                } else if (member instanceof SplusContentOutlinePage.Watch) {
                    if (!hideWatchFunctions()) {
                    temp.add(member);
                    }
                } else if (!hideVariables()) {
                    // the member is a variable member
                    temp.add(member);
                }
            	
            }
        }        
        Object[] result = new Object[temp.size()];
        temp.copyInto(result);
        return result;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        
        // if oldInput is null, there is no earlier position category to remove
        if (oldInput != null && this.getDocument() != null){
            try {
                getDocument().removePositionCategory(SEGMENTS);
            } catch (BadPositionCategoryException x) {
            }
            getDocument().removePositionUpdater(fPositionUpdater);
        }

        // Cleared even when newInput is null, which leaves the outline empty.
        fContent.clear();
        if (newInput != null) {
            fContentInput = newInput;
            
            // Without a document nothing is parsed, so the list stays empty.
            if (getDocument() != null){
                getDocument().addPositionCategory(SEGMENTS);
                getDocument().addPositionUpdater(fPositionUpdater);
                parse();
            }
            
        }
    }
    
    public void dispose() {
        // A second call finds the list already null and does nothing.
        if (fContent != null) {
            fContent.clear();
            fContent = null;
        }
    }
    

    public boolean isDeleted(Object element) {
        return false;
    }
    public Object[] getElements(Object element) {

        // The viewer input is the root, whose children are the top-level members; any other
        // element gets the whole unfiltered list.
        if (element == fContentInput) {
            return filter(null);
        } else {
            return fContent.toArray();
        }
    }
    public boolean hasChildren(Object element) {
        if (element instanceof SplusContentOutlinePage.Member) {
            // Members answer from their own flag, set in handlePObject; the input always reports
            // children, even when no member passes the filters.
            return ((SplusContentOutlinePage.Member)element).hasChildren();
        }
        return element == fContentInput ;
    }
    
    public Object getParent(Object element) {
        if (element instanceof SplusContentOutlinePage.Member) {
            return ((SplusContentOutlinePage.Member)element).getParent();
        } else
            return null;
    }
    public Object[] getChildren(Object element) {
        if (element instanceof SplusContentOutlinePage.Member) {
            // Non-member elements, including the input itself, get no children here; the input's
            // top level comes from getElements.
            return filter(element);
        }
        return new Object[0];
    }
}
