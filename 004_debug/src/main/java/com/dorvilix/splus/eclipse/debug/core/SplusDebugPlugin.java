/*
 * Plugin singleton that holds the current debug manager and a debug mode flag read by the
 * connection and launch code. The instance is stored by the constructor, so getDefault returns
 * null before the plugin is created.
 */
package com.dorvilix.splus.eclipse.debug.core;

import com.dorvilix.splus.eclipse.SplusEclipseSession;
import com.dorvilix.splus.eclipse.debug.core.model.SplusDebugManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SplusDebugPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static SplusDebugPlugin fgDefault= null;
	private SplusDebugManager fSplusDebugManager;
	private boolean fDebugMode = false;
	
	/**
	 * The constructor.
	 */
	public SplusDebugPlugin() {
		super();
		fgDefault = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static SplusDebugPlugin getDefault() {
		return fgDefault;
	}
	
	public void setDebugManager(SplusEclipseSession session) {
		// Each call replaces the previous manager with a new one for the given session.
		fSplusDebugManager = new SplusDebugManager(session);
	}

	public SplusDebugManager getDebugManager() {
		return fSplusDebugManager;
	}
	
	public void setDebugMode(boolean debugMode) {
		fDebugMode = debugMode;
	}
	
	public boolean getDebugMode() {
		return fDebugMode;
	}
}
