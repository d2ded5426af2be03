package com.dorvilix.gdevice;

import java.awt.Graphics;

class SGraphClear extends SGraphCommand
{
 	boolean m_newTopLevelExpr = false;

	/** True when this command only sets the canvas background to the colour below. */
	boolean m_setBackground = false;
	int m_bgColorR = 0, m_bgColorG = 0, m_bgColorB = 0, m_bgColorA = 255;

	SGraphClear(boolean newTopLevelExpr)
	{
		super();
		m_newTopLevelExpr = newTopLevelExpr;
	}

	SGraphClear(boolean newTopLevelExpr, boolean setBackground)
	{
		this(newTopLevelExpr);
		m_setBackground = setBackground;
	}
	
	void display(SCanvasAWT canvas, Graphics gr) {
    	// do nothing.
	}
}
