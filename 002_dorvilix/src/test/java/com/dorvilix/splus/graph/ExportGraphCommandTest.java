/*
 * Drives a file graphics device the way the engine would: the device is built from a
 * newline-separated property string that names the file, format and page size. A polygon is drawn
 * in page coordinates, and Wrap ends the output before the file is read back. The bitmap tests
 * read the result with ImageIO and probe two pixels, one in the margin and one inside the square.
 * The spj test reads the pages back through XML.readCanvasVector and counts the drawing commands
 * on each.
 */
package com.dorvilix.splus.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorvilix.gdevice.SCanvasAWT;
import com.dorvilix.gdevice.SGraphicsDeviceReceiver;
import com.dorvilix.gdevice.XML;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A graph drawn on a file device (as the engine draws it) is saved by ExportGraphCommand and read
 * back: a filled square in the middle of a white page.
 */
public class ExportGraphCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BufferedImage export(String format, String extra) throws Exception {
        File file = new File(tmp.getRoot(), "graph." + format);
        // Properties are one key=value per line; extra is appended as further lines and so must
        // start with its own newline.
        SGraphicsDeviceReceiver device = new SGraphicsDeviceReceiver(1f,
            "file=" + file.getPath() + "\nformat=" + format + "\nwidth=200\nheight=150" + extra);
        // Coordinates run from 0 to 1 across the page, so on a 200 by 150 page the square covers x
        // 40 to 160 and y 30 to 120; pixel (100, 75) lies inside it and (190, 10) outside.
        device.Polygon(new float[] { 0.2f, 0.8f, 0.8f, 0.2f }, new float[] { 0.2f, 0.2f, 0.8f, 0.8f });
        device.Wrap();
        BufferedImage image = ImageIO.read(file);
        assertNotNull(format + " not readable", image);
        assertEquals(200, image.getWidth());
        assertEquals(150, image.getHeight());
        return image;
    }

    /**
     * Sums the red, green and blue bytes, from 0 for black up to 765 for white; the loose
     * thresholds below leave room for lossy formats such as JPEG.
     */
    private static int brightness(int rgb) {
        return ((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff);
    }

    @Test
    public void everyBitmapFormatHoldsTheGraph() throws Exception {
        String[] formats = { "png", "jpeg", "bmp", "tiff", "pnm" };
        for (int i = 0; i < formats.length; i++) {
            BufferedImage image = export(formats[i], "");
            assertTrue(formats[i] + " background", brightness(image.getRGB(190, 10)) > 700);
            assertTrue(formats[i] + " square", brightness(image.getRGB(100, 75)) < 400);
        }
    }

    @Test
    public void grayPngHasTheRequestedBitDepth() throws Exception {
        BufferedImage image = export("png", "\npng.color=gray1");
        assertEquals(1, image.getColorModel().getPixelSize());
        assertEquals(0xffffffff, image.getRGB(190, 10));
        assertEquals(0xff000000, image.getRGB(100, 75));
    }

    @Test
    public void spjHoldsEveryPageForTheXmlReader() throws Exception {
        File file = new File(tmp.getRoot(), "graph.spj");
        SGraphicsDeviceReceiver device = new SGraphicsDeviceReceiver(1f, "file=" + file.getPath() + "\nformat=spj");
        device.Polygon(new float[] { 0.2f, 0.8f, 0.8f }, new float[] { 0.2f, 0.2f, 0.8f });
        // Clear starts a new page, so the polygon is alone on the first canvas and the line and
        // text share the second.
        device.Clear();
        device.Lines(new float[] { 0f, 1f }, new float[] { 0f, 1f });
        device.Text(0.5f, 0.5f, "page two", 0.5f);
        device.Wrap();
        Vector canvases = XML.readCanvasVector(file.getPath());
        assertEquals(2, canvases.size());
        assertEquals(1, ((SCanvasAWT) canvases.get(0)).getNumberCommands());
        assertEquals(2, ((SCanvasAWT) canvases.get(1)).getNumberCommands());
    }
}
