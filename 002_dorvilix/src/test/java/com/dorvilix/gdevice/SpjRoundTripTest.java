/*
 * Checks that a set of drawn canvases survives a write to the compressed spj format and a read
 * back. The comparison covers title, tag, command count and classes, rewritten XML text, and
 * painted pixels. A second test makes sure a write error from the underlying stream reaches the
 * caller.
 */
package com.dorvilix.gdevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

public class SpjRoundTripTest {

    /** Commands as the graphics device makes them, with the attributes the engine sets. */
    static SCanvas drawnCanvas() {
        // Attribute values are Floats, as the engine supplies them, even for flags and color
        // numbers.
        HashMap attrs = new HashMap();
        attrs.put("color", new Float(2));
        attrs.put("plotx1", new Float(0.1f));
        attrs.put("ploty1", new Float(0.9f));
        attrs.put("plotx2", new Float(0.9f));
        attrs.put("ploty2", new Float(0.1f));
        attrs.put("usrx2", new Float(10));
        attrs.put("usry2", new Float(10));
        SCanvas canvas = new SCanvas();
        canvas.setTitle("Page one");
        canvas.setTag("<TAG NAME=\"p1\"/>");
        SGraphCommand[] cmds = {
            new SGraphLines(new float[] {0, 5, 10}, new float[] {0, 8, 2.5f}, 2, 3),
            new SGraphSegments(new float[] {1, 2}, new float[] {1, 1}, new float[] {9, 8}, new float[] {9, 1}, 1, 1),
            new SGraphPolygon(new float[] {6, 9, 9}, new float[] {6, 6, 9}),
            new SGraphPoints(new float[] {3, 4}, new float[] {7, 6}, 'x', 1, 1, 1),
            new SGraphText("a < b & c", 5, 9, 30, 0.5f, 1.2f, 2),
            new SGraphImage(new float[] {0, 1, 2}, new float[] {0, 1}, new float[] {0.5f, 1.5f}, 0, 2, 0),
            new SGraphIdentify(new float[] {2}, new float[] {2}, new float[] {4}, new float[] {4},
                new String[] {"region"}, new String[] {"<SELECT TAG=\"a\"/>"}, false, false),
        };
        for (int i = 0; i < cmds.length; i++) {
            // Each command gets a different pen number, and only the first uses its own color, so
            // both color paths are saved and restored.
            attrs.put("color", new Float(i + 1));
            attrs.put("usenewcolor", new Float(i == 0 ? 1 : 0));
            attrs.put("newcolorr", new Float(200));
            cmds[i].setCommonProperties(attrs);
            canvas.add(cmds[i]);
        }
        return canvas;
    }

    /**
     * Serializes canvases to XML text so two vectors can be compared as strings.
     */
    static String spjText(Vector canvases) {
        StringWriter text = new StringWriter();
        XML.writeCanvasVector(new PrintWriter(text), canvases);
        return text.toString();
    }

    /**
     * Paints the canvas at its own size into an RGB image and returns the pixels row by row.
     */
    static int[] pixels(SCanvasAWT canvas) {
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        canvas.paint(image.getGraphics());
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    public void spjWrittenAndReadBackDrawsTheSameCommands() throws IOException {
        Vector canvases = new Vector();
        canvases.addElement(drawnCanvas());
        ByteArrayOutputStream spj = new ByteArrayOutputStream();
        XML.writeCanvasVectorToFile(spj, canvases);

        // Reading parses the same bytes the write produced, so any format mismatch between writer
        // and reader shows up here.
        Vector read = XML.readCanvasVector(new ByteArrayInputStream(spj.toByteArray()));
        assertEquals(1, read.size());
        SCanvasAWT back = (SCanvasAWT) read.elementAt(0);
        SCanvasAWT orig = (SCanvasAWT) canvases.elementAt(0);
        assertEquals("Page one", back.getTitle());
        assertEquals("<TAG NAME=\"p1\"/>", back.getTag());
        assertEquals(orig.getNumberCommands(), back.getNumberCommands());
        for (int i = 0; i < orig.getNumberCommands(); i++)
            assertEquals(orig.m_displayList.elementAt(i).getClass(), back.m_displayList.elementAt(i).getClass());
        // Identical XML after the round trip means every saved attribute was read back into the
        // command.
        assertEquals(spjText(canvases), spjText(read));
        // A blank canvas must paint differently from the drawn one; otherwise equal pixels on the
        // next line would prove nothing.
        assertFalse(Arrays.equals(pixels(new SCanvasAWT()), pixels(orig)));
        assertArrayEquals(pixels(orig), pixels(back));
    }

    /** A stream that fails after the gzip header, as on a full disk. */
    @Test(expected = IOException.class)
    public void spjWriteToAFailingStreamFails() throws IOException {
        Vector canvases = new Vector();
        canvases.addElement(drawnCanvas());
        // The stream accepts ten bytes and throws on the eleventh, so the write fails partway
        // through its output.
        XML.writeCanvasVectorToFile(new OutputStream() {
            int written;
            public void write(int b) throws IOException {
                if (++written > 10) throw new IOException("No space left on device");
            }
        }, canvases);
    }
}
