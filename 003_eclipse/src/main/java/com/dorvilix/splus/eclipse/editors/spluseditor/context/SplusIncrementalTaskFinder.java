package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.preferences.SplusTaskPreferencePage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Builder that turns lines containing '#' and a configured task tag into task markers.
 */
public class SplusIncrementalTaskFinder extends SplusIncrementalBuilder {
  /**
   * Row 0 holds the tag strings and row 1 the severity names, read by index in parallel. All four
   * fields are set by initialize.
   */
  private String[][] fTaskList = null;
  private String[] fTasks = null;
  private String[] fSeverities = null;
  private int[] fSeverityNums = null;

  public static final String TF_BUILDER_ID = "com.dorvilix.splus.eclipse.taskfinder";
 
  class FullBuildVisitor implements IResourceVisitor {
    public boolean visit(IResource resource) {
      // Check whether this resource and its children should be ignored
      if ( ignoreChildren(resource) )
        return false;
      // Check whether this resource should be built (extension matching)
      if ( resource.getType()==IResource.FILE &&
        isBuildable(resource.getFullPath().getFileExtension())) {
          // Check whether cancel is requested
          if ( checkCancel() )
            return false;

          // Clear markers, and find tasks.
          findTasksforPath( resource.getProjectRelativePath() );
      }

      // Continue visiting
      return true;
    }
  }

  /**
   * This class iterates over the resource delta elements and finds the tasks
   * in each changed S-PLUS file.
   */
  class IncrementalBuildDeltaVisitor implements IResourceDeltaVisitor {
    public boolean visit(IResourceDelta delta) {
      // Check whether this resource and its children should be ignored
      if ( ignoreChildren(delta.getResource()) )
        return false;
      // Check whether this is a S-PLUS file
      if (isBuildable(delta.getFullPath().getFileExtension())) {
        // Check whether cancel is requested
        if ( checkCancel() )
          return false;

        findTasksforPath( delta.getProjectRelativePath() );
      }
      // Continue visiting
      return true;
    }

  }

  public static void addBuilderToProject(IProject project) {
    addBuilderToProject( project, TF_BUILDER_ID );
  }
  
  public static void removeBuilderFromProject(IProject project) {
    removeBuilderFromProject( project, TF_BUILDER_ID );
  }
  
  protected IResourceVisitor getFullVisitor() {
    return new FullBuildVisitor();
  }

  protected IResourceDeltaVisitor getIncrementalVisitor() {
    return new IncrementalBuildDeltaVisitor();
  }
  
  public void initialize() {
    super.initialize();
    // Get task severities from the user preferences
    fTaskList = SplusTaskPreferencePage.getTasks();
    fTasks = fTaskList[SplusTaskPreferencePage.TASKS];
    fSeverities = fTaskList[SplusTaskPreferencePage.SEVERITIES];
    fSeverityNums = new int[fSeverities.length];
    for ( int i = 0; i < fSeverityNums.length; i++ ) {
      // Only the exact strings "HIGH" and "LOW" are recognised. Any other severity name maps to
      // normal priority.
      if ( fSeverities[i].equals( "HIGH" ) )
        fSeverityNums[i] = IMarker.PRIORITY_HIGH;
      else if ( fSeverities[i].equals( "LOW" ) )
        fSeverityNums[i] = IMarker.PRIORITY_LOW;
      else
        fSeverityNums[i] = IMarker.PRIORITY_NORMAL;
    }
  }
  
  private void findTasksforPath( IPath path ) {
    // Find the appropriate IFile, and then call the readfile function
    // Delta and resource paths are project-relative, so they are resolved against this builder's
    // project.
    IFile file = getProject().getFile( path );
    // Signal that markers should be created
    readFile(file,true);
  }



  private void createTaskMarkers( IFile file, String lineContents, int lineStart, int lineNumber ) {
    // Check each task and create markers.
    for( int i = 0; i < fTasks.length; i++ ) {
      // Each tag matches only its first occurrence on the line. Several different tags on
      // one line give several markers.
      int pos = lineContents.indexOf( fTasks[i] );
      if ( pos != -1 ) {
        String task = lineContents.substring( pos );
        try {
          IMarker marker = file.createMarker( IMarker.TASK );
          marker.setAttributes( new String[] {
             IMarker.MESSAGE,
             IMarker.PRIORITY,
             IMarker.DONE,
             IMarker.CHAR_START,
             IMarker.CHAR_END,
             IMarker.LINE_NUMBER,
             IMarker.USER_EDITABLE
          }, new Object[] {
             task.trim(),
             new Integer( fSeverityNums[i] ),
             new Boolean( false ),
             new Integer( lineStart + pos ),
             new Integer( lineStart + pos + fTasks[i].length() ),
             new Integer( lineNumber ),
             new Boolean( false )
           } );
        }
        catch ( CoreException e ) {
          e.printStackTrace();
        }
      }
    }
  }

  private String readFile(IFile file, boolean createMarkers) {
    if ( !file.exists() ) {
      return "";
    }
    InputStream is = null;
    try {
      is = file.getContents();
      // Old task markers are cleared before the scan, so the markers reflect only the current
      // text.
      file.deleteMarkers( IMarker.TASK, true, IResource.DEPTH_INFINITE );
      // This uses the platform default charset. All offsets below count chars, not bytes.
      BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
      StringBuffer fileContentsBuffer = new StringBuffer();
      StringBuffer bufferBeforeWhitespace = new StringBuffer();
      boolean whitespaceEncountered = false;
      boolean commentStart = false;
      int charsRead = 0;
      int posInFile = 0;
      char chr;
      char lastChar = 0;
      int lineNumber = 0;
      // Read until the end of the file.
      while( ( charsRead = reader.read() ) != -1 ) {
        chr = (char)charsRead;
        // If there is a newline, then the boolean is set to true and the
        // buffer containing the line is checked for matches with tasks.
        switch( chr ) {
          // A '#' anywhere on the line, even inside a string, makes the line eligible for task
          // matching.
          case( '#' ):
            commentStart = true;
            break;
          case( '\n' ):
            // If the last character encountered was a carriage
            // return, then we should not increment the line number.  This handles 
            // MacOS, Linux and Windows peacefully.
            if ( lastChar != '\r' )
              lineNumber++;
            whitespaceEncountered = true;
            break;
          case( '\r' ):
            lineNumber++;
            whitespaceEncountered = true;
            break;
          default:
        }
        
        // If this is not an end of line, then simply add on to the line buffer and keep
        // processing the lines.
        if ( !whitespaceEncountered )
         bufferBeforeWhitespace.append( chr );
        else {
          // Otherwise encountered a newline; we need to do the following:
          // 1) Look for tasks.
          // 2) flush the line buffer into the contents
          // 3) cue additional characters in a line buffer until the next newline.
          // 4) reset all flags
          if ( commentStart == true ) {
            // The line buffer holds the line without its terminator, which is appended only after
            // the check.
            String lineContents = bufferBeforeWhitespace.toString();
            createTaskMarkers( file, lineContents, posInFile, lineNumber );
          }
          // Cue up more characters on the line to read.
          bufferBeforeWhitespace.append( ( char )charsRead );
          // Update the number of characters in the file.
          posInFile += bufferBeforeWhitespace.length();
          // Flush the line buffer into the file buffer.
          fileContentsBuffer.append( bufferBeforeWhitespace.toString() );
          // Empty the line buffer.
          bufferBeforeWhitespace.setLength( 0 );
          // Reset the flags
          whitespaceEncountered = false;
          commentStart = false;
        }
        lastChar = chr;
      }

      // If the line buffer is still nonempty here, then the last line did not end
      // with a newline.
      if ( bufferBeforeWhitespace.length() != 0 ) {
        if ( commentStart )
          createTaskMarkers( file, bufferBeforeWhitespace.toString(), posInFile, lineNumber + 1 );
        posInFile += bufferBeforeWhitespace.length();
        fileContentsBuffer.append( bufferBeforeWhitespace.toString() );
      }
      
      return( fileContentsBuffer.toString() );
 
    }
    catch ( IOException ie ) {
      // If there is an exception, then just return an empty S-PLUS file.  This might happen
      // if a file is deleted or moved whilst the read operation is in progress.
      ie.printStackTrace();
    }
    catch ( CoreException ce ) {
      ce.printStackTrace();
    }
    finally {
      if ( is != null ) {
        try {
          is.close();
        }
        catch ( IOException e ) {
          e.printStackTrace();
        }
      }
    }
    return "";

  }
  
}
