package com.dorvilix.splus;

import com.dorvilix.gdevice.SGraphicsDeviceReceiver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * <p>The <code>SplusExecGui</code> class is used as the main entrance point for a GUI S-PLUS
 * Java session.</p>
 *
 * <p>This class's <code>main()</code> method is invoked immediately after the JVM is started and
 * performs all operations of its own in a separate thread, so that <code>main()</code> returns
 * immediately.  On <code>Solaris</code> systems, however, <code>main()</code> <i>does</i> call
 * <code>handleMainThreadRequests()</code>, which is discussed next.</p>
 *
 * <p>Under <code>Solaris</code>, certain operations have to be performed in the same thread
 * that was used by the <code>main()</code> method.  In order to satisfy this requirement, the
 * main thread handles such requests by waiting on a common object.  When a request is made
 * from another thread, that thread puts the request in a private variable and notifies the
 * common object, unlocking the main thread, so it can run the request.  The requesting thread
 * then waits until the request is complete.</p>
 *
 */
public class SplusExecGui {
	/**
	 * <p>This <code>class</code> <code>static</code> code block is used to make sure that the
	 * <code>libSplusExecGui.so</code> shared library gets loaded.</p>
	 */
	static {
		// The OS name defaults to "unknown" and is lowercased, so the Windows and Mac checks
		// ignore case.
		String osName = System.getProperty("os.name", "unknown").toLowerCase();
		if (osName.indexOf("windows") >= 0 || osName.startsWith("mac")) {
			// no native library is loaded on Windows or Mac
		} else {
			try {
				// The native library is skipped only when splus.client.mode is exactly "true". An
				// unset or any other value loads it.
				if (!System.getProperty("splus.client.mode", "").equals("true"))
					System.loadLibrary("SplusExecGui");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * <p><code>main()</code> passes the standard input, output and error streams on to
	 * the GUI subsystem.</p>
	 *
	 * <p><code>main()</code> loads the interface properties file, if any, and then creates
	 * and starts a thread that runs a <code>SplusGui</code> instance.</p>
	 *
	 * <p><code>main()</code> normally returns immediately unless the <code>Solaris</code>
	 * operating system is in use.	In that case, <code>main()</code> then calls
	 * <code>handleMainThreadRequests()</code>, which does not return.</p>
	 *
	 * @param args   The command line arguments, if any.
	 */

	public static void main( String[] args ) {
		// Make sure this machine has a usable display ..

		if(!SGraphicsDeviceReceiver.checkServerDisplay()) {
			// Without a usable display, main returns before any GUI thread starts, so on Solaris
			// the main-thread request loop never runs.
			System.out.println(SGraphicsDeviceReceiver.BAD_DISPLAY_MSG);
			return;
		}
		
		InputStream in;
		PrintStream out, err;

		in = System.in;
		out = System.out;
		err = System.err;
		
		// The properties file is merged into the system properties before the SplusGui thread is
		// created, so that thread sees the loaded values. An empty path skips loading, and any
		// read failure exits with status 1.
		String prop_file = System.getProperty("splus.config.file", "");
		try {
			if (prop_file.length() > 0) {
				FileInputStream prop_in = new FileInputStream(prop_file);
				try {
					System.getProperties().load(prop_in);
				} finally {
					prop_in.close();
				}
			}
		} catch (Exception e) {
			System.out.println("Error reading splus.config.file");
			e.printStackTrace();
			System.exit(1);
		}
		
		try {
			Thread thread = new Thread(new SplusGui(in, out, err, args));
			thread.setName("S-PLUS: SplusGui thread");
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On SunOS the main thread stays here for good, serving requests from other threads.
		// Elsewhere main returns once the GUI thread is started.
		int i = System.getProperty("os.name").toLowerCase().indexOf("sunos");
		if (i >= 0)
			handleMainThreadRequests();
	}

	/** 
	 * <p>Initializes the Sybase server.</p>
	 *
	 * <p>We do this by passing the request to the main thread.</p>
	 * 
	 * @param thisServerName The server_name that should be used to create our server.
	 */

	public static void initSybaseServer(String thisServerName) {
		// The parameter is copied to a final local so the anonymous Runnable can capture it.
		final String thisServerName2 = thisServerName;
		
		Runnable sybaseInit = new Runnable() {
			public void run() {
				SybaseInit.initServer(thisServerName2);
			}
		};
		
		// Until handleMainThreadRequests has created its wait objects, which never happens off
		// Solaris, this runs in the calling thread.
		runInMainThread(sybaseInit);
	}


	// communication vehicle for handling requests from other threads in the main thread:

	private static Runnable g_mainThreadRequest = null;
	/**
	 * This holds the Exception or Error from the last request, or null if it finished normally.
	 * The requester reads it after the request is cleared.
	 */
	private static Object g_mainThreadResult = null;
	/**
	 * Both stay null until handleMainThreadRequests creates them. While null, runInMainThread runs
	 * requests directly in the caller.
	 */
	private static Object g_mainThreadWaitObject = null, g_mainThreadRequestWaitObject = null;

	/**
	 * <p><code>handleMainThreadRequests()</code> is called (on <i>Solaris</i> systems by
	 * <code>main()</code> only) and, as noted, does not return.  The purpose of
	 * <code>handleMainThreadRequests()</code> is to dispatch requests from threads
	 * other than the one that is running <code>main()</code>.</p>
	 *
	 * <p>When such a thread wishes to make a request on the main thread, it notifies
	 * the <code>g_mainThreadWaitObject</code> object.	Then it waits on the
	 * <code>g_mainThreadRequestWaitObject</code> object until the request is handled.</p>
	 *
	 * <p>When this method is called, we wait on <code>g_mainThreadWaitObject</code>.</p>
	 *
	 * <p>When this method wakes up with a pending request, it calls <code>runReturningException()</code>
	 * and then notifies the <code>g_mainThreadRequestWaitObject</code>, indicating that the work
	 * has been completed.</p>
	 */

	private static void handleMainThreadRequests() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		g_mainThreadRequest = null;
		g_mainThreadWaitObject = new Object();
		g_mainThreadRequestWaitObject = new Object();
		while (true) {
			synchronized (g_mainThreadWaitObject) {
				// The request is checked under the lock before waiting, so a notify sent before
				// this thread began waiting is not lost. An interrupt or early wakeup falls
				// through to the check below and loops again.
				if (g_mainThreadRequest == null) {
					try {
						g_mainThreadWaitObject.wait();
					} catch (InterruptedException e) {}
				}
			}

			if (g_mainThreadRequest != null) {
				// The request runs outside any lock, and its exceptions and errors are captured,
				// so one failing request does not end this loop.
				g_mainThreadResult = runReturningException(g_mainThreadRequest);
				synchronized (g_mainThreadRequestWaitObject) {
					// The requester holds this lock except while inside wait(). This block
					// therefore proceeds only once the requester is waiting, and the result
					// written above is visible to it.
					g_mainThreadRequest = null;
					g_mainThreadRequestWaitObject.notify();
				}
			}
		}
	}

	/**  
	 * <p><code>runReturningException()</code> is a generic means of handling exceptions generated
	 * on other threads.</p>
	 *
	 * <p>When called, it runs the <code>runnable.run()</code> method and then returns an
	 * <code>Object</code> with the raised exception, if any.</p>
	 *
	 * <p><i>Note:</i>It makes no attempt to retrieve the return value from the <code>run()</code> 
	 * method.</p>
	 * 
	 * @param runnable  The <code>Runnable</code> object whose <code>run()</code> method should
	 *					be called.
	 * @return  Any <code>Exception</code> or <code>Error</code> that was generated <i>or</i>
	 *				<code>null</code> if nothing was raised.
	 */

	private static Object  runReturningException (Runnable runnable) {
		try {
			runnable.run();
			return null;
		} catch (Exception e) {
			return e;
		} catch (Error e) {
			return e;
		}
	}

	/**
	 * <p><code>runInMainThread()</code> is called by <code>SplusExecGui.initSybaseServer()</code>
	 * and runs the <code>Runnable</code> argument in the main thread.</p>
	 *
	 * <p>If the required communications paths have not yet been established, or another request
	 * is already pending, only calls the <code>runnable.run()</code> method in the calling thread
	 * and returns any runtime error.</p>
	 *
	 * <p>Otherwise, uses the <code>g_mainThreadRequest</code> variable to pass the request to
	 * the main thread and notifies <code>g_mainThreadWaitObject</code> to wake it up.</p>
	 *
	 * <p>The calling thread then enters a loop, waiting for <code>g_mainThreadRequest</code>
	 * to become <code>null</code> and then returns the value of <code>g_mainThreadResult</code>.</p>
	 *
	 * @param	runnable The <code>Runnable</code> that needs to be run in the main thread.
	 *
	 * @return   An error, if any, that occurred while trying to run the <code>Runnable</code>
	 * 			or <code>null</code> if there was no error.
	 */

	public static Object runInMainThread(Runnable runnable) {
		
		if (g_mainThreadRequestWaitObject == null || g_mainThreadWaitObject == null)
			return runReturningException(runnable);

		// The lock is held through the handoff. Because wait() releases it, a second caller can
		// enter meanwhile; it sees the pending request and runs its own Runnable in its own
		// thread.
		synchronized (g_mainThreadRequestWaitObject) {
			if (g_mainThreadRequest != null)
				return runReturningException(runnable);
			
			g_mainThreadRequest = runnable;
			
			// Locks are taken in the order request-wait, then wait object. The main thread never
			// holds both at once, so this nesting cannot deadlock with it.
			synchronized (g_mainThreadWaitObject) {
				g_mainThreadWaitObject.notify();
			}
			
			// The condition is re-checked after each timed wait. Interrupts are ignored, and the
			// caller keeps waiting until the main thread clears the request.
			while (g_mainThreadRequest != null) {
				try {
					g_mainThreadRequestWaitObject.wait(1000);
				} catch (InterruptedException e) {}
			}

			return g_mainThreadResult;
		}
	}
}
