/*
 * Draws lines and polylines with an AWT BasicStroke built lazily from the inherited dash pattern
 * and width. It falls back to plain Graphics drawing when there are no dashes and the width is 1
 * or less.
 */
package com.dorvilix.gdevice;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

class SCustomLine extends SCustomLineAWT
{
	/**
	 * Transient, so it is null after deserialisation and initStroke rebuilds it; it also stays
	 * null for thin solid lines.
	 */
	private transient BasicStroke m_stroke = null;
	
	SCustomLine( int[] dashes, int lineWidth )
	{
		super( dashes, lineWidth );
	}
	
	SCustomLine( int lineWidth )
	{
		super( lineWidth );
	}
	
	void initStroke()
	{
		if ( m_stroke != null )
			return;
		
		if ( m_dashes != null )
		{
			float[] dash = new float[ m_dashes.length ];
			for ( int i = 0; i < m_dashes.length; ++i )
			{
				dash[ i ] = (float)m_dashes[i];
			}
			// A dashed stroke's width is raised to at least 1.
			m_stroke = new BasicStroke( ( m_width < 1 ) ? 1 : m_width,
					BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL,
					10.0F,
					dash,
					0.0F );
		}
		else if ( m_width > 1 )
		{
			m_stroke = new BasicStroke( m_width,
					BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL );
		}
	}
	
	void drawPolyline( Graphics gr, int[] x, int[] y, int nPts )
	{
		initStroke();

		if ( m_stroke == null )
		{
			gr.drawPolyline( x, y, nPts );
		}
		else
		{
			// The stroke is set on a copy from create(), so the caller's Graphics keeps its own
			// stroke; the copy is disposed after drawing.
			Graphics2D gr2D = (Graphics2D)( gr.create() );
			gr2D.setStroke( m_stroke );
			gr2D.drawPolyline( x, y, nPts );
			gr2D.dispose();
		}
	}
	
    void drawLine(Graphics gr, int x1, int y1, int x2, int y2)
    {
		initStroke();
		if ( m_stroke == null )
		{
			gr.drawLine( x1, y1, x2, y2 );
		}
		else
		{
			Graphics2D gr2D = (Graphics2D)( gr.create() );
			gr2D.setStroke( m_stroke );
			gr2D.drawLine( x1, y1, x2, y2 );
			gr2D.dispose();
		}
    }
}
