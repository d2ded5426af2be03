/*
 * Stores one text string with its position, rotation, justification and font settings, and draws
 * it on an AWT canvas. display draws near-horizontal text with drawString; at other angles it
 * paints a one-bit mask as an image whose palette maps set pixels to the canvas text color. print
 * always paints the mask, filling each set pixel with a 1x1 rectangle in the color setTextColor
 * leaves on the Graphics. Both get the mask from getRotatedTextInfo, which renders the string
 * black on white offscreen, grabs the pixels and rotates them into a byte array. It returns that
 * array with a Rectangle whose x and y give the anchor point inside the mask and whose size gives
 * the mask dimensions. writeXMLProperties and createFromXML share property names, so a command
 * round-trips through XML under the TEXT tag.
 */
package com.dorvilix.gdevice;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.PrintWriter;

class SGraphTextAWT extends SGraphCommand {
  String m_txt;
  float  m_degrees_rotation;
  float  m_fontSize, m_x, m_y, m_justification, m_fontNumber;

  public SGraphTextAWT(
    String myTxt, 
    float myX, 
    float myY, 
    float degrees_rotation,
    float justification,
    float fontSize,
    float fontNumber) {

    m_x = myX;
    m_y = myY;
    m_txt = myTxt;
    // Java's % keeps the sign of the dividend, so -90 stays -90 here and the next step lifts it to
    // 270, leaving any finite angle in [0, 360).
    m_degrees_rotation = (float)(degrees_rotation % 360.0);
    if (m_degrees_rotation < 0) {
      m_degrees_rotation += 360;
    }
    m_fontSize = fontSize;
    m_justification = justification;
    m_fontNumber = fontNumber;
  }

  /**
   * Unlike display, this path has no drawString shortcut, so even unrotated text goes through the
   * pixel mask, centered vertically on the y coordinate.
   */
  void print(SCanvasAWT canvas, Graphics g) {

    setTextColor(canvas, g);
    Font font = canvas.getFont(m_fontSize, m_fontNumber);
    String drawtext = canvas.getFontText(m_txt, m_fontNumber);
    g.setFont(font);
    paintTextPixels(g, drawtext, valToWindowX(canvas, m_x), valToWindowY(canvas,  m_y),
      m_degrees_rotation, m_justification, true);
  }

  /**
    Draw this Text command.
    @param canvas the SCanvasAWT
    @param g the Graphics object to draw on.
  */
  void display(SCanvasAWT canvas, Graphics g) {

    setTextColor(canvas, g);
    Font font = canvas.getFont(m_fontSize, m_fontNumber);
    String drawtext = canvas.getFontText(m_txt, m_fontNumber);
    g.setFont(font);

    int x = valToWindowX(canvas, m_x);
    int y = valToWindowY(canvas,  m_y);

    FontMetrics m = g.getFontMetrics();
    int ascent = m.getAscent();
    int descent = m.getDescent();
    int height = m.getHeight();
    int length = m.stringWidth(drawtext);
    // With ascent 12 and descent 4, centerOffset is 8, so the unrotated baseline lands at y + 4
    // and the glyph box spans y - 8 to y + 8.
    int centerOffset = (int)Math.floor(0.5 * (ascent + descent));

    // Check for text rotation
    if (((m_degrees_rotation <3) || (m_degrees_rotation > 357))) {
      // Unrotated text: shift by the justification and
      // center it vertically on the y coordinate
      g.drawString(drawtext, 
        x - (int)(length * m_justification), y - centerOffset + ascent);
      return;
    }

    Object[] info = getRotatedTextInfo(font, drawtext, length, height,
      m_degrees_rotation, m_justification, true);
    byte[] pixels = (byte[])info[0];
    Rectangle bounds = (Rectangle)info[1];
    if ((pixels == null) || (bounds == null)) {
      return;
    }

    Color fg = canvas.getTextColor(this);
    // Two-entry palette: the last argument marks index 0 transparent, and index 1 takes the canvas
    // text color, so mask bytes of 1 show as text while 0 leaves the canvas untouched.
    IndexColorModel glyphPalette = new IndexColorModel(8, 2, new byte[] {
      (byte) 0xFF, (byte) 0x00, (byte) 0x00, 
      (byte)fg.getRed(), (byte)fg.getGreen(), (byte)fg.getBlue()},
     0, false, 0);

    Image textImage = createImage(new MemoryImageSource(
      bounds.width, bounds.height, glyphPalette,
      pixels, 0, bounds.width));

    // Subtracting the bounds origin puts the mask's anchor point exactly on (x, y).
    g.drawImage(textImage,
      x-bounds.x, y-bounds.y, null);
  }

  static void paintTextPixels(Graphics g, String text, int x, int y,
    float degrees_rotation, float justification, boolean center) {

    Font font = g.getFont();
    FontMetrics m = g.getFontMetrics();
    int height = m.getHeight();
    int length = m.stringWidth(text);
    Object[] info = getRotatedTextInfo(font, text, length, height,
      degrees_rotation, justification, center);
    byte[] pixels = (byte[])info[0];
    Rectangle bounds = (Rectangle)info[1];
    if ((pixels == null) || (bounds == null)) {
      return;
    }
  
    int x0 = x-bounds.x;
    int y0 = y-bounds.y;
    int width = bounds.width;
    int height2 = bounds.height;
  
    for (int i = 0; i < height2; i++) {
      for (int j = 0; j < width; j++) {
        if (pixels[i*width + j] != 0) {
          // Assumes that getRotatedTextInfo used the foreground color.
          g.fillRect(x0 + j, y0 + i, 1, 1);
        }
      }
    }
  }

  /**
    length must be supplied by the caller -- it might be
    cheaper to calculate in the caller's environment as the return
    value from g.getFontMetrics().stringWidth(text)...
  */
  static Object[] getRotatedTextInfo(Font font, String text, 
    int length, int height,
    float degrees_rotation, float justification, boolean center) {

    // The 5 spare columns past the measured width hold the top-right pixel, which is read below as
    // the background color.
    int imageWidth = length + 5;
    int imageHeight = height;
    Image im = createImage(imageWidth, imageHeight);
    Graphics g = im.getGraphics();
    g.setFont(font);
    FontMetrics m = g.getFontMetrics();
    int ascent = m.getAscent();
    int descent = m.getDescent();

    double centerOffset = 0;
    // When center is true, the anchor row lies halfway down the ascent-plus-descent box; when it
    // is false, baseOffset equals ascent, which is the baseline row used by drawString.
    if (center == true) {
      centerOffset  = 0.5 * (ascent + descent);
    } else {
      centerOffset  = ascent;
    }
    int baseOffset = (int)Math.floor(centerOffset );

    Color fg = Color.black;
    g.setColor(Color.white);
    g.fillRect(0, 0, imageWidth, imageHeight);
    g.setColor(fg);
    g.drawString(text, 0, ascent);
    g.dispose();

    int[] imageData = new int[imageWidth * imageHeight];
    PixelGrabber pg = new PixelGrabber(im, 0, 0, imageWidth, imageHeight,
      imageData, 0, imageWidth);
    try {
      // grabPixels waits until the offscreen pixels have been copied into imageData.
      pg.grabPixels();
    } catch (Exception e) {
    }
    byte[] textPixels = null;
    Rectangle bounds = null;
  
    // Assume the top right pixel is background.
    int background = imageData[imageWidth - 1];

    // Within 3 degrees of zero the mask keeps the source layout; for length 100 and justification
    // 0.5, bounds.x is 50, so the string is centered on x.
    if ((degrees_rotation <3) || (degrees_rotation > 357)) {

      // Copy text into byte array
      textPixels = new byte[imageWidth * imageHeight];
      int numPixels = imageWidth * imageHeight;
      for (int i = 0; i < numPixels; i++) {
        if (imageData[i] != background) {
          // Assumes that getRotatedTextInfo used the foreground color.
          textPixels[i] = 1;
        }
      }
      bounds = new Rectangle((int)(length * justification), baseOffset,
        imageWidth, imageHeight);

    // Check for text that will be rotated by 90 degrees.
    } else if (degrees_rotation < 95 && degrees_rotation > 85) {

      // Copy text into byte array 
      textPixels = new byte[imageWidth * imageHeight];

      // Near 90 degrees, source pixel (row i, column j) moves to row imageWidth-1-j, column i of a
      // mask imageHeight wide, so the text reads bottom to top.
      for (int i = 0; i < imageHeight; i++) {
        for (int j = 0; j < imageWidth; j++) {
          if (imageData[i*imageWidth + j] != background) {
            // Assumes that getRotatedTextInfo used the foreground color.
            textPixels[i + (imageWidth-1-j) *imageHeight] = 1;
          }
        }
      }
      // The +5 matches the padded image width, so with justification 0 the anchor sits just below
      // the first column of the string.
      bounds = new Rectangle(baseOffset,
        (int)(length * (1 - justification)) + 5, imageHeight, imageWidth);

    } else {

      // For other angles the output box covers the rotated baseline plus an ascent margin on each
      // side; at 45 degrees, length 100 and ascent 10, it is 90 by 90.
      double radians = Math.PI * degrees_rotation / 180;
      double cos = Math.cos(radians);
      double sin = Math.sin(radians);

      // Determine size of output bitmap
      int outputWidth  = (int)(length * Math.abs(cos)) + 2 * ascent;
      int outputHeight = (int)(length * Math.abs(sin)) + 2 * ascent;

      // Determine origin
      int originX, originY;
      // The origin, where the start of the baseline lands, goes in the corner the text grows away
      // from; from 0 to 90 degrees it is bottom left, so the text runs up and right.
      if (degrees_rotation <= 90) {
        originX = ascent;
        originY = outputHeight - ascent;
      } else if (degrees_rotation <= 180) {
        originX = outputWidth-ascent;
        originY = outputHeight- ascent;
      } else if (degrees_rotation <=270 ) {
        originX = outputWidth-ascent;
        originY = ascent;
      } else {
        originX = ascent;
        originY = ascent;
      }

      // Create rotated text byte array.
      textPixels = new byte[outputWidth * outputHeight];
  
      // Each output pixel is rotated back into source coordinates and copies that pixel, so the
      // mask has no gaps. The back-rotated y is a height above the baseline, and subtracting it
      // from ascent turns it into a source row.
      for (int y2 = 0; y2 < outputHeight; y2++) {
        for (int x2 = 0; x2 < outputWidth; x2++) {
          // Calculate pixel coordinates in non-rotated coor system.
          int u = x2 - originX;
          int v = y2 - originY;
          int x = (int)Math.round(u * cos - v * sin);
          int y = (int)Math.round(u * -sin - v * cos);
          y = ascent - y;
          if ((x >= 0) &&
              (x < imageWidth) &&
              (y >= 0) &&
              (y < imageHeight)) {
            if (imageData[x + y * imageWidth] != background) {
              // Assumes that getRotatedTextInfo used the foreground color.
              textPixels[x2 + y2 * outputWidth] = 1;
            }
          }
        }
      }
      // The anchor moves back along the baseline by justification times length and across it by
      // the gap between the baseline and centerOffset.
      int x0 = originX - (int)Math.round(-cos * length * justification +
        (ascent - centerOffset ) * sin);
      int y0 = originY - (int)Math.round(sin * length * justification +
        (ascent - centerOffset ) * cos);

      bounds = new Rectangle(x0, y0, outputWidth, outputHeight);
    }

    return new Object[] {textPixels, bounds};
  }

  public String getXMLTag() {
    return "TEXT";
  }

  /**
   * The stored rotation is already normalized, so ROT is written in [0, 360).
   */
  public void writeXMLProperties(PrintWriter s) {
    XML.writeProperty(s, "X", m_x);
    XML.writeProperty(s, "Y", m_y);
    XML.writeProperty(s, "TEXT", m_txt);
    XML.writeProperty(s, "FONTSIZE", m_fontSize);
    XML.writeProperty(s, "FONTNUMBER", m_fontNumber);
    XML.writeProperty(s, "JUST", m_justification);
    XML.writeProperty(s, "ROT", m_degrees_rotation);
  }

  /**
   * Reads back the same property names written by writeXMLProperties, and the constructor
   * normalizes the rotation again.
   */
  public static SGraphCommand createFromXML(XMLElement p, IDHash idhash) {
    float x = XML.getFloatProperty(p, "X", idhash);
    float y = XML.getFloatProperty(p, "Y", idhash);
    String text = XML.getStringProperty(p, "TEXT", idhash);
    float fontSize = XML.getFloatProperty(p, "FONTSIZE", idhash);
    float fontNumber = XML.getFloatProperty(p, "FONTNUMBER", idhash);
    float justification = XML.getFloatProperty(p, "JUST", idhash);
    float rot = XML.getFloatProperty(p, "ROT", idhash);
    return new SGraphTextAWT(text,
      x, y, rot, justification, fontSize, fontNumber);
  }
}
