/*
 * Shows an outline tree of the members parsed from the editor's document: variables, named and
 * anonymous functions, scopes and watch entries, each built from a PObject parse node and placed
 * in the document by line and column. The page owns the TreeViewer and installs a
 * SplusContentProvider that is handed the page itself, a label provider that picks an icon per
 * node type, and a sorter that only reorders when sorting is switched on. Check-box actions in the
 * view menu, toolbar and context menu flip the page's boolean flags by field name and then refresh
 * the tree. Picking a node highlights that member's text in the editor. A change to either of two
 * plugin preferences re-feeds the current input. Input passed to setInput before createControl is
 * stored and applied once the control exists.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusContentProvider;
import com.dorvilix.splus.eclipse.editors.spluseditor.util.SplusPluginImages;
import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.parser.PObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class SplusContentOutlinePage extends ContentOutlinePage {
	

    /**
     * One outline node. Its position starts where the parse node starts in the document, and
     * length is how many characters get highlighted when the node is selected.
     */
    public static class Member {
        public String name = "";
        public Position position;
        public int length;
        public int codeLength;
        public Member parent;
        /**
         * Each member numbers the anonymous functions defined inside it, starting at 1. The static
         * counter does the same, shared by every instance, for anonymous functions that have no
         * parent.
         */
        protected int anonymousCount = 1;
        protected static int scopelessAnonymousCount = 1;
        
        /**
         * Resets only the shared counter; per-parent counters start at 1 in every new Member
         * anyway.
         */
        public static void resetAnonymousCount() {
            scopelessAnonymousCount = 1;
        }
        
        /**
         * setName must run before setPosition, because the Position length is taken from the name.
         * length and codeLength both start as the name length, and Method overwrites them.
         */
        public Member(PObject node, PObject fullExpression, Member parent, IDocument document){
            setName(node, fullExpression);
            setPosition(node, document);
            this.length = name.length();
            this.codeLength = name.length();
            this.parent = parent;
        }
        
        /**
         * Names come from name nodes, string nodes (first element) and call nodes (text of the
         * first element). A function node takes the name of its assignment target. If no case
         * matches, the name stays empty.
         */
        protected void setName(PObject node, PObject fullExpression) {
            if (node.poIsName()) { 
                this.name = node.poGetName();
            } else if (node.poIsString()) { 
                this.name = node.poGetStringElement(0); 
            } else if (node.poGetMode().equals("call")) {
                this.name = node.poGetElement(0).toString();
            } else if (node.poGetMode().equals("function")) {
                // A function with no enclosing expression keeps the empty name.
                if (fullExpression == null) return;
                if (SplusParseTreeBuilder.isAssignment(fullExpression)) {
                    // The assignment target is read as the second-to-last element, e.g. element 1
                    // of a three-element expression. The recursion passes null, so it cannot
                    // descend through another function node.
                    PObject name = fullExpression.poGetElement(fullExpression.poGetLength()-2);
                    setName(name,null);
                }
            }
        }
        
        /**
         * Turns the parse tree's line and column into an absolute document offset by adding the
         * column to the line's start offset. On BadLocationException the trace is printed and
         * position stays unset.
         */
        protected void setPosition(PObject node, IDocument document) {
            try { 
                int offset =document.getLineOffset(SplusParseTreeBuilder.getStartLine(node)) +
                    SplusParseTreeBuilder.getStartColumn(node);
                this.position = new Position(offset,this.name.length());
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        
        public String toString() { 
            return this.name; 
        }
        public Member getParent() { 
            return this.parent;
        }
        public boolean hasChildren() { 
            return false; 
        }
    }
    /**
     * Every element of the function node except the last is read as a parameter name and kept in
     * args for the label.
     */
    public static class Method extends Member{
        public Vector args = new Vector();
        public boolean hasChildren;
        public boolean isAnon;
        public Method(PObject node, PObject fullExpression, Member parent, IDocument document) {
            super(node, fullExpression, parent, document);
            for (int i=0;i<node.poGetLength()-1;i++) {
                this.args.add(node.poGetName(i));
            }
            // Any function whose enclosing expression is not an assignment is renamed with a
            // counter. E.g. the first two top-level ones become anonymousFunction1 and
            // anonymousFunction2. Inside a parent the counter is the parent's own, so numbering
            // restarts per parent.
            isAnon = !SplusParseTreeBuilder.isAssignment(fullExpression);
            if (isAnon) {
                if (parent == null) {
                    this.name = "anonymousFunction" + Integer.toString(scopelessAnonymousCount++);
                } else {
                    this.name = "anonymousFunction" + Integer.toString(parent.anonymousCount++);
                }                
            }
            // For an anonymous function the highlight covers 8 characters, the length of
            // "function"; for a named one it covers the name.
            this.length = isAnon ? "function".length() : name.length();
            setCodeLength(node, document);
        }
        
        /**
         * Span of the whole function text: end offset minus start offset. E.g. a start at 100 and
         * an end line at offset 140, column 5, gives 45.
         */
        protected void setCodeLength(PObject node, IDocument document) {
            try {
                this.codeLength = document.getLineOffset(SplusParseTreeBuilder.getEndLine(node))
                    + SplusParseTreeBuilder.getEndColumn(node) - this.position.offset;
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Label with arguments joined by commas, e.g. "f(x,y)" or "anonymousFunction3()".
         */
        public String toString() { 
            StringBuffer result = new StringBuffer(this.name+"(");
            for (int i=0; args != null && i<args.size(); i++) {
                if (i!= 0) { 
                    result.append(",");
                }
                result.append(args.get(i).toString()); 
            }
            result.append(")");
            return result.toString(); 
        }
        /**
         * Reports the public hasChildren flag as it was last set.
         */
        public boolean hasChildren() { 
            return hasChildren; 
        }
    }
    /**
     * A Method whose label is always the empty string.
     */
    public static class Scope extends Method {
        public Scope(PObject node, PObject fullExpression, Member parent, IDocument document){
            super(node, fullExpression, parent, document);
        }
        public String toString() { 
            return ""; 
        }
        public boolean hasChildren() { 
            return hasChildren; 
        }
    }
    /**
     * Gets its name and position like any Member. It differs only in type, which the label
     * provider gives a separate icon.
     */
    public static class Watch extends Member{
        public Watch(PObject node, PObject fullExpression, Member parent, IDocument document){
            super(node, fullExpression, parent, document);
        }
    }

    
    /**
     * ToggleAction flips these fields by name through reflection, so their names must match the
     * strings passed in makeActions. A mismatch only prints a NoSuchFieldException. m_hideScope
     * alone starts true.
     */
    public boolean m_hideVariables = false;
    public boolean m_hideFunctions = false;
    public boolean m_hideAnonFunctions = false;
    public boolean m_hideWatchFunctions = false;
    public boolean m_hideScope = true;
    public boolean m_sort = false;
    /**
     * Editor input last given to setInput. It serves both as the key for the document provider and
     * as the viewer's input.
     */
    protected Object fInput;
    protected IDocumentProvider fDocumentProvider;
    protected ITextEditor fTextEditor;
    public ITextEditor getEditor() { 
        return fTextEditor; 
    }    
    public IDocument getDocument() { 
        return fDocumentProvider.getDocument(fInput); 
    }


    
    public SplusContentOutlinePage(IDocumentProvider provider, ITextEditor editor) {
        super();
        this.fDocumentProvider = provider;
        this.fTextEditor = editor;
    }
    
    /**
     * Detaches the preference listener that createControl attached.
     */
    public void dispose() {
        Preferences store = SplusEditorPlugin.getDefault().getPluginPreferences();
        store.removePropertyChangeListener(fPropertyChangeListener);
    }
    
    /**
     * Shared by every page, so each descriptor creates its SWT image at most once. A null result
     * is not cached and is retried on the next request.
     */
    private static HashMap IMG_MAP = new HashMap();
    private static Image getImage(ImageDescriptor descriptor) {
        Image image = (Image) IMG_MAP.get(descriptor);
        if (image == null) {
            image = descriptor.createImage();
            if (image != null) {
                IMG_MAP.put(descriptor, image);
            }
        }
        return image;
    }    

    
    /**
     * Reacts only to the "watchFxns" and "showAnonFuns" keys, by re-feeding the current input.
     */
    protected final Preferences.IPropertyChangeListener fPropertyChangeListener = new Preferences.IPropertyChangeListener() {    
        public void propertyChange(Preferences.PropertyChangeEvent event) {
            if (event.getProperty().equals("watchFxns") || event.getProperty().equals("showAnonFuns")) 
                update();
        }
    };
    
    /**
     * makeActions must run before hookContextMenu and contributeToActionBars, since both add the
     * action fields it fills. The stored input is applied here when setInput came before the
     * control existed.
     */
    public void createControl(Composite parent) {
        super.createControl(parent);
        Preferences store = SplusEditorPlugin.getDefault().getPluginPreferences();
        store.addPropertyChangeListener(fPropertyChangeListener);
        
        TreeViewer viewer= getTreeViewer();

        viewer.setContentProvider(new SplusContentProvider(this));
        viewer.setLabelProvider(new LabelProvider() {
            // Method is tested before Member, because Method and Scope are Members too. A Scope
            // therefore gets a function icon.
            public Image getImage(Object element) {
               if (element instanceof Watch)
                   return SplusContentOutlinePage.getImage(SplusPluginImages.DESC_WATCH_PUBLIC);
               if (element instanceof Method) {
                   if (((Method)element).isAnon)
                       return SplusContentOutlinePage.getImage(SplusPluginImages.DESC_MISC_PRIVATE);
                   else
                       return SplusContentOutlinePage.getImage(SplusPluginImages.DESC_MISC_PUBLIC);
               }
               if (element instanceof Member)
                   return SplusContentOutlinePage.getImage(SplusPluginImages.DESC_FIELD_DEFAULT);
               return null;
            }

            @Override
            public String getText(Object element) {
                if (element == null) return ""; else
                return element.toString();
            }
        });
        // The page itself listens, so selectionChanged below drives the editor highlight.
        viewer.addSelectionChangedListener(this);
        viewer.setSorter(new OutlineSorter());
        
        makeActions();
        hookContextMenu();
        contributeToActionBars();

        if (fInput != null)
          viewer.setInput(fInput);
    }


/**
 * Check-box action that toggles the page field named by boolVarName.
 */
public class ToggleAction extends Action {
    private String m_boolVarName;
    public int getStyle() {
        return IAction.AS_CHECK_BOX;
    }
    public ToggleAction(String label, ImageDescriptor imageDesc, String boolVarName)    {
        super(label);
        setToolTipText(label);
        
        if (imageDesc != null)
            this.setImageDescriptor(imageDesc);
        
        m_boolVarName = boolVarName;
    }

    public void run()    {
        try
        {
            // The field is looked up on the page's runtime class, where the flags are declared.
            // Refreshing afterwards makes the viewer query its providers and sorter again.
            SplusContentOutlinePage scop = SplusContentOutlinePage.this;
            Field f = scop.getClass().getDeclaredField(m_boolVarName);
            f.setBoolean(scop, !f.getBoolean(scop));
            scop.getTreeViewer().refresh();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
    }

}
/**
 * While m_sort is off, every pair compares equal.
 */
public class OutlineSorter extends ViewerSorter {
    public int compare(Viewer viewer, Object ob1, Object ob2) {
        if (!m_sort)
            return 0;
        else {
            String label1 = ob1.toString();
            String label2 = ob2.toString();

            // Special cases
            try {        
                // Anonymous functions compare by their number rather than by text. E.g.
                // "anonymousFunction10(x)" against "anonymousFunction2()" gives 10 - 2 = 8, so 2
                // comes before 10, where plain string order would put 10 first. If the text
                // between the prefix and "(" is not a number, the trace is printed and the label
                // comparison below runs.
                if (label1.startsWith("anonymousFunction") && label2.startsWith("anonymousFunction")) {
                    final String ANON_FUNC = "anonymousFunction";
                    final int ANON_FUNC_LEN = ANON_FUNC.length();
                    int index1 = label1.indexOf("(", ANON_FUNC_LEN);
                    int index2 = label2.indexOf("(", ANON_FUNC_LEN);

                    return   Integer.parseInt(label1.substring(ANON_FUNC_LEN, index1))  -
                         Integer.parseInt(label2.substring(ANON_FUNC_LEN, index2));
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        
            // Framework handles the general label-based, locale-sensitive comparison
            return super.compare(viewer,label1, label2);
        }
    }
    
}
        /**
         * Filled by makeActions. The same instances are shared by the view menu, the toolbar and
         * the context menu.
         */
        public Action m_hideVarAction;
        public Action m_hideAllFunsAction;
        public Action m_hideAnonFunsAction;
        public Action m_hideWatchFunsAction;
        public Action m_hideScopeAction;
        
        public Action m_sortAction;
        public Action m_prefAction;

        
        private void makeActions() {
            m_hideVarAction = new ToggleAction("Hide Variables", SplusPluginImages.DESC_HIDE_FIELD_DEFAULT, "m_hideVariables");
            m_hideAllFunsAction = new ToggleAction("Hide Functions", SplusPluginImages.DESC_HIDE_MISC_PUBLIC, "m_hideFunctions");
            m_hideAnonFunsAction = new ToggleAction("Hide Anonymous Functions", SplusPluginImages.DESC_HIDE_MISC_PRIVATE, "m_hideAnonFunctions");
            m_hideWatchFunsAction = new ToggleAction("Hide Watch Functions", SplusPluginImages.DESC_HIDE_WATCH_PUBLIC, "m_hideWatchFunctions");
            m_hideScopeAction = new ToggleAction("Hide Scope", null, "m_hideScope");
            
            m_sortAction = new ToggleAction("Sort", SplusPluginImages.DESC_SORT, "m_sort");
            
            m_prefAction = new PreferenceAction();
            
        }

        /**
         * The view pull-down gets the Preferences entry; the toolbar does not.
         */
        private void contributeToActionBars() {
            IActionBars bars = getSite().getActionBars();
            fillLocalPullDown(bars.getMenuManager());
            fillToolBarMenu(bars.getToolBarManager());
        }

        private void fillLocalPullDown(IMenuManager manager) {
            fillMenu(manager);
        }

        private void fillContextMenu(IMenuManager manager) {
            fillMenu(manager);
        }

        private void fillToolBarMenu(IToolBarManager manager) {
            addToContributionManager(manager, false);
        }

        private void fillMenu(IMenuManager menu) {
            addToContributionManager(menu, true);
        }

  /**
   * The "additions" separator marks the group where other contributors may add items.
   */
  private void addToContributionManager(IContributionManager menu, boolean addPrefs) {
            menu.add(m_hideAllFunsAction);
            menu.add(m_hideWatchFunsAction);
            menu.add(m_hideAnonFunsAction);
            menu.add(m_hideVarAction);
            
            menu.add(new Separator());
             
            menu.add(m_sortAction);
        
            if (addPrefs) {
                menu.add(new Separator());
                menu.add(m_prefAction);
            }
            menu.add(new Separator("additions"));
        }

        /**
         * setRemoveAllWhenShown empties the menu each time it opens, so fillContextMenu rebuilds
         * it without piling up duplicate entries.
         */
        private void hookContextMenu() {
            MenuManager menuMgr = new MenuManager();
            menuMgr.setRemoveAllWhenShown(true);
            menuMgr.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(IMenuManager manager) {
                    fillContextMenu(manager);
                }
            });
            Menu menu = menuMgr.createContextMenu(getTreeViewer().getControl());
            getTreeViewer().getControl().setMenu(menu);
        }


    /**
     * Highlights the member's length characters from its start, the name or the "function"
     * keyword, not codeLength. An empty selection, or a range the editor rejects, clears the
     * highlight.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        super.selectionChanged(event);

        ISelection selection= event.getSelection();
        if (selection.isEmpty())
            fTextEditor.resetHighlightRange();
        else {
            Member s = (Member) ((IStructuredSelection)selection).getFirstElement();
            int start= s.position.getOffset();
            int length= s.length;
            try {
                fTextEditor.setHighlightRange(start, length, true);
            } catch (IllegalArgumentException x) {
                fTextEditor.resetHighlightRange();
            }
        }

    }
    public void setInput(Object input) {
        fInput= input;
        update();
    }
    /**
     * Does nothing before createControl or after the control is disposed. Redraw is suspended
     * while the input is replaced, so the tree is repainted only once.
     */
    public void update() {
        final TreeViewer viewer= getTreeViewer();
        if (viewer != null) {
            Control control= viewer.getControl();
            if (control != null && !control.isDisposed()) {
                control.setRedraw(false);
                viewer.setInput(fInput);
                control.setRedraw(true);
            }
        }
    }
    /**
     * Opens a preference dialog limited to the single outline preference page, parented on this
     * page's shell.
     */
    public class PreferenceAction extends Action{
        public PreferenceAction() {
            super("Preferences...");
        }
        public void run(){
            String pageId[] = new String[] {"com.dorvilix.splus.eclipse.editors.spluseditor.preferences.SplusOutlinePreferencePage"};
            PreferenceDialog outlinePreferencePage= PreferencesUtil.createPreferenceDialogOn(getControl().getShell(), pageId[0], pageId, null);
            outlinePreferencePage.open();
        }
    }
}
