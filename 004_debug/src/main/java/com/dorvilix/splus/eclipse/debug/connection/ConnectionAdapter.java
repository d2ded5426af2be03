/*
 * Adapter factory that turns a ConsoleHistoryDocument into a new DebugConnection; any other
 * object, or a failed construction, is printed to stderr and yields null.
 */
package com.dorvilix.splus.eclipse.debug.connection;

import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import org.eclipse.core.runtime.IAdapterFactory;

public class ConnectionAdapter implements IAdapterFactory {

	public ConnectionAdapter() {
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		try {
			ConsoleHistoryDocument doc = (ConsoleHistoryDocument)adaptableObject;
			return new DebugConnection(doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Class[] getAdapterList() {
		return null;
	}
}
