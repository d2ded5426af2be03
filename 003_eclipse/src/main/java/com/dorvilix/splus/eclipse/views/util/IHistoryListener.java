/*
 * Callbacks for listeners registered on a ConsoleHistoryDocument: selected block changes, with or
 * without a direction, history removal, additions at an index, and submitted block ranges.
 */
package com.dorvilix.splus.eclipse.views.util;

public interface IHistoryListener {
	public void historySelectedBlockChanged(ConsoleHistoryDocument document);

	public void historySelectedBlockChanged(ConsoleHistoryDocument document, boolean up);

	public void historyRemoved(ConsoleHistoryDocument document);	

	public void historyAdded(ConsoleHistoryDocument document, int index);

	public void historyInput(ConsoleHistoryDocument document, int beginBlock, int endBlock);
}
