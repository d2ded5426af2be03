/*
 * Node model whose properties dialog is the shared C-generation dialog, opened with the requested
 * modality.
 */
package com.dorvilix.miner;

public class GenerateCNodeModel extends WritePMMLFileNodeModel
								implements PMMLImportable {
	public void showPropertiesDialog(boolean modality) {
		NodeDialog dialog = GenerateCDialog.getGenerateCDialog();
		dialog.setModal(modality);
		dialog.show(this);
	}
}
