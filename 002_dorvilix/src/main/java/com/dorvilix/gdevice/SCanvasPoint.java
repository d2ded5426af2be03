/*
 * Stores a point as two float coordinates and converts each one to an integer canvas position
 * through the given canvas's fracToGraphX and fracToGraphY.
 */
package com.dorvilix.gdevice;

import java.io.Serializable;

public class SCanvasPoint implements Serializable
{
	float m_x;
	float m_y;

	public SCanvasPoint(float x, float y)
	{
		m_x = x;
		m_y = y;
	}

	public float getX() {return m_x;}
	public float getY() {return m_y;}

	public int getX(SCanvasAWT canvas) { return canvas.fracToGraphX(m_x); }
	public int getY(SCanvasAWT canvas) { return canvas.fracToGraphY(m_y); }
}
