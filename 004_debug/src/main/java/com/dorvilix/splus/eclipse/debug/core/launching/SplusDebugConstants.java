/*
 * Debug model id and launch attribute keys; SPLUS_CODE and SPLUS_ENTRY_STOP equal the keys written
 * into the generated launch file.
 */
package com.dorvilix.splus.eclipse.debug.core.launching;

public interface SplusDebugConstants {
	public static final String DEBUG_MODEL =
		"com.dorvilix.splus.eclipse.debug";

	public static final String SPLUS_CODE = DEBUG_MODEL + ".splus.code";
	public static final String SPLUS_ENTRY_STOP = DEBUG_MODEL + ".entry.stop";
}
