/*
 * Checks the product license on Unix through a native library, bounds the check with a timeout and
 * keeps the answer in static fields. hasValidLicense loads the library once, runs the native check
 * on a background thread and polls a shared flag until the check ends or the time runs out. It
 * then prints any recorded error and expiry warning and caches the result, so every later call
 * returns at once. handleLicenseManagerErrorMessage writes into the same error fields that
 * hasValidLicense clears before the check and prints after it. shutdownLicenseManager reaches the
 * native shutdown only after a check that granted a license.
 */
package com.dorvilix.miner;

import javax.swing.JOptionPane;

/**
 *  UnixLicenseManager provides support for managing Insightful Miner licenses
 *  on Unix systems.
 */
public class UnixLicenseManager {

    private static final int LMAPI_CONNECTERROR_NOCONNECT_CACHEBAD = 0;
    private static final int LMAPI_CONNECTERROR_SERVERDOWN         = 1;
    private static final int LMAPI_CONNECTERROR_CANTRECONNECT      = 2;
    private static final int LMAPI_CONNECTERROR_NOLICENSE          = 3;
    private static final int LMAPI_CONNECTERROR_LICENSEINVALIDATED = 4;
    private static final int LMAPI_CONNECTERROR_NOCONNECT_CACHEGOOD = 5;
    private static final int LMAPI_CONNECTERROR_OUTOFCPUS = 6;
    private static final int LMAPI_CONNECTERROR_INVALIDLMVERSION = 7;

    private static final String TITLE_LMERROR = "License Manager Error";

    private static final String MESSAGE_NOCONNECT_CACHEBAD =
    "Cannot contact the license manager.  This may be caused by\n" +
        "network problems or server problems.  It may also be caused\n" +
        "by a missing or invalid configuration file called 'lmaccess.ini'\n" +
        "located in the program install directory.\n" +
        "\n" +
        "This client has not previously been granted a license, or\n" +
        "has run the maximum number of allowable time since the\n" +
        "license server was last contacted.\n" +
        "\n" +
        "The license manager problems must be resolved before this\n" +
        "application may be used.";

    private static final String TITLE_NOCONNECT_CACHEBAD =
        "Cannot Contact License Manager:  No License";

    private static final String MESSAGE_NOCONNECT_CACHEGOOD =
        "Cannot contact the license manager.  This may be caused by\n" +
        "network problems or server problems.  It may also be caused\n" +
        "by a missing or invalid configuration file called 'lmaccess.ini'\n" +
        "located in the program install directory.\n" +
        "\n" +
        "This client has previously been granted a license.  The\n" +
        "application may be run a limited number of times under\n" +
        "a temporary license.\n" +
        "\n" +
        "The license manager problems must be resolved to assure future\n" +
        "access to the application.";

    private static final String TITLE_CONNECT_NOLICENSE =
        "No License Available";
    private static final String MESSAGE_CONNECT_NOLICENSE =
        "No license is available for this product, or all available\n" +
        "licenses have been allocated to other users or servers.";

    private static final String TITLE_NOCONNECT_CACHEGOOD =
        "Cannot Contact License Manager:  Temporary License";

    private static final String TITLE_CONNECT_LICENSEINVALID =
        "License Invalid";
    private static final String MESSAGE_CONNECT_LICENSEINVALID =
        "The license for this user or server has been invalidated.\n" +
        "\n" +
        "Please contact your system administrator for more information.";

    private static final String TITLE_CONNECT_OUTOFCPUS = "Exceeded licensed CPUs";
    private static final String MESSAGE_CONNECT_OUTOFCPUS =
        "You have exceeded the number of CPUs licensed on this server.\n" +
        "Please contact Insightful for additional CPU licenses.";

    private static final String TITLE_CONNECT_INVALIDLMVERSION =
        "Invalid version of the License Manager";
    private static final String MESSAGE_CONNECT_INVALIDLMVERSION =
        "The version of the license manager is significantly lower than the version\n" +
        "of this program which uses it.  A newer version of the license manager must\n" +
        "be installed to use this program.\n" +
        "\n" +
        "Please contact your system adminstrator to update the license manager to the lastest version.";


    /**
     * Filled in by the native check and read back for the days-left test; getLicenseInfo hands out
     * this same instance.
     */
    private static MinerLicenseInfo g_licenseInfo = new MinerLicenseInfo();
    /**
     * Handshake between the checker thread and the polling loop: it is true while the native call
     * runs and false once it has returned.
     */
    private static boolean g_doingNativeCheck = false;
    private static String g_licenseErrorMessage;
    private static String g_licenseErrorTitle;
    /**
     * Holds -1 while no error is recorded; otherwise it is set to a code from the constants above.
     */
    private static int g_licenseErrorType = -1;
    private static boolean g_hasLicense = false;
    /**
     * Together with g_hasLicense this caches the outcome of the first completed check.
     */
    private static boolean g_checkedLicense = false;
    private static boolean g_librariesLoaded = false;


    // Prevent creation
    private UnixLicenseManager() {
    }



    /**
     * Returns the status of the product's license.
     *
     * @return true if the product has a valid license or false otherwise.
     */
    public static boolean hasValidLicense() {

        // See if we've already figured this out, then just use it.

        if (g_checkedLicense) {
            // The first result, a failure included, is returned for the rest of the run without
            // asking the native layer again.
            return g_hasLicense;
        }

        boolean validFlag = false;
        // Exits the process with status 1 after a dialog if the native library cannot be loaded.
        loadLicenseManagerLibraries();
        // Error state is cleared so that what is printed after the check reflects only this check;
        // handleLicenseManagerErrorMessage may fill it in meanwhile.
        g_licenseErrorMessage = null;
        g_licenseErrorTitle = null;
        g_licenseErrorType = -1;

        // Set before the thread starts so the polling loop cannot see false and leave before the
        // native call has begun.
        g_doingNativeCheck = true;

        // Runs the blocking native call off the calling thread; its result sits in myvalidFlag and
        // is read only when the check finished within the timeout.
        class LicenseChecker extends Thread {
            boolean myvalidFlag = false;
            public LicenseChecker() {
            }
            @Override
            public void run() {
                g_doingNativeCheck = true;
                myvalidFlag = false;
                myvalidFlag = nativeIsLicenseValid(
                    MinerApp.isInteractive(), g_licenseInfo);
                g_doingNativeCheck = false;
            }
            public boolean getValidity() {
                return(myvalidFlag);
            }
        }

        LicenseChecker licenseCheck = new LicenseChecker();

        licenseCheck.start();

        // The timeout is given in seconds; Integer.decode also accepts hex, so "0x1E" gives 30000
        // ms, and an unparsable value falls back to 60000 ms.
        String timeVal = System.getProperty("iminer.license.timeout", "60");
        int timeout = 60000;

        try {
            timeout = 1000 * Integer.decode(timeVal).intValue();
        }
        catch (Exception ex)
        {
            timeout = 60000;
        }
        int waitInterval = 200;

        // Polls every 200 ms, which is at most 300 rounds at the default 60 s; an interrupted
        // sleep is printed and the countdown goes on.
        while (g_doingNativeCheck && (timeout > 0)) {
            try { Thread.sleep(waitInterval); }
            catch (Exception e) {
                System.out.println("### License Check Interrupted ###\n");
                e.printStackTrace();
            }
            timeout -= waitInterval;
        }

        // A setting of "0" skips the loop entirely and lands here at once; the checker thread is
        // not stopped and may still finish in the background.
        if (timeout <= 0)
        {
            g_licenseErrorMessage =
                "The license manager is not responding.\n\n" +
                "Try killing any hung client processes and restarting your license manager,\n" +
                "or contact Insightful technical support.\n\n" +
                "Aborting Insightful Miner start-up.";
            g_licenseErrorTitle = "License Manager Not Responding";
            g_licenseErrorType = LMAPI_CONNECTERROR_NOCONNECT_CACHEBAD;
            validFlag = false;
        }

        else
        {
            validFlag = licenseCheck.getValidity();
        }

        // Printed only when the timeout branch or the callback recorded an error during this
        // check.
        if (g_licenseErrorType != -1) {
            System.out.println("\n### " + g_licenseErrorTitle + " ###\n");
            System.out.println(g_licenseErrorMessage + "\n");
            System.out.flush();
        }

        // An invalid license with 0 days left prints the expiry notice; a valid one with, for
        // example, 12 days left prints the warning, since 0 to 30 days is the warning range.
        long daysLeft = getLicenseInfo().getDaysLeft();

        if (!validFlag && (daysLeft == 0))
        {
            System.out.println("\n### License Expired ###\n");
            System.out.println("This Insightful Miner license has expired.\n");
            System.out.println("Contact Insightful Corp to renew the license.\n");
        }
        if (validFlag && (daysLeft >= 0) && (daysLeft <= 30))
        {
            System.out.println("\n### Limited Days Remaining ###\n");
            System.out.println("This Insightful Miner license will expire in " +
                daysLeft + " days.\n");
        }

        // The result is cached even when it is false, so a failed check is not retried.
        g_checkedLicense = true;
        g_hasLicense = validFlag;

        return validFlag;
    }



    /**
     * Returns information for the product's license.
     *
     * @return  Information pertaining to the current license.
     */
    public static MinerLicenseInfo getLicenseInfo() {
        return g_licenseInfo;
    }



    /**
     * Shuts down the license manager.  This should be done at application shutdown time.
     *
     * @return the status code from the license manager, or 0 if no license was held.
     */
    public static int shutdownLicenseManager() {
        // The native shutdown runs only after a check that granted a license; in any other case 0
        // is returned.
        int exitCode = 0;
        if (g_checkedLicense && g_hasLicense) {
            exitCode = nativeShutdownLicenseManager();
        }

        return exitCode;
    }



    /**
     * Deals with a error code in a license manager callback by recording it
     * as the current license error.
     *
     * @param errorCode         Error code from the callback.
     * @param sErrorInfoFromLM  Error message from the callback.
     * @return always false.
     */
    public static boolean handleLicenseManagerErrorMessage(int errorCode, String sErrorInfoFromLM) {

        // Only records the error for hasValidLicense to print and shows no dialog itself.
        boolean result = false;

        g_licenseErrorMessage = "Error code:  " + errorCode + "\n\nError message: " + sErrorInfoFromLM;
        g_licenseErrorTitle = "License Manager Error";
        g_licenseErrorType = LMAPI_CONNECTERROR_NOCONNECT_CACHEBAD;
        return result;
    }



    /**
     * Loads the library at most once, from the newfun/lib directory under getSplusHome, with the
     * platform file name from mapLibraryName (for example "libwinlink.so" on Linux). The loaded
     * flag is set only after a successful load, because a failure ends the process.
     */
    private static final void loadLicenseManagerLibraries()
    {
        if (!g_librariesLoaded)
        {
            try
            {
                String loadLib = MinerApp.getSplusHome() + "/newfun/lib/" +
                    System.mapLibraryName("winlink");
                System.load(loadLib);
            }
            catch (Exception | UnsatisfiedLinkError e)
            {
                AcceleratorOptionPane.showOKDialog(MinerApp.getMainFrame(),
                    MinerApp.getText("UnixTools_msg_errorLoadingReqLib"),
                    MinerApp.getText("UnixTools_msg_errorLoadingLib"),
                    JOptionPane.WARNING_MESSAGE);
                System.exit(1);
            }
            g_librariesLoaded = true;
        }
    }



    private native static boolean nativeIsLicenseValid(boolean interactive, MinerLicenseInfo licenseInfo);
    private native static int nativeShutdownLicenseManager();

}
