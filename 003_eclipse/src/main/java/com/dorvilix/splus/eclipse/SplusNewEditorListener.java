package com.dorvilix.splus.eclipse;

import com.dorvilix.splus.eclipse.editors.spluseditor.SplusEditor;

/**
 * Callback fired each time a new SplusEditor is created.
 */
public interface SplusNewEditorListener {

  /**
   * A new SplusEditor was created.
   *
   * @param editor the newly created SplusEditor
   */
  public void newEditorAdded( SplusEditor editor );

}
