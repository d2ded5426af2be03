package com.dorvilix.splus.client;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * ClientLoginHelpDialog defines a dialog box with an embedded JEditorPane.
 * The dialog is nonmodal to allow the user to continue using
 * the client program while the help is displayed.
 */
public class ClientLoginHelpDialog extends JDialog {
	private JEditorPane 	editorPane		= null;
	private String			fileName		= null;
	private JDialog			thisDialog		= this;
	
	/**
	 * Helper dialog for S-Plus help.
	 */
	protected ClientLoginHelpDialog(Dialog parent, String title) {
		super(parent, title);
		try {
			String sSplusHome = System.getProperty( "splus.shome", "" );
			// The throw is caught below, which puts the reason in the dialog in place of the
			// help page.
			if( sSplusHome.length( ) == 0 ) {
				throw new RuntimeException( "splus.shome not set.  Cannot lauch help." );
			}
			String sFS = System.getProperty( "file.separator", "/" );
			// For example, shome "/opt/splus" with "/" gives
			// "file:/opt/splus/java/doc/ClientLogin.htm".
			fileName = "file:" + sSplusHome + sFS + "java" + sFS + "doc" + sFS + "ClientLogin.htm";
			setSize(400,400);

			editorPane = new JEditorPane( fileName );
			editorPane.setEditable(false);
			JScrollPane sp = new JScrollPane(editorPane);
			getContentPane().add(sp);
		} catch (Exception e) {
			e.printStackTrace();
			setSize(400,400);
			editorPane = new JEditorPane( "text/plain", "Cannot load help: " + e.getMessage( ) );
			editorPane.setEditable(false);
			getContentPane().add(new JScrollPane(editorPane));
		}
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				thisDialog.dispose( );
			}
		});
	}
	
	/**
	 * method to display the dialog and load the given html.
	 */
	protected void showTopic( String sTopic ) {
		try {
			show( );
			if( sTopic != null && editorPane.getPage() != null ) {
				// The topic is added as a fragment anchor inside the single help page, when it loaded.
				editorPane.setPage(fileName + "#" + sTopic );
			}
		} catch( Exception e ){
			e.printStackTrace( );
		}
	}
}
