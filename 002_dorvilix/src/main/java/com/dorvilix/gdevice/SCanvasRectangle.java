/*
 * Stores a rectangle as a float origin plus a signed width and height, so either size may be
 * negative and the origin need not be the top-left corner. The min/max helpers and the
 * canvas-based getters normalise that sign, and getWindowRect returns an AWT Rectangle after
 * converting through the canvas.
 */
package com.dorvilix.gdevice;

import java.awt.Rectangle;
import java.io.Serializable;

public class SCanvasRectangle implements Serializable {

	float m_x = 0.0F;
	float m_y = 0.0F;
	float m_width = 0.0F;
	float m_height = 0.0F;

	public SCanvasRectangle(float x, float y, float width, float height) {
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof SCanvasRectangle) {
			SCanvasRectangle r = (SCanvasRectangle)o;
			return (m_x == r.m_x && m_y == r.m_y &&
				  m_width == r.m_width && m_height == r.m_height);
		}
		else
			return false;
	}

	public SCanvasPoint getFirstCorner() {
		return new SCanvasPoint(m_x, m_y);
	}

	public SCanvasPoint getSecondCorner() {
		return new SCanvasPoint(m_x + m_width, m_y + m_height);
	}

	/**
	 * When the width is negative, the left edge is m_x + m_width; for example, x=0.5 and
	 * width=-0.2 give a left edge of 0.3 before conversion.
	 */
	public int getLeft(SCanvasAWT canvas) {
		return canvas.fracToGraphX(m_width >= 0 ? m_x : m_x + m_width);
	}

	public int getTop(SCanvasAWT canvas) {
		return canvas.fracToGraphY(m_height >= 0 ? m_y : m_y + m_height);
	}

	public int getWidth(SCanvasAWT canvas) {
		return canvas.fracToGraphX(m_width >= 0 ? m_width : -m_width);
	}

	public int getHeight(SCanvasAWT canvas) {
		return canvas.fracToGraphY(m_height >= 0 ? m_height : -m_height);
	}

	// returns equivalent Rectangle in window coordinates, with non-negative width and height
	public Rectangle getWindowRect(SCanvasAWT canvas)
	{
		// Converts first and fixes the sign afterwards, unlike getLeft and getTop, which pick the
		// edge before converting.
		int left = canvas.fracToGraphX(m_x);
		int top = canvas.fracToGraphY(m_y);
		int width = canvas.fracToGraphX(m_width);
		int height = canvas.fracToGraphY(m_height);

		if (width < 0) {
			left += width;
			width = -width;
		}
		if (height < 0) {
			top +=height;
			height = -height;
		}

		return new Rectangle(left, top, width, height);
	}

	/**
	 * Bounds are inclusive, and the min/max helpers make the test hold for a negative width or
	 * height.
	 */
	public boolean contains(float x, float y) {
		if (x < minX()) return false;
		if (x > maxX()) return false;
		if (y < minY()) return false;
		if (y > maxY()) return false;
		return true;
	}

	public float getX() { return m_x; }
	public float getY() { return m_y; }
	public float getWidth() { return m_width; }
	public float getHeight() { return m_height; }

	public float minX() { return Math.min(m_x, m_x + m_width); }
	public float maxX() { return Math.max(m_x, m_x + m_width); }
	public float minY() { return Math.min(m_y, m_y + m_height); }
	public float maxY() { return Math.max(m_y, m_y + m_height); }
}
