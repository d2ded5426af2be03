/*
 * Runs one applet outside a browser by acting as both its stub and its context. main turns the
 * command line into a Properties set, builds the frame and the SApplet, and gives the applet this
 * host as its stub; getAppletContext then returns the same object. Parameters and both bases come
 * from the state fixed in the constructor. isActive follows the frame's displayability, so the
 * applet counts as active until the frame is disposed. setStub is called before init so that the
 * stub's parameters are already available when init runs.
 */
package com.dorvilix.gdevice;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Example host for the graph applet SApplet, doing the part a browser did: it shows the applet
 * in a frame, with the current directory as document and code base.
 * <pre>
 *   java com.dorvilix.gdevice.SAppletHost graph.spj [spjgraph.print.button=false ...]
 * </pre>
 * An argument without '=' is the SPJ file (parameter spjgraph.filename); the others are applet
 * parameters.
 */
public class SAppletHost implements AppletStub, AppletContext {

    private final Applet m_applet;
    private final Properties m_parameters;
    private final URL m_base;
    private final Frame m_frame;
    /**
     * Streams stored by setStream under their keys, for getStream and getStreamKeys; a second
     * setStream with the same key replaces the first.
     */
    private final Map m_streams = new HashMap();

    public SAppletHost(Applet applet, Properties parameters, URL base, Frame frame) {
        m_applet = applet;
        m_parameters = parameters;
        m_base = base;
        m_frame = frame;
    }

    /**
     * An argument with '=' is split at its first '=' into name and value, so a value may itself
     * hold '='. An argument without one sets the SPJ file parameter, and when there are several,
     * the last one wins.
     */
    public static void main(String[] args) throws Exception {
        Properties parameters = new Properties();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0)
                parameters.setProperty(SApplet.SPJ_FILE_PARAMETER, args[i]);
            else
                parameters.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        final Frame frame = new Frame("Graph applet");
        final SApplet applet = new SApplet();
        // Both bases are the current directory as an absolute file URL, so URLs built from
        // getCodeBase or getDocumentBase point there.
        applet.setStub(new SAppletHost(applet, parameters, new File(".").getAbsoluteFile().toURI().toURL(), frame));
        // Closing the window stops the applet, then destroys it, then disposes the frame; after
        // the dispose, isActive reports false.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        frame.add(applet);
        // width and height are read from the applet parameters too, defaulting to 640 by 520; a
        // value that isn't a whole number makes parseInt throw, and main ends.
        frame.setSize(Integer.parseInt(parameters.getProperty("width", "640")),
                      Integer.parseInt(parameters.getProperty("height", "520")));
        frame.setVisible(true);
        // The frame is shown before init and start and validated last, so the layout takes in
        // whatever the applet added during them.
        applet.init();
        applet.start();
        frame.validate();
    }

    // AppletStub

    public boolean isActive() { return m_frame.isDisplayable(); }
    public URL getDocumentBase() { return m_base; }
    public URL getCodeBase() { return m_base; }
    public String getParameter(String name) { return m_parameters.getProperty(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { m_frame.setSize(width, height); }

    // AppletContext

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Only the one applet is known. It is returned when the requested name equals its "name"
     * parameter; with no such parameter, or a null name, the result is null.
     */
    public Applet getApplet(String name) { return name != null && name.equals(getParameter("name")) ? m_applet : null; }
    public Enumeration getApplets() { return Collections.enumeration(Collections.singletonList(m_applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) {
        try {
            // The target is not used: the URL goes to the desktop's default browser. Any failure,
            // including a platform without Desktop support, becomes a status line instead of an
            // exception.
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e) {
            showStatus("Can't show " + url + " (" + target + "): " + e);
        }
    }
    /**
     * Status text goes to standard output, since the frame has no status bar.
     */
    public void showStatus(String status) { System.out.println(status); }
    public void setStream(String key, InputStream stream) { m_streams.put(key, stream); }
    public InputStream getStream(String key) { return (InputStream) m_streams.get(key); }
    public Iterator getStreamKeys() { return m_streams.keySet().iterator(); }
}
