/*
 * Tests both directions: getText is polled, up to fifty times 100 ms apart, for xclip's primary
 * selection, and the text selected before setText (characters 5 to 9, "this") is expected back in
 * CUT_BUFFER0 through xprop.
 */
package com.dorvilix.splus;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JTextArea;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text moves between the program (XSelector, on XClipboard's natives in libXClipboard) and
 * another X client (xclip, xprop). Needs an X display (run the tests under xvfb-run); skipped
 * without one.
 */
public class XSelectorTest {

    @BeforeClass
    public static void display() {
        Assume.assumeTrue(System.getenv("DISPLAY") != null && new File("/usr/bin/xclip").exists());
    }

    @Test
    public void getTextPastesWhatAnotherClientSelected() throws Exception {
        Process xclip = new ProcessBuilder("xclip", "-quiet", "-selection", "primary", "-i").start();
        try {
            OutputStream in = xclip.getOutputStream();
            in.write("copied in another client".getBytes());
            in.close();
            String text = null;
            for (int i = 0; i < 50 && !"copied in another client".equals(text); i++) {
                Thread.sleep(100);
                text = XSelector.getText();
            }
            assertEquals("copied in another client", text);
        } finally {
            xclip.destroy();
        }
    }

    @Test
    public void setTextGivesTheSelectedTextToOtherClients() throws Exception {
        new ProcessBuilder("xprop", "-root", "-f", "CUT_BUFFER0", "8s", "-set", "CUT_BUFFER0", "before")
            .start().waitFor();
        JTextArea area = new JTextArea("take this text");
        area.select(5, 9);
        XSelector.setText(area);
        Process xprop = new ProcessBuilder("xprop", "-root", "CUT_BUFFER0").start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream s = xprop.getInputStream();
        for (int c; (c = s.read()) >= 0; )
            out.write(c);
        xprop.waitFor();
        assertEquals("CUT_BUFFER0(STRING) = \"this\"", out.toString().trim());
    }
}
