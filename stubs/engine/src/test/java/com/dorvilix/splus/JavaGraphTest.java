package com.dorvilix.splus;

import static org.junit.Assert.*;

import com.dorvilix.gdevice.ColorScheme;
import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.gdevice.SGraphicsDeviceReceiver;
import com.dorvilix.splus.graph.GraphColorsDialog;
import com.dorvilix.splus.graph.GraphWindow;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine's graph device (java.graph, stubs/engine/src/jgraph.c) drawing through
 * SGraphicsDeviceReceiver into the canvas the GUI would show, on the session of
 * SplusSessionImplTest (one engine per JVM).
 */
public class JavaGraphTest {
    static SCanvas shown;

    @BeforeClass
    public static void start() throws Exception {
        SplusSessionImplTest.start();
        SplusSystem.setCanvasHandler(new SplusCanvasHandler() {
            public void showNewCanvas(SCanvas c) { shown = c; }
            public SCanvas getActiveCanvas() { return shown; }
            public SCanvas getCurrentDeviceCanvas() { return shown; }
            public void addGraphWindow(GraphWindow gw) { }
        });
    }

    static String eval(String expr) throws Exception {
        SplusDataResult r = SplusSessionImplTest.session.evalDataQuery(expr);
        assertFalse(r.getError(), r.hasError());
        return r.getStringData() == null ? null : r.getStringData()[0];
    }

    static String xml(SCanvas c) {
        StringWriter s = new StringWriter();
        c.writeXML(new PrintWriter(s, true), "", new Vector());
        return s.toString();
    }

    static int count(String text, String regex) {
        int n = 0;
        for (Matcher m = Pattern.compile(regex).matcher(text); m.find(); n++) ;
        return n;
    }

    @Test
    public void aPlotIsDrawnOnTheCanvasAndDevOffWrapsIt() throws Exception {
        // the default device: no java.graph() call
        String dev = eval("hist(c(1, 2, 2, 3, 3, 3), breaks = 0:3, col = 'red', main = 'Three bars');"
            + " text(2, 1, 'hello'); rasterImage(as.raster(matrix(c('blue', 'white'), 1)), 0, 0, 1, 1);"
            + " as.character(dev.cur())");
        assertNotNull("no canvas shown", shown);
        int device = Integer.parseInt(dev);
        assertEquals(device, shown.getDeviceNumber());
        assertEquals(1, SGraphicsDeviceReceiver.getNumberPages(device));
        String drawn = xml(shown);
        // three red bars, each filled, then outlined in pen 1 (black)
        assertEquals(drawn, 3, count(drawn, "<POLYGON COLOR=\\d+ RGBA=\"#FF0000\""));
        assertTrue(drawn, count(drawn, "<LINES [^>]*COLOR=1 ") >= 3);
        assertTrue(drawn, drawn.contains("TEXT=\"Three bars\"") && drawn.contains("TEXT=\"hello\""));
        assertEquals(drawn, 1, count(drawn, "<IMAGE"));

        eval("dev.off(" + device + "); 'off'");
        assertEquals("null device", eval("names(dev.cur())"));
        assertEquals(0, SGraphicsDeviceReceiver.getNumberPages(device));
        assertNull(shown.getGraphicsDevice());
    }

    @Test
    public void colorSchemesGoBothWaysAndColourTheDevice() throws Exception {
        eval("java.colorscheme.update.java(); 'ok'");
        int def = GraphColorsDialog.getDefaultColorSchemeIndex();
        assertTrue(def >= 0);
        ColorScheme cs = GraphColorsDialog.getStandardColorScheme(def);
        Color[] pens = cs.getPaletteColors();
        pens[1] = new Color(10, 20, 30);
        GraphColorsDialog.setStandardColorScheme(def, new ColorScheme("Edited", Color.yellow, pens, cs.getImageColors()));
        eval("java.colorscheme.update.splus(); 'ok'");

        shown = null;
        eval("old <- use.legacy.graphics(TRUE); plot(1:3, col = 2, main = 'legacy'); 'ok'");
        try {
            assertEquals(new Color(10, 20, 30), shown.getColorScheme().getPaletteColor(2));
            assertEquals(Color.yellow, shown.getColorScheme().getBackgroundColor());
            String drawn = xml(shown);
            // the points go as pen 2 of the scheme, not as a colour of their own
            assertTrue(drawn, count(drawn, "<POLYGON COLOR=2 [^R]|<LINES [^>]*COLOR=2 [^R]") > 0);
        } finally {
            eval("use.legacy.graphics(old); dev.off(); 'ok'");
        }
    }
}
