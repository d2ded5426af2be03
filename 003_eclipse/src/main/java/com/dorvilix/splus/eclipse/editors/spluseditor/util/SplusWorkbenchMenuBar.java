/*
 * Builds Eclipse menus for S-PLUS, keeping the open menus in the inherited getMenus() list as a
 * stack. The constructor calls the inherited initializeMenus. addMenu pushes onto the stack and
 * endMenu pops from it, while items and separators go into the innermost menu. Only the
 * "Statistics" and "Graph" top-level menus are kept, inserted before the parent's "additions"
 * group. Under any other top-level menu the stack is empty, so its submenus, items and separators
 * are dropped. Each item's run sends an SWT event carrying the item's parameter to the listener.
 */
package com.dorvilix.splus.eclipse.editors.spluseditor.util;

import com.dorvilix.splus.SplusMainMenuBar;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SplusWorkbenchMenuBar extends SplusMainMenuBar
{
	private SubMenuManager m_parent;
	private Listener m_listener;

	public SplusWorkbenchMenuBar(SubMenuManager parent, Listener listener)
	{
		m_parent = parent;
		m_listener = listener;
		// The parent and listener are set first because addMenu uses m_parent and the item actions
		// use m_listener.
		initializeMenus();
	}

	protected void addMenu(String text, String key, boolean top)
	{
		if (top)
		{
			// A new top-level menu clears the whole stack, so any menu left open before it is
			// forgotten.
			getMenus().removeAllElements();			
			if(text.equals("Statistics") || text.equals("Graph"))
			{
				MenuManager menu = new MenuManager(accelerateLabels(text, key), text);
				m_parent.insertBefore("additions", menu);
				getMenus().add(menu);
			}
		}
		else
		{
			if (getMenus().size() == 0)
				return;
			MenuManager menu = new MenuManager(accelerateLabels(text, key), text);
			MenuManager parent = (MenuManager) getMenus().get(getMenus().size() - 1);
			parent.add(menu);
			getMenus().add(menu);
		}
	}

	protected void addMenus()
	{
	}

	protected void endMenu()
	{
		int size = getMenus().size();
		if (size == 0)
			return;
		// Pops the innermost open menu.
		getMenus().remove(size - 1);
	}

	protected void addMenuItem(String text, String key, String param)
	{
		int size = getMenus().size();
		if (size == 0)
			return;
		MenuManager parent = (MenuManager) getMenus().get(size - 1);
		parent.add(new MenuAction(text, key, param));
	}

	protected void addSeparator()
	{
		int size = getMenus().size();
		if (size == 0)
			return;
		MenuManager parent = (MenuManager) getMenus().get(size - 1);
		parent.add(new Separator());

	}

	private class MenuAction extends Action
	{
		public MenuAction(String label, String key, String param)
		{
			super();
			setText(accelerateLabels(label, key));
			// The param is kept as the definition id and read back in run as the event text.
			setActionDefinitionId(param);

		}

		public void run()
		{
			Event e = new Event();
			e.text = getActionDefinitionId();
			// The event data points back at this menu bar.
			e.data = SplusWorkbenchMenuBar.this;
			m_listener.handleEvent(e);
		}
	}

	/**
	 * Inserts "&" before the first occurrence of the key as given, or else of its lower case.
	 * Example: ("Graph", "G") gives "&Graph", and ("Graph", "R") gives "G&raph". With no match the
	 * label is unchanged. replaceFirst treats the key as a regular expression.
	 */
	private String accelerateLabels(String text, String accelChar)
	{
		int where = text.indexOf(accelChar);
		if (where != -1)
			return text.replaceFirst(accelChar, "&" + accelChar);
		else
			return text.replaceFirst(accelChar.toLowerCase(), "&" + accelChar.toLowerCase());
	}

	protected void handleWindowsMenu(int size)
	{
		if (getMenus().size() == 0)
			return;
		// Removes the entry at the given index, which need not be the top of the stack.
		getMenus().remove(size);
	}
}
