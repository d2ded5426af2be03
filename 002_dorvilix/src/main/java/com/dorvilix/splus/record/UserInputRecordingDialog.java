/*
 * Shows a Swing dialog with Record (Start, Stop, Save) and Play (Load, Start, Stop) groups plus
 * Close, and drives a UserInputRecorder and a UserInputPlayer. One LocalButtonListener handles
 * every button by comparing the event source with each field. It creates the recorder when
 * recording starts and the player on load, and enables or disables the other buttons so that
 * recording and playback are not running together. Files are picked with a JFileChooser over the
 * server file system view, then converted with ServerFile.convertServerFilePath before being
 * passed on. Closing disposes the dialog, which stops whatever is still running.
 */
package com.dorvilix.splus.record;

import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusControlMetrics;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.splus.SplusMinGui;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.client.ServerFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog with a <I>Start Recording</I> button, a <I>Stop Recording</I>
 * button, a <I>Save Recording</I> button, a <I>Load Recording</I> button,
 * a <I>Run Recording</I> button and a <I>Close</I> button.
 * Allows the user to start recording user input events, stop recording
 * events and generate a file containing the recording, replay events
 * from an existing user input file, and stop currently running events.
 */
public class UserInputRecordingDialog extends JDialog
{
    /**
     * The frame whose screen position anchors recorded and replayed coordinates; may be null.
     */
    Frame parent;
    JPanel centerPanel, buttonPanel;
    JButton closeButton;
    LocalButtonListener buttonListener;
    /**
     * Lets the inner listener use the dialog as the parent of its option panes and choosers.
     */
    JDialog thisDialog;
    SplusGroupPanel recordGroup, playGroup;
    SplusButton recordStartButton, recordStopButton, recordSaveButton,
       playLoadButton, playStartButton, playStopButton;
    /**
     * Remembered so the next chooser opens at the last selected file.
     */
    File recordFile, playFile;
    /**
     * Set only by a successful load and kept until the next one, so Play Start can reuse it.
     */
    UserInputPlayer player;
    UserInputRecorder recorder;
    
    /**
     * Constructs a new <code>UserInputRecordingDialog</code>.
     */
    public UserInputRecordingDialog(Frame parent)
    {
        super(parent, "User Input Recording");
        thisDialog = this;
        this.parent = parent;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        buttonListener = new LocalButtonListener();
        
        centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        recordGroup = new SplusGroupPanel("Record");
        centerPanel.add(recordGroup);
        recordStartButton = new SplusButton("Start", 'S');
        recordStartButton.addActionListener(buttonListener);
        recordStopButton = new SplusButton("Stop", 'T');
        recordStopButton.addActionListener(buttonListener);
        // Stop and Save start disabled because nothing is recording and no recording exists yet.
        recordStopButton.setEnabled(false);
        recordSaveButton = new SplusButton("Save", 'A');
        recordSaveButton.addActionListener(buttonListener);
        recordSaveButton.setEnabled(false);
        recordGroup.add(recordStartButton);
        recordGroup.add(recordStopButton);
        recordGroup.add(recordSaveButton);
        
        playGroup = new SplusGroupPanel("Play");
        centerPanel.add(Box.createHorizontalStrut(
           SplusControlMetrics.getLabelDimension().width));
        centerPanel.add(playGroup);
        playLoadButton = new SplusButton("Load", 'L');
        playLoadButton.addActionListener(buttonListener);
        playStartButton = new SplusButton("Start", 'R');
        playStartButton.addActionListener(buttonListener);
        // Play Start stays disabled until a file has loaded; Play Stop until playback starts.
        playStartButton.setEnabled(false);
        playStopButton = new SplusButton("Stop", 'O');
        playStopButton.addActionListener(buttonListener);
        playStopButton.setEnabled(false);
        playGroup.add(playLoadButton);
        playGroup.add(playStartButton);
        playGroup.add(playStopButton);
        
        buttonPanel = new JPanel();
        closeButton = new JButton("Close");
        closeButton.addActionListener(buttonListener);
        buttonPanel.add(closeButton);
        
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        
        // Center dialog.
        final Dimension d = getSize();
        final Dimension ss = getToolkit().getScreenSize();
        // Example: a 400x200 dialog on a 1920x1080 screen is placed at (760,440).
        setLocation((ss.width - d.width)/2, (ss.height - d.height)/2);
    }
    
    /**
     * Stops a recording or playback that is still running, since no control is left to stop it.
     */
    public void dispose()
    {
        // Calling stop() when idle changes nothing: the recorder checks its own flag, and the
        // player only clears its flag.
        if(recorder != null)
            recorder.stop();
        if(player != null)
            player.stop();
        super.dispose();
    }

    /**
     * Calls the constructor and displays the dialog.
     */
    public static void showNewDialog()
    {
        // show() is the older Dialog method for setVisible(true).
        new UserInputRecordingDialog(SplusSystem.getDefaultFrame()).show();
    }
    
    /**
     * @see #showNewDialog()
     */
    public static void main(String[] args)
    {
        // Alone, files are saved and loaded on the local file system, and with no frame the
        // recording is placed relative to the screen.
        new SplusMinGui();
        SplusSystem.setDefaultFrame(null);
        showNewDialog();
    }
    
    private class LocalButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Sources are matched by identity against the button fields; a source matching none
            // does nothing.
            JButton source = (JButton)e.getSource();
            if(source == closeButton)
                dispose();
            else
            {
                if(source == recordStartButton)
                {
                    // A fresh recorder each time, so a new start drops any unsaved earlier
                    // recording, and the frame position and size are read at this moment.
                    recorder = new UserInputRecorder(parent);
                    recorder.start();
                    recordStopButton.setEnabled(true);
                    // Only Stop stays usable while recording, so no playback, load or save can run
                    // until recording ends.
                    disableButtons(new JButton[] {recordStartButton,
                       recordSaveButton, playStartButton, playStopButton,
                       playLoadButton });
                }
                else if(source == recordStopButton)
                {
                    if(recorder != null)
                        recorder.stop();
                    recordStopButton.setEnabled(false);
                    enableButtons(new JButton[] {recordStartButton,
                       recordSaveButton, playLoadButton });
                    // Play Start comes back only if a file has already been loaded.
                    if(player != null)
                        playStartButton.setEnabled(true);
                }
                else if(source == recordSaveButton)
                {
                    // recorder stays null only until the first record start; after that Save
                    // writes the latest recording.
                    if(recorder == null)
                        JOptionPane.showMessageDialog(thisDialog,
                           "No recording has been made.  Cannot save.",
                           "Save Error", JOptionPane.ERROR_MESSAGE);
                    else
                    {
                        JFileChooser chooser = new JFileChooser(recordFile,
                           SplusSystem.getServerFileHandler(
                           ).getServerFileSystemView());
                        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
	
                        if(chooser.showSaveDialog(thisDialog) ==
                           JFileChooser.APPROVE_OPTION)
                        {
                            recordFile = chooser.getSelectedFile();
	                            try
	                            {
	                                // save() stops the recorder itself if needed, and any failure,
	                                // including a bad path, is shown in a message instead of being
	                                // thrown on.
	                                recorder.save(ServerFile.
		                               convertServerFilePath(recordFile.
		                               getAbsolutePath()));
	                            }
	                            catch(Exception ex)
	                            {
	                                JOptionPane.showMessageDialog(thisDialog,
	                                   "Error saving file:\n"+ex.toString(),
	                                   "Save Error", JOptionPane.ERROR_MESSAGE);
	                            }
                        }
                    }
                }
                else if(source == playStartButton)
                {
                    // With nothing loaded, Start acts as Load; a successful load does not begin
                    // playback, so Start must be pressed again.
                    if(player == null)
                        playLoadButton.doClick();
                    else
                    {
                        playStopButton.setEnabled(true);
                        disableButtons(new JButton[] {recordStartButton,
                           recordStopButton, recordSaveButton,
                           playStartButton, playLoadButton });
                        // Playback runs on the player's own thread, so this handler returns at
                        // once and the dialog stays responsive to Stop.
                        player.start();
                    }
                }
                else if(source == playStopButton)
                {
                    // Only asks the player to stop; it halts before its next element.
                    if(player != null)
                        player.stop();
                    playStopButton.setEnabled(false);
                    enableButtons(new JButton[] {recordStartButton,
                       playStartButton, playLoadButton });
                    // Save returns only if a recording exists.
                    if(recorder != null)
                        recordSaveButton.setEnabled(true);
                }
                else if(source == playLoadButton)
                {
                    JFileChooser chooser = new JFileChooser(playFile,
                       SplusSystem.getServerFileHandler(
                       ).getServerFileSystemView());
                    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
	
                    if(chooser.showOpenDialog(thisDialog) ==
                       JFileChooser.APPROVE_OPTION)
                    {
                        playFile = chooser.getSelectedFile();
	                        try
	                        {
	                            // The player parses the file and reads the parent frame's screen
	                            // position now, so a frame moved between load and start is not
	                            // followed.
	                            player = new UserInputPlayer(parent,
	                               ServerFile.convertServerFilePath(playFile.
	                               getAbsolutePath()));
	                            playStartButton.setEnabled(true);
	                        }
	                        catch(Exception ex)
	                        {
	                            JOptionPane.showMessageDialog(thisDialog,
	                               "Error loading file:\n"+ex.toString(),
	                               "Load Error", JOptionPane.ERROR_MESSAGE);
	                        }
                    }
                }
            }
        }
    }
    
    /**
     * A null array is ignored; enableButtons below follows the same rule.
     */
    private void disableButtons(JButton[] arr)
    {
        if(arr != null)
            for(int i=0; i<arr.length; i++)
                arr[i].setEnabled(false);
    }
    
    private void enableButtons(JButton[] arr)
    {
        if(arr != null)
            for(int i=0; i<arr.length; i++)
                arr[i].setEnabled(true);
    }
}
