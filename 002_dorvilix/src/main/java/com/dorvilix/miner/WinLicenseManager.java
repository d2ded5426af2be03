/*
 * Checks the product license on Windows through native calls that are made synchronously on the
 * calling thread, with no timeout and no cached result. hasValidLicense loads the native libraries
 * through Win32Tools, lets the native check fill the shared license info and prints a notice when
 * a non-interactive run is unlicensed. handleLicenseManagerErrorMessage reports a license manager
 * error both to the application output and in a dialog. shutdownLicenseManager calls the native
 * shutdown every time it is called.
 */
package com.dorvilix.miner;

import javax.swing.JOptionPane;

/**
 * This class manages the Insightful Miner license management.
 */

public class WinLicenseManager {

	private static final int LMAPI_CONNECTERROR_NOCONNECT_CACHEBAD   = 0;
	private static final int LMAPI_CONNECTERROR_SERVERDOWN           = 1;
	private static final int LMAPI_CONNECTERROR_CANTRECONNECT        = 2;
	private static final int LMAPI_CONNECTERROR_NOLICENSE            = 3;
	private static final int LMAPI_CONNECTERROR_LICENSEINVALIDATED   = 4;
	private static final int LMAPI_CONNECTERROR_NOCONNECT_CACHEGOOD = 5;
	private static final int LMAPI_CONNECTERROR_OUTOFCPUS            = 6;
	private static final int LMAPI_CONNECTERROR_INVALIDLMVERSION     = 7;
	private static final int LMAPI_CONNECTERROR_DIFFDISPLAYNAME = 100;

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

	private static final String TITLE_NOCONNECT_CACHEGOOD =
	"Cannot Contact License Manager:  Temporary License";

	private static final String TITLE_CONNECT_NOLICENSE =
	"No license available";
	private static final String MESSAGE_CONNECT_NOLICENSE =
	"No valid license can be found for this copy of the program.\n" +
	"Please contact your system adminstrator for more information.\n";

	private static final String TITLE_CONNECT_LICENSEINVALID =
	"License is invalid or not available";
	private static final String MESSAGE_CONNECT_LICENSEINVALID =
	"The license for this copy of the program has been invalidated\n" +
	"or is not available.\n" +
	"\n" +
	"Please contact your system adminstrator for more information.\n";

	private static final String TITLE_CONNECT_INVALIDLMVERSION =
	"Invalid version of the License Manager";
	private static final String MESSAGE_CONNECT_INVALIDLMVERSION =
	"The version of the license manager is significantly lower than the version\n" +
	"of this program which uses it.  A newer version of the license manager must\n" +
	"be installed to use this program.\n" +
	"\n" +
	"Please contact your system adminstrator to update the license manager to the lastest version.\n" +
	"\n";

	private static final String TITLE_CONNECT_OUTOFCPUS = "Exceeded licensed CPUs";
	private static final String MESSAGE_CONNECT_OUTOFCPUS =
	"You have exceeded the number of CPUs licensed on this server.\n" +
	"Please contact Insightful for additional CPU licenses.";

	private static final String TITLE_CONNECT_DIFFDISPLAYNAME =
	"Remote access not supported";
	private static final String MESSAGE_CONNECT_DIFFDISPLAYNAME =
	"This edition of the program does not support remote access through terminals.\n" +
	"Please contact Insightful for a license which allows remote access.";




	/**
	 * Filled in by the native check; getLicenseInfo returns this same instance, so its contents
	 * are only meaningful after hasValidLicense has run.
	 */
	private static MinerLicenseInfo g_licenseInfo = new MinerLicenseInfo();


	// Prevent creation
	private WinLicenseManager() {
	}



	/**
	 * Returns the status of the product's license.
	 *
	 * @return true if the product has a valid license or false otherwise.
	 */
    public static boolean hasValidLicense() {
		boolean validFlag = false;
		// Throws a RuntimeException when not running on Windows, and exits the process after a
		// dialog if the library cannot be loaded.
		Win32Tools.loadLibraries();
		// Blocks until the native layer answers, and every call repeats the check because nothing
		// is cached.
		validFlag = nativeIsLicenseValid(MinerApp.isInteractive(), g_licenseInfo);

		// The console notice is printed only in non-interactive mode.
		if (!validFlag && !MinerApp.isInteractive()) {
			System.out.println(
			"No valid license can be found for this copy of the program.\n" +
			"Please contact your system adminstrator for more information.\n");
		}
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
	 * @return the status code from the license manager.
	 */
	public static int shutdownLicenseManager() {
		// Unlike the Unix manager, this does not check whether a license was ever granted before
		// calling the native shutdown.
		int returnVal = nativeShutdownLicenseManager();
		return returnVal;
	}


	/**
	 * Deals with a error code in a license manager callback by logging it
	 * and showing an error dialog.
	 *
	 * @param errorCode		Error code from the callback.
	 * @param sErrorInfoFromLM	Error message from the callback.
	 * @return always false.
	 */
    public static boolean handleLicenseManagerErrorMessage(int errorCode, String sErrorInfoFromLM) {
		boolean result = false;
		// Writes the error to the application output as two lines and then shows it in an error
		// dialog. Unlike the Unix handler it keeps no error state, and it returns false.
		MinerApp.outputText("License manager error condition", 0, true);
		MinerApp.outputText("  Error code:  " + errorCode + ", Error message: " + sErrorInfoFromLM, 0, true);
		AcceleratorOptionPane.showOKDialog(MinerApp.getMainFrame(),
				"Error code:  " + errorCode + "\n\nError message: " + sErrorInfoFromLM,
				TITLE_LMERROR,
				JOptionPane.ERROR_MESSAGE);
		return result;
	}



	private native static boolean nativeIsLicenseValid(boolean interactive, MinerLicenseInfo licenseInfo);
	private native static int nativeShutdownLicenseManager();

}
