/*
 * Extends the client storage contract with property removal, a root path and URL-to-path
 * translation; copy, move, findProperties and setProperties are redeclared with identical
 * signatures, so they add no new requirement.
 */
package com.dorvilix.splusserver.storage;

import com.dorvilix.splusserver.exception.StorageException;

import java.util.Vector;

public interface IServerStorage extends IClientStorage{
	
	public boolean copy(String src, String dst, boolean overwrite) throws StorageException;
	
	public boolean move(String src, String dst, boolean overwrite) throws StorageException;
	
	public Vector findProperties(String path, String[] propertiesnames) throws StorageException;
	
	public boolean setProperties(String path, String[] propertiesnames, String[] propertiesvalues) throws StorageException;
	
	public boolean removeProperties(String path, String[] propertiesnames) throws StorageException;
	
	public String getRootPath();
	
	public String translateUrlToPath(String url);
	
}
