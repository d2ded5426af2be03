/*
 * Connects the S-PLUS editor's actions to the workbench action bars. Each static get...Action
 * factory builds its action the first time it is called for an editor. It registers the action on
 * that editor under a name, mostly also under that name plus .CTXT, and returns the registered
 * action on later calls. When an editor is activated, doSetActiveEditor looks those names up
 * through the inherited getAction and installs each result as the global handler for a command id.
 * An action is found only if its factory registered it beforehand; a part that is not a
 * SplusEditor, and dispose, leave every handler null.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;
import com.dorvilix.splus.eclipse.editors.spluseditor.actions.FoldingActionGroup;
import com.dorvilix.splus.eclipse.editors.spluseditor.actions.GotoMatchingBracketAction;
import com.dorvilix.splus.eclipse.editors.spluseditor.actions.PresentationAction;
import com.dorvilix.splus.eclipse.editors.spluseditor.actions.SplusRunAction;
import com.dorvilix.splus.eclipse.editors.spluseditor.actions.ToggleCommentAction;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusFindReferences;
import com.dorvilix.splus.eclipse.editors.spluseditor.context.SplusFindSource;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.editors.text.TextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Action cotributor for the S-PLUS script file editor.
 * 
 * 
 */
public class SplusActionContributor extends TextEditorActionContributor {

    /** The go to matching bracket action */
    protected RetargetTextEditorAction fGotoMatchingBracket = new RetargetTextEditorAction(
            SplusEditorMessages.getResourceBundle(), "GotoMatchingBracket.");

    /** The toggle presentation action */
    protected TextEditorAction fTogglePresentation;

    // the plug-ins resource bundle, uset to create the actions respecting
    // internationalization
    private static ResourceBundle fResourceBundle = null;

    /**
     * Loads the plug-in bundle's resource bundle through Platform on first use and keeps it in the
     * static field. The action labels below are read from it with keys such as RunAction.label.
     */
    private static ResourceBundle getResourceBundle() {
        if (fResourceBundle == null)
            fResourceBundle = Platform.getResourceBundle(SplusEditorPlugin
                    .getDefault().getBundle());
        return fResourceBundle;
    }

    /**
     * Default constructor
     * 
     * 
     */
    public SplusActionContributor() {
        super();
        // The retarget action gets the same definition id that getGotoMatchingBracketAction gives
        // the editor's action, so both answer the same command.
        fGotoMatchingBracket
                .setActionDefinitionId("com.dorvilix.splus.eclipse.editors.spluseditor.goto.matching.bracket");
        // The presentation action starts without an editor; doSetActiveEditor attaches it to each
        // activated editor.
        fTogglePresentation = new PresentationAction();
    }

    /**
     * Lets the user fold an arbitrary selection by adding a projection annotation that spans whole
     * lines.
     */
    private static class DefineFoldingRegionAction extends
            org.eclipse.ui.texteditor.TextEditorAction {

        /**
         * The constructory
         * 
         * @param bundle
         *            the resource bundle
         * @param prefix
         *            a prefix to be prepended to the various resource keys
         *            (described in class <code>ResourceAction</code> )
         * @param editor
         *            the text operation target
         * @see org.eclipse.ui.texteditor.TextEditorAction#TextEditorAction(java.util.ResourceBundle,
         *      java.lang.String, org.eclipse.ui.texteditor.ITextEditor)
         */
        public DefineFoldingRegionAction(ResourceBundle bundle, String prefix,
                ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        /**
         * Returns null when the editor offers no projection annotation model, and run then does
         * nothing.
         */
        private IAnnotationModel getAnnotationModel(ITextEditor editor) {
            return (IAnnotationModel) editor
                    .getAdapter(ProjectionAnnotationModel.class);
        }

        public void run() {
            // Only act on a non-empty text selection
            ITextEditor editor = getTextEditor();
            ISelection selection = editor.getSelectionProvider().getSelection();

            // A selection that is not a text selection, or an empty one, adds no region.
            if (selection instanceof ITextSelection) {
                ITextSelection textSel = (ITextSelection) selection;

                if (!textSel.isEmpty()) {
                    IAnnotationModel model = getAnnotationModel(editor);
                    if (model != null) {
                        int start = textSel.getStartLine();
                        int end = textSel.getEndLine();
                        Position position;

                        // If either line offset is out of range, the BadLocationException is
                        // caught and no annotation is added.
                        try {
                            IDocument document = editor
                                    .getDocumentProvider().getDocument(
                                            editor.getEditorInput());
                            int offset = document.getLineOffset(start);
                            int endOffset = document.getLineOffset(end + 1);
                            position = new Position(offset, endOffset - offset);

                            // A fresh ProjectionAnnotation is added on each run, so folding the
                            // same lines twice adds two annotations.
                            model.addAnnotation(new ProjectionAnnotation(),
                                    position);
                        } catch (BadLocationException x) {
                            // silently ignore invalid positions
                        }
                    }

                }
            }
        }

    }

    /**
     * Adds a separator to the toolbar after the base contributions, but only when the bars have a
     * toolbar manager.
     */
    public void init(IActionBars bars) {
        super.init(bars);
        IToolBarManager manager = bars.getToolBarManager();
        if (manager != null) {
            manager.add(new Separator());
        }
    }

    /**
     * Helper method to update the global actions of the target action bars to
     * the latest connected editor.
     * 
     * @param part
     *            the newly connected part
     */
    private void doSetActiveEditor(IEditorPart part) {
        super.setActiveEditor(part);

        // e stays null for any part that is not a SplusEditor, and getAction then returns null, so
        // every handler below is cleared for such parts.
        SplusEditor e = null;
        if (part instanceof SplusEditor) {
            e = (SplusEditor) part;
        }

        fGotoMatchingBracket.setAction(getAction(e, "GotoMatchingBracket"));

        IActionBars actionBars = getActionBars();

        // Each call maps a command id to the action registered on the editor under the given name.
        // The name must match what the corresponding factory registers, for example Run for
        // getRunAction.
        updateBarsActionHandler(actionBars,
                "com.dorvilix.splus.eclipse.splus.toggle.comment", "ToggleComment", e);
        updateBarsActionHandler(actionBars,
                ITextEditorActionDefinitionIds.SHIFT_LEFT, "ShiftLeft", e);
        updateBarsActionHandler(actionBars,
                ITextEditorActionDefinitionIds.SHIFT_RIGHT, "ShiftRight", e);
        updateBarsActionHandler(actionBars, "com.dorvilix.splus.eclipse.splus.format",
                "Format", e);
        updateBarsActionHandler(actionBars, "com.dorvilix.splus.eclipse.splus.help",
                "SplusHelp", e);
        updateBarsActionHandler(actionBars,
                "com.dorvilix.splus.eclipse.splus.help.topic", "SplusHelpTopic", e);
        updateBarsActionHandler(actionBars, "com.dorvilix.splus.eclipse.editors.spluseditor.folding",
                "DefineFoldingRegion", e);
        updateBarsActionHandler(actionBars, "com.dorvilix.splus.eclipse.splus.runFile",
                "SourceCurrentFile", e);
        updateBarsActionHandler(actionBars, "com.dorvilix.splus.eclipse.splus.runSelection",
                "Run", e);
        updateBarsActionHandler(actionBars,
                "com.dorvilix.splus.eclipse.splus.runNextSelection", "RunNext", e);
        updateBarsActionHandler(actionBars, "com.dorvilix.splus.eclipse.editors.spluseditor.findSel",
                "FindSelection", e);
        updateBarsActionHandler(actionBars,
                "com.dorvilix.splus.eclipse.editors.spluseditor.find.method", "EditCurrentFunction", e);
        updateBarsActionHandler(actionBars,
                "com.dorvilix.splus.eclipse.editors.spluseditor.find.references",
                "FindCurrentFunctionRefs", e);
        updateBarsActionHandler(actionBars,
                "com.dorvilix.splus.eclipse.editors.spluseditor.copy2Console", "CopyToConsole", e);
        updateBarsActionHandler(actionBars,
                "com.dorvilix.splus.eclipse.editors.spluseditor.goto.matching.bracket",
                "GotoMatchingBracket", e);

        // update refreshes the presentation action's state for the new editor, which may be null.
        fTogglePresentation.setEditor(e);
        fTogglePresentation.update();
    }

    /**
     * A null action, as for a non-S-PLUS part, clears the global handler for that id.
     */
    public void updateBarsActionHandler(IActionBars ac, String id,
            String factoryMethod, SplusEditor e) {
        ac.setGlobalActionHandler(id, getAction(e, factoryMethod));
    }

    public static IAction getGotoMatchingBracketAction(final SplusEditor e) {
        // Creates the action at most once per editor and caches it on the editor under
        // GotoMatchingBracket.
        IAction a = e.getAction("GotoMatchingBracket");
        if (a == null) {
            a = new GotoMatchingBracketAction(e);
            a
                    .setActionDefinitionId("com.dorvilix.splus.eclipse.editors.spluseditor.goto.matching.bracket");
            e.setAction("GotoMatchingBracket", a);
        }
        return a;
    }

    /**
     * Registers the formatter under Format, the name doSetActiveEditor looks up, and under
     * Format.CTXT, with its label read from the plug-in bundle.
     */
    public static IAction getFormatAction(final SplusEditor e) {
        IAction a = e.getAction("com.dorvilix.splus.eclipse.splus.format");
        if (a == null) {
            a = new SplusFormatter(e);
            a.setText(getResourceBundle().getString("FormatAction.label"));
            e.setAction("Format.CTXT", a);
            a.setActionDefinitionId("com.dorvilix.splus.eclipse.editors.spluseditor.format");
            e.setAction("Format", a);
        }
        return a;
    }

    public static IAction getToggleCommentAction(final SplusEditor e) {
        IAction a = e.getAction("ToggleComment");
        if (a == null) {
            a = new ToggleCommentAction(SplusEditorMessages
                    .getResourceBundle(), "ToggleComment.", e);
            // The action is marked state-dependent, so the editor refreshes its enablement when
            // the editor's state changes.
            e.markAsStateDependentAction("ToggleComment", true);
            e.setAction("ToggleComment.CTXT", a);
            a.setActionDefinitionId("com.dorvilix.splus.eclipse.editors.spluseditor.toggle.comment");
            e.setAction("ToggleComment", a);
            // Called last, once the name it receives already maps to the new action.
            e.configureToggleCommentAction("ToggleComment");
        }
        return a;
    }

    /**
     * Never creates an action: it returns whatever the editor has registered under the shift-left
     * definition id, which may be null. getShiftRightAction behaves the same way.
     */
    public static IAction getShiftLeftAction(final SplusEditor e) {
        return e.getAction(ITextEditorActionDefinitionIds.SHIFT_LEFT);
    }

    public static IAction getShiftRightAction(final SplusEditor e) {
        return e.getAction(ITextEditorActionDefinitionIds.SHIFT_RIGHT);
    }

    public static IAction getFoldingAction(final SplusEditor e) {
        IAction a = e.getAction("DefineFoldingRegion");
        if (a == null) {
            a = new DefineFoldingRegionAction(SplusEditorMessages
                    .getResourceBundle(), "DefineFoldingRegion.", e);
            e.setAction("DefineFoldingRegion", a);
            e.setAction("DefineFoldingRegion.CTXT", a);
            a.setActionDefinitionId("com.dorvilix.splus.eclipse.editors.spluseditor.folding");
            // The folding action group is built only once, together with the first folding action
            // for the editor; this class keeps no reference to it.
            new FoldingActionGroup(e, e.getViewer());
        }
        return a;
    }

    public static IAction getRunFileAction(final SplusEditor e) {
        IAction a = e.getAction("SourceCurrentFile");
        if (a == null) {
            // This SplusRunAction only binds the action to the editor through setActiveEditor; the
            // action's run does not call it.
            final SplusRunAction run = new SplusRunAction();
            a = new Action() {
                public void run() {
                    // Sends the whole text of the editor's current input, read at run time, to
                    // ConsoleHistoryDocument.runText with true.
                    IEditorInput input = e.getEditorInput();
                    IDocument doc = e.getDocumentProvider().getDocument(input);
                    ConsoleHistoryDocument.runText(doc.get(), true);
                }
            };
            a.setText(getResourceBundle().getString("RunFileAction.label"));
            run.setActiveEditor(a, e);
            a.setActionDefinitionId("com.dorvilix.splus.eclipse.splus.runFile");
            e.setAction("SourceCurrentFile", a);
            e.setAction("SourceCurrentFile.CTXT", a);
        }
        return a;
    }

    public static IAction getRunAction(final SplusEditor e) {
        IAction a = e.getAction("Run");
        if (a == null) {
            final SplusRunAction run = new SplusRunAction();
            a = new Action() {
                public void run() {
                    // Delegates to a SplusRunAction bound to this action and the editor, passing
                    // the action itself.
                    run.run(this);
                }
            };
            a.setText(getResourceBundle().getString("RunAction.label"));
            run.setActiveEditor(a, e);
            a.setActionDefinitionId("com.dorvilix.splus.eclipse.debug.runSplusAction.command");
            e.setAction("Run", a);
            e.setAction("Run.CTXT", a);
        }
        return a;
    }

    /**
     * Built the same way as getRunAction; in this code only the registered names, the label and
     * the definition id differ.
     */
    public static IAction getRunNextAction(final SplusEditor e) {
        IAction a = e.getAction("RunNext");
        if (a == null) {
            final SplusRunAction run = new SplusRunAction();
            a = new Action() {
                public void run() {
                    run.run(this);
                }
            };
            a.setText(getResourceBundle().getString("RunNextAction.label"));
            run.setActiveEditor(a, e);
            a.setActionDefinitionId("com.dorvilix.splus.eclipse.splus.runNextSelection");
            e.setAction("RunNext", a);
            e.setAction("RunNext.CTXT", a);
        }
        return a;
    }

    public static IAction getSearchAction(final SplusEditor e) {
        IAction a = e.getAction("FindSelection");
        if (a == null) {
            a = new org.eclipse.ui.texteditor.TextEditorAction(
                    SplusEditorMessages.getResourceBundle(), "Find.", e) {
                // Ignores the requested state, so framework updates can never disable this action;
                // the two help actions below do the same.
                public void setEnabled(boolean enabled) {
                    super.setEnabled(true);
                }

                public void run() {
                    // Resolves the editor at run time rather than using the captured parameter,
                    // and does nothing when no editor is set.
                    SplusEditor e = (SplusEditor) this.getTextEditor();
                    if (e != null)
                        e.doFindSelection();
                }
            };
            e.setAction("FindSelection", a);
            e.setAction("FindSelection.CTXT", a);
            a.setActionDefinitionId("com.dorvilix.splus.eclipse.editors.spluseditor.findSel");
        }
        return a;
    }

    public static IAction getFindDefinitionAction(final SplusEditor e) {
        IAction a = e.getAction("EditCurrentFunction");
        if (a == null) {
            a = new Action() {
                public void run() {
                    String method = e.getSelectedText(false);
                    // An empty selection does nothing; otherwise the selected text is passed to
                    // SplusFindSource as a method name.
                    if (method.length() == 0)
                        return;
                    SplusFindSource.findMethod(method, true);
                }
            };
            a.setText(getResourceBundle().getString("FindDefinitionAction.label"));
            a.setActionDefinitionId("com.dorvilix.splus.eclipse.editors.spluseditor.find.method");
            e.setAction("EditCurrentFunction", a);
            e.setAction("EditCurrentFunction.CTXT", a);
        }
        return a;
    }

    public static IAction getFindReferencesAction(final SplusEditor e) {
        IAction a = e.getAction("FindCurrentFunctionRefs");
        if (a == null) {
            // The window is captured when the action is first built, so later runs use that window
            // even after another window becomes active.
            final IWorkbenchWindow window = SplusEditorPlugin.getDefault()
                    .getWorkbench().getActiveWorkbenchWindow();
            a = new Action() {
                public void run() {
                    String method = e.getSelectedText(false);
                    if (method.length() == 0)
                        return;
                    SplusFindReferences.run(method, window);
                }
            };
            a.setText(getResourceBundle().getString("FindReferencesAction.label"));
            a
                    .setActionDefinitionId("com.dorvilix.splus.eclipse.editors.spluseditor.find.references");
            e.setAction("FindCurrentFunctionRefs", a);
            e.setAction("FindCurrentFunctionRefs.CTXT", a);
        }
        return a;
    }

    public static IAction getCopy2ConsoleAction(final SplusEditor e) {
        IAction a = e.getAction("CopyToConsole");
        if (a == null) {
            a = new org.eclipse.ui.texteditor.TextEditorAction(
                    SplusEditorMessages.getResourceBundle(), "CopyToConsole.",
                    e) {
                public void run() {
                    TextSelection sel = (TextSelection) this.getTextEditor()
                            .getSelectionProvider().getSelection();
                    String s = sel.getText();
                    // Only a non-empty selected string is copied to the console.
                    if (s.length() > 0)
                        ConsoleHistoryDocument.copyToConsole(s);
                }
            };
            e.setAction("CopyToConsole", a);
            e.setAction("CopyToConsole.CTXT", a);
            a.setActionDefinitionId("com.dorvilix.splus.eclipse.editors.spluseditor.copy2Console");
        }
        return a;
    }

    public static IAction getSplusHelpAction(final SplusEditor e) {
        IAction a = e.getAction("SplusHelp");
        if (a == null) {
            // Builds an always-enabled action whose run calls doHelp on its editor; setEditor
            // binds the editor explicitly after construction.
            TextEditorAction a1 = new org.eclipse.ui.texteditor.TextEditorAction(
                    SplusEditorMessages.getResourceBundle(), "SplusHelp.", e) {
                public void setEnabled(boolean enabled) {
                    super.setEnabled(true);
                }

                public void run() {
                    SplusEditor e = (SplusEditor) this.getTextEditor();
                    if (e != null)
                        e.doHelp();
                }
            };
            a1.setEditor(e);
            a1.setActionDefinitionId("com.dorvilix.splus.eclipse.splus.help");
            e.setAction("SplusHelp", a1);
            e.setAction("SplusHelp.CTXT", a1);
        }
        return a;
    }

    public static IAction getSplusHelpTopicAction(final SplusEditor e) {
        IAction a = e.getAction("SplusHelpTopic");
        if (a == null) {
            TextEditorAction a1 = new org.eclipse.ui.texteditor.TextEditorAction(
                    SplusEditorMessages.getResourceBundle(), "SplusHelpTopic.",
                    e) {
                public void setEnabled(boolean enabled) {
                    super.setEnabled(true);
                }

                public void run() {
                    SplusEditor e = (SplusEditor) this.getTextEditor();
                    if (e != null)
                        e.doHelpForSelection();
                }
            };
            a1.setEditor(e);
            a1
                    .setActionDefinitionId("com.dorvilix.splus.eclipse.splus.help.topic");
            e.setAction("SplusHelpTopic", a1);
            e.setAction("SplusHelpTopic.CTXT", a1);
            // Binds the F1 key, with no modifiers and no character, in the editor text to this
            // action.
            e.setActionActivationCode("SplusHelpTopic", (char) 0, SWT.F1,
                    0);
        }
        return a;
    }

    /*
     * @see TextEditorActionContributor#setActiveEditor(IEditorPart)
     */
    public void setActiveEditor(IEditorPart part) {
        super.setActiveEditor(part);
        // Hands the newly active part to doSetActiveEditor, which rewires every global handler for
        // it.
        doSetActiveEditor(part);
    }

    public void dispose() {
        // Clears all handlers and the presentation action's editor before the base contributor is
        // disposed.
        doSetActiveEditor(null);
        super.dispose();
    }

}
