/*
 * Shows a modal Swing form for creating or editing one SessionProfile held in a
 * SessionProfileList, plus a nested modal dialog for its advanced help and connection options. The
 * constructor copies the selected profile into text fields, and copies the advanced options into
 * string fields, showing "<Default>" where a value is empty. The advanced dialog reads and writes
 * those same string fields. Save runs isComplete, which validates the form and may switch the edit
 * to a new profile. saveProfileChanges then writes everything back, turns "<Default>" into empty
 * strings, and inserts or replaces the profile in the list; Remove asks first and deletes the
 * entry at the current index.
 */
package com.dorvilix.splus.client;

import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusControlMetrics;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusAltKeyListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class EditSessionProfileDialog extends JDialog {

    SplusWideTextField
    	sessionName,
        serverName,
        userName,
        cwdName,
        xserverDisplay;

    SplusButton
    	advancedButton;

    /**
     * Advanced option values shared between this dialog and LocalAdvancedDialog. They are filled
     * in the constructor, overwritten only when the advanced dialog's OK is pressed, and written
     * to the profile by saveProfileChanges.
     */
    String
        helpOffValue,
        helpHostValue,
        serverRmiportValue,
        serverPromptValue,
        serverTelnetScriptValue;

    JPanel
    	buttonPanel,
    	centerPanel;

    SplusGroupPanel 
    	nameGroup,
    	userGroup,
        serverGroup,
        xserverGroup;
    
    JButton 
    	okButton,
        cancelButton,
        helpButton,
    	removeButton;

    ButtonListener 
    	buttonListener;

    SessionProfileList 
    	currentProfileList;

    SessionProfile
    	currentProfile;

    /**
     * Position of currentProfile in currentProfileList, or -1 when the profile is new; -1 disables
     * Remove and makes saving insert at the front of the list.
     */
    int
    	currentIndex;

    /**
     * Created on the first Help click and reused after that; set back to null when the advanced
     * dialog opens.
     */
    ClientLoginHelpDialog
        helpDialog = null;

    /**
     * Holds the outer dialog so ButtonListener can pass it as owner of the help window, since
     * inside the listener this refers to the listener.
     */
    JDialog
        thisDialog = this;


    public EditSessionProfileDialog(int index, SessionProfileList profileList) {

        // Customize the main dialog
        //
        setTitle("Edit Session Profile");
        // Modal, so a caller's show() blocks until one of the buttons disposes the dialog; main
        // relies on this before calling System.exit.
        setModal(true);
    	
        // Initialize class members
        //
        currentProfileList = profileList;
        currentIndex = index;
        // Any index outside 0..size-1, such as -1, starts a fresh SessionProfile and normalises
        // the index to -1, so the same constructor serves both new and edit.
        if (currentIndex >= 0 && currentIndex < currentProfileList.size()) {
        	currentProfile = (SessionProfile) currentProfileList.get(currentIndex);
        } else {
        	currentProfile = new SessionProfile();
            currentIndex = -1;
        }
        
        // Arrange the form panels
        //
        centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

        nameGroup = new SplusGroupPanel("");
        centerPanel.add(nameGroup);

        sessionName = new SplusWideTextField("Profile Name", 'P');
        sessionName.setValue(currentProfile.getProfileName());
        nameGroup.add(sessionName);

        userGroup = new SplusGroupPanel("User");
        centerPanel.add(userGroup);
        
        userName = new SplusWideTextField("User Name", 'U');
        userName.setValue(currentProfile.getUserName());
        userGroup.add(userName);

        serverGroup = new SplusGroupPanel("Server");
        centerPanel.add(serverGroup);

        serverName = new SplusWideTextField("Server Host", 'S');
        serverName.setValue(currentProfile.getServerHost());
        serverGroup.add(serverName);
        
        cwdName = new SplusWideTextField("Work Directory", 'W');
        String cwd = currentProfile.getServerCwd();
        // An empty work directory is displayed as "<Default>"; saveProfileChanges maps that text
        // back to an empty string, so typing "<Default>" by hand also stores an empty value.
        if(cwd.length() == 0)
        	cwdName.setValue("<Default>");
        else
        	cwdName.setValue(cwd);
        serverGroup.add(cwdName);
        
        // Start with the default advanced options
        //
        helpOffValue = currentProfile.getHelpOff();

        helpHostValue = currentProfile.getHelpHost();
        if(helpHostValue.length() == 0)
        	helpHostValue = "<Default>";
        
        // Unlike the other advanced options, an empty RMI port is replaced by the number 1099 and
        // saveProfileChanges keeps it as is, so saving a profile that had no port stores "1099".
        serverRmiportValue = currentProfile.getServerRmiport();
        if(serverRmiportValue.length() == 0)
        	serverRmiportValue = "1099";

        serverPromptValue = currentProfile.getServerPrompt();
        if(serverPromptValue.length() == 0)
        	serverPromptValue = "<Default>";
        
        serverTelnetScriptValue = currentProfile.getServerTelnetScript();
        if(serverTelnetScriptValue.length() == 0)
        	serverTelnetScriptValue = "<Default>";

        // Add advanced options button in Server section
        //
    	buttonListener = new ButtonListener();

        advancedButton = new SplusButton("Advanced", 'A');
        advancedButton.addActionListener(buttonListener);

        // The 5-pixel strut on the left and the trailing glue keep the Advanced button at the left
        // edge instead of stretched across the group.
        Box spacer = new Box(BoxLayout.X_AXIS);
        spacer.add(Box.createHorizontalStrut(5));
        spacer.add(advancedButton);
    	spacer.add(Box.createHorizontalGlue());
        
        serverGroup.add(Box.createVerticalStrut(5));
    	serverGroup.add(spacer);
    	serverGroup.add(Box.createVerticalStrut(5));

        xserverGroup = new SplusGroupPanel("Display");
        centerPanel.add(xserverGroup);
        
        xserverDisplay = new SplusWideTextField("X Server Display", 'X');
        String xDisplay = currentProfile.getXserverDisplay();
        if(xDisplay.length() == 0)
            xserverDisplay.setValue("<Default>");
        else
        	xserverDisplay.setValue(xDisplay);
        xserverGroup.add(xserverDisplay);

        
        // Arrange the buttons panel
        //
        buttonPanel = new JPanel();

        okButton = new JButton("Save");
        okButton.addActionListener(buttonListener);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(buttonListener);
        
        removeButton = new JButton("Remove");
        removeButton.addActionListener(buttonListener);
        // A new profile has no list entry to remove, so the button starts disabled.
        if(currentIndex == -1)
        	removeButton.setEnabled(false);
        
        helpButton = new JButton("Help");
        helpButton.addActionListener(buttonListener);
        
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(removeButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(helpButton);
        
        // Add components to the main panel
        //
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Set default keyboard action (ENTER == pressing OK button)
        //
        getRootPane().setDefaultButton(okButton);

        // ESCAPE/cancel support on all platforms
        //
        cancelButton.registerKeyboardAction(buttonListener,
                                            KeyStroke.getKeyStroke("ESCAPE"),
                                            JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Set up keyboard mnemonic/short-cut selection
        //
        getRootPane().addKeyListener(new SplusAltKeyListener(this));
        
        // Add (almost) invisible filler to force bigger width
        //
        Dimension labelDim = SplusControlMetrics.getLabelDimension();
        // Filler width is four label widths plus 60 pixels; with a 100-pixel label that is 460,
        // which the vertical BoxLayout column cannot go below, so pack() makes the dialog at least
        // that wide.
        Dimension fillerDim = new Dimension(4*labelDim.width+60, labelDim.height);
        centerPanel.add(new Box.Filler(fillerDim,fillerDim,fillerDim));

        // pack() must run before getSize() below, or the size used for centering would not reflect
        // the laid-out content.
        pack();

        // Center the dialog
        //
        Dimension prefSize = getSize();
        // Centers on the whole screen: a 460x300 dialog on a 1280x1024 screen is placed at (410,
        // 362).
        Dimension screenSize = getToolkit().getScreenSize();
        setLocation((screenSize.width - prefSize.width)  / 2,
        		    (screenSize.height - prefSize.height) / 2);

    }
    
    /* Supply a main test program. */
    public static void main(String[] argv) {
    	SessionProfileList profileList = new SessionProfileList();
        // Index -1 opens the form for a new profile in an empty list.
        EditSessionProfileDialog dialog = new EditSessionProfileDialog(-1, profileList);
        dialog.show();
        System.exit(0);
    }

    private class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Escape is registered on cancelButton, so its action event arrives here with
            // cancelButton as source and takes the cancel branch.
            JButton buttonPressed = (JButton) e.getSource();

            if (buttonPressed == okButton) {
            	// Save closes the dialog only when validation passes; on failure isComplete has
            	// already shown the error and the form stays open for correction.
            	if (isComplete()) {
                	saveProfileChanges();
            		dispose();
            	}
            }
            else if (buttonPressed == cancelButton) {
            	dispose();
            }
            else if (buttonPressed == removeButton) {
            	// The dialog closes after Remove whether or not the user confirmed the deletion.
            	removeProfile();
            	dispose();
            }
            else if (buttonPressed == helpButton) {
                if(helpDialog == null) {
                    helpDialog = new ClientLoginHelpDialog(thisDialog, "S-PLUS Client Login Help");
                }
                helpDialog.showTopic("Edit_Session_Profile_Dialog");
            }
            // Advanced dialog
            else if (buttonPressed == advancedButton) {
                // Any open help window is disposed and forgotten before the modal advanced dialog
                // opens, so the next Help click builds a new one.
                if(helpDialog != null) {
                	helpDialog.dispose();
                	helpDialog = null;
                }
                // show() blocks until the advanced dialog closes; by then its OK button has
                // already copied any edits into the outer string fields.
                LocalAdvancedDialog dialog = new LocalAdvancedDialog();
                dialog.show();
            }
        }
    }

    /**
     * Fills currentProfile from the form and stores it in the list. currentProfile may be a fresh
     * profile that isComplete substituted when the user chose New.
     */
    private void saveProfileChanges() {
    	currentProfile.setProfileName(sessionName.getValue());   
    	currentProfile.setUserName(userName.getValue());   
    	currentProfile.setServerHost(serverName.getValue());
    	
    	String cwd = cwdName.getValue();
        if(cwd.equals("<Default>"))
        	cwd = "";
    	currentProfile.setServerCwd(cwd);
    	
    	String xDisplay = xserverDisplay.getValue();
        if(xDisplay.equals("<Default>"))
            xDisplay = "";
    	currentProfile.setXserverDisplay(xDisplay);

        // Advanced options
        //
        currentProfile.setHelpOff(helpOffValue);
        
        // The "<Default>" placeholder becomes an empty string before storing, reversing what the
        // constructor did for empty values.
        if(helpHostValue.equals("<Default>"))
        	helpHostValue = "";
        currentProfile.setHelpHost(helpHostValue);
        
        currentProfile.setServerRmiport(serverRmiportValue);
        
        if(serverPromptValue.equals("<Default>"))
        	serverPromptValue = "";
        currentProfile.setServerPrompt(serverPromptValue);
        
        if(serverTelnetScriptValue.equals("<Default>"))
        	serverTelnetScriptValue = "";
        currentProfile.setServerTelnetScript(serverTelnetScriptValue);
        
        // New profiles go first in the list; existing ones are replaced in place
        //
        if(currentIndex == -1)
            currentProfileList.addFirst(currentProfile);
        else
            currentProfileList.set(currentIndex, currentProfile);
    }
    
    /**
     * Runs the checks in order and skips the rest after the first failure. The profile, user and
     * server names must be non-empty after trimming, the user name must not be "root", and the
     * profile name must be unused by any other entry. The first error is shown in a warning dialog
     * and false is returned.
     */
    private boolean isComplete() {
    	// The only remaining work is to validate the form/dialog field completion
    	//
    	boolean status = true;
    	String errorMsg = "";
    	
    	if (status) {
    		if (sessionName.getValue().trim().length() == 0) {
    			status = false;
    			errorMsg = sessionName.getText()+" field requires a value.";
    		}
    	}
    	
    	if (status) {
    		if (userName.getValue().trim().length() == 0) {
    			status = false;
    			errorMsg = userName.getText()+" field requires a value.";
    		}
    	}
    	
    	if (status) {
    		if (serverName.getValue().trim().length() == 0) {
    			status = false;
    			errorMsg = serverName.getText()+" field requires a value.";
    		}
    	}
    	
    	if (status) {
    		// Compared after trimming, so " root " is rejected too; only the exact lower-case word
    		// is caught.
    		if (userName.getValue().trim().equals("root")) {
    			status = false;
    			errorMsg = "Root login not allowed.\nPlease specify a different user name.";
    		}
    	}
    	
    	// Protect the original profile in case the user forces the new/old question
    	//
    	String profileName = sessionName.getValue().trim();
		// currentProfile and currentIndex are saved because the New/Rename question below can
		// replace them; a later failure restores them so the dialog keeps editing the original
		// entry.
		String[] profileNames = currentProfileList.getProfileNames();
		SessionProfile profileSave = currentProfile;
		int indexSave = currentIndex;
    	if (status) {
    		if (currentIndex != -1) {
	    		// Asked only when an existing profile's trimmed name differs from its name in the
	    		// list; new profiles skip the question.
	    		if (!profileName.equals(profileNames[currentIndex])) {
	                Object[] options = { "New", "Rename" };
	                int n = JOptionPane.showOptionDialog(this,
	                    "Profile name has changed.  Save as a\n" +
	                	"new profile or rename the selected profile?",
	                    "Profile Name Changed",
	                    JOptionPane.DEFAULT_OPTION,
	                    JOptionPane.QUESTION_MESSAGE,
	                    null,
	                    options,
	                    options[0]);
	                // Option 0 is New: the edit detaches from the original entry, which stays
	                // unchanged, and saving adds a fresh profile at the front. Rename, or closing
	                // the question window, keeps the index so the entry is replaced in place.
	                if (n == 0) {
			        	currentProfile = new SessionProfile();
			            currentIndex = -1;
	                }
	    		}
    		}
    	}
    	
    	if (status) {
    		// This profile MUST be unique
    		//
    		for (int i=0; status && i<profileNames.length; i++) {
    			// Skipping currentIndex lets an existing profile keep its own name. Example: names
    			// ["a","b"], editing index 0 and typing "b" with Rename matches at i=1 and fails;
    			// choosing New sets currentIndex to -1, so every name is compared.
    			if (i != currentIndex) {
    				if (profileName.equals(profileNames[i])) {
    					status = false;
    					errorMsg = "New Profile Name matches an existing Profile Name.\nPlease specify a unique Profile Name.";
    				}
    			}
    		}
    	}

    	// Restoring here also undoes a New choice made above, so the next Save asks the question
    	// again.
    	if (!status) {
    		// Restore the original
    		//
     		currentProfile = profileSave;
      		currentIndex = indexSave;
 
    		JOptionPane.showMessageDialog(
                    this, errorMsg, "Profile Setup Error", JOptionPane.WARNING_MESSAGE);
    	}
    	
    	return status;
    }
    
    /**
     * Does nothing for a new profile; otherwise deletes the entry at currentIndex only when the
     * user answers Yes, which is option 0.
     */
    private void removeProfile() {
        if(currentIndex != -1) {
            Object[] options = { "Yes", "No" };
            int n = JOptionPane.showOptionDialog(this,
                "Remove this profile from the profile list?",
                "Remove Profile",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
            if (n == 0)
            	currentProfileList.remove(currentIndex);
        }
    }


    //
    // Advanced Dialog
    //
    private class LocalAdvancedDialog extends JDialog {

        SplusWideTextField
            helpHostField,
            serverRmiportField,
            serverPromptField,
        	serverTelnetScriptField;

        SplusCheckBox
        	helpOffCheckBox;

        JButton 
        	advancedOkButton,
            advancedCancelButton,
            advancedHelpButton;

        AdvancedButtonListener 
        	advancedButtonListener;

        ClientLoginHelpDialog
            advancedHelpDialog = null;

        JDialog
            advancedThisDialog = this;

        /**
         * Fields start from the outer dialog's current advanced values, so reopening shows edits
         * confirmed earlier, even before the profile is saved.
         */
        LocalAdvancedDialog() {

            // Customize the main dialog
            //
            setTitle("Advanced Session Profile Options");
            setModal(true);

            // Arrange the form panels
            //
            JPanel centerPanel = new JPanel();
            centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        
            SplusGroupPanel helpGroup = new SplusGroupPanel("Help");
            centerPanel.add(helpGroup);
            
            helpOffCheckBox = new SplusCheckBox("Help viewer off at startup", 'H');
            // The box is ticked when helpOffValue is non-empty; any text counts, not just "true".
            helpOffCheckBox.setValue(helpOffValue.length() > 0? "T" : "F");
            helpGroup.add(helpOffCheckBox);

            helpHostField = new SplusWideTextField("Help System URL", 'U');
            helpHostField.setValue(helpHostValue);
            helpGroup.add(helpHostField);

            SplusGroupPanel connectionGroup = new SplusGroupPanel("Connection");
            centerPanel.add(connectionGroup);
            
            serverRmiportField = new SplusWideTextField("RMI Port", 'R');
            serverRmiportField.setValue(serverRmiportValue);
            connectionGroup.add(serverRmiportField);
            
            serverPromptField = new SplusWideTextField("Telnet Prompt", 'T');
            serverPromptField.setValue(serverPromptValue);
            connectionGroup.add(serverPromptField);
            
            serverTelnetScriptField = new SplusWideTextField("Telnet Script", 'S');
            serverTelnetScriptField.setValue(serverTelnetScriptValue);
            connectionGroup.add(serverTelnetScriptField);
            
            // Arrange the buttons panel
            //
            JPanel buttonPanel = new JPanel();

            advancedButtonListener = new AdvancedButtonListener();
            advancedOkButton = new JButton("OK");
            advancedOkButton.addActionListener(advancedButtonListener);

            advancedCancelButton = new JButton("Cancel");
            advancedCancelButton.addActionListener(advancedButtonListener);
            
            advancedHelpButton = new JButton("Help");
            advancedHelpButton.addActionListener(advancedButtonListener);
            
            buttonPanel.add(advancedOkButton);
            buttonPanel.add(advancedCancelButton);
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(advancedHelpButton);
        
            // Add components to the main panel
            //
            getContentPane().add(centerPanel, BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            // Set default keyboard action (ENTER == pressing OK button)
            //
            getRootPane().setDefaultButton(advancedOkButton);

            // ESCAPE/cancel support on all platforms
            //
            advancedCancelButton.registerKeyboardAction(advancedButtonListener,
                                                KeyStroke.getKeyStroke("ESCAPE"),
                                                JComponent.WHEN_IN_FOCUSED_WINDOW);

            // Set up keyboard mnemonic/short-cut selection
            //
            getRootPane().addKeyListener(new SplusAltKeyListener(this));
            
            // Add (almost) invisible filler to force bigger width
            //
            Dimension labelDim = SplusControlMetrics.getLabelDimension();
            Dimension fillerDim = new Dimension(4*labelDim.width+60, labelDim.height);
            centerPanel.add(new Box.Filler(fillerDim,fillerDim,fillerDim));
            
            // Center the dialog on the screen
            //
            pack();

            Dimension prefSize = getSize();
            Dimension screenSize = getToolkit().getScreenSize();
            setLocation((screenSize.width - prefSize.width)  / 2,
            		    (screenSize.height - prefSize.height) / 2);

        }

        private class AdvancedButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                JButton buttonPressed = (JButton) e.getSource();

                // Only OK copies the fields back into the outer dialog's string fields. Cancel,
                // and Escape, which reaches this listener through advancedCancelButton, discard
                // the edits. Copied values are not checked, so an emptied field stays empty on
                // save.
                if (buttonPressed == advancedOkButton) {
                	helpOffValue = (helpOffCheckBox.getValue()=="T")? "true" : "";
                	
                	helpHostValue = helpHostField.getValue();
                	serverRmiportValue = serverRmiportField.getValue();
                	serverPromptValue = serverPromptField.getValue();
                	serverTelnetScriptValue = serverTelnetScriptField.getValue();
                	
                    dispose();
                }
                else if (buttonPressed == advancedCancelButton) {
                    dispose();
                }
                else if (buttonPressed == advancedHelpButton) {
                    // Each advanced dialog keeps its own help window, created lazily, separate
                    // from the outer helpDialog.
                    if(advancedHelpDialog == null) {
                        advancedHelpDialog = new ClientLoginHelpDialog(advancedThisDialog, "S-PLUS Client Login Help");
                    }
                    advancedHelpDialog.showTopic("Advanced_Session_Profile_Options_Dialog");
                }
            }
        }

    } // Advanced Dialog

}
