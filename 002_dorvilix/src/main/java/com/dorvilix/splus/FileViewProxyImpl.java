package com.dorvilix.splus;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileView;

public class FileViewProxyImpl
    extends UnicastRemoteObject
    implements FileViewProxy {

    static JFileChooser chooser = null; // Need only one but there can be many
    FileView view = null;

    public FileViewProxyImpl () throws RemoteException {

	if (chooser == null)
	    chooser = new JFileChooser();
	view = (chooser.getFileView() != null) ? chooser.getFileView() : chooser.getUI().getFileView(chooser);
    }

    public String getDescription(File f) throws RemoteException {

	return view.getDescription(f);
    }

    public void getIcon(File f) throws RemoteException {

	// How do we send back _and_ re-bind the Icon to the
	// local file system?
    }

    public String getName(File f) throws RemoteException {

	return view.getName(f);
    }

    public String getTypeDescription(File f) throws RemoteException {

	return view.getTypeDescription(f);
    }

    public Boolean isTraversable(File f) throws RemoteException {

	return view.isTraversable(f);
    }
}
