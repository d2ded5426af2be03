/*
 * Shows the console's input history as a single-selection list in an Eclipse view and pastes a
 * chosen entry back into the console's input area. The list's rows come from the plug-in's shared
 * console document through a content provider. The view registers as that document's history
 * listener when created and unregisters on dispose, so document callbacks add rows, move the
 * selection or rebuild the list. Mouse down, double click, Enter, selection changes and the menu
 * action all go through doSelectItem; double click and Enter also append a line delimiter. A flag
 * stops a double click from pasting a second time through the selection change that follows it.
 */
package com.dorvilix.splus.eclipse.views;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;
import com.dorvilix.splus.eclipse.views.util.IHistoryListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

public class HistoryView extends ViewPart implements IHistoryListener {

    /**
     * The ID of this view
     */
    public static final String ID = "com.dorvilix.splus.eclipse.views.HistoryView";
    
    //=========================================================================================================
    // Private Instance Variables
    //=========================================================================================================
    
    private ListViewer m_viewer;
    /**
     * Both actions are built in makeActions and must exist before the pull-down and context menus
     * add them.
     */
    private Action m_selectAction;
    private Action m_clearConsoleAction;
    
    //=========================================================================================================
    // Content Provider Class
    //=========================================================================================================
    
    class ViewContentProvider implements IStructuredContentProvider {
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }
        public void dispose() {
        }
        /**
         * The parent argument is ignored; each call reads the displayed history lines from the
         * shared document, so an empty history yields an empty array and an empty list.
         */
        public Object[] getElements(Object parent) {
            java.util.List displayedLines = SplusEditorPlugin.getDefault().getConsoleDocument().getDisplayedHistoryLines();
            Object[] condensedLines = new Object[displayedLines.size()];
            displayedLines.toArray(condensedLines);
            return condensedLines;
        }
    }
    
    //=========================================================================================================
    // Create Part Control
    //=========================================================================================================
    
    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent) {
        // Make sure the connection to the server has been created.
        SplusEditorPlugin.getDefault().getConnection();
    
        // Create the visual components for this view
        List history = new List(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        history.setFont(SplusEditorPlugin.getDefaultFont(parent.getDisplay()));
        history.addMouseTrackListener(new MouseTrackListener() {
            
            // Clearing the tooltip on enter and on exit keeps a command shown by an earlier hover
            // from reappearing before the next hover sets it again.
            public void mouseEnter(MouseEvent e) {
                List list = (List) e.getSource();
                list.setToolTipText("");
            }

            public void mouseExit(MouseEvent e) {
                List list = (List) e.getSource();
                list.setToolTipText("");
            }

            public void mouseHover(MouseEvent e) {
                List list = (List) e.getSource();
                int itemHeight = list.getItemHeight();
                // e.y / itemHeight is integer division, so floor changes nothing; with itemHeight
                // 16, y 40 and top index 3 the row is 40/16 + 3 = 5.
                int hoverIndex = (int) Math.floor(e.y / itemHeight) + list.getTopIndex();
                if (hoverIndex >= 0 && hoverIndex < list.getItemCount()) {
                    // The tooltip takes the document's history line at the list row index, which
                    // relies on rows and history lines sharing indices.
                    String command = SplusEditorPlugin.getDefault().getConsoleDocument().getHistoryLine(hoverIndex);
                    list.setToolTipText(command);
                } else {
                    list.setToolTipText("");
                }
            }
        });
        
        // Create the viewer
        m_viewer = new ListViewer(history);
        // The content provider is set before setInput because setInput makes the viewer ask the
        // provider for its elements; the site passed as input is never read by getElements.
        m_viewer.setContentProvider(new ViewContentProvider());
        m_viewer.setInput(getViewSite());

        // Create actions and a menu for this viewer
        makeActions();
        // makeActions runs first because contributeToActionBars adds both actions at once and the
        // context menu adds them each time it opens.
        hookContextMenu();
        hookMouseAction();
        hookEnterKeyAction();
        hookSelection();
        contributeToActionBars();
        
        // Tell the document to feed history event notifications through to this view
        SplusEditorPlugin.getDefault().getConsoleDocument().addHistoryListener(this);
    }
    
    //=========================================================================================================
    // Dispose
    //=========================================================================================================
    
    /**
     * Dispose of this view
     */
    @Override
    public void dispose() {
        // Unregistering first stops the document from calling back into a view whose list widget
        // is being disposed.
        SplusEditorPlugin.getDefault().getConsoleDocument().removeHistoryListener(this);
        super.dispose();
    }

    //=========================================================================================================
    // Actions
    //=========================================================================================================
    
    /**
     * Hook the context menu to the viewer and its menu manager
     */
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before every showing, so fillContextMenu can add the same items each
        // time without duplicating them.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                HistoryView.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(m_viewer.getControl());
        m_viewer.getControl().setMenu(menu);
        // Registering the menu with the site lets other plug-ins add entries at the additions
        // separator placed in fillContextMenu.
        getSite().registerContextMenu(menuMgr, m_viewer);
    }

    /**
     * Contribute menu manager items
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
    }

    /**
     * Fill the pull down menu
     * @param manager
     */
    private void fillLocalPullDown(IMenuManager manager) {
        // The view's pull-down holds the same two actions as the context menu but has no additions
        // separator.
        manager.add(m_selectAction);
        manager.add(m_clearConsoleAction);
    }

    /**
     * Fill the context menu
     * @param manager
     */
    private void fillContextMenu(IMenuManager manager) {
        manager.add(m_selectAction);
        manager.add(m_clearConsoleAction);
        // Other plug-ins can contribute their actions here
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    /**
     * Create actions
     */
    private void makeActions() {
        m_clearConsoleAction = new Action() {
            @Override
            public void run() {
                Runnable run = new Runnable() {
                    public void run() {
                        // Runs later on the UI thread through asyncExec; the document history is
                        // cleared first, then the list widget is emptied directly instead of
                        // through the viewer.
                        ConsoleHistoryDocument console = SplusEditorPlugin.getDefault().getConsoleDocument();
                        console.clearHistory();
                        m_viewer.getList().removeAll();
                    }
                };
                getSite().getShell().getDisplay().asyncExec(run);
            }
        };
        m_clearConsoleAction.setText("Clear");
        m_clearConsoleAction.setToolTipText("Clear console text");
       
        m_selectAction = new Action() {
            @Override
            public void run() {
                // The menu action pastes without a line delimiter, the same as a single click.
                doSelectItem(false);
            }
        };
        m_selectAction.setText("Select input");
        m_selectAction.setToolTipText("Select console input line");
    }
    
    /**
     * This will attempt to paste the Selected Item to the Console
     */
    private void doSelectItem(boolean withLD) {
        ConsoleHistoryDocument doc = SplusEditorPlugin.getDefault().getConsoleDocument();
        String selectedCommand = getSelectedCommand();
        
        // Each pass removes g_numLDChars characters, so a command ending in two delimiters loses
        // both and no delimiter is left before the optional one appended below.
        while (selectedCommand.endsWith(ConsoleHistoryDocument.g_lineDelimiter)) {
            int index = selectedCommand.length() - ConsoleHistoryDocument.g_numLDChars;
            selectedCommand = selectedCommand.substring(0, index);
        }
        
        // Clearing first makes the paste replace the current input; repeated pastes of the same
        // command therefore leave a single copy.
        doc.clearInput();
        // withLD is true only for double click and Enter, which append exactly one delimiter after
        // the stripped command.
        if (withLD) {
            doc.appendInputLine(selectedCommand + ConsoleHistoryDocument.g_lineDelimiter);
        } else {
            doc.appendInputLine(selectedCommand);
        }
    }

    
    /**
     * Double clicking an entry triggers both the MouseListener and a selection change. We have
     * to ensure that the selection change does not do another paste or it will paste twice.
     * 
     * To resolve this we set this flag when we handle the double click and then go ahead and
     * eat the next selection change event. We don't overwrite it where we paste for a normal single click.
     */
    private boolean ignoreNextSelectionEvent = false;
    
    /**
     * Hook the mouse click actions onto the viewer
     */
    private void hookMouseAction() {
        m_viewer.getList().addMouseListener(new MouseListener() {
            public void mouseUp(MouseEvent e) {
            }
            // A single click pastes without a delimiter; the selection change it causes pastes the
            // same text again, which the clearInput in doSelectItem makes harmless.
            public void mouseDown(MouseEvent e) {
                doSelectItem(false);
            }
            public void mouseDoubleClick(MouseEvent e) {
                // The flag is set before pasting so the next selection change is swallowed instead
                // of replacing the delimited paste with an undelimited one.
                ignoreNextSelectionEvent = true;
                doSelectItem(true);
            }
        });
    }
    
    /**
     * Hook the enter key action onto the viewer
     */
    private void hookEnterKeyAction() {
        m_viewer.getControl().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Both carriage return and line feed key codes are accepted as Enter.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.LF) {
                    doSelectItem(true);
                }
            }
        });
    }
    
    private void hookSelection() {
        m_viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                // The flag is consumed by exactly one event and reset, so later selection changes
                // paste normally.
                if (ignoreNextSelectionEvent) {
                    ignoreNextSelectionEvent = false;
                } else {
                    doSelectItem(false);
                }
            }
        });
    }
    
    //=========================================================================================================
    // Public Methods
    //=========================================================================================================

    public void setFocus() {
        m_viewer.getControl().setFocus();
    }

    public void historySelectedBlockChanged(ConsoleHistoryDocument doc) {
        // A negative block index means the document has no selected input block, so the list
        // selection is cleared.
        int selectedBlock = doc.getSelectedInputBlock();
        if (selectedBlock >= 0) {
            m_viewer.getList().select(selectedBlock);
        } else {
            m_viewer.getList().deselectAll();
        }
    }    

    public void historySelectedBlockChanged(ConsoleHistoryDocument doc, boolean forward) {
        // The document works out the next block index in the given direction; -1 means there is
        // none, and the list selection is cleared.
        int nextSelectedBlockIndex = doc.getNextSelectedInputBlock(forward);
        if(nextSelectedBlockIndex == -1) {
            m_viewer.getList().deselectAll();
        } else {
            m_viewer.getList().select(nextSelectedBlockIndex);
        }
    }

    /**
     * The new provider reads the same shared document, so the list is rebuilt from whatever
     * displayed lines remain.
     */
    public void historyRemoved(ConsoleHistoryDocument doc) {
        // Resetting the content provider makes the viewer rebuild its contents.
        m_viewer.setContentProvider(new ViewContentProvider());
    }

    public void historyAdded(ConsoleHistoryDocument doc, int lineIndex) {
        // Nothing to do for this notification.
    }

    public void historyInput(ConsoleHistoryDocument doc, int startInputBlock, int endInputBlock) {
        // The blocks from startInputBlock to endInputBlock come back as one string; an empty
        // result adds no blank row, otherwise the string is appended as the last row.
        String inputBlock = doc.getBlockCommands(startInputBlock, endInputBlock, true);
        if (inputBlock.length() != 0) {
            m_viewer.add(inputBlock);
        }
    }
    
    public String getSelectedCommand() {
        String command = "";
        ConsoleHistoryDocument doc = SplusEditorPlugin.getDefault().getConsoleDocument();
        // getSelectionIndex gives -1 when nothing is selected; that index, or one beyond the
        // document's history lines, leaves the result as an empty string, which doSelectItem still
        // uses to clear the input.
        int sel = m_viewer.getList().getSelectionIndex();
        if (sel >= 0 && sel < doc.getHistoryLines().size()) {
            command = doc.getHistoryLine(sel);
            // The length check stops the loop on an empty string; otherwise it strips repeated
            // trailing delimiters, so "ls" followed by two delimiters becomes "ls".
            while (command.length() > 0 && command.endsWith(ConsoleHistoryDocument.g_lineDelimiter)) {
                int index = command.length() - ConsoleHistoryDocument.g_numLDChars;
                command = command.substring(0, index);
            }
        }
        return command;
    }
}
