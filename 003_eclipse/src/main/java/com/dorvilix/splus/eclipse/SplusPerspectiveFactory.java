/*
 * Builds the default S-PLUS perspective around the editor area: a navigator folder on the left,
 * with an outline and history folder split beneath it, and a tabbed folder of console, objects,
 * search path, output, task and problem views below the editor. Graph views go into a placeholder
 * folder that sits between the editor and that bottom folder.
 */
package com.dorvilix.splus.eclipse;

import com.dorvilix.splus.eclipse.graph.SWTGraphView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class SplusPerspectiveFactory implements IPerspectiveFactory {

  public static final String SPLUS_CONSOLE_VIEW             = "org.eclipse.ui.console.ConsoleView";
  public static final String SPLUS_OBJECTS_VIEW             = "com.dorvilix.splus.eclipse.views.ObjectsView";
  public static final String SPLUS_SEARCH_PATH_VIEW         = "com.dorvilix.splus.eclipse.views.SearchPathView";
  public static final String SPLUS_OUTPUT_VIEW              = "com.dorvilix.splus.eclipse.views.OutputView";
  public static final String SPLUS_CONSOLE_HISTORY_VIEW     = "com.dorvilix.splus.eclipse.views.HistoryView";
  /**
   * The ":*" secondary-ID wildcard lets the placeholder take every graph view instance, whatever
   * its secondary ID.
   */
  public static final String SPLUS_GRAPH_VIEW               = SWTGraphView.ID + ":*";

  public void createInitialLayout(IPageLayout pageLayout) {

    // Gives the ID used to place the left and bottom folders relative to the editor.
    final String editorId = pageLayout.getEditorArea();

    // Files and Outline
    IFolderLayout projectsFolder = pageLayout.createFolder("topLeft", IPageLayout.LEFT, 0.26f, editorId);
    // Relative to "topLeft", so it must be created after that folder.
    IFolderLayout outlinesFolder = pageLayout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.50f, "topLeft");

    // Console and Objects View
    IFolderLayout bl = pageLayout.createFolder("bottomRight", IPageLayout.BOTTOM, 0.66f, editorId);

    // Graphics View Area
    IPlaceholderFolderLayout topRight = pageLayout.createPlaceholderFolder("graphs", IPageLayout.TOP, 0.66f, "bottomRight");

    /* Add the Views to the Layout sections */
    projectsFolder.addView(IPageLayout.ID_RES_NAV);

    outlinesFolder.addView(IPageLayout.ID_OUTLINE);
    outlinesFolder.addView(SPLUS_CONSOLE_HISTORY_VIEW);

    bl.addView(SPLUS_CONSOLE_VIEW);
    bl.addView(SPLUS_OBJECTS_VIEW);
    bl.addView(SPLUS_SEARCH_PATH_VIEW);
    bl.addView(SPLUS_OUTPUT_VIEW);
    bl.addView(IPageLayout.ID_TASK_LIST);
    bl.addView(IPageLayout.ID_PROBLEM_VIEW);

    // The placeholder folder stays hidden until a matching graph view is opened.
    topRight.addPlaceholder(SPLUS_GRAPH_VIEW);
  }

}
