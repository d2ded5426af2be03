package com.dorvilix.gdevice;

import java.awt.Graphics;
import java.io.Serializable;

class SCustomLineAWT implements Serializable
{
	int[] m_dashes = null; // pairs: draw segment, undraw segment, etc.
	int m_width = 0; // more than 1 means fat line.

    // current dash element and the distance already covered within it
    private transient int m_dashElt = 0;
    private transient int m_dashEltDist = 0;
	private transient int m_dx1, m_dx2, m_dy1, m_dy2;
	private transient int[] m_polyX = new int[ 4 ], m_polyY = new int[ 4 ];
    
	SCustomLineAWT( int[] dashes, int lineWidth )
	{
		m_dashes = dashes;
		m_width = lineWidth;
	}
	
	SCustomLineAWT( int lineWidth )
	{
		this( null, lineWidth );
	}
	
	void initDashElt()
	{
		m_dashElt = 0;
		m_dashEltDist = 0;
	}
	
	void drawPolyline( Graphics gr, int[] x, int[] y, int nPts )
	{
		initDashElt();
		for ( int i = 1; i < nPts; ++i )
		{
			drawOneLine(gr, x[i-1], y[i-1], x[i], y[i]);
		}
	}
	
	void drawLine(Graphics gr, int x1, int y1, int x2, int y2)
	{
		initDashElt();
		drawOneLine(gr, x1, y1, x2, y2);
	}
	
    private void drawOneLine(Graphics gr, int x1, int y1, int x2, int y2)
    {
        if ((x1 == x2 && y1 == y2) ||
				(m_dashes == null && m_width <= 1)) {
            // Degenerate or plain thin line.
            gr.drawLine(x1, y1, x2, y2);
            return;
        }

		float dx = x2 - x1;
		float dy = y2 - y1;
		float len = (float)Math.sqrt( dx * dx + dy * dy );
		if ( m_width > 1 )
		{
			// this vector is perpendicular to the original line, scaled by the line width.
			int w1 = (int)( 0.5F - m_width * dy / len );
			int w2 = (int)( 0.5F + m_width * dx / len );
			float off1 = ( w1 < 0 ) ? -0.5f : 0.5f;
			float off2 = ( w2 < 0 ) ? -0.5f : 0.5f;
			
			// Make sure vertical lines and horizontal lines are a uniform width.
			if ( x1 == x2 )
				w2 = 0;
			if ( y1 == y2 )
				w1 = 0;
			
			// Origin offset for upper-left point on screen.
			m_dx1 = (int)( ( w1 / 2.0F ) + off1 );
			m_dy1 = (int)( ( w2 / 2.0F ) + off2 );
			m_dx2 = m_dx1 - w1;
			m_dy2 = m_dy1 - w2;
		}

		if (m_dashes == null) {
			// No dashes, it's easy:
			drawThickLine(gr, x1, y1, x2, y2);
			return;
		}

        int x = 0, lenInt = (int)(len + 0.5f);
        float xStep = dx / len;
        float yStep = dy / len;

        // Get first point:
        int lastX = x1;
        int lastY = y1;

        // Get next points.  There is always a next point.  Assume width > 0.
        while (x < lenInt) {

            int factoredStep;			  // used to get next point
            boolean lineNotSkip = (m_dashElt % 2) == 0;// true if drawing

            // See how far until next dash element:
            int avail = m_dashes[m_dashElt] - m_dashEltDist;

            if (x + avail <= lenInt) {
                // We can advance this dash element.
                m_dashElt = (m_dashElt + 1) % m_dashes.length;
                m_dashEltDist = 0;
                factoredStep = avail;
            }
            else {
                // We can't advance this dash element.
                factoredStep = lenInt - x;
                m_dashEltDist += factoredStep;
            }

            // x = distance along the line of the new point
            x += factoredStep;
            int newX = x1 + (int)(x * xStep);
            int newY = y1 + (int)(x * yStep);

            // Draw the line
            if (lineNotSkip) {
				if ( m_width <= 1 )
					gr.drawLine( lastX, lastY, newX, newY );
				else
					drawThickLine( gr, lastX, lastY, newX, newY );
			}
            // The current end point becomes the new start point
            lastX = newX;
            lastY = newY;
        }
    }
	
	private void drawThickLine( Graphics g, int x1, int y1, int x2, int y2 )
	{
		m_polyX[0] = x1 + m_dx1;
		m_polyY[0] = y1 + m_dy1;
		m_polyX[1] = x1 + m_dx2;
		m_polyY[1] = y1 + m_dy2;
		m_polyX[2] = x2 + m_dx2;
		m_polyY[2] = y2 + m_dy2;
		m_polyX[3] = x2 + m_dx1;
		m_polyY[3] = y2 + m_dy1;
		g.fillPolygon( m_polyX, m_polyY, 4 );
	}
}
