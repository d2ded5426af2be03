package com.dorvilix.splus;

/**
 * Wrapper for accessing the X Windows copy/paste clipboards.
 */
public class XClipboard {

    static boolean isUnix;

    static {
        String osName = System.getProperty("os.name", "unknown").toLowerCase();
        // Any OS name that lacks "windows" and does not start with "mac" is treated as having an X
        // display. The comparison is case-insensitive.
        isUnix = osName.indexOf("windows") < 0 && !osName.startsWith("mac");
        if (isUnix)
            System.loadLibrary("XClipboard");
    }

    /**
     * Creates a new XClipboard object.
     */
    public XClipboard() {
        // Off X, no connection is opened and privateXData stays null. Every public method then
        // returns null or an empty array, or does nothing, without reaching native code.
        if (isUnix) {
            SecurityManager sm = System.getSecurityManager();
            // The security check runs before the native connection opens, so a refused check
            // leaves no connection behind.
            if (sm != null)
                sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));
            privateXData = openXConnection();
        }
    }

    /**
     * Lets this clipboard close and release any data.
     */
    protected void finalize() {
        // The connection is released only when the object is finalized, so it stays open while the
        // object is reachable.
        if (isUnix)
            closeXConnection(privateXData);
    }

    /**
     * Reads the standard X cut buffer (CUT_BUFFER0), which has a special
     * status as a global cut buffer.
     * 
     * @return the contents of the cut buffer
     */
    public byte[] readCutBuffer0() {
        if (!isUnix) {
            // Returns an empty array rather than null, so the result can go straight into a
            // String.
            return new byte[0];
        }
        return readCutBuffer0(privateXData);
    }

    /**
     * Writes the X cut buffer (CUT_BUFFER0), which has a special status as a
     * global cut buffer.
     * 
     * @param cutBuffer
     *            the string to write into cut buffer
     */
    public void writeCutBuffer0(String cutBuffer) {
        if (isUnix) {
            writeCutBuffer0(privateXData, cutBuffer);
        }
    }

    /**
     * Queries data from the X selection mechanism.
     *
     * @param selection  the name of the selection atom
     * @param target  the name of the target atom
     *
     * @return a byte array with the properties bytes; probably a string
     *         unless another target was acquired
     */
    protected synchronized native Object readSelection(byte[] privateXData, 
                                                       byte[] selection,
                                                       byte[] target);

    /**
     * @return string of the contents of the primary selection in X; null if
     *         there is no primary selection or the contents contain no string
     *         data
     */
    public String readPrimarySelectionString() {
        if (!isUnix) {
            return null;
        }
        // Atom names are sent as bytes in the platform default charset, and the reply is decoded
        // with that charset too.
        byte[] bytes = (byte[]) readSelection(
            privateXData,
            ((new String("PRIMARY")).getBytes()),
            ((new String("STRING"))).getBytes());
        return bytes == null ? null : new String(bytes);
    }

    /**
     * @return a string of the contents of the secondary selection in X; null
     *         if there is no secondary selection or the contents contain no
     *         string data
     */
    public String readSecondarySelectionString() {
        if (!isUnix) {
            return null;
        }
        byte[] bytes = (byte[]) readSelection(
            privateXData,
            ((new String("SECONDARY")).getBytes()),
            ((new String("STRING"))).getBytes());
        return bytes == null ? null : new String(bytes);
    }

    /**
     * @return string of the contents of the X "clipboard selection"; null if
     *         there is no clipboard selection or the contents contain no
     *         string data
     */
    public String readClipboardSelectionString() {
        if (!isUnix) {
            return null;
        }
        byte[] bytes = (byte[]) readSelection(
            privateXData,
            ((new String("CLIPBOARD")).getBytes()),
            ((new String("STRING"))).getBytes());
        return bytes == null ? null : new String(bytes);
    }

    /**
     * This main method is just for testing.
     */
    public static void main(String args[]) {
        XClipboard xsel = new XClipboard();
        String str = null;
        str = xsel.readPrimarySelectionString();
        if (str != null)
            System.out.println("Primary Selection (length = " + str.length()
                    + "): " + str);
        str = xsel.readSecondarySelectionString();
        if (str != null)
            System.out.println("Secondary Selection (length = " + str.length()
                    + "): " + str);
        str = xsel.readClipboardSelectionString();
        if (str != null)
            System.out.println("Clipboard Selection (length = " + str.length()
                    + "): " + str);
        str = new String(xsel.readCutBuffer0());
        if (str != null)
            System.out.println("CutBuffer0 (length = " + str.length() + "): "
                    + str);
    }

    /**
     * All native methods synchronize on this object, so calls through one connection never
     * overlap.
     */
    private synchronized native byte[] readCutBuffer0(byte[] privateXData);

    private synchronized native void writeCutBuffer0(byte[] privateXData,
                                                     String cutBuffer);

    /**
     * Returns the opaque handle kept in privateXData and passed back to every other native call.
     */
    private synchronized native byte[] openXConnection();

    private synchronized native long closeXConnection(byte[] privateXData);

    // Opaque native data for the X display connection
    protected byte[] privateXData;

}
