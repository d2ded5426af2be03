/*
 * Wraps the adapted object, cast to a console history document, in a new DefaultConnection.
 */
package com.dorvilix.splus.eclipse.connection;

import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import org.eclipse.core.runtime.IAdapterFactory;

public class ConnectionAdapter implements IAdapterFactory {

	public Object getAdapter(Object obj, Class type) {
		try {
			// The requested type is ignored; a failed cast prints a trace and falls through to
			// null.
			return new DefaultConnection((ConsoleHistoryDocument) obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Class[] getAdapterList() {
		return null;
	}
}
