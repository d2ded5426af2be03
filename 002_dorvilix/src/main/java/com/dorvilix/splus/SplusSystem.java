/*
 * Holds process-wide static references so that controls and tools can reach the main frame, menu
 * bar, tool bar, action listener, the engine query, help query, canvas and server file handlers,
 * and the working directory without passing them around. Each value is null until its setter is
 * called, and a later call replaces it. Nothing here synchronizes access. The constructor is
 * private, so outside code works only through the static methods.
 */
package com.dorvilix.splus;

import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
   SplusSystem is used to provide a central static reference to the main
   frame, menu bar, tool bar and action listener of an S-PLUS GUI application,
   to the handlers that facilitate communication between Java and S-PLUS,
   and to the current working directory.
*/

public class SplusSystem 
{
  private static final SplusSystem theSystem = new SplusSystem();

  private static Frame defaultFrame;
  private static JMenuBar menuBar;
  private static JToolBar toolBar;
  private static ActionListener actionListener;
  private static SplusEngineQueryHandler engineQueryHandler;
  private static SplusHelpQueryHandler helpQueryHandler;
  private static SplusCanvasHandler canvasHandler;
  private static SplusServerFileHandler fileHandler;

  /**
   * This field is package-private, so other classes in this package can read or assign it directly
   * without going through setCwd.
   */
  static File cwdFile;

  private SplusSystem ()
  {   
  }

  public final static Frame getDefaultFrame()
  {
    return defaultFrame;
  }

  public final static void setDefaultFrame (Frame frame)
  {
    defaultFrame = frame;
  }

  public final static JMenuBar getMainMenuBar()
  {
    return menuBar;
  }

  public final static void setMainMenuBar(JMenuBar menu)
  {
    menuBar = menu;
  }

  public final static JToolBar getMainToolBar()
  {
    return toolBar;
  }

  public final static void setMainToolBar(JToolBar tool)
  {
    toolBar = tool;
  }

  public final static ActionListener getMainActionListener()
  {
    return actionListener;
  }

  public final static void setMainActionListener(ActionListener listener)
  {
    actionListener = listener;
  }

  public final static SplusEngineQueryHandler getEngineQueryHandler()
  {
    // This is null until setEngineQueryHandler runs. SplusUserApp registers itself here when its
    // single instance is created.
    return engineQueryHandler;
  }

  public final static void setEngineQueryHandler(SplusEngineQueryHandler h)
  {
    engineQueryHandler = h;
  }

  public final static SplusHelpQueryHandler getHelpQueryHandler()
  {
    return helpQueryHandler;
  }

  public final static void setHelpQueryHandler(SplusHelpQueryHandler h)
  {
    helpQueryHandler = h;
  }

  public final static SplusCanvasHandler getCanvasHandler()
  {
    return canvasHandler;
  }

  public final static void setCanvasHandler(SplusCanvasHandler h)
  {
    canvasHandler = h;
  }

  public final static SplusServerFileHandler getServerFileHandler()
  {
    return fileHandler;
  }

  public final static void setServerFileHandler(SplusServerFileHandler h)
  {
    fileHandler = h;
  }

  public static final File getCwd()
  {
    return cwdFile;
  }

  public static final void setCwd (File file)
  {
    cwdFile = file;
  }

  public static final void setCwd (String path)
  {
    // The path is wrapped in a File without checking that it exists or is a directory. A null path
    // makes the File constructor throw NullPointerException.
    setCwd(new File(path));
  }

}
