/*
 * Declares a path-based storage contract: copying and moving with an overwrite flag, reading and
 * writing named properties, uploading and downloading local files, listing, creating folders,
 * deleting and querying entries, each able to throw StorageException. Status code and message are
 * exposed as separate getters alongside the boolean and object results.
 */
package com.dorvilix.splusserver.storage;

import com.dorvilix.splusserver.exception.StorageException;
import com.dorvilix.webdavaccess.client.WebdavInfo;

import java.io.File;
import java.util.Vector;

public interface IClientStorage{
	
	public boolean copy(String src, String dst, boolean overwrite) throws StorageException;
	
	public boolean move(String src, String dst, boolean overwrite) throws StorageException;
	
	/**
	 * Returns a raw Vector, so the element type is not fixed by this signature, unlike getList.
	 */
	public Vector findProperties(String path, String[] propertiesnames) throws StorageException;
	
	/**
	 * Overload that also takes a namespace URI and prefix to go with the property names.
	 */
	public Vector findProperties(String path, String[] propertiesnames, String namespaceuri, String prefix) throws StorageException;
	
	public boolean setProperties(String path, String[] propertiesnames, String[] propertiesvalues) throws StorageException;
	
	public boolean uploadFile(String dstPath, File sourcefile) throws StorageException;
	
	public boolean downloadFile(String srcPath, File destinationfile) throws StorageException;
	
	public Vector<WebdavInfo> getList(String path) throws StorageException;
	
	public boolean createFolder(String path) throws StorageException;
	
	public boolean delete(String path) throws StorageException;
	
	public WebdavInfo getInfo(String path) throws StorageException;
	
	public boolean exists(String path) throws StorageException;
	
	public boolean isCollection(String path) throws StorageException;
	
	public int getStatusCode();
	
	public String getStatusMessage();

}
