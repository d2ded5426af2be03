/*
 * An Eclipse console whose createPage builds a SplusConsolePage. That page either shows an empty
 * placeholder Composite (dummy mode, which the no-argument constructor chooses) or wraps the
 * plugin's console history document in an AdaptedViewerWrapper with a context menu, a selection
 * provider and cut, copy and paste handlers. The console's viewer methods forward to the most
 * recently created page.
 */
package com.dorvilix.splus.eclipse.views.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.connection.NoConnection;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.console.AbstractConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;

public class SplusConsole extends AbstractConsole
{
	public static String NAME = "Spotfire S+ Command Line";
	private SplusConsolePage m_page;
	private boolean m_createDummy;

	/**
	 * constructor
	 */
	public SplusConsole() {
		// The no-argument constructor creates a dummy console.
		this(true);
	}

	/**
	 * constructor
	 */
	public SplusConsole(boolean createDummy) {
		// No image is given, and true asks AbstractConsole to manage the console's lifecycle
		// automatically.
		super(NAME, null, true);
		m_createDummy = createDummy;
	}

	public boolean isDummy() {
		return m_createDummy;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.console.AbstractConsole#createPage(org.eclipse.ui.console.IConsoleView)
	 */
	public IPageBookViewPage createPage(IConsoleView view)
	{
		// Each call replaces m_page, so getTextViewer, showEnd and setConsoleEditable act only on
		// the newest page.
		m_page = new SplusConsolePage(m_createDummy);
		return m_page;
	}
	
	public TextViewer getTextViewer() {
		if (null != m_page)
			return m_page.getTextViewer();

		return null;
	}

	/**
	 * Shows the end of the document in the console
	 */
	public void showEnd()
	{
		if (null != m_page)
		{
			m_page.m_viewer.asyncShowEnd();			
		}
	}

	/**
	 * Sets the console to editable/noneditable.
	 * @param editable
	 */
	public void setConsoleEditable(boolean editable) {
		// Does nothing before a page exists or while the page has no viewer, as with a dummy page.
		if (null != m_page && null != m_page.getTextViewer()) {
			m_page.getTextViewer().setEditable(editable);
		}
	}

	public static class SplusConsolePage extends Page {
		private AdaptedViewerWrapper m_viewer;
		private boolean m_createDummy;
		private IWorkbenchPart m_part;
		private Composite m_dummyControl;

		public SplusConsolePage(boolean createDummy) {
			m_createDummy = createDummy;
		}

		public void init(IPageSite pageSite) {
			super.init(pageSite);
			// The part that is active at init is stored and later handed to the viewer wrapper in
			// createControl.
			m_part = pageSite.getPage().getActivePart();
		}

		/**
		 * Create the actual text viewer.
		 */
		public void createControl(Composite parent)
		{
			// A dummy page returns here, before any viewer, menu or selection provider is set up.
			// m_viewer stays null, so getTextViewer returns null and setActionBars does nothing.
			if (m_createDummy)
			{
				m_dummyControl = new Composite(parent, SWT.NONE);
				return;
			}

			ConsoleHistoryDocument doc =
				SplusEditorPlugin.getDefault().getConsoleDocument();

			int style = SWT.NONE;
			style |= SWT.MULTI;
			style |= SWT.H_SCROLL;
			style |= SWT.V_SCROLL;
			try
			{
				// Any failure while building the viewer is printed and rethrown as an unchecked
				// RuntimeException.
				m_viewer = new AdaptedViewerWrapper(parent, style, doc, m_part);
			}
			catch(Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}

			hookContextMenu();
			this.getSite().setSelectionProvider(m_viewer.getSelectionProvider());
			// The returned output handler is discarded. The call is made only when the plugin's
			// connection is a DefaultConnection.
			NoConnection conn = SplusEditorPlugin.getDefault().getConnection();
			if (conn instanceof DefaultConnection)
			{
				((DefaultConnection)conn).getOutputHandler();
			}
		}

		/**
		 * Fill the context menu
		 */
		private void hookContextMenu() {
			MenuManager menuMgr = new MenuManager();
			// The menu is emptied before each showing, so the listener fills it again through
			// fillMenu every time.
			menuMgr.setRemoveAllWhenShown(true);
			menuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					m_viewer.fillMenu(manager);
				}
			});
			// The menu is registered with the site of the page's currently active part.
			m_viewer.hookContextMenu(menuMgr, this.getSite().getPage().getActivePart().getSite());
		}

		public Control getControl()
		{
			if (m_createDummy)
				return m_dummyControl;
			return m_viewer.getControl();
		}

		public TextViewer getTextViewer() {
			return (m_viewer == null) ? null : m_viewer.getViewer();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.part.Page#setActionBars(org.eclipse.ui.IActionBars)
		 */
		public void setActionBars(IActionBars actionBars)
		{
			// A dummy page adds no menu entries or global action handlers.
			if (m_viewer == null)
				return;
			m_viewer.fillMenu(actionBars.getMenuManager());
			actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), m_viewer.getCutAction());
			actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), m_viewer.getCopyAction());
			actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), m_viewer.getPasteAction());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.part.IPage#setFocus()
		 */
		public void setFocus() {
			getControl().setFocus();
		}
	}

}
