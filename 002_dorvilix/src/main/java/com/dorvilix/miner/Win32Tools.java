package com.dorvilix.miner;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 *  Win32Tools provides supports for managing Insightful Miner on supported versions of Windows.
 */

public class Win32Tools {

    private static boolean g_librariesLoaded = false;
    private static int g_mainHwnd = 0;
    private static int g_mainCwnd = 0;


    // prevent creation
    private Win32Tools() {
    }



    /**
     * Performs any product initialization.
     */
    public static final void init() {
        // Libraries load first because the handle lookups call native methods.
        loadLibraries();
        setMainWindowHandles();
    }



    /**
     * Sets the main window handles
     */
    public static final void setMainWindowHandles() {
        if (!g_librariesLoaded) {
            loadLibraries();
        }
        g_mainHwnd = getHwnd(MinerApp.getMainFrame());
        g_mainCwnd = getCwnd(MinerApp.getMainFrame());
	}



    /**
     * Loads the required library file.
     */
    public static final void loadLibraries() {
        if (!g_librariesLoaded) {
            // Checks os.name case-insensitively for "windows". On other systems this throws a
            // RuntimeException rather than taking the dialog-and-exit path below.
            if (System.getProperty("os.name", "").toLowerCase().indexOf("windows") < 0) {
                throw new RuntimeException("Cannot load required DLL.  Not on Windows.");
            }

            try
			{
				loadWinLinkDLL();
			}
			catch (Exception | UnsatisfiedLinkError e)
			{
				AcceleratorOptionPane.showOKDialog(
				    MinerApp.getMainFrame(),
				    MinerApp.getText("Win32Tools_msg_errorLoadingReqiredLib"),
				    MinerApp.getText("Win32Tools_msg_errorLoadingLib"),
				    JOptionPane.WARNING_MESSAGE);
				System.exit(1);
			}

			// Set only after a successful load, since a failed load has already exited the
			// process.
			g_librariesLoaded = true;
		}
	}



    /**
     * Loads the required WinLink library file.
     */
    public static void loadWinLinkDLL() {
        // cnk.library.dir overrides the default, and an empty value counts as unset. Forward
        // slashes become backslashes, e.g. "C:/lib" gives "C:\lib\WinLink.dll".
        String loadDir = System.getProperty("cnk.library.dir", null);
        if ((loadDir == null) || (loadDir.length() < 1)) {
            loadDir = MinerApp.getSprimeHome() + "\\splus\\cmd";
        }
        String loadFile = loadDir.replace('/', '\\') + "\\" + "WinLink.dll";
        System.load(loadFile);
    }



    /**
     * Loads the required license manager library file.
     */
    public static void loadLicenseManagerDLL() {
        String loadDir = System.getProperty("cnk.library.dir", null);
        if ((loadDir == null) || (loadDir.length() < 1)) {
            // Same override property as WinLink.dll, but the default folder is bin instead of
            // splus\cmd.
            loadDir = MinerApp.getSprimeHome() + "\\bin";
        }
        String loadFile = loadDir.replace('/', '\\') + "\\" + "ILA.dll";
        System.load(loadFile);
    }



    /**
     * Returns the main application window handle.
     *
     * @return  The main window handle.
     */
    public static final int getMainHwnd() {
        return g_mainHwnd;
    }



    /**
     * Returns the main application CWnd.
     *
     * @return  The main CWnd.
     */
    public static final int getMainCwnd() {
        return g_mainCwnd;
    }



    /**
     * Returns the window handle for the specified frame.
     *
     * @param   wn  Frame for which to return the handle.
     * @return The window handle corresponding to the specified frame.
     */
    public static final int getHwnd(Frame wn) {
        // A null frame gives 0, which is also what the main handle holds until
        // setMainWindowHandles has run.
        if (wn == null) {
            return 0;
        }

        // The title is set briefly to the current time in milliseconds so the native lookup can
        // find this window by a title unlikely to match any other. The original title is restored
        // afterwards.
        String origTitle = wn.getTitle();
        String newTitle = Long.toString(System.currentTimeMillis());
        wn.setTitle(newTitle);
        int hwnd = nativeGetHwnd(newTitle);
        wn.setTitle(origTitle);
        return hwnd;
    }



    /**
     * Returns the CWnd for the specified frame.
     *
     * @param   wn  Frame for which to return the CWnd.
     * @return The CWnd corresponding to the specified frame.
     */
    public static final int getCwnd(Frame wn) {
        if (wn == null) {
            return 0;
        }
        String origTitle = wn.getTitle();
        String newTitle = Long.toString(System.currentTimeMillis());
        wn.setTitle(newTitle);
        int hwnd = nativeGetCwnd(newTitle);
        wn.setTitle(origTitle);
        return hwnd;
    }



    /**
     * Displays the specified URL using the system browser.
     * @param  url  The URL to be displayed in the browser.
     * @param bSeparateWindow  Specifies whether to open a separate window for the URL.
     * @return  True if the URL was successfully opened.
     */
    public static final boolean showURL(String url, boolean bSeparateWindow) {
        // Uses the stored main handle, which is 0 if setMainWindowHandles has not run.
        return nativeShowURL(url, getMainHwnd(), bSeparateWindow);
    }



    private native static int nativeGetHwnd(String title);
    private native static int nativeGetCwnd(String title);
    private native static boolean nativeShowURL(String url, int hwnd, boolean separateWindow);

}
