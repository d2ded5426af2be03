/*
 * Forwards submitted console input to the engine. It registers itself on the given document when
 * constructed, and historyInput passes the commands of blocks iBeginBlock through iEndBlock,
 * gathered by getBlockCommands, to the plugin's sendCmd; every other history callback does
 * nothing.
 */
package com.dorvilix.splus.eclipse.views.util;

import com.dorvilix.splus.eclipse.SplusEditorPlugin;

public class InputProcessor implements IHistoryListener {
	private Object m_syncObject = new Object();
	
	public InputProcessor(final ConsoleHistoryDocument document){
		document.addHistoryListener(this);
	}

	public void historySelectedBlockChanged(final ConsoleHistoryDocument document) {
	}

	public void historySelectedBlockChanged(final ConsoleHistoryDocument document, final boolean up) {
	}

	public void historyRemoved(final ConsoleHistoryDocument document) {
	}

	public void historyAdded(final ConsoleHistoryDocument document, final int index) {
	}

	public void historyInput(final ConsoleHistoryDocument document,
			final int iBeginBlock, final int iEndBlock) {
		// The per-instance lock serializes concurrent calls, so one range of commands is handed
		// over before the next begins.
		synchronized (m_syncObject) {
			SplusEditorPlugin.getDefault().sendCmd(document.getBlockCommands(iBeginBlock, iEndBlock));
		}
	}
	
}
