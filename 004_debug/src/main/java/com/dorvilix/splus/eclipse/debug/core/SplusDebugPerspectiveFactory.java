/*
 * Builds the S-PLUS debug perspective. The debug and navigator views sit above the editor, with
 * the variable, expression and breakpoint views to their right, together with the S-PLUS function
 * call and allocation views. The S-PLUS console and output go below, the outline on the right, and
 * a hidden placeholder holds the platform console. The launch and debug action sets and Show View
 * shortcuts are added last.
 */
package com.dorvilix.splus.eclipse.debug.core;

import com.dorvilix.splus.eclipse.debug.ui.views.AllocationView;
import com.dorvilix.splus.eclipse.debug.ui.views.FunctionCallView;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class SplusDebugPerspectiveFactory implements IPerspectiveFactory {
	/**
	 * View ids used by both the layout and the Show View shortcuts; the two S-PLUS view ids come
	 * from their view classes.
	 */
	public static final String SPLUS_FUNCTION_CALL_VIEW =
		FunctionCallView.ID;

	public static final String SPLUS_ALLOCATION_VIEW =
		AllocationView.ID;

	public static final String SPLUS_CONSOLE_VIEW =
		"com.dorvilix.splus.eclipse.views.ConsoleView";

	public static final String SPLUS_OUTPUT_VIEW =
		"com.dorvilix.splus.eclipse.views.OutputView";

	public static final String CONSOLE_VIEW = "org.eclipse.ui.console.ConsoleView";

	public SplusDebugPerspectiveFactory() {
		super();
	}

	/**
	 * @see IPerspectiveFactory#createInitialLayout
	 */
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		IFolderLayout topLeft =
			layout.createFolder(
				"topLeft",
				IPageLayout.TOP,
				(float).26,
				editorArea);
		topLeft.addView(IDebugUIConstants.ID_DEBUG_VIEW);
		topLeft.addView(IPageLayout.ID_RES_NAV);
		// Placed relative to the topLeft folder id, so topLeft must be created first; a ratio of
		// 0.5 splits that area in half.
		IFolderLayout topRight =
			layout.createFolder(
				"topRight",
				IPageLayout.RIGHT,
				.5f,
				"topLeft");
		topRight.addView(IDebugUIConstants.ID_VARIABLE_VIEW);
		topRight.addView(IDebugUIConstants.ID_EXPRESSION_VIEW);
		topRight.addView(IDebugUIConstants.ID_BREAKPOINT_VIEW);
		topRight.addView(SPLUS_FUNCTION_CALL_VIEW);
		topRight.addView(SPLUS_ALLOCATION_VIEW);

		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.5f, editorArea);
		bottom.addView(SPLUS_CONSOLE_VIEW);
		bottom.addView(SPLUS_OUTPUT_VIEW);
				
		// Create the right folder
		IFolderLayout right =
			layout.createFolder(
				"right",
				IPageLayout.RIGHT,
				0.75f,
				editorArea);
		right.addView(IPageLayout.ID_OUTLINE);

		// Hidden folder reserving a place for the Eclipse console view
		IPlaceholderFolderLayout invisible = layout.createPlaceholderFolder( "invisible", IPageLayout.BOTTOM, .5f, editorArea );
		invisible.addPlaceholder(CONSOLE_VIEW);

		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
		layout.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);

		// Shortcuts only add entries to the Show View menu; they do not open the views.
		setContentsOfShowViewMenu(layout);
	}
	/**
	 * This will add all the application specific views that should be filled
	 * out in the 'Show View' popup menu of the Workbench
	 */
	protected void setContentsOfShowViewMenu(IPageLayout layout) {
		layout.addShowViewShortcut(IDebugUIConstants.ID_DEBUG_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_VARIABLE_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_BREAKPOINT_VIEW);
		layout.addShowViewShortcut(SPLUS_FUNCTION_CALL_VIEW);
		layout.addShowViewShortcut(SPLUS_ALLOCATION_VIEW);
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(SPLUS_CONSOLE_VIEW);
		layout.addShowViewShortcut(SPLUS_OUTPUT_VIEW);
	}
}
