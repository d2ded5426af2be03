package com.dorvilix.gdevice;

import java.awt.Graphics;

class SGraphClear extends SGraphCommand
{
 	boolean m_newTopLevelExpr = false;

	SGraphClear(boolean newTopLevelExpr)
	{
		super();
		m_newTopLevelExpr = newTopLevelExpr;
	}
	
	void display(SCanvasAWT canvas, Graphics gr) {
    	// do nothing.
	}
}
