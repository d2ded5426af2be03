/*
 * Supports saving files. confirmSaveAs resolves a name through the server file system view and
 * uses Swing dialogs to decide whether a save may go ahead. transferBytes copies one file stream
 * into another.
 */
package com.dorvilix.splus.util;

import com.dorvilix.splus.SplusSystem;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

public class FileUtilities
{
    private static final boolean isClientMode = System.getProperty( "splus.client.mode", "" ).equals( "true" );

    private FileUtilities()
    {
        // no construction
    }


    public static boolean confirmSaveAs( Component parent, String fileName )
    {
        // A null parent is replaced by the default frame, so the dialogs always have an owner.
        if( parent == null )
            parent = SplusSystem.getDefaultFrame();

		boolean confirmStatus = true;

        File target = SplusSystem.getServerFileHandler().getServerFileSystemView().createFileObject( fileName );

		// When the view yields no file object, the save is allowed without asking.
		if ( target == null ) return true;

		boolean fileExists = target.exists();
		boolean fileWritable = target.canWrite();

		if ( fileExists && fileWritable )
		{
			Object[] confirmButtons = {"Yes", "No"};

			// Each button returns its index, and "Yes" at index 0 equals YES_OPTION. "No" and
			// closing the dialog (CLOSED_OPTION, -1) both refuse the save; the default button is
			// "No".
			if ( JOptionPane.showOptionDialog(   parent,
												 "File already exists:\n" + fileName + "\n\nReplace existing file?",
												 "Replace File",
												 JOptionPane.DEFAULT_OPTION,
												 JOptionPane.QUESTION_MESSAGE,
												 null,
												 confirmButtons,
												 confirmButtons[1] ) != JOptionPane.YES_OPTION )
			{

				confirmStatus = false;
			}
		}
		else if ( fileExists && !fileWritable )
		{
			JOptionPane.showMessageDialog(   parent,
											 "File is not writable:\n" + fileName,
											 "File Not Writable",
											 JOptionPane.WARNING_MESSAGE );
			// An existing read-only file is refused after a warning, with no option to replace it.
			confirmStatus = false;
		}

		// A file that does not exist yet needs no confirmation, so it returns true.
		return confirmStatus;
	}


    public static void transferBytes( FileInputStream in, FileOutputStream out ) throws IOException
    {
        byte[] buffer = new byte[4096];
        int len = 0;

        // Copies in 4096-byte chunks until read returns -1. Neither stream is closed here, so the
        // caller keeps ownership of both.
        while ( len != -1 )
        {
            len = in.read( buffer, 0, buffer.length );
            if (len != -1 )
                out.write( buffer, 0, len );
        }
    }
}
