/*
 * Uses the inherited window to open the same packages dialog in update mode, titled "Update
 * Packages".
 */
package com.dorvilix.splus.eclipse.packages;

import org.eclipse.jface.action.IAction;

public class SplusUpdatePackagesAction extends SplusPackagesAction {

	public void run(IAction action) {
		SplusInstallLoadUpdatePackagesDialog dialog = new SplusInstallLoadUpdatePackagesDialog(m_window.getShell());
		dialog.setText("Update Packages");
		dialog.setUpdate(true);
		dialog.open();
	}

}
