package com.dorvilix.splus;

import com.dorvilix.splus.dataview.NewDataViewerDialog;
import com.dorvilix.splus.graph.ExportGraphCommand;
import com.dorvilix.splus.graph.GraphColorsDialog;
import com.dorvilix.splus.graph.GraphFrame;
import com.dorvilix.splus.graph.GraphWindow;

import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;

/**
 * A type of ActionListener
 * specifically designed to handle menu and button
 *	selections triggered in the S-PLUS Workspace GUI.
 * <p>
 * After an instance of this listener is constructed,
 * it can be subscribed to any widget that is in
 * any way sensitive to action events.  To execute
 * a procedure on the action invocation, employ the
 * <code>actionPerformed()</code> method.
 * 
 */
public class SplusMainActionListener implements ActionListener 
{
    // the parent gui, where the actions take place
    /*package*/ SplusGui parentGui;



	/**
	 * Leaves parentGui null, so actionPerformed and the GUI-based commands cannot be used on such
	 * an instance.
	 */
	protected SplusMainActionListener () 
	{
    // DO NOT USE!
	}


    /**
     * Construct a new action listener for the given Workspace GUI.
     *
     * @param parentGui The S-PLUS Workspace GUI from which
     *		events will be received.
     */
    public SplusMainActionListener (SplusGui parentGui) 
    {
   	  this.parentGui = parentGui;
    }

	
    /**
     * Implementation of the <code>actionPerformed()</code> method of the 
     * ActionListener interface.
     * Any action performed by the user will trigger this "handler"
     * to attempt to parse the command text of the event and execute
     * a predefined set of code.
     *
     * @param       event ActionEvent object
     *		that maintains information about the occurred event
     *		that this <code>actionPerformed()</code> method is
     *		called to handle.
     */
    public void actionPerformed (java.awt.event.ActionEvent event) 
    {
		String myCommand=event.getActionCommand();
		// The earlier cursor is restored only if the wait cursor is still set, so a handler that
		// changed the cursor, such as by showing a dialog, keeps its own.
		java.awt.Cursor cursorBefore = parentGui.getCursor();
		parentGui.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));//set the cursor to the progress cursor.
		handleAction(myCommand);
		if (parentGui.getCursor().getType() == java.awt.Cursor.WAIT_CURSOR) {
		    parentGui.setCursor(cursorBefore);
		}//if we weren't displaying a dialog set the cursor back.
  }


	/**
	* Handle the action as specified by the String <code>command</code>. This method
	* may be also called from SplusGui to allow the handling of menu actions based on
	* key stroke.
	*/
	protected void handleAction (String command)
	{
	   // Commands are "D:" plus a class name, "S:" plus an S command, "Zoom*", or exact names.
	   // Unknown commands do nothing.
	   if(command.startsWith("D:")) // Case 1: Display a Dialog Box
	   {
	     // The class must have a public no-argument constructor and be a JDialog. Otherwise the
	     // error is printed by the outer catch.
	     String className = command.substring(2);
         Class theClass;
         try 
         {
           theClass = com.dorvilix.splus.util.ClassUtilities.getClassForName(className);
         } 
         catch (ClassNotFoundException e) 
         {
           // A missing class is only reported on standard output; no dialog appears.
           System.out.println("Finding class " + className);
           System.out.println("Class not found");
           return;
         }
         try 
         {
            java.lang.reflect.Constructor theCons = theClass.getConstructor();
			// The GraphColors dialog is only shown in legacy graphics mode;
			// otherwise an error message is displayed instead.
			if (!theClass.equals(GraphColorsDialog.class) || GraphFrame.isLegacyGraphicsMode()) {
				Object theNewInstance = null;
				try 
				{
					theNewInstance = theCons.newInstance();
				} 
				catch (java.lang.reflect.InvocationTargetException theErr) 
				{
					// If the constructor throws, only its cause is printed, and no dialog is
					// shown.
					System.out.println(theErr.getTargetException().toString());
					return;
				}
				displayDialog((javax.swing.JDialog)theNewInstance);
			}//if we need to show the dialog
			else{
				javax.swing.JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(),GraphFrame.getColorSetErrorMsg(),GraphFrame.getColorSetErrorTitle(),javax.swing.JOptionPane.ERROR_MESSAGE);
			}// graph colors requested outside legacy graphics mode.
		  } 
		  catch (Exception ex) 
		  {
            System.out.println(ex.toString());
            // print stack trace to aid in debugging
            ex.printStackTrace(System.out);
            System.out.flush();
          }
      } // Done Case 1
    
      else if (command.startsWith("S:"))
      {
        // Case 2 S command.
        parentGui.processCommand(command.substring(2));
      } // Done Case 2  
      
      else if ( command.equals("Exit") ) 
        parentGui.exit();
        
      else if ( command.equals("ViewCommandsWindow") ) 
        parentGui.showCommandsWindow();
        
      else if ( command.equals("ViewObjectsSummary") ) 
        parentGui.showObjectsSummaryWindow();
        
       else if ( command.equals("ViewReportWindow") ) 
        parentGui.showReportWindow();
      
      else if ( command.equals("NewDataViewer") ) 
        (new NewDataViewerDialog(parentGui)).show();
        
      else if ( command.equals("NewGraphWindow") ) 
        parentGui.processDataQuery("java.graph()");
                
      else if ( command.equals("ExportGraph") ) 
        (new ExportGraphCommand(parentGui)).doExecute();
      
      else if ( command.equals("Print") ) 
        (new PrintCommand(parentGui)).doExecute();
      
      else if ( command.equals("PrintSetup") ) 
        (new PrintSetupCommand()).doExecute();
      
      else if ( command.equals("WindowTile") )
        parentGui.m_wa.tile();
      
      else if ( command.equals("WindowCascade") )
	parentGui.m_wa.cascade();

      else if ( command.startsWith("Zoom") ) {
        // Zooming applies only when the active document is a GraphWindow.
        JInternalFrame iframe = ActiveDocument.get();
        if (iframe instanceof GraphWindow) {
          GraphWindow graphWin = (GraphWindow) iframe;
          
          // ZoomIn and ZoomOut are inverses: 1.5 × 2/3 = 1.
          if (command.equals("ZoomIn"))
            graphWin.zoom(1.5);
          else if (command.equals("ZoomOut"))
            graphWin.zoom(2.0/3);
          else if (command.equals("ZoomRect"))
            graphWin.zoomToRect();
          else if (command.equals("ZoomWindow"))
	    graphWin.zoomToFrame();
        }
    
      }
      
      else if ( command.equals("Help Contents") )
        SplusSystem.getHelpQueryHandler().displayHelpView("TOC");
      
      else if ( command.equals("Index") )
        SplusSystem.getHelpQueryHandler().displayHelpView("Index");
      
      else if ( command.equals("Search") )
        SplusSystem.getHelpQueryHandler().displayHelpView("Search");
      
      else if(command.equals("Help About")) {
          (new SplusAboutBox()).show();
      }
			
      // The Case 3 catches Sessions that have the SaveAsable INF set. 
      else if (command.equals("Save As")){
        // Case 3
        JInternalFrame iframe = ActiveDocument.get();
        // Only frames implementing SaveAsable can be saved. The directory returned by saveAs
        // becomes the new working directory.
        if (iframe instanceof SaveAsable){
          SaveAsable sbtfr = (SaveAsable)iframe;
          // change the current working directory to make sure that it reflects the latest changes.
          SplusSystem.setCwd(sbtfr.saveAs(SplusSystem.getDefaultFrame(),SplusSystem.getCwd()));
        }
      } // Done Case 3
                        
    }

    protected void displayDialog(javax.swing.JDialog theJDialog) {
      // The dialog is shown first, then repainted.
      theJDialog.show();
      theJDialog.repaint();
    }//show dialog

} // End of class SplusMainActionListener
