/*
 * Provides a modal window for controlling a session factory that is published in the RMI registry
 * on the local host at a chosen port. It can launch or stop that factory, edit its maximum session
 * count and log settings, view its log, and list or end its sessions. Every action first looks the
 * factory up again with getFactory, and the result is stored in the shared factory field. The
 * enabled state and contents of each control then follow from whether that lookup succeeded. Start
 * runs an external process and polls until the factory appears. Stop ends each session, closes the
 * factory and removes its registry binding.
 */
package com.dorvilix.splus;

import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusStaticTextField;
import com.dorvilix.controls.SplusTextField;
import com.dorvilix.splus.util.NamedTableScrollPane;
import com.dorvilix.splus.util.SimpleHelpDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.rmi.Naming;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog for starting and stopping the S-PLUS session factory,
 * managing its log file and listing or killing its sessions.
 */

public class SplusServerToolsDialog extends JDialog
{
    /**
     * Evaluated once at class load. The Start button uses it to choose between launching a
     * java.exe command line and running the shell SESSION script.
     */
    private static boolean g_isWin = System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0;

    private JPanel buttonPanel;
    private JPanel centerPanel;
    private SplusGroupPanel factoryGroup;
    private SplusGroupPanel logGroup;
    private SplusGroupPanel sessionGroup;
    private JButton closeButton;
    private JButton helpButton;
    private SplusButton startButton;
    private SplusButton stopButton;
    private SplusButton logButton;
    private SplusButton refreshButton;
    private SplusButton killButton;
    private ButtonListener buttonListener;
    private PortFieldListener portFieldListener;
    private LogFieldListener logFieldListener;
    private maxSessionsFieldListener maxSessionsFieldListener;
    private SplusSessionFactory factory;
    private SplusStaticTextField factoryStatusText;
    private SplusStaticTextField sessionStatusText;
    private SplusTextField portField;
    private SplusTextField maxSessionsField;
    private SplusTextField logFileField;
    private SplusCheckBox rotateLog;
    private LocalTableModel tableModel;
    private NamedTableScrollPane tableScrollPane;
    /**
     * Used when no port is passed in and whenever the port field holds text that does not parse as
     * an int.
     */
    private static final String DEFAULT_PORT = "1099";
    /**
     * Shown when no factory is reachable. Also written back into the field whenever a typed value
     * fails to parse or cannot be applied to the factory.
     */
    private static final String DEFAULT_MAX_SESSIONS = "100";
    private static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    /**
     * Holds the cursor that was showing before a factory action set the wait cursor. It is
     * restored when that action ends.
     */
    private Cursor savedCursor;
    /**
     * Read once from the system property at class load. Both Help and Start throw a
     * RuntimeException when it is null or empty.
     */
    private static String shomeValue = System.getProperty("splus.shome");
    /**
     * Static, so once the help URL has been built it is shared by every instance of this dialog in
     * the JVM.
     */
    private static String helpFile = null;
    private SimpleHelpDialog helpDialog = null;

    /**
     * Gives the anonymous and inner listeners a reference to the dialog so they can use it as the
     * parent of message boxes and child dialogs.
     */
    private JDialog thisDialog = this;

    /**
     * Creates a modal dialog with the default port number.
     */
    public SplusServerToolsDialog()
    {
        // A null port selects DEFAULT_PORT in the other constructor.
        this((String)null);
    }

    /**
     * Creates a modal dialog with a port number.
     * @param onPortNum The port to use for the dialog.
     */
    public SplusServerToolsDialog(String onPortNum)
    {
        setTitle("S-PLUS Server Tools");
        // Because the dialog is modal, show() blocks its caller until the dialog is disposed, and
        // main depends on that to exit only after the window closes.
        setModal(true);

        //Port number used by this dialog
        portField = new SplusTextField("Port Number",'P');

        if (onPortNum == null)
        {
            portField.setValue(DEFAULT_PORT);
        }
        else
        {
            portField.setValue(onPortNum);
            // Validates the supplied port before getFactory runs below. A value such as "abc" is
            // replaced in the field by the default port.
            getPortNumber();
        }

        portFieldListener = new PortFieldListener();
        portField.addActionListener(portFieldListener);

        // Enter in the port field re-runs refreshControls, so the dialog reconnects to whichever
        // factory is registered on the newly typed port.
        portField.registerKeyboardAction
        (
            portFieldListener,
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        );

        // The lookup must happen before any control is built, because the status text, the enabled
        // flags and the initial field values all depend on whether a factory was found.
        factory = getFactory();
        buttonListener = new ButtonListener();

        //Center panel has factory and log groupboxes and then session groupbox
        centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel,BoxLayout.Y_AXIS));

        //Panel for factory control and log file box
        Box box1 = new Box(BoxLayout.X_AXIS);
        centerPanel.add(box1);

        factoryGroup = new SplusGroupPanel("Session Factory");
        box1.add(factoryGroup);

        //Controls for session factory. Status, port field, start, stop
        factoryStatusText = new SplusStaticTextField("Status: " + ((factory != null) ? "Running" : "Not Running"));
        factoryGroup.add(factoryStatusText);
        factoryGroup.add(portField);

        //Max sessions
        maxSessionsField = new SplusTextField("Max Sessions",'M');
        try
        {
            // A failing remote call is only printed, so the field is left without a value rather
            // than showing the default.
            maxSessionsField.setValue((factory != null) ? Integer.toString(factory.getMaxSessions()) : DEFAULT_MAX_SESSIONS);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        factoryGroup.add(maxSessionsField);

        maxSessionsFieldListener = new maxSessionsFieldListener();

        maxSessionsField.addActionListener(maxSessionsFieldListener);

        maxSessionsField.registerKeyboardAction
        (
            maxSessionsFieldListener,
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        );

        //Start and stop buttons
        startButton = new SplusButton("Start",'S');
        // Exactly one of Start and Stop is enabled, depending on whether the lookup found a
        // factory.
        startButton.setEnabled(factory == null);
        startButton.addActionListener(buttonListener);
        stopButton = new SplusButton("Stop",'T');
        stopButton.setEnabled(factory != null);
        stopButton.addActionListener(buttonListener);

        Box box21 = new Box(BoxLayout.X_AXIS);
        box21.add(Box.createHorizontalStrut(5));

        Box box22 = new Box(BoxLayout.Y_AXIS);
        box21.add(box22);
        box22.add(startButton);
        box22.add(Box.createVerticalStrut(5));
        box22.add(stopButton);

        box21.add(Box.createHorizontalGlue());

        factoryGroup.add(Box.createVerticalStrut(5));
        factoryGroup.add(box21);
        factoryGroup.add(Box.createVerticalStrut(5));

        //Log file groupbox
        logGroup = new SplusGroupPanel("Log File");
        box1.add(logGroup);

        logFileField = new SplusTextField("Log File Name",'L');
        // The log name, rotation flag and View button can only be used while a factory is
        // reachable. refreshControls keeps these flags in step with that.
        logFileField.setEnabled(factory != null);
        try
        {
            if (factory != null)
            {
                logFileField.setValue(factory.getLogFileName());
            }
        }
        catch (Exception ex)
        {
            // A remote failure while reading the log name leaves the field blank.
            logFileField.setValue("");
        }

        logGroup.add(logFileField);

        logFieldListener = new LogFieldListener();

        logFileField.addActionListener(logFieldListener);

        logFileField.registerKeyboardAction
        (
            logFieldListener,
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        );

        rotateLog = new SplusCheckBox("Rotate Log Daily",'D');
        rotateLog.setEnabled(factory != null);
        try
        {
            if (factory != null)
            {
                // The checkbox value is written as the string "T" or "F" rather than as a boolean.
                rotateLog.setValue(factory.getLogRotateFlag() ? "T" : "F");
            }
        }
        catch (Exception ex)
        {
            rotateLog.setValue("F");
        }

        logGroup.add(rotateLog);

        rotateLog.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    try
                    {
                        if (factory != null)
                        {
                            // The new flag is sent to the factory as soon as the box is clicked.
                            // Without a factory nothing is sent.
                            factory.setLogRotateFlag(rotateLog.isSelected());
                        }
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(thisDialog, "Cannot set rotate log flag.  Exception thrown:\n"+ex.toString(), "Set Rotate Log Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );

        logButton = new SplusButton("View",'V');
        logButton.setEnabled(factory != null);
        logButton.addActionListener(buttonListener);

        Box box23 = new Box(BoxLayout.X_AXIS);

        box23.add(Box.createHorizontalStrut(5));
        box23.add(logButton);
        box23.add(Box.createHorizontalGlue());

        logGroup.add(Box.createVerticalStrut(5));
        logGroup.add(box23);
        logGroup.add(Box.createVerticalStrut(5));

        //Sessions groupbox
        sessionGroup = new SplusGroupPanel("Sessions");
        centerPanel.add(sessionGroup);

        tableModel = new LocalTableModel();

        // LocalTableModel's constructor has already called refresh, so this count reflects the
        // sessions that exist when the dialog opens.
        sessionStatusText = new SplusStaticTextField("Number of Sessions: " + Integer.toString(tableModel.getRowCount()));
        sessionGroup.add(sessionStatusText);

        refreshButton = new SplusButton("Refresh",'R');
        // Listing sessions needs a factory, so Refresh starts disabled when none is reachable.
        // refreshControls enables it later.
        if (factory == null)
            refreshButton.setEnabled(false);

        refreshButton.addActionListener(buttonListener);

        killButton = new SplusButton("Kill", 'K');
        // Kill stays disabled until the user selects a table row.
        killButton.setEnabled(false);
        killButton.addActionListener(buttonListener);

        Box box3 = new Box(BoxLayout.X_AXIS);
        box3.add(Box.createHorizontalStrut(5));

        Box box4 = new Box(BoxLayout.Y_AXIS);
        box3.add(box4);
        box4.add(refreshButton);
        box4.add(Box.createVerticalStrut(5));
        box4.add(killButton);

        box3.add(Box.createHorizontalGlue());

        sessionGroup.add(Box.createVerticalStrut(5));
        sessionGroup.add(box3);
        sessionGroup.add(Box.createVerticalStrut(5));

        tableScrollPane = new NamedTableScrollPane(tableModel,null);

        tableScrollPane.getTable().setRowSelectionAllowed(true);

        ListSelectionModel rowSM = tableScrollPane.getTable().getSelectionModel();

        // Single selection means Kill always targets at most one session, the one in the selected
        // row.
        rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        rowSM.addListSelectionListener
            (
                new ListSelectionListener()
                {
                    public void valueChanged(ListSelectionEvent e)
                    {
                        // Every selection event enables Kill, including the event fired when a
                        // selection is cleared. The Kill handler therefore checks for a selected
                        // row before it acts.
                        killButton.setEnabled(true);
                    }
                }
            );

        sessionGroup.add(tableScrollPane);

        //Dialog bottom controls with Close and Help
        buttonPanel = new JPanel();

        closeButton = new JButton("Close");
        closeButton.addActionListener(buttonListener);

        helpButton = new JButton("Help");
        helpButton.addActionListener(buttonListener);

        buttonPanel.add(closeButton);

        //add glue between the close and help buttons
        buttonPanel.add(Box.createHorizontalGlue());

        buttonPanel.add(helpButton);

        //Put controls on the dialog's content pane
        getContentPane().add(centerPanel,BorderLayout.CENTER);

        getContentPane().add(buttonPanel,BorderLayout.SOUTH);

        // Pressing Escape anywhere in the window fires the shared button listener with the Close
        // button as the event source, which disposes the dialog.
        closeButton.registerKeyboardAction
        (
            buttonListener,
            KeyStroke.getKeyStroke("ESCAPE"),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        getRootPane().addKeyListener(new SplusAltKeyListener(this));

        //Set size and place dialog in center of screen
        setSize(650,550);
        Dimension frameSize = this.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        // Centres the dialog on the screen. For example, on a 1920x1080 screen a 650x550 dialog is
        // placed at (635, 265).
        this.setLocation((screenSize.width - frameSize.width)/2,(screenSize.height - frameSize.height)/2);
    }

    /**
     * Main method.
     */
    public static void main(String[] args)
    {
        SplusServerToolsDialog stDialog;

        if (args.length > 0)
        {
            // The first command-line argument, when present, is taken as the port number.
            stDialog = new SplusServerToolsDialog(args[0]);
        }
        else
        {
            stDialog = new SplusServerToolsDialog();
        }

        // Blocks until the modal dialog is closed, after which the process exits with status 0.
        stDialog.show();
        System.exit(0);
    }

    //Listener for the dialog's buttons
    private class ButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            // Every component registered with this listener, including the Escape binding on
            // Close, is treated as a JButton and identified by reference comparison.
            JButton button = (JButton)ev.getSource();

            //Close button
            if (button == closeButton)
            {
                // Releases the dialog. For a modal dialog this also lets the blocked show() call
                // return.
                dispose();
            }
            else if (button == helpButton)
            {
                //Show the help file
                if (helpDialog == null && helpFile == null)
                {
                    if (shomeValue == null || shomeValue.length() == 0)
                    {
                        throw new RuntimeException("splus.shome not set");
                    }

                    // For example, a home of "/opt/sp" produces
                    // "file:/opt/sp/java/doc/ServerTools.htm".
                    helpFile = "file:" + shomeValue + "/java/doc/ServerTools.htm";

                    helpDialog = new SimpleHelpDialog(thisDialog,"S-PLUS Server Tools Help",helpFile);
                }

                helpDialog.showTopic("S_PLUS_Server_Tools_Dialog");
            }
            else
            {
                //Make the cursor look busy
                savedCursor = getCursor();
                // The wait cursor covers Start, Stop, View, Refresh and Kill. It is reset after
                // the branch chosen below has finished.
                setCursor(WAIT_CURSOR);

                //Start button pressed
                if (button == startButton)
                {
                    //check if certificate file found, in which case, system configured for SSL
                    String portStr = getPortNumber();
                    // A readable keystore file for this host (and port, when one exists) means the
                    // factory is configured for SSL, and the dialog will not launch it.
                    String cert = findCertFile(portStr);

                    if (cert != null)
                    {
                        JOptionPane.showMessageDialog(buttonPanel, "SSL configuration detected...\n\nPlease start from the command-line","Start-Up Error",JOptionPane.WARNING_MESSAGE);
                    }
                    else
                    {
                        // Stays null if exec fails or is never reached, and a null process skips
                        // the polling loop below.
                        Process proc = null;
                        try
                        {
                            if (shomeValue == null || shomeValue.length() == 0)
                            {
                                throw new RuntimeException("splus.shome not set");
                            }

                            //Paths are quoted because they may contain spaces on Windows
                            StringBuffer cmdBuffer = new StringBuffer();

                            if (g_isWin)
                            {
                                String splusClassPath = System.getProperty("java.class.path", ".");

                                // Uses the running JVM's home and falls back to the S-PLUS JRE
                                // only when java.home is unset. A typical result is
                                // ""<java.home>/bin/java.exe" -classpath "<cp>"
                                // -Dsplus.shome="<shome>"
                                // com.dorvilix.splus.SplusSessionFactoryStart 1099".
                                cmdBuffer.append("\"" + System.getProperty("java.home", shomeValue+ "/java/jre"));
                                cmdBuffer.append("/bin/java.exe\"");
                                cmdBuffer.append(" -classpath \"");
                                cmdBuffer.append(splusClassPath);
                                cmdBuffer.append("\"");
                                cmdBuffer.append(" -Dsplus.shome=\"");
                                cmdBuffer.append(shomeValue);
                                cmdBuffer.append("\"");
                                cmdBuffer.append(" com.dorvilix.splus.SplusSessionFactoryStart ");
                            }
                            else
                            {
                                //Start the session factory through the SESSION script
                                cmdBuffer.append(shomeValue);
                                // For example, "/opt/sp/cmd/SESSION -factory " followed by the
                                // port.
                                cmdBuffer.append("/cmd/SESSION -factory ");
                            }

                            // Both platforms end the command with the validated port, so the
                            // launched factory registers where getFactory will look for it.
                            cmdBuffer.append(getPortNumber());

                            // The whole command is passed to exec as one string.
                            proc = Runtime.getRuntime().exec(cmdBuffer.toString());
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            // Restores the normal cursor straight away when the launch failed. It
                            // is set again at the end of the listener.
                            setCursor(savedCursor);
                        }

                        //Check if the factory has been started. Wait for the factory to start before continuing
                        factory = getFactory();

                        // Polls the registry once a second. The loop exits when the lookup
                        // succeeds or the launched process has ended, and it runs on the event
                        // thread, so the dialog stays busy until then.
                        while (factory == null && proc != null && isRunning(proc))
                        {
                            //Sleep until factory starts
                            try
                            {
                                Thread.currentThread().sleep(1000);
                            }
                            catch (Exception ex)
                            {
                                //ignore exception during sleep
                            }
                            factory = getFactory();
                        }

                        //Set max sessions
                        try
                        {
                            // Passes the max sessions value typed in the dialog to the newly
                            // started factory. If no factory was found, or the text does not
                            // parse, the exception is caught and the field is reset to the
                            // default.
                            factory.setMaxSessions(Integer.parseInt(maxSessionsField.getValue()));
                        }
                        catch (Exception ex)
                        {
                            maxSessionsField.setValue(DEFAULT_MAX_SESSIONS);
                        }
                    }

                    // Looks the factory up again and updates every control, so the dialog shows
                    // the real outcome of the launch.
                    refreshControls();

                } //end Start button
                else if (button == stopButton)
                {
                    // Ends the sessions and the factory itself. refreshControls then shows it as
                    // stopped and empties the table.
                    stopFactory();
                    refreshControls();
                    // The table has just been reloaded without a selection, so there is nothing
                    // left for Kill to act on.
                    killButton.setEnabled(false);
                } //end Stop button
                else if (button == logButton)
                {
                    // Uses the text currently in the field as the file path, which may differ from
                    // the name the factory holds if the field was edited without pressing Enter.
                    if (new File(logFileField.getValue()).exists())
                    {
                        new LocalLogViewer(thisDialog).show();
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(thisDialog, "Cannot display log.  File does not exist.", "View Log Error", JOptionPane.ERROR_MESSAGE);
                    }
                }//end View button
                else if (button == refreshButton)
                {
                    // Reloads the sessions and drops the old selection, because row indexes may
                    // now point at different sessions.
                    tableModel.refresh();
                    tableScrollPane.getTable().getSelectionModel().clearSelection();
                    sessionStatusText.setText("Number of Sessions: " + Integer.toString(tableModel.getRowCount()));
                    killButton.setEnabled(false);
                } //end Refresh button
                else if (button == killButton)
                {
                    int rowSelected = tableScrollPane.getTable().getSelectedRow();

                    //No session to end when the selection has been cleared
                    if (rowSelected >= 0)
                    {
                        // Column 0 holds the session ID. The request is sent to the factory on the
                        // validated port.
                        SplusSessionFactoryFloor.endSession((String)tableModel.getValueAt(rowSelected,0),Integer.parseInt(getPortNumber()));
                    }
                    // Reloads the table after the kill so the ended session disappears and the
                    // count label stays correct.
                    tableModel.refresh();
                    tableScrollPane.getTable().getSelectionModel().clearSelection();
                    sessionStatusText.setText("Number of Sessions: " + Integer.toString(tableModel.getRowCount()));
                    killButton.setEnabled(false);

                } //end Kill button

                //Change display back to normal
                setCursor(savedCursor);
            }
        } //end actionPerformed method
    } //end button listener

    //Listener that will refresh controls when the port number changes
    private class PortFieldListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            // Looking the factory up on the current port updates every control. For example,
            // typing a port with no registry behind it disables Stop, the log controls and
            // Refresh.
            refreshControls();
        }
    }

    //Listener that will set the maximum number of sessions running
    private class maxSessionsFieldListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                // Text that does not parse resets the field to the default without contacting the
                // factory. Without a factory, a valid number is kept in the field but not sent
                // anywhere.
                int numSessions = Integer.parseInt(maxSessionsField.getValue());
                if (factory != null)
                {
                    factory.setMaxSessions(numSessions);
                }
            }
            catch (Exception ex)
            {
                maxSessionsField.setValue(DEFAULT_MAX_SESSIONS);
            }
        }
    }

    //Listener that will set the log file when user processes new log name from dialog
    private class LogFieldListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            if (factory != null)
            {
                try
                {
                    String currentLogFileName = factory.getLogFileName();
                    String newLogFileName = logFileField.getValue();
                    // Sends the new name only when it differs from the factory's current log file
                    // name, so pressing Enter on an unchanged name makes no change.
                    if (!currentLogFileName.equals(newLogFileName))
                    {
                        factory.setLogFileName(newLogFileName);
                    }
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(thisDialog, "Cannot set log file name.  Exception thrown:\n"+ex.toString(), "Set Log File Name Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Reports true when the registry lookup on the current port fails.
     */
    private boolean isFactoryStopped()
    {
        return (getFactory() == null);
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process has not yet ended, so
     * that exception is read as a sign that it is still running.
     */
    private static boolean isRunning(Process proc)
    {
        try
        {
            proc.exitValue();
            return false;
        }
        catch (IllegalThreadStateException ex)
        {
            return true;
        }
    }

    /**
     * Returns the text from the port field once it is known to parse as an int. Text that does not
     * parse, such as "12a", is replaced in the field by "1099". Any value parseInt accepts,
     * including negative numbers, is returned unchanged. The null check covers calls made before
     * the field exists.
     */
    private String getPortNumber()
    {
        if (portField == null)
            return DEFAULT_PORT;

        String portValue = portField.getValue();

        try
        {
            Integer.parseInt(portValue);
        }
        catch (NumberFormatException ex)
        {
            portValue = DEFAULT_PORT;
            portField.setValue(portValue);
        }

        return portValue;
    }

    /**
     * Re-reads the factory and sets every control from it. While the factory is reachable, its max
     * sessions, log name and rotation flag are copied into the fields. Otherwise the log controls
     * are cleared. The session table is then reloaded and the count label updated.
     */
    private void refreshControls()
    {
        //Update factory groupbox controls
        factory = getFactory();

        startButton.setEnabled(factory == null);
        stopButton.setEnabled(factory != null);
        refreshButton.setEnabled(factory != null);

        factoryStatusText.setText("Status: " + ((factory != null) ? "Running" : "Not Running"));
        logFileField.setEnabled(factory != null);
        rotateLog.setEnabled(factory != null);
        logButton.setEnabled(factory != null);

        if (factory != null)
        {
            try
            {
                maxSessionsField.setValue(Integer.toString(factory.getMaxSessions()));
                logFileField.setValue(factory.getLogFileName());
                rotateLog.setValue(factory.getLogRotateFlag() ? "T" : "F");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            logFileField.setValue("");
            rotateLog.setValue("F");
        }

        // Reloading the table looks the factory up once more and stores the result in the shared
        // factory field again.
        tableModel.refresh();

        //Update sessions list label
        sessionStatusText.setText("Number of Sessions: " + Integer.toString(tableModel.getRowCount()));
    }

    private SplusSessionFactory getFactory()
    {
        SplusSessionFactory factory = null;

        try
        {
            factory = (SplusSessionFactory) Naming.lookup("rmi://" + InetAddress.getLocalHost().getHostName() + ":" + getPortNumber() + "/SplusSessionServer");
        }
        catch (Exception ex)
        {
            //Failed to get Factory. Leave factory null
        }

        return factory;
    }

    private void stopFactory()
    {
        // Parsed before the try block from the already validated port string, so the same port is
        // used for ending sessions and for the unbind.
        int port = Integer.parseInt(getPortNumber());

        try
        {
            SplusSessionFactory factory = getFactory();

            if (factory != null)
            {
                //Stop any sessions
                String[] sessionIDArray = factory.getSessionIDs();

                if (sessionIDArray != null)
                {
                    for (int i=0; i < sessionIDArray.length; i++)
                    {
                        SplusSessionFactoryFloor.endSession(sessionIDArray[i],port);
                    }
                }

                //Stop factory
                factory.close();
            }
        }
        catch (Exception ex)
        {
            //Failed to get a factory. Factory is not running.
        }

        //In case the factory failed to exit in a clean manner
        try
        {
            // Removes the registry entry even when the lookup or the close above failed. A later
            // getFactory on this port then returns null.
            Naming.unbind("rmi://" + InetAddress.getLocalHost().getHostName() + ":" + port + "/SplusSessionServer");
        }
        catch (Exception ex)
        {
            //ignore errors
        }
    }

    //Table model that reads the list of sessions from the session factory
    private class LocalTableModel extends AbstractTableModel
    {
        private int numCols = 7;  //this should update if you change colNames
        private final String[] colNames = {"Session ID", "User ID", "Session Host", "Port Number", "Display", "Help Host", "Work Dir"};
        /**
         * Always equals the length of sessionList after refresh returns.
         */
        private int sessionCount = 0;
        private SplusSessionListEntry[] sessionList;
        /**
         * A string copy of the entries, one row per session in column order. refresh compares its
         * first column against the new session IDs to decide whether the table has changed.
         */
        private String[][] sessionListInfo;

        public LocalTableModel()
        {
            // Loading the session list in the constructor means the row count is correct as soon
            // as the table is built.
            refresh();
        }

        public int getColumnCount()
        {
            return numCols;
        }

        public int getRowCount()
        {
            //Return the number of sessions on the server
            return sessionCount;
        }

        public Object getValueAt(int row, int col)
        {
            // Served from the cached string grid, so painting the table makes no remote calls.
            return sessionListInfo[row][col];
        }

        public String getColumnName(int column)
        {
            return colNames[column];
        }

        /**
         * Reloads the session list from a new lookup, which also overwrites the dialog's shared
         * factory field. Table events are fired only when the number of rows or the order of
         * session IDs changes.
         */
        public void refresh()
        {
            //Update list of Sessions
            boolean updateTable = false;

            factory = getFactory();

            if (factory == null)
            {
                // Without a factory the grid is emptied, but the change event fires only when rows
                // were showing before, which avoids repainting an already empty table.
                updateTable = sessionCount != 0;
                sessionCount = 0;
                sessionList = new SplusSessionListEntry[0];
                sessionListInfo = new String[0][numCols];

                if (updateTable)
                {
                    fireTableStructureChanged();
                }

                return;
            }

            try
            {
                //Update sessionList
                sessionList = factory.getEntries();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (sessionList == null)
            {
                sessionList = new SplusSessionListEntry[0];
            }

            sessionCount = sessionList.length;

            //Update table if needed
            updateTable = (sessionListInfo == null) || sessionCount != sessionListInfo.length;
            if (!updateTable)
            {
                for (int row=0; !updateTable && row < sessionCount; row++)
                {
                    //As an optimization, only checks the session names for equality. That should be the only indicator that the table has changed
                    if (!sessionList[row].getSessionID().equals(sessionListInfo[row][0]))
                    {
                        updateTable = true;
                    }
                }
            }

            if (updateTable)
            {
                //Load sessionList into sessionListInfo
                sessionListInfo = new String[sessionCount][numCols];

                for (int row=0; row < sessionCount; row++)
                {
                     sessionListInfo[row][0] = sessionList[row].getSessionID();
                     sessionListInfo[row][1] = sessionList[row].getUserID();
                     sessionListInfo[row][2] = sessionList[row].getSessionHost();
                     sessionListInfo[row][3] = Integer.toString(sessionList[row].getPort());
                     sessionListInfo[row][4] = sessionList[row].getDisplayTo();
                     sessionListInfo[row][5] = sessionList[row].getHelpHost();
                     sessionListInfo[row][6] = sessionList[row].getWorkDir();
                }

                // A structure change makes the table rebuild its columns as well as its rows.
                fireTableStructureChanged();
            }

        }
    }

    //A dialog that will look for the file and show it in a JEditorPane
    private class LocalLogViewer extends JDialog
    {
        private JDialog thisLogViewer = this;

        private LocalLogViewer(Dialog owner)
        {
            // Modal and owned by the tools dialog, so the tools dialog cannot be used until the
            // viewer is closed.
            super(owner,"Session Factory Log",true);

            try
            {
                setSize(700,400);
                // JEditorPane loads the file through a file: URL built from the log field. A
                // loading failure is printed, and the viewer then opens empty.
                JEditorPane jep = new JEditorPane("file:" + logFileField.getValue());
                jep.setEditable(false);
                JScrollPane jsc = new JScrollPane(jep);
                getContentPane().add(jsc);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            addWindowListener
            (
                new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        // Disposes the viewer when its window is closed, which returns control to
                        // the View handler.
                        thisLogViewer.dispose();
                    }
                }
            );
        }
    }

    /**
     * Returns the path of the SSL keystore to use, or null when none exists. The
     * splus.ssl.keystore property takes precedence. Otherwise, with home "/opt/sp", host "alpha"
     * and port "1099", it prefers "/opt/sp/adm/spkey.alpha.1099" when that file is readable, and
     * falls back to "/opt/sp/adm/spkey.alpha".
     */
    private String findCertFile(String portStr)
    {
        File certFile;
        String certName;
        String hostName;

        try
        {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            // If the local host name cannot be resolved, no key file name can be formed, so the
            // method reports that no SSL configuration was found.
            return null;
        }

        if (hostName == null || hostName.length() == 0)
        {
            return null;
        }

        // Look for certificate file names.  If a port number is specified
        // on the command line, prefer a certificate with the same port
        // number as the suffix or fall back on the one without a port
        // number, else fail.
        String jsKeystore = System.getProperty("splus.ssl.keystore");

        if (jsKeystore == null || jsKeystore.length() == 0)
        {
            jsKeystore = System.getProperty("splus.shome") + "/adm/spkey." + hostName;

            if (portStr != null && portStr.length() != 0)
            {
                try
                {
                    // Used only to check that the port is numeric. A value that does not decode
                    // throws, the exception is swallowed, and only the name without the port is
                    // checked.
                    Integer.decode(portStr);
                    certName = jsKeystore + "." + portStr;
                    certFile = new File( certName);

                    if ( certFile.exists() )
                    {
                        if ( certFile.canRead() )
                            jsKeystore = certName;
                        else
                        {
                            JOptionPane.showMessageDialog(this, "Warning: read access to keystore, \"" +
                                certName + "\", is denied." + "\n  Trying keystore \"" + jsKeystore + "\".", "Start-Up Error", JOptionPane.WARNING_MESSAGE);
                            System.exit(1);
                        }
                    }
                }
                catch ( Exception e ) {}
            }
        }

        // The file checked here is either the file named by the property, the port-specific file,
        // or the plain host file.
        certFile = new File ( jsKeystore );

        if (!certFile.exists())
            return null;

        // A keystore that exists but cannot be read ends the program with status 1 after the
        // warning.
        if ( !certFile.canRead() )
        {
            JOptionPane.showMessageDialog(this, "Cannot read keyfile, \"" + jsKeystore + "\", in findCertFile.", "Start-Up Error",JOptionPane.WARNING_MESSAGE);
            System.exit(1);
        }

        return ( jsKeystore );
    }
}
