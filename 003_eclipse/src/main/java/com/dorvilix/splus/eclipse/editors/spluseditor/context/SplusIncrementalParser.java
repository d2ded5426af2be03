package com.dorvilix.splus.eclipse.editors.spluseditor.context;

import com.dorvilix.splus.eclipse.parser.SplusParseTreeBuilder;
import com.dorvilix.splus.parser.PObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Incremental S-PLUS builder class for syntactical parsing.
 */
public class SplusIncrementalParser extends SplusIncrementalBuilder {
  private static String FUNCTION_DEFINITION_TYPE =
    "com.dorvilix.splus.eclipse.debug.splusFunctionsDefinedMarker";
  private static String NUM_FUNS = "numFunsDefined";
  private static String FUN_ATTR = "funDef";

  /**
   * Maps each IResource to a HashMap whose keys and values are the names of the functions defined
   * in that file. It is static, so every builder instance shares it, and it stays null until the
   * first parse or lookup.
   */
  private static HashMap g_functionResourceMap = null;

  public static final String P_BUILDER_ID = "com.dorvilix.splus.eclipse.parser";
  
  class FullBuildVisitor implements IResourceVisitor {
    public boolean visit(IResource resource) {
      // Check whether this resource and its children should be ignored
      if ( ignoreChildren(resource) )
        return false;
      // Check whether this resource should be built (extension matching)
      IPath filePath = resource.getFullPath();
      // Only files with a buildable extension are parsed. Folders and projects fall through to
      // return true, so their children are still visited.
      if (resource.getType() == IResource.FILE &&
        isBuildable(filePath.getFileExtension())) {
          // Check whether cancel is requested
          if ( checkCancel() )
            return false;

          doVisit(resource);
      }

      // Continue visiting
      return true;
    }
  }

  /**
   * This class iterates over the resource delta elements to build the function
   * location map.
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

        try {
          // Exceptions are printed rather than thrown, so one bad file does not end the walk over
          // the rest of the delta.
          doVisit(delta.getResource());
        } catch (Exception ex) {
          ex.printStackTrace();
        }

      }
      // Continue visiting
      return true;
    }

  }

  /**
   * Add the parser builder to the project description
   * @param project
   */
  public static void addBuilderToProject(IProject project) {
    addBuilderToProject( project, P_BUILDER_ID );
  }
  
  /**
   * Remove the parser builder from the project description
   * @param project
   */
  public static void removeBuilderFromProject(IProject project) {
    removeBuilderFromProject( project, P_BUILDER_ID );
  }
  
  
  /**
   * This marker carries no line number, because an incomplete parse has no single error position.
   */
  private void createIncompleteMarker( IResource resource ) throws CoreException {
    IMarker marker = resource.createMarker( IMarker.PROBLEM );
    
    marker.setAttributes( new String[] {
    		IMarker.MESSAGE,
        IMarker.SEVERITY,
        IMarker.DONE,
        IMarker.USER_EDITABLE
    }, new Object[] {
        "Syntactically correct but incomplete.",
        new Integer( IMarker.SEVERITY_ERROR ),
        new Boolean( false ),
        new Boolean( false )        
    } );

  }
  
  private void createErrorMarker( IResource resource, String message, int lineNumber ) throws CoreException {
    IMarker marker = resource.createMarker( IMarker.PROBLEM );
    
    marker.setAttributes( new String[] {
    		IMarker.MESSAGE,
        IMarker.SEVERITY,
        IMarker.DONE,
        IMarker.LINE_NUMBER,
        IMarker.USER_EDITABLE
    }, new Object[] {
     	message.trim(),
    	new Integer( IMarker.SEVERITY_ERROR ),
     	Boolean.FALSE,
     	new Integer( lineNumber ),
     	Boolean.FALSE
    } );

  }
  
  /**
   * The order matters. findSyntaxErrors clears the old problem markers, and findFunctions must
   * fill the map entry before storeFunctions reads it. Any Throwable, including a failed cast to
   * IFile, becomes one error marker on line 1.
   */
  private void doVisit(IResource resource) {  
 
      // Parse the resource.
      if ( resource.exists() ) {
        // Parse the file.
        String sourceString = SplusParseTreeBuilder.toString(resource.getLocation().toFile());
        try {
          PObject rootObject = SplusParseTreeBuilder.getInstance().getParseTree(sourceString);
          // Traverse the resource tree and find syntax errors, add warnings as necessary.  We
          // require the resource to be an IFile because we do not know how to get the line
          // numbers for syntax errors otherwise.
          findSyntaxErrors( (IFile)resource, rootObject );                     

          // Find function definitions and store them.
          findFunctions(rootObject,resource);
          // This reads the entry put by findFunctions just above. Calling it first would find no
          // entry for the file.
          storeFunctions( resource );
        }
        catch ( Throwable e ) {
          try {
            resource.deleteMarkers( IMarker.PROBLEM, true, IResource.DEPTH_INFINITE );
            createErrorMarker( resource, "Error in parse: " + e.getMessage() , 1 );
          }
          catch ( CoreException ce ) {
            ce.printStackTrace();
          }
          e.printStackTrace();
        }
      }
      else if ( g_functionResourceMap != null ) {
        g_functionResourceMap.remove( resource );
      }

  }

  
  /**
   * Persists function names on a marker so that getFunctionResource can rebuild the map from
   * markers. For a file defining f and g, the marker gets numFunsDefined=2, funDef0 and funDef1,
   * in HashMap key order.
   */
  private void storeFunctions( IResource resource ) {
    try {
    // Clear existing function definitions
    resource.deleteMarkers( FUNCTION_DEFINITION_TYPE, true, IResource.DEPTH_INFINITE );
    // Get the reference to the marker;
    IMarker marker = resource.createMarker( FUNCTION_DEFINITION_TYPE );
    // Set the number of functions.
    Object[] allFunctionDefs = ( ( HashMap )g_functionResourceMap.get( resource ) ).keySet().toArray();
    marker.setAttribute( NUM_FUNS, new Integer( allFunctionDefs.length ) );
    // Add the functions as attributes.
    for ( int i = 0; i < allFunctionDefs.length; i++ ) {
        marker.setAttribute( FUN_ATTR + Integer.toString( i ), allFunctionDefs[i] );
    } 
    }
    catch ( CoreException e ) {
        e.printStackTrace();
    }
  }
  
  private void findSyntaxErrors( IFile resource, PObject rootObject ) {
    // Clear existing syntax errors.
    try {
      // Every problem marker on the file is removed before new ones are added, so errors from
      // earlier parses do not pile up.
      resource.deleteMarkers( IMarker.PROBLEM, true, IResource.DEPTH_INFINITE );
      boolean isComplete = SplusParseTreeBuilder.getInstance().isComplete( rootObject );
      String[] syntaxErrors = SplusParseTreeBuilder.getInstance().getSyntaxErrors( rootObject );
      double[] syntaxErrorsLines = SplusParseTreeBuilder.getInstance().getSyntaxErrorLines( rootObject );
      
      // An incomplete parse gets only the incomplete marker, and individual syntax errors are not
      // reported for it.
      if ( !isComplete )
        createIncompleteMarker( resource );
      else if ( syntaxErrors != null ) {
        // syntaxErrorsLines is indexed in parallel with syntaxErrors. Parser lines are 0-based and
        // truncated, so 4.0 becomes marker line 5.
        for ( int i = 0; i < syntaxErrors.length; i++ ) {
          // We add 1 to the line number since it is 0 offset.
          createErrorMarker( resource, syntaxErrors[i], (int)( syntaxErrorsLines[i] ) + 1 );
        }  
      }  
    }
    catch ( CoreException e ) {
      e.printStackTrace();
    }
  }
  
  protected IResourceVisitor getFullVisitor() {
    return new FullBuildVisitor();
  }

  protected IResourceDeltaVisitor getIncrementalVisitor() {
    return new IncrementalBuildDeltaVisitor();
  }
  
  /**
   * Only files with no map entry yet are filled, so entries from parses in this session are not
   * replaced by older stored markers.
   */
  class InitializeFunctionDefinitionsVisitor implements IResourceVisitor {
      public boolean visit( IResource resource ) {
          if ( resource.getType() == IResource.FILE 
                  && isBuildable( resource.getFullPath().getFileExtension() )
                  && g_functionResourceMap.get( resource ) == null ) {            
              try {
                  IMarker[] funDefLists = resource.findMarkers(  FUNCTION_DEFINITION_TYPE,  false, IResource.DEPTH_INFINITE );
                  
                  HashMap functionsDefined = new HashMap();
                  
                  for ( int i = 0; i < funDefLists.length; i++ ) {
                      int numFuns = ( ( Integer )funDefLists[i].getAttribute( NUM_FUNS ) ).intValue();
                      for ( int j = 0; j < numFuns; j++ ) {
                          String functionName= funDefLists[i].getAttribute( FUN_ATTR + Integer.toString( j ) ).toString();
                          // Names from all markers are merged into one map, and a repeated name
                          // collapses to one key.
                          functionsDefined.put( functionName, functionName );
                      }
                  }
                  g_functionResourceMap.put( resource, functionsDefined );                  
              }
              catch( CoreException e ) {
                  e.printStackTrace();
              }
          }
          return true;
      }   
  }
  
  private void getResourceFunctionDefinitions() {
      try {
          IProject[] projectList = ResourcesPlugin.getWorkspace().getRoot().getProjects();
          // Initialize the builder
          initialize();
          for ( int i = 0; i < projectList.length; i++ ) {
              if ( projectList[i].isAccessible() ) {
                  projectList[i].accept( new InitializeFunctionDefinitionsVisitor() );
              }
          }
          
      }
      catch( CoreException e ) {
          e.printStackTrace();
      }
  }


    /**
     * Returns every file whose recorded definitions include functionName, or an empty array when
     * none do. On the first call with no map, the map is rebuilt from the markers in accessible
     * projects.
     */
    public static IResource[] getFunctionResource( String functionName ) {

        // If the global function map is null, then rebuild it from the stored markers.
        if ( g_functionResourceMap == null ) {
            // The map must exist before the rebuild, because the visitor both reads and writes it.
            g_functionResourceMap = new HashMap();
            SplusIncrementalParser instance = new SplusIncrementalParser();
            instance.getResourceFunctionDefinitions();
        }
        // Loop over the the resources, and add it if it has the function (using 
        // a resource vector).
        Iterator iter = g_functionResourceMap.keySet().iterator();
        Vector functionsList = new Vector();
        while ( iter.hasNext() ) {
            IResource resource = ( IResource ) ( iter.next() );
            HashMap functionsDefined = ( HashMap )g_functionResourceMap.get( resource );
            if ( functionsDefined.get( functionName) != null )
                functionsList.add( resource );
        }
        IResource[] resourceArray = new IResource[functionsList.size()];
        functionsList.toArray(resourceArray);
        return resourceArray;
    }
    
    private void findFunctions(PObject rootObject, IResource resource) {
        
        // If the global function map is null, then create it and fill it from the stored markers.
        if ( g_functionResourceMap == null ) {
            g_functionResourceMap = new HashMap();
            new SplusIncrementalParser().getResourceFunctionDefinitions();
        }
        HashMap functions = new HashMap();
        SplusParseTreeBuilder.getFunctionsDefined( rootObject, functions ); 
        // This replaces the file's whole entry, so functions deleted from the file drop out of
        // lookups.
        g_functionResourceMap.put( resource, functions );            
    }

}
