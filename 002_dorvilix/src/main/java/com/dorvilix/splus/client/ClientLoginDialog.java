package com.dorvilix.splus.client;

import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusControlMetrics;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusPasswordField;
import com.dorvilix.splus.SplusAltKeyListener;
import com.dorvilix.splus.SplusLogin;
import com.dorvilix.splus.SplusSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Login dialog used for login of client-server connection to Splus.
 */
public class ClientLoginDialog extends JDialog {
	SessionProfileList profileList		= new SessionProfileList();
	protected String[] m_vstrFactoryArgs	= null;
	public void setFactoryArgs( String[] vstrFactoryArgs ) { m_vstrFactoryArgs = vstrFactoryArgs; }
	protected SplusSession m_session		= null; 
	public SplusSession getSession( ) { return m_session; }
	
	public String getHelpOff( ) {
		SessionProfile pfl = (SessionProfile) profileList.get( sessionField.getSelectedIndex() );
		return pfl.getHelpOff();
	}
	
	public String getPassword( ) { return passwordField.getValue(); }

	public SessionProfile getSelectedProfile( ) {
		return (SessionProfile) profileList.get( sessionField.getSelectedIndex() );
	}
	
	protected SplusLogin	m_login			= null;
	
    /*
     *  Dialog Controls
     */
	SplusComboBox	sessionField;
	SplusPasswordField	passwordField;
	JButton			okButton;
	JButton			cancelButton;
	JButton			helpButton;
	JButton			editButton;
	JLabel			m_lblProgress;
			
    /*
     *  Non-control members
     */
	ButtonListener	buttonListener;
	JPanel			buttonPanel;
	JPanel			centerPanel;
	SplusGroupPanel		leftPanel;
	SplusGroupPanel		rightPanel;
	ClientLoginHelpDialog	helpDialog		= null;
	JDialog			thisDialog			= this;

    /**
     * Constructor for this dialog box. Calls all routines
     * for setting up the dialog and button event routines
     * for the dialog.
     */
	public ClientLoginDialog() {
        /*
         *  Set title, and make modal so cannot use session behind it
         */
		setTitle( "S-PLUS Client Login" );
		// Modal, so show() blocks until dispose(); main depends on this to exit only after the
		// dialog closes.
		setModal( true );
		
		/* 
		 * Create panels for dialog box.  The two top panels define the sort of centering
		 * of the controls on the dialog.
		 */
		centerPanel = new JPanel();
		centerPanel.setLayout( new BoxLayout( centerPanel, BoxLayout.X_AXIS ) );
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout( new BoxLayout( bottomPanel, BoxLayout.Y_AXIS ) );
		buttonPanel = new JPanel();
		
		/*
		 *  Define listener who will process button presses
		 */
		buttonListener = new ButtonListener();
		
		/*
		 * Create login information widgets.  Split into two columns.  The left
		 * column includes the Session comboBox, and password field.
		 */
		leftPanel = new SplusGroupPanel( "" );
		centerPanel.add( leftPanel );
		
		/*
		 * Split into two columns.  The right column includes an Edit button.
		 */
		rightPanel = new SplusGroupPanel( "" );
		centerPanel.add( rightPanel );
		
   	 	/*
   	 	 *  Create session input field
   	 	 */
		sessionField = new SplusComboBox( "Session Profile", 'S', makeProfileNameOptionList() );
		sessionField.setEditable( false );
		leftPanel.add( sessionField );
		
   	 	/*
   	 	 *  Create field for session password.  Defaults to the password in the
   	 	 *  system properties, if any.
   	 	 */
		passwordField = new SplusPasswordField( "Password", 'P' );
		// An unset splus.server.password property leaves the field empty, and isComplete then asks
		// for a value.
		passwordField.setValue( System.getProperty("splus.server.password", "" ) );
		leftPanel.add( passwordField );
		
   	 	/*
   	 	 *  Create Edit button for editting selected profile or create new session
   	 	 */
		editButton = new JButton( "Edit" );
		editButton.setMnemonic( 'E' );
		editButton.addActionListener( buttonListener );
		rightPanel.add( editButton );
		rightPanel.add( Box.createVerticalStrut( 5 ) );
		// Pads the right column by the password field's height so the Edit button lines up with
		// the session row beside it.
		rightPanel.add( new Box.Filler( new Dimension(0,0), new Dimension( editButton.getPreferredSize().width, passwordField.getPreferredSize().height), passwordField.getMaximumSize() ) );

   	 	/*
   	 	 *  Create label for progress
   	 	 */
		m_lblProgress
				= new JLabel( "", SwingConstants.CENTER );
		// The label has a fixed size so that showing progress text later does not change the
		// packed size of the dialog, which is not resizable.
		m_lblProgress.setPreferredSize(
				new Dimension(
						SplusControlMetrics.getFullDimension().width,
						SplusControlMetrics.getLabelDimension().height
				)
		);
		m_lblProgress.setMinimumSize( m_lblProgress.getPreferredSize() );
		bottomPanel.add( m_lblProgress );
		
   	 	/*
   	 	 *  Create selection buttons for: OK, Cancel, and Help
   	 	 */
		okButton = new JButton("Login");
		okButton.addActionListener( buttonListener );
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener( buttonListener );
		
		helpButton = new JButton("Help");
		helpButton.addActionListener( buttonListener );
		
		/*
		 *  Add OK and Cancel button to the bottom panel
		 */
		buttonPanel.add( okButton );
		buttonPanel.add( cancelButton );
		
		/*
		 *  Drop help button over, away from other two so
		 *  positioning will not conflict with OK and Cancel.
		 */
		buttonPanel.add( Box.createHorizontalGlue( ) );
		buttonPanel.add( helpButton );   	

		/*
		 *   Add all parts to final dialog panel
		 */
		bottomPanel.add( m_lblProgress );
		bottomPanel.add( buttonPanel );
		getContentPane().add( centerPanel, BorderLayout.CENTER );
		getContentPane().add( bottomPanel, BorderLayout.SOUTH );

		/*
		 * Supply listener methods for the OKButton and Cancel Button so we know what to do.
		 */
		getRootPane().setDefaultButton( okButton );
		// Escape fires the listener with cancelButton as the source, so it takes the same path as
		// clicking Cancel.
		cancelButton.registerKeyboardAction( buttonListener, 
				KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
				JComponent.WHEN_IN_FOCUSED_WINDOW );
		getRootPane().addKeyListener( new SplusAltKeyListener( this ) );
		
		/*
		 * Pack dialog, and center in screen.
		 */
		pack();
		// Must follow pack() so the size is known. For example, a 1280x1024 screen and a 400x200
		// dialog give location (440, 412).
		Dimension framesize = getSize();
		Dimension screensize = getToolkit().getScreenSize();
		setLocation( (screensize.width - framesize.width)/2,
					 (screensize.height - framesize.height)/2 );
		setResizable( false );
    }

	/* 
	 * main method used for testing
	 */
	public static void main( String[] sArgs ) {
		ClientLoginDialog appDlg = new ClientLoginDialog();
		appDlg.show();
		System.exit( 0 );
	}

	/**
	 * Button listener for the dialog buttons.
	 * On OK do the check to make sure required fields
	 * are filled in; if OK, then execute the dialog
	 * and close.  On Cancel, just close.
     */
	private class ButtonListener implements ActionListener {
		public void actionPerformed( ActionEvent evt ) {
			/*
			 *  Get source so we know which button was hit
			 */
		    JButton source = (JButton)evt.getSource();
		    if( source == okButton ) {
		    	if( ! isComplete() ) {
		    		return;				// isComplete() displays error messages
		    	}
        		int nProfile = sessionField.getSelectedIndex();
        		SessionProfile pfl = (SessionProfile) profileList.get( nProfile );
        		SplusLogin.setHelpHost( pfl.getHelpHost() );
		    	// Moves the chosen profile to the front so the stored list puts the last used
		    	// profile first.
		    	if( nProfile != 0 ) {
		    		profileList.remove( pfl );
		    		profileList.addFirst( pfl );
		    	}
		    	profileList.store();
		    	// Rebuilds the options so that combo indexes still match profileList positions
		    	// after the reorder.
		    	sessionField.setOptionList( makeProfileNameOptionList() );

		    	// The login runs off the event thread. Login stays disabled until finished()
		    	// re-enables it after a failure, so only one attempt runs at a time.
		    	new LoginWorker( pfl ).start();
		    	okButton.setEnabled( false );
		    } else 
		    if( source == cancelButton ) {
	        	dispose();
		    } else 
		    if( source == helpButton ) {
		    	if( helpDialog == null ) {
	            	helpDialog = new ClientLoginHelpDialog(thisDialog,"S-PLUS Client Login Help");
		    	}
		    	helpDialog.showTopic("S_PLUS_Client_Login_Dialog");
		    } else
		    if( source == editButton ) {
		    	if( helpDialog != null ) {
		    		helpDialog.dispose();
		    		helpDialog = null;
		    	}
		    	String sOldList[] = sessionField.getOptionList();
        		int nProfile = sessionField.getSelectedIndex();
		    	EditSessionProfileDialog dlg = new EditSessionProfileDialog( nProfile, profileList );
        		dlg.show();
        		String sList[] = makeProfileNameOptionList();
        		sessionField.setOptionList( sList );
        		// A profile was added or removed, so the old index may now name a different
        		// profile; fall back to the first entry.
        		if( sOldList.length != sList.length ) {
        			nProfile = 0;
        		}
        		sessionField.setSelectedIndex( nProfile );
		    }
		}
	}

    /**
     * 
     * UpdateProgressLabel is given to the login shell to allow it to
     * update the progress label as login tries connection options.
     */
	protected class UpdateProgressLabel implements Runnable {
		public void run( ) {
			// m_login is cleared after a failed attempt, so a late progress update does nothing.
			if( m_login == null ) {
				return;
			}
			m_lblProgress.setText( m_login.getProgressText( ) );
		}
	}
	
    /**
     * 
     * LoginWorker actually performs the login in a thread so that
     * the progress label in the login window can be updated.
     */
	protected class LoginWorker extends SwingWorker {
		
		protected Exception		m_ex				= null;
		protected SessionProfile	m_pflCurrent	= null;
		public LoginWorker( SessionProfile pflCurrent ) {
			m_pflCurrent	= pflCurrent;
		}
		
		public Object construct() {

			// Each attempt gets a new SplusLogin, and UpdateProgressLabel reads its text through
			// m_login.
			m_login = new SplusLogin( );
			m_login.setProgressUpdateCode( new UpdateProgressLabel( ) );

			SplusSession session = null;
			try {
				session = m_login.newSession(
						m_pflCurrent,
					    getPassword( ),
					    m_vstrFactoryArgs
				);
			} catch( SplusLogin.SplusLoginException ex ) {
				// Failed to login, return null
				m_ex = ex;
			} catch( SplusLogin.SplusLoginFatalException ex ) {
				// Fatal setup exception, dialog closes after the error is shown
				m_ex = ex;
			}
			return session;
		}

		// Runs on the event-dispatching thread.
		public void finished() {
			// On failure this stores null, so getSession() is non-null only after a successful
			// login.
			m_session = (SplusSession) get();
			// A successful login closes the dialog. An ordinary failure keeps it open for another
			// try, and a fatal failure closes it after the message.
			if( m_ex == null ) {
				dispose( );
			} else {
				m_login = null;
				m_lblProgress.setText( "" );
			    JOptionPane.showMessageDialog(
			    		ClientLoginDialog.this,
				        m_ex.getMessage(),
				        "Login Error",
				        JOptionPane.ERROR_MESSAGE
			    );
		    	okButton.setEnabled( true );
			    if( m_ex instanceof SplusLogin.SplusLoginFatalException ) {
			    	dispose( );
			    }
			}
		}
	}

	/**
	 * makeProfileNameOptionList creates a string array with 
	 * the profile names in server list + "<New Profile>"
	 *
	 */
	private String[] makeProfileNameOptionList(  ) {
		// For example, names {"A", "B"} give {"A", "B", "<New Profile>"}; an empty list gives only
		// the placeholder. Names stay in list order, so option indexes match profileList.
		String vsProfileName[] = profileList.getProfileNames( );
		String vsOptionList[] = new String[ vsProfileName.length + 1 ];
		for( int i = 0; i < vsProfileName.length; i++ ) {
			vsOptionList[i] = vsProfileName[i];
		}
		vsOptionList[ vsProfileName.length ] = "<New Profile>";
		return vsOptionList;
	}
	
	/**
	 * Check to make sure all required fields filled in.  If any
	 * are missing, a warning dialog box is brought up.
	 *
	 */
	private boolean isComplete( )  {
		boolean isComplete = true;
		String sErrorMsg = "";
		String sProfileName = sessionField.getValue().trim();
	
		/*
		 * Check all required fields are provided
		 */
		if( isComplete && sProfileName.equals( "<New Profile>" ) ) {
			isComplete = false;
			sErrorMsg = 
				"Profile settings needed for <New Profile>.\n"
				+ "Press the Edit button to specify settings.";
		}
		
		/*
		 * Else check for other required fields
		 */
		if( isComplete && sProfileName.length( ) == 0 ) {
			isComplete = false;
			sErrorMsg 
				= sessionField.getText()
					+ " field requires a value.";
		}
	    // A password of only whitespace counts as missing. getPassword() still returns the
	    // untrimmed value.
	    if( isComplete && passwordField.getValue().trim().length() == 0 ) {
	    	isComplete = false;
	    	sErrorMsg = passwordField.getText() 
	    		+ " field requires a value.";
	    }
	    if( !isComplete ) {
    		JOptionPane.showMessageDialog(
		        this,
		        sErrorMsg,
		        "Required Field Error",
		        JOptionPane.WARNING_MESSAGE
		    );
	    }
	    return isComplete;
	}
}
