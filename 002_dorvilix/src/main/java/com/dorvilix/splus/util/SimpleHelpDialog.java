/*
 * Shows a non-modal help window that loads the page at the given URL string into a read-only
 * editor pane and can jump to a named anchor. If loading fails, the pane shows a plain-text
 * message with the exception text instead. Closing the window disposes it.
 */
package com.dorvilix.splus.util;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class SimpleHelpDialog extends JDialog {
  private javax.swing.JEditorPane editorPane = null;
  private String fileName = null;
  /**
   * Holds the dialog so the anonymous window listener can dispose it.
   */
  private javax.swing.JDialog thisDialog = this;

  public SimpleHelpDialog(Dialog parent, String title, String fileName ) {
    super( parent, title );
     
    this.fileName = fileName;
    //Now add the editorPane:
    try {
      setSize(400,400);
      // fileName is used as a URL; on failure the dialog shows the reason in its place.
      editorPane = new javax.swing.JEditorPane( this.fileName );
      editorPane.setEditable( false );

      JScrollPane jsc = new JScrollPane( editorPane );
      this.getContentPane().add( jsc );
    }catch( Exception ex ) {
       ex.printStackTrace();
       editorPane = new javax.swing.JEditorPane( "text/plain", "Cannot load help: " + ex.getMessage() );
       editorPane.setEditable( false );
       this.getContentPane().add( new JScrollPane( editorPane ) );
    }
 
    this.addWindowListener( new java.awt.event.WindowAdapter() {
      public void windowClosing
         ( java.awt.event.WindowEvent e ) {
         thisDialog.dispose();
      }
    } );

  }

  /**
   * Shows the dialog, then moves to the anchor only when a page was loaded; the fallback text pane
   * has no page. For example, "help.html" with "intro" loads "help.html#intro".
   */
  public void showTopic( String ind ) {
    try {
      this.show();
      if( ind != null && this.editorPane.getPage() != null )
         this.editorPane.setPage( this.fileName + "#" + ind );
    }catch( Exception ex ) {
       ex.printStackTrace();
    }
  }
}
