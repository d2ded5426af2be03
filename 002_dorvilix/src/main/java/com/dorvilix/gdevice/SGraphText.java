/*
 * Draws a string at a data position, with a rotation in degrees and a horizontal justification
 * factor, and builds itself from an XML element. Rotations under 3 or over 357 degrees are drawn
 * directly on the given Graphics. Other rotations are drawn on a translated and rotated copy,
 * which is then disposed so the caller's Graphics keeps its transform. getAWT converts the command
 * to a plain SGraphTextAWT.
 */
package com.dorvilix.gdevice;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

class SGraphText extends SGraphTextAWT {

    public SGraphText(String txt, float x, float y, float degreesRotation,
                      float justification,
                      float fontSize, float fontNumber) {
        super(txt, x, y, degreesRotation, justification, fontSize, fontNumber);
    }

    SGraphCommand getAWT() {
        SGraphTextAWT t = new SGraphTextAWT(m_txt, m_x, m_y, m_degrees_rotation, m_justification, m_fontSize, m_fontNumber);
        t.setCommonProperties(this);
        return t;
    }


    /**
     * Printing uses the same drawing as the screen.
     */
    void print(SCanvasAWT canvas, Graphics g) {
        display(canvas, g);
    }

    void display(SCanvasAWT canvas, Graphics g) {
        Font font = canvas.getFont(m_fontSize, m_fontNumber);
        String txt = canvas.getFontText(m_txt, m_fontNumber);

        // Find width and height of string
        g.setFont(font);
        final FontMetrics fm = g.getFontMetrics();
        final int ascent = fm.getAscent();
        // This is half the text height, used to centre the string vertically on the point.
        final double dy2 = (ascent + fm.getDescent()) * 0.5;
        final int dy = (int) Math.floor(dy2);
        final int dx = fm.stringWidth(txt);

        int x = valToWindowX(canvas, m_x);
        int y = valToWindowY(canvas, m_y);

        int deltaX = 0, deltaY = 0;

        // In the plain branch the left edge sits justification times the width left of the point,
        // so 0.5 centres the string. The baseline sits at y - dy + ascent: with ascent 10 and
        // descent 4, dy is 7 and the baseline falls 3 pixels below the point.
        if ((m_degrees_rotation < 3) || (m_degrees_rotation > 357)) {

            // If there is no degrees_rotation, draw string simply
            int x0 = x - ((int) (dx * m_justification));
            int y0 = y - dy;
            setTextColor(canvas, g);
            g.drawString(txt, x0, y0 + ascent);
        } else {
            // Otherwise do rotation
            double radians = m_degrees_rotation / 180.0 * Math.PI;
            double c = Math.cos(radians); // cosine
            double s = Math.sin(radians); // sine

            // The unrotated offset (-dx*just, ascent-dy2) is turned by the same angle as the text.
            // The rotated string is thus anchored at the same justified, vertically centred point
            // as in the plain branch.
            deltaX = (int) Math.round(-c * dx * m_justification + s * (ascent - dy2));
            deltaY = (int) Math.round(s * dx * m_justification + c * (ascent - dy2));

            x += deltaX;
            y += deltaY;
            // Drawing on a copy keeps translate and rotate from carrying over to later commands.
            Graphics2D g2d = (Graphics2D) g.create();

            // context moved to the adjusted text origin
            g2d.translate(x, y);

            // The angle is negated because window y grows downward, so positive degrees turn the
            // text counter-clockwise on screen.
            g2d.rotate(-radians);    // context rotated
            Color textColor = canvas.getTextColor(this);
            g2d.setPaint(textColor);
            g2d.setColor(textColor);
            g2d.setFont(font);

            g2d.drawString(txt, 0, 0);
            g2d.dispose();

        }

    }


    public static SGraphCommand createFromXML(XMLElement tag, IDHash ids) {
        float x = XML.getFloatProperty(tag, "X", ids);
        float y = XML.getFloatProperty(tag, "Y", ids);
        String txt = XML.getStringProperty(tag, "TEXT", ids);
        float fontSize = XML.getFloatProperty(tag, "FONTSIZE", ids);
        float fontNumber = XML.getFloatProperty(tag, "FONTNUMBER", ids);
        float just = XML.getFloatProperty(tag, "JUST", ids);
        // ROT is the rotation and JUST the justification; the constructor takes rotation first.
        float r = XML.getFloatProperty(tag, "ROT", ids);
        return new SGraphText(txt, x, y, r, just, fontSize, fontNumber);
    }
}


// end of SGraphText
