package com.dorvilix.splus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
The SplusServerFileHandler interface.  This interface defines
methods for getting file input and output streams on a server.
*/
public interface SplusServerFileHandler {

  /**
  Get a file input stream from the server.
  @param filename the name of the file
  @return a FileInputStream
  @exception FileNotFoundException File Not Found
  */
  FileInputStream getServerFileInputStream(String filename)
    throws FileNotFoundException;

  /**
  Get a file output stream from the server.
  @param filename the name of the file
  @return a FileOutputStream
  @exception FileNotFoundException File Not Found
  @exception IOException
  */
  FileOutputStream getServerFileOutputStream(String filename)
    throws FileNotFoundException, IOException;

  /**
  Get a FileSystemView of the files on the server
  @return a FileSystemView of the server
  */
  FileSystemView getServerFileSystemView();

}
