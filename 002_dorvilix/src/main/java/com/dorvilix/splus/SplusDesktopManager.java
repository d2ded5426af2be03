/*
 * Replaces live moving and resizing of internal frames with an XOR outline drawn on the enclosing
 * desktop pane. The frame's real bounds change only when the gesture ends. m_currentRect holds the
 * outline between calls: the begin methods clear it, resizeFrame replaces it, and endResizingFrame
 * applies it.
 */
package com.dorvilix.splus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;

class SplusDesktopManager extends DefaultDesktopManager
{

	Rectangle m_currentRect = null;
	/** Draws XOR outline frame. */

	void xorRect(JComponent f)
	{
		if (m_currentRect != null)
		{
			JDesktopPane desktop = findTopDesktopPane(f);
			if (desktop == null)
				return;
			Graphics g = desktop.getGraphics();
			g.setXORMode(Color.red);
			g.drawRect(m_currentRect.x, m_currentRect.y, m_currentRect.width, m_currentRect.height);

			g.setXORMode(Color.green);
			g.drawRect(m_currentRect.x + 1, m_currentRect.y + 1, m_currentRect.width, m_currentRect.height);

			g.setXORMode(Color.red);
			g.drawRect(m_currentRect.x + 2, m_currentRect.y + 2, m_currentRect.width, m_currentRect.height);

			g.setXORMode(Color.green);
			g.drawRect(m_currentRect.x + 3, m_currentRect.y + 3, m_currentRect.width, m_currentRect.height);

			g.setPaintMode();
			g.dispose();
		}
	}

	/**
	 * Walks up the parent chain to the nearest JDesktopPane, or returns null if there is none.
	 */
	JDesktopPane findTopDesktopPane(JComponent f)
	{
		JDesktopPane desktop = null;
		Component c = f.getParent();
		while (desktop == null)
		{
			if (c instanceof JDesktopPane)
			{
				desktop = (JDesktopPane) c;
			}
			else if (c == null)
			{
				break;
			}
			else
			{
				c = c.getParent();
			}
		}
		return desktop;
	}

	public void beginDraggingFrame(JComponent f)
	{
		m_currentRect = null;
	}

	public void dragFrame(JComponent f, int newX, int newY)
	{
		// A move is a resize that keeps the current width and height.
		resizeFrame(f, newX, newY, f.getWidth(), f.getHeight());
	}

	public void endDraggingFrame(JComponent f)
	{
		endResizingFrame(f);
	}

	public void beginResizingFrame(JComponent f, int direction)
	{
		m_currentRect = null;
	}

	public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight)
	{
		// The first call erases the previous outline, and the second draws the new one.
		xorRect(f);
		m_currentRect = new Rectangle(newX, newY, newWidth, newHeight);
		xorRect(f);
	}

	public void endResizingFrame(JComponent f)
	{
		// If the frame never moved, there is no outline, so only the repaint happens.
		if (m_currentRect != null)
		{
			xorRect(f);
			setBoundsForFrame(f, m_currentRect.x, m_currentRect.y, m_currentRect.width, m_currentRect.height);
			m_currentRect = null;
		}
		f.repaint();
	}
}
