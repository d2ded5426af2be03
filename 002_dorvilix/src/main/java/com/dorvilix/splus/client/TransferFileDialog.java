/*
 * Provides a dialog that copies one file between the S-PLUS server and the client machine in the
 * direction chosen with a radio group. Each side has a path field and a Browse button. The server
 * chooser browses through the server file handler's file system view and saves its directory in
 * SplusSystem. The client chooser saves its directory in a static field that all instances share.
 * isComplete checks that the source can be read and asks before an existing target is replaced.
 * sendCommand opens a local stream and a server stream from SplusSystem's server file handler and
 * copies the bytes with FileUtilities.transferBytes.
 */
package com.dorvilix.splus.client;

import com.dorvilix.controls.SplusButton;
import com.dorvilix.controls.SplusControlMetrics;
import com.dorvilix.controls.SplusDialog;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusRadioButtonGroup;
import com.dorvilix.controls.SplusWideTextField;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.util.FileUtilities;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog that is used to collect parameters for transferring
 * a file from the S-PLUS server to a client-side file or from a client
 * side file to a server-side file.
 */

public class TransferFileDialog extends SplusDialog
{
	/**
	 * Its value is compared with the literal "Server to Client" in sendCommand and isComplete, so
	 * the labels given in the constructor must match that text exactly.
	 */
	SplusRadioButtonGroup	directionButtons;

	SplusWideTextField		serverFileName;

	SplusWideTextField		clientFileName;

	SplusButton				serverFileButton;

	SplusButton				clientFileButton;

	/**
	 * Both choosers are created on the first Browse click and then reused, so each one reopens in
	 * the last directory it showed while this dialog lives.
	 */
	JFileChooser			serverFileChooser;

	JFileChooser			clientFileChooser;

	/**
	 * Static member used to save last used client-side directory
	 * between calls to file chooser. Defaults to the home directory.
	 */
	private static File clientFrameCwd = new File(System.getProperty("user.home"));

	/**
	 * Holds the cursor that was active before sendCommand, so the cursor can be put back once the
	 * transfer ends.
	 */
	private Cursor  		savedCursor;
	private static final 	Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

	/** Constructor. Builds dialog. */
	public TransferFileDialog()
	{
		super("Transfer File");

		JPanel tab = new JPanel();

		tab.setLayout(new BoxLayout(tab, BoxLayout.Y_AXIS));

		SplusGroupPanel directionGroup = new SplusGroupPanel("");

		tab.add(directionGroup);

		directionButtons = new SplusRadioButtonGroup("Direction", 'D',
				new String[]{"Server to Client", "Client to Server"});
		// Selecting a default means the direction group starts with a value rather than empty.
		directionButtons.setValue("Server to Client");
		directionGroup.add(directionButtons);

		SplusGroupPanel serverGroup = new SplusGroupPanel("Server");

		tab.add(serverGroup);

		serverFileName = new SplusWideTextField("Server File Name", 'S');
		serverGroup.add(serverFileName);

		serverFileButton = new SplusButton("Browse", 'B');
		serverFileButton.addActionListener(new ActionListener()
				{
					/**
					 * Called when the button is clicked. Displays
					 * a file chooser to select a server-side file name.
					 */
					public void actionPerformed(ActionEvent ae)
					{
						if (serverFileChooser == null)
						{
							// The chooser starts in SplusSystem's current directory and lists
							// files through the server's file system view, so a selection names a
							// server path and not a local one.
							serverFileChooser = new JFileChooser(SplusSystem.getCwd(), SplusSystem.getServerFileHandler().getServerFileSystemView());
							serverFileChooser.setDialogTitle("Select Server File");
							// Use the ALL file filter.
							serverFileChooser.setFileFilter(serverFileChooser.getAcceptAllFileFilter());
						}

						if (serverFileChooser.showDialog(
						          SplusSystem.getDefaultFrame(),
						          "OK") == JFileChooser.APPROVE_OPTION)
						{
							// The chosen absolute path passes through
							// ServerFile.convertServerFilePath before it is stored in the field.
							String path = ServerFile.convertServerFilePath(
							                   serverFileChooser.getSelectedFile().getAbsolutePath());
							serverFileName.setValue(path);
							// Storing the directory in SplusSystem means the server chooser of a
							// later dialog instance also opens there.
							SplusSystem.setCwd(serverFileChooser.getCurrentDirectory());
						}
					}
				});

		// The glue pushes the button to the right edge, and the 10-pixel strut leaves a margin
		// after it.
		Box serverBox = new Box(BoxLayout.X_AXIS);
		serverBox.add(Box.createHorizontalGlue());
		serverBox.add(serverFileButton);
		serverBox.add(Box.createHorizontalStrut(10));

		serverGroup.add(Box.createVerticalStrut(5));
		serverGroup.add(serverBox);
		serverGroup.add(Box.createVerticalStrut(5));
		// This strut adds one full control height of empty space below the button.
		serverGroup.add(Box.createVerticalStrut(
		                    SplusControlMetrics.getFullDimension().height));

		SplusGroupPanel clientGroup = new SplusGroupPanel("Client");

		tab.add(clientGroup);

		clientFileName = new SplusWideTextField("Client File Name", 'C');
		clientGroup.add(clientFileName);

		clientFileButton = new SplusButton("Browse", 'R');
		clientFileButton.addActionListener(new ActionListener()
				{
					/**
					 * Called when the button is clicked. Displays
					 * a file chooser to select a client-side file name.
					 */
					public void actionPerformed(ActionEvent ae)
					{
						if (clientFileChooser == null)
						{
							// The chooser opens in the static clientFrameCwd, which is the user's
							// home directory until a selection changes it.
							clientFileChooser = new JFileChooser(clientFrameCwd);
							clientFileChooser.setDialogTitle("Select Client File");
							// Use the ALL file filter.
							clientFileChooser.setFileFilter(clientFileChooser.getAcceptAllFileFilter());
						}

						if (clientFileChooser.showDialog(
						            SplusSystem.getDefaultFrame(),
						            "OK") == JFileChooser.APPROVE_OPTION)
						{
							clientFileName.setValue(clientFileChooser.getSelectedFile().getAbsolutePath());
							// Because the field is static, the next TransferFileDialog opens its
							// client chooser in this same directory.
							clientFrameCwd = clientFileChooser.getCurrentDirectory();
						}
					}
				});

		Box clientBox = new Box(BoxLayout.X_AXIS);
		clientBox.add(Box.createHorizontalGlue());
		clientBox.add(clientFileButton);
		clientBox.add(Box.createHorizontalStrut(10));

		clientGroup.add(Box.createVerticalStrut(5));
		clientGroup.add(clientBox);
		clientGroup.add(Box.createVerticalStrut(5));
		clientGroup.add(Box.createVerticalStrut(
		                    SplusControlMetrics.getFullDimension().height));

		Dimension d = SplusControlMetrics.getLabelDimension();

		// The filler fixes the panel's width at four label widths plus 40 pixels; for example, a
		// label width of 100 gives 440.
		d = new Dimension(4 * d.width + 40, d.height);

		tab.add(new Box.Filler(d, d, d));

		setCenterPanel(tab);
	}

	/**
	 * Called when the OK button is clicked or the OK method
	 * is called. Copies the file in the selected direction,
	 * showing an error message if the transfer fails.
	 */
	public void sendCommand()
	{
		// show a wait cursor so the user knows something is happening

		savedCursor = this.getCursor();
		setCursor(waitCursor);
		// The streams start as null so the finally block closes only the ones that were actually
		// opened.
		FileInputStream source = null;
		FileOutputStream target = null;
		try
		{

			// The direction decides which field names the source and which names the target; for
			// example, "Client to Server" reads clientFileName and writes serverFileName.
			if (directionButtons.getValue().equals("Server to Client"))
			{
				String fromName = serverFileName.getValue();
				String toName = clientFileName.getValue();

				// The server side returns a FileInputStream, which matches the type of the local
				// stream in the other branch.
				source = SplusSystem.getServerFileHandler().getServerFileInputStream(fromName);
				target = new FileOutputStream(toName);
			}
			else
			{
				String fromName = clientFileName.getValue();
				String toName = serverFileName.getValue();

				source = new FileInputStream(fromName);
				target = SplusSystem.getServerFileHandler().getServerFileOutputStream(toName);
			}

			FileUtilities.transferBytes(source, target);

			// Closing here lets a close failure on the target reach the catch block and be
			// reported. Setting each stream to null stops the finally block from closing it a
			// second time.
			source.close();
			source = null;
			target.close();
			target = null;
		}
		catch (Exception e)
		{
			// Any failure, from opening a stream through copying and closing, is shown as a
			// warning, and the method still returns normally.
			JOptionPane.showMessageDialog(this,
			                              "Error transferring file:\n\n" + e.toString(),
			                              "File Transfer Error",
			                              JOptionPane.WARNING_MESSAGE);
		}
		finally
		{
			// The finally block closes only streams that an exception left open, and it ignores
			// any errors from those close calls.
			try { if (source != null) source.close(); } catch (Exception e) {}
			try { if (target != null) target.close(); } catch (Exception e) {}
		}

		// reset cursor here instead of the default handling
		setCursor(savedCursor);

		return;
	}

	/**
	 * Returns true if all dialog widgets are not empty, the source
	 * file can be read and the user agrees to replace an existing
	 * writable target file.
	 */
	public boolean isComplete()
	{
		// The && operator stops at the first widget that warnIfEmpty rejects, so the widgets after
		// it are not checked.
		boolean complete = warnIfEmpty(directionButtons)
		                   && warnIfEmpty(serverFileName)
		                   && warnIfEmpty(clientFileName);

		if (complete)
		{
			String filePath = "";
			boolean isReadable = false;

			if (directionButtons.getValue().equals("Server to Client"))
			{
				filePath = serverFileName.getValue();

				// The server path is resolved through the server file system view, and a null
				// result counts as unreadable.
				File f = SplusSystem.getServerFileHandler().getServerFileSystemView().createFileObject(filePath);

				isReadable = (f == null) ? false : f.canRead();
			}
			else
			{
				filePath = clientFileName.getValue();

				// On the client side the source only has to exist; whether it can be read is not
				// tested here.
				isReadable = new File(filePath).exists();
			}

			if (!isReadable)
			{
				JOptionPane.showMessageDialog(this,
				                              "File to transer does not exist or is not readable:\n"
				                              + filePath
				                              + "\n\n"
				                              + "Make sure that the correct path and filename are given.",
				                              "File Not Found",
				                              JOptionPane.WARNING_MESSAGE);
				complete = false;
			}
		}

		// The target is checked only after the source has passed its check.
		if (complete)
		{
			String filePath = "";
			boolean exists = false;
			boolean writable = true;

			if (directionButtons.getValue().equals("Server to Client"))
			{
				filePath = clientFileName.getValue();

				File f = new File(filePath);
				exists = f.exists();
				writable = f.canWrite();
			}
			else
			{
				filePath = serverFileName.getValue();

				File f = SplusSystem.getServerFileHandler().getServerFileSystemView().createFileObject(filePath);
				// A null server file object is treated as a target that does not exist and can be
				// written, so no replace prompt appears.
				if (f == null)
				{
					exists = false;
					writable = true; // need to handle this better
				}
				else
				{
					exists = f.exists();
					writable = f.canWrite();
				}
			}

			// An existing writable target needs confirmation. The default button is "No", and any
			// result other than "Yes", including closing the prompt, makes the check fail.
			if (exists && writable)
			{
				Object[] options =
				{
					"Yes", "No"
				};

				if (JOptionPane.showOptionDialog(this,
				                                 "File already exists:\n" + filePath + "\n\nReplace existing file?",
				                                 "Replace File",
				                                 JOptionPane.DEFAULT_OPTION,
				                                 JOptionPane.QUESTION_MESSAGE,
				                                 null,
				                                 options,
				                                 options[1])
				        != JOptionPane.YES_OPTION)
					complete = false;
			}
			else if (exists && !writable)
			{
				JOptionPane.showMessageDialog(this,
				                              "File is not writable:\n" + filePath,
				                              "File Not Writable",
				                              JOptionPane.WARNING_MESSAGE);
				complete = false;
			}
		}

		return complete;
	}

	/**
	 * Shows the dialog on its own, outside the rest of the client.
	 */
	public static void main(String[] args)
	{
		new TransferFileDialog().show();
	}
}
