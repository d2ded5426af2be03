package com.dorvilix.controls;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * These are Java access functions to some of the Windows calls,
 * provided by native code.
 */

public class SplusWin32Tools {

	/**
	 * Window handles travel as int in both directions, and lookup is by exact title text.
	 */
	private static native int nativeGetHwnd (String title);

	private static native void nativeSetForeground (int hwnd);

	private static native void nativeSetAlwaysOnTop (int hwnd, boolean isAlwaysOnTop);

	private static native String nativeGetenv (String name);

	private static native void nativePutenv (String nameAndValue);

	/** Get the Windows hardware window handle (HWND) for the specified Dialog. */
	public static final int getHwnd(Dialog dialog)
	{
		// A null window yields -1, and every caller treats a negative handle as no window and
		// skips the native call.
		if (dialog == null)
			return -1;

		String oldTitle = dialog.getTitle(); // save
		// The random number text makes the title lookup unlikely to match any other window. The
		// old title comes back right after, so the change lasts only for the lookup.
		String tempTitle = java.lang.Double.toString(java.lang.Math.random());  // temp

		dialog.setTitle(tempTitle);
		int hwnd = nativeGetHwnd(tempTitle);  // look up window by its temporary title
		dialog.setTitle(oldTitle); // restore

		return hwnd;
	}  // getHwnd(dialog)

	/** Get the Windows hardware window handle (HWND) for the specified Frame. */
	public static final int getHwnd(Frame frame)
	{
		if (frame == null)
			return -1;

		String oldTitle = frame.getTitle(); // save
		String tempTitle = java.lang.Double.toString(java.lang.Math.random());  // temp

		frame.setTitle(tempTitle);
		int hwnd = nativeGetHwnd(tempTitle);  // look up window by its temporary title
		frame.setTitle(oldTitle); // restore

		return hwnd;
	}  // getHwnd(frame)

    /** Set a Dialog's window to the foreground. */
	public static final void setForegroundWindow(Dialog dialog)
	{
		int hwnd = getHwnd(dialog);
		// A negative handle means there is no window, so nothing is brought forward.
		if (hwnd < 0)
			return;
		nativeSetForeground(hwnd);
	}  // setForegroundWindow(Dialog)

    /** Set a Frame's window to the foreground. */
	public static final void setForegroundWindow(Frame frame)
	{
		int hwnd = getHwnd(frame);
		if (hwnd < 0)
			return;
		nativeSetForeground(hwnd);
	}  // setForegroundWindow(Frame)

    /** Set a Dialog's window to always be on top (or to get out of that mode). */
	public static final void setAlwaysOnTop(Dialog dialog, final boolean isAlwaysOnTop)
	{
		int hwnd = getHwnd(dialog);
		if (hwnd < 0)
			return;
		nativeSetAlwaysOnTop(hwnd, isAlwaysOnTop);
	}  // setAlwaysOnTop(Dialog, boolean)

    /** Set a Frame's window to always be on top (or to get out of that mode). */
	public static final void setAlwaysOnTop(Frame frame, final boolean isAlwaysOnTop)
	{
		int hwnd = getHwnd(frame);
		if (hwnd < 0)
			return;
		nativeSetAlwaysOnTop(hwnd, isAlwaysOnTop);
	}  // setAlwaysOnTop(Frame, boolean)

    /** Get an environment variable's value.
      * @param name the name of the variable whose value is to be gotten.
      * @return the value. */
	public static final String getenv(String name)
	{
		return nativeGetenv(name);
	}  // getenv(.)

    /** Put an environment variable.
      * @param name the name of the variable to be set.
      * @param value the value. */
	public static final void putenv(String name, String value)
	{
		// The native call takes one "name=value" string: putenv("A", "b") passes "A=b". A null
		// value is concatenated as the text null.
		nativePutenv(name + "=" + value);
	}  // putenv(.)

}
