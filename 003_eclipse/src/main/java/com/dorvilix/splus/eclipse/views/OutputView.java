/*
 * Shows the plugin's shared output document in a text viewer and offers a Clear action that
 * empties it. The constructor hands this view to the plugin singleton, and createPartControl later
 * wraps the output document in a ViewerWrapper. The action, the context menu and the view menu are
 * built only after that, since each of them uses m_viewer. Clearing runs through the display's
 * asyncExec, and find/replace requests go to the wrapped viewer.
 */
package com.dorvilix.splus.eclipse.views;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.views.util.ViewerWrapper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the S-PLUS output document.
 */
public class OutputView extends ViewPart {

  public static final String ID = "com.dorvilix.splus.eclipse.views.OutputView";

  private ViewerWrapper m_viewer;
  private Action m_clearOutputAction;

  public OutputView() {
    // This runs before any control exists, so m_viewer is still null when the plugin receives this
    // instance.
    SplusEditorPlugin.getDefault().setOutput(this);
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize
   * it.
   */
  public void createPartControl(Composite parent) {
    int flags = SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI;
    SplusEditorPlugin plugin = SplusEditorPlugin.getDefault();
    plugin.getConnection();
    try {
      m_viewer = new ViewerWrapper(parent, flags, plugin.getOutputDocument(), this);
    }
    catch (Exception e) {
      e.printStackTrace();
      // The checked failure is rethrown unchecked, so part creation stops here rather than going
      // on to makeActions with a null m_viewer.
      throw new RuntimeException(e);
    }
    makeActions();
    hookContextMenu();
    contributeToActionBars();
    // This lets workbench selection listeners see the selection made in the wrapped viewer.
    getSite().setSelectionProvider(m_viewer.getSelectionProvider());
  }

  public IDocument getDocument() {
    return SplusEditorPlugin.getDefault().getOutputDocument();
  }

  @Override
  public Object getAdapter(Class adapter) {
    if (adapter == IFindReplaceTarget.class) {
      // This depends on createPartControl having already set m_viewer.
      return m_viewer.getViewer().getFindReplaceTarget();
    }
    return super.getAdapter(adapter);
  }

  public ViewerWrapper getViewer() {
    return m_viewer;
  }

  /**
   * Passing the focus request to the viewer's control.
   */
  public void setFocus() {
    m_viewer.getControl().setFocus();
  }

  private void makeActions() {
    m_clearOutputAction = new Action() {
      public void run() {
        Runnable task = new Runnable() {
          public void run() {
            // Setting the empty string replaces the whole document content at once.
            SplusEditorPlugin.getDefault().getOutputDocument().set("");
          }
        };
        getSite().getShell().getDisplay().asyncExec(task);
      }
    };
    m_clearOutputAction.setText("Clear");
    m_clearOutputAction.setToolTipText("Clear console text");
    m_clearOutputAction.setAccelerator(SWT.CONTROL | 'L');
    m_viewer.getViewer().getTextWidget().addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent event) {
        // The exact stateMask match means Ctrl+Shift+L does not clear the output. The keyCode is
        // compared with the lowercase 'l' because SWT reports letter keys in lowercase.
        if (event.stateMask == SWT.CONTROL && event.keyCode == 'l') {
          m_clearOutputAction.run();
        }
      }
    });
  }

  private void contributeToActionBars() {
    IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getMenuManager());
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalPullDown(IMenuManager manager) {
    manager.add(m_clearOutputAction);
    manager.add(new Separator("additions"));
    m_viewer.fillMenu(manager, false);
  }

  private void fillLocalToolBar(IToolBarManager manager) {
  }

  private void hookContextMenu() {
    MenuManager menuMgr = new MenuManager();
    // The menu is emptied before each showing and refilled by fillContextMenu.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        fillContextMenu(manager);
      }
    });
    m_viewer.hookContextMenu(menuMgr, getSite());
  }

  private void fillContextMenu(IMenuManager manager) {
    manager.add(m_clearOutputAction);
    manager.add(new Separator("additions"));
    m_viewer.fillMenu(manager, false);
  }
}
