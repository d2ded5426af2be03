package com.dorvilix.gdevice;

import java.awt.Color;
import java.awt.image.IndexColorModel;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * A ColorScheme is an immutable combination of a name, a background
 * color, a set of palette colors (for pens), and a gray scale of image
 * colors.
 */
public class ColorScheme implements Serializable
{

/**
 * Pen index 0 is the background, pens 1 through 16 use this palette and pens 17 through 272 use
 * the image colors.
 */
public static final int NUMBER_PALETTE_COLORS = 16;
public static final int NUMBER_IMAGE_COLORS = 256;

private String m_name;
private Color m_backgroundColor;  // pen color index 0
private Color []m_paletteColors;  // pen color index 1 through 16
private Color []m_imageColors;  // pen color 17 through 272

/**
 * Default color scheme constructor
 */
public ColorScheme()
{
    m_name = "default color scheme";
    m_backgroundColor = Color.white;
    m_paletteColors = new Color[]
    {
        Color.black, 
        new Color(0,64,128), 
        new Color(128,0,64), 
        new Color(0,128,0), 
        new Color(255,128,0), 
        new Color(0,128,255), 
        new Color(128,64,0), 
        new Color(192,0,0), 
        new Color(198,255,255), 
        new Color(255,198,255),
        new Color(200,255,200), 
        new Color(255,209,143),
        new Color(169,226,255), 
        new Color(255,255,195), 
        new Color(255,140,138), 
        new Color(110,110,100)
    };
    // image colors default to a gray scale
    m_imageColors = new Color[NUMBER_IMAGE_COLORS];
    // Gray ramp: image index i is (i,i,i), so index 0 is black and index 255 is white.
    for (int i = 0; i < NUMBER_IMAGE_COLORS; i++)
        m_imageColors[i] = new Color(i,i,i);
}

/**
 * Constructs a new color scheme with given arguments.
 * A null background becomes Color.white, missing palette entries
 * become Color.black and missing image entries become the matching gray.
 * 
 * @param name - the name of the new color scheme
 * @param background - the background color to be used for this scheme
 * @param palette - an array of NUMBER_PALETTE_COLORS colors to be the supplied palette colors
 * @param images - an array of NUMBER_IMAGE_COLORS to be the supplied image colors
 */
public ColorScheme(String name, Color background, Color[]palette, Color[]images)
{
    m_name = name;
    // The arrays are copied into fresh arrays, so later changes to the caller's arrays do not
    // reach this scheme.
    m_backgroundColor = background != null ? background : Color.white;
    m_paletteColors = new Color[NUMBER_PALETTE_COLORS];
    for (int i = 0; i < NUMBER_PALETTE_COLORS; i++)
        m_paletteColors[i] = 
            palette != null && i < palette.length ? palette[i] : Color.black;
    m_imageColors = new Color[NUMBER_IMAGE_COLORS];
    for (int i = 0; i < NUMBER_IMAGE_COLORS; i++)
        m_imageColors[i] = 
            images != null && i < images.length ? images[i] : new Color(i,i,i);
}

/*
 * This flat array of ints can be used to store a color scheme.
 * indices 0-2 are RGB of background color index 0
 * indices 3-5 are RGB of palette color index 1
 * ...
 * indices 48-50 are RGB of palette color index 16
 * indices 51-53 are RGB of image color index 1
 * ...
 * indices 816-818 are RGB of image color index 256
 */ 
/**
 * Constructs a color scheme based on an array of 819 ints
 * that represents the RGB of all background, palette
 * and image colors in this scheme.
 * 
 * @param name - the color scheme name
 * @param colors - an int array of RGB values for all colors in scheme
 */
public ColorScheme(String name, int[]colors)
{
    m_name = name;
    // Entries missing from a null or short array come back black, including image entries, unlike
    // the other constructor, which fills gray.
    m_backgroundColor = getColorFromColorInts(colors, 0);
    m_paletteColors = new Color[NUMBER_PALETTE_COLORS];
    m_imageColors = new Color[NUMBER_IMAGE_COLORS];     
    for (int i = 0; i < NUMBER_PALETTE_COLORS; i++)
        m_paletteColors[i] = getColorFromColorInts(colors, i+1);
    for (int i = 0; i < NUMBER_IMAGE_COLORS; i++)
        m_imageColors[i] = getColorFromColorInts(colors, NUMBER_PALETTE_COLORS+i+1);
}

/**
 * Color k lives at ints 3k to 3k+2. For example, k = 17 reads ints 51-53, the first image color.
 * Out-of-range or null input gives black, and each component is clamped to 0..255.
 */
private Color getColorFromColorInts(int []colors, int colorIndex)
{
    int r = 0;
    int g = 0;
    int b = 0;
    int index = 3 * colorIndex;
    if (colors != null && index >= 0 && colors.length > index+2)
    {
        r = Math.max(0, Math.min(255, colors[index+0]));
        g = Math.max(0, Math.min(255, colors[index+1]));
        b = Math.max(0, Math.min(255, colors[index+2]));
    }
    return new Color(r,g,b);
}

/**
 * A slot that does not fit in the array is skipped without error.
 */
private void setColorIntsFromColor(int []colors, int colorIndex, Color c)
{
    int index = 3 * colorIndex;
    if (colors != null && index >= 0 && colors.length > index+2)
    {
        colors[index+0] = c.getRed();
        colors[index+1] = c.getGreen();
        colors[index+2] = c.getBlue();
    }
}

/**
 * Returns the color scheme name
 * 
 * @return the color scheme name
 */
public String getName() {return m_name;}

/**
 * Returns a flattened int array of RGB values for background,
 * palette, and image colors
 */
public int[] getInts()
{
    // 3 * (1 + 16 + 256) = 819 ints, matching what the int-array constructor reads.
    int []colors = 
        new int[3 * (1 + NUMBER_PALETTE_COLORS + NUMBER_IMAGE_COLORS)];
    setColorIntsFromColor(colors, 0, m_backgroundColor);
    for (int i = 0; i < NUMBER_PALETTE_COLORS; i++)
        setColorIntsFromColor(colors, i+1, m_paletteColors[i]);
    for (int i = 0; i < NUMBER_IMAGE_COLORS; i++)
        setColorIntsFromColor(colors, i+NUMBER_PALETTE_COLORS+1, m_imageColors[i]);
    return colors;
}

/**
 * Returns the color scheme background color
 * 
 * @return the background color
 */
public Color getBackgroundColor() {return m_backgroundColor;}

/**
 * Returns a color scheme palette color given a pen number.
 * Valid pen values are 0 through 16.
 * In a normal color scheme, pen 0 is the background color and 
 * all other pens are palette colors.
 * 
 * @param pen for which this palette color is desired
 */
public Color getPaletteColor(int pen)
{
    // Zero and negative pens both map to the background.
    if (pen < 1) return getBackgroundColor();
    // We will obtain a color from the palette regardless of the pen color
    // used.
    int n = (pen - 1) % NUMBER_PALETTE_COLORS;
    // Pens past 16 wrap around. Pen 17 gives index 0, the same as pen 1, and pen 16 gives index
    // 15.
    return m_paletteColors[n];
}   

/** Line, text and polygon colors of a pen: the palette color here; PDFColorScheme keeps its own. */
public Color getLineColor(int pen) {return getPaletteColor(pen);}
public Color getTextColor(int pen) {return getPaletteColor(pen);}
public Color getPolygonColor(int pen) {return getPaletteColor(pen);}

/**
 * Returns the vector of palette colors in this color scheme
 * 
 * @return the palette colors in a vector
 */
public Color[] getPaletteColors()
{
    // A copy is returned, so callers cannot change the scheme's own array.
    Color colors[] = new Color[NUMBER_PALETTE_COLORS];
    for (int i = 0; i < NUMBER_PALETTE_COLORS; i++)
        colors[i] = m_paletteColors[i];
    return colors;
}

/**
 * Returns the image color associated with the specified pen value
 * 
 * @param pen - the pen value for which the shade of gray is desired
 * @return the associated image gray color
 */
public Color getImageColor(int pen)
{
    // pens below 1 default to pen 1 and pens
    // above NUMBER_IMAGE_COLORS default to the highest shade
    if (pen < 1) pen = 1;
    // Out-of-range pens are clamped. Pen NUMBER_IMAGE_COLORS and above read the last index.
    if (pen > NUMBER_IMAGE_COLORS) pen = NUMBER_IMAGE_COLORS;
    return m_imageColors[pen - 1];
}

/**
 * Returns the vector of image colors in this color scheme
 * 
 * @return the image colors in a vector
 */
public Color[] getImageColors()
{
    Color colors[] = new Color[NUMBER_IMAGE_COLORS];
    for (int i = 0; i < NUMBER_IMAGE_COLORS; i++)
        colors[i] = m_imageColors[i];
    return colors;
}

/**
 * Returns an IndexColorModel constructed from the image colors in this scheme.
 */
public IndexColorModel getImageIndexColorModel()
{
    byte red[] = new byte[NUMBER_IMAGE_COLORS];
    byte green[] = new byte[NUMBER_IMAGE_COLORS];
    byte blue[] = new byte[NUMBER_IMAGE_COLORS];
    IndexColorModel icm = null;

    for (int i = 0; i < NUMBER_IMAGE_COLORS; i++)
    {
        // getImageColor is 1-based, so index i is pen i+1.
        Color c = getImageColor(i + 1);
        // The byte cast keeps the low 8 bits. IndexColorModel reads these bytes as unsigned, so
        // 200 is still 200.
        red[i] = (byte) c.getRed();
        green[i] = (byte) c.getGreen();
        blue[i] = (byte) c.getBlue();
    }

    try
    {
        // 8 bits per pixel, one entry per image color. If construction fails, the trace is printed
        // and null is returned.
        icm = new IndexColorModel(8, NUMBER_IMAGE_COLORS, red, green, blue);
    }
    catch (Exception e)
    {
        e.printStackTrace(System.out);
    }
    return icm;
}

public void writeXML(PrintWriter p, String id)
{
    p.print("<COLORSCHEME");
    XML.writeProperty(p, "ID", id);
    XML.writeProperty(p, "NAME", getName());
    p.print(">\n");
    XML.writeData(p, "BACKGROUND", m_backgroundColor);
    XML.writeData(p, "PALETTE", m_paletteColors);
    XML.writeData(p, "IMAGE", m_imageColors);
    p.print("</COLORSCHEME>\n");
}
public static ColorScheme createFromXML(XMLElement e)
{
    String name = XML.getStringProperty(e, "NAME");
    // The constructor turns a null background entry into white.
    Color[]b = XML.getColorData(e, "BACKGROUND", 1);
    Color[]p = XML.getColorData(e, "PALETTE", NUMBER_PALETTE_COLORS);
    Color[]im = XML.getColorData(e, "IMAGE", NUMBER_IMAGE_COLORS);
    return new ColorScheme(name, b[0], p, im);
}

/**
 * The colors a page tag's PDFCOLORSPEC gives: a colormap (gray levels, or r,g,b triples, 0..255)
 * and, for lines, text, polygons and images, lists of colormap entries counted from 0. Pen k
 * (k >= 1) takes entry k-1 of its list, wrapping around; pen 0 and below is the background.
 * Image colors 1..256 are spread evenly over the image list. Points and other commands use the
 * line colors.
 */
public static class PDFColorScheme extends ColorScheme
{
    private Color[] m_lineColors, m_textColors, m_polygonColors;

    public PDFColorScheme(boolean isGray, int[] colormap, int[] lineColors, int[] textColors,
        int[] polygonColors, int[] imageColors, int background)
    {
        super("PDF color scheme", mapColor(isGray, colormap, background), null,
            mapImageColors(isGray, colormap, imageColors));
        m_lineColors = mapColors(isGray, colormap, lineColors);
        m_textColors = mapColors(isGray, colormap, textColors);
        m_polygonColors = mapColors(isGray, colormap, polygonColors);
    }

    public Color getPaletteColor(int pen) {return getLineColor(pen);}
    public Color getLineColor(int pen) {return penColor(m_lineColors, pen);}
    public Color getTextColor(int pen) {return penColor(m_textColors, pen);}
    public Color getPolygonColor(int pen) {return penColor(m_polygonColors, pen);}
    public Color[] getPaletteColors() {return m_lineColors.clone();}

    private Color penColor(Color[] colors, int pen)
    {
        return pen < 1 ? getBackgroundColor() : colors[(pen - 1) % colors.length];
    }

    /**
     * An entry outside the colormap is clamped to its first or last color, and each component to
     * 0..255.
     */
    private static Color mapColor(boolean isGray, int[] colormap, int entry)
    {
        int n = isGray ? 1 : 3;
        int i = n * Math.max(0, Math.min(colormap.length / n - 1, entry));
        int r = Math.max(0, Math.min(255, colormap[i]));
        if (isGray)
            return new Color(r, r, r);
        return new Color(r, Math.max(0, Math.min(255, colormap[i+1])),
            Math.max(0, Math.min(255, colormap[i+2])));
    }

    private static Color[] mapColors(boolean isGray, int[] colormap, int[] entries)
    {
        Color[] colors = new Color[entries.length];
        for (int i = 0; i < entries.length; i++)
            colors[i] = mapColor(isGray, colormap, entries[i]);
        return colors;
    }

    private static Color[] mapImageColors(boolean isGray, int[] colormap, int[] entries)
    {
        Color[] colors = new Color[NUMBER_IMAGE_COLORS];
        for (int i = 0; i < NUMBER_IMAGE_COLORS; i++)
            colors[i] = mapColor(isGray, colormap, entries[i * entries.length / NUMBER_IMAGE_COLORS]);
        return colors;
    }
}
}
