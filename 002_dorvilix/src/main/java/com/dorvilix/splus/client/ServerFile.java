package com.dorvilix.splus.client;

import com.dorvilix.splus.SplusSystem;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.net.URL;

/**
 * This class provides access to the files on the remote file system 
 * as though they were on the local client file system.
 *
 * @see com.dorvilix.splus.client.ServerFileSystemView
 *
 */
public class ServerFile extends java.io.File {
	
	/**
	 * The names used between the client and in the server for the File.separatorChar.
	 */
	char sepChar = '/';
	/**
	 * Separators are always '/' here, whatever File.separatorChar is on the client.
	 */
	String sepString = "/";
	
	/**
	 * String which is inserted onto the beginning of the path of a server-side file sent from
	 * the client in order to emphasize that the file is a server-side file, not a client-side file.
	 */
	public static final String SERVER_ROOT = "/SERVERROOT";
	
	/**
	 * int constant equal to the length of the String SERVER_ROOT.
	 */
	public static final int SERVER_ROOT_LENGTH = SERVER_ROOT.length();
	
	// The full name of the server file is made up of the pathname of the parent directory
	// and the name of the file itself (unless it is the root directory).
	
	/**
	 * The full pathname of this file, minus the file name.
	 */
	private String parentName;
	
	/**
	 * The name of the actual file.
	 */
	private String fileName;
	
	/**
	 * The long integer value used to store the last date for which the file was modified.
	 */
	private long lastMod = -1;
	
	/**
	 * The long integer value used to store the size in bytes of the file.
	 */
	private long length = -1;
	
	/**
	 * The boolean value used to store whether the file is allowed to be read.
	 * True by default.
	 */
	private boolean canRead = true;
	
	/**
	 * The boolean value used to store whether the file is allowed to be written to.
	 * True by default.
	 */
	private boolean canWrite = true;
	
	/**
	 * The boolean value used to store whether the file exists.
	 * True by default.
	 */
	private boolean exists = true;
	
	/**
	 * The boolean value used to store whether the file is a directory.
	 * True by default.
	 */
	private boolean isDir = true;
	
	/**
	 * Whether the value of canRead has been set and need not be queried.
	 * False by default.
	 */
	private boolean setCanRead = false;
	
	/**
	 * Whether the value of canWrite has been set and need not be queried.
	 * False by default.
	 */
	private boolean setCanWrite = false;
	
	/**
	 * Whether the value of exists has been set and need not be queried.
	 * False by default.
	 */
	private boolean setExists = false;
	
	/**
	 * Whether the value of isDir has been set and need not be queried.
	 * False by default.
	 */
	private boolean setDir = false;
	
	/**
	 * The boolean value used to store whether the file's directory status is known.
	 * False by default.
	 */
	private boolean knowDirStatus = false;
	
	/**
	 * The boolean value used to store whether the file is a directory.
	 * False by default.
	 */
	private boolean dirStatus = false;
	
	/**
	 * The array of root files for the file system; will only have one member,
	 * the root directory.
	 */
	private static File[] rootFiles;
	
	/**
	 * The boolean value used to store whether to check whether a file is writable.
	 * False by default.
	 */
	private static boolean checkWritable = false;
	
	/**
	 * The boolean value used to store whether to check whether a file is readable.
	 * True by default.
	 */
	private static boolean checkReadable = true;
	
	/**
	 * The boolean value used to store whether to check whether a file exists.
	 * True by default.
	 */
	private static boolean checkExists = true;
	
	/**
	 * Create a new ServerFile object from the passed pathname.
	 * 
	 * @param pathname The full pathname of the File object to be made into a ServerFile.
	 */
	public ServerFile(String pathname) {
		
		// There must be a parent class constructor used, or
		// a NullPointerException will occur.
		super(".");
		
		// The base File only ever holds ".", so the server path lives in parentName and fileName.
		// Any inherited File method not overridden below works on "." in the client's working
		// directory, not on this path.
		processPathname(pathname);
	}
	
	/**
	 * Create a new ServerFile object with the passed parent and child. 
	 * 
	 * @param parent The pathname of the parent of the file to be made into a ServerFile.
	 * @param child The name of the file itself to be made into a ServerFile.
	 */
	public ServerFile(File parent, String child) {
		// Only getPath() of the parent is kept; for a ServerFile parent that path has no
		// SERVER_ROOT. child is stored as given and is not split at separators. A null parent
		// throws NullPointerException.
		super(".");
		// There must be a parent class constructor used, or
		// a NullPointerException will occur.
		
		this.parentName = parent.getPath();
		this.fileName = child;
	}
	
	/**
	 * Create a new ServerFile object with the passed parent and child. 
	 * 
	 * @param parent The pathname of the parent of the file to be made into a ServerFile.
	 * @param child The name of the file itself to be made into a ServerFile.
	 */
	public ServerFile(String parent, String child) {
		super(".");
		// There must be a parent class constructor used, or
		// a NullPointerException will occur.
		
		this.parentName = parent;
		this.fileName = child;
	}
	
	/**
	 * Create a new ServerFile object from the passed pathname and its directory status.
	 * 
	 * @param pathname The full pathname of the File object to be made into a ServerFile.
	 * @param dirStatus Whether the file is a directory or a regular file.
	 */
	public ServerFile(String pathname, boolean dirStatus) {
		super(".");
		// There must be a parent class constructor used, or
		// a NullPointerException will occur.

		processPathname(pathname);
		this.knowDirStatus = true;
		this.dirStatus = dirStatus;
	}
		
	/**
	 * Create a new ServerFile object with the passed parent, child and directory status. 
	 * 
	 * @param parent The pathname of the parent of the file to be made into a ServerFile.
	 * @param child The name of the file itself to be made into a ServerFile.
	 * @param dirStatus Whether the file is a directory or a regular file.
	 */
	public ServerFile(File parent, String child, boolean dirStatus) {
		super(".");
		// There must be a parent class constructor used, or
		// a NullPointerException will occur.
		
		this.parentName = parent.getPath();
		this.fileName = child;
		this.knowDirStatus = true;
		this.dirStatus = dirStatus;
	}
	
	/**
	 * Create a new ServerFile object with the passed parent, child and directory status. 
	 * 
	 * @param parent The pathname of the parent of the file to be made into a ServerFile.
	 * @param child The name of the file itself to be made into a ServerFile.
	 * @param dirStatus The boolean status of whether the file is a directory or not.
	 */
	public ServerFile(String parent, String child, boolean dirStatus) {
		super(".");
		// There must be a parent class constructor used, or
		// a NullPointerException will occur.
		this.parentName = parent;
		this.fileName = child;
		this.knowDirStatus = true;
		this.dirStatus = dirStatus;
	}
	
	/**
	 * Takes a path for a file on the server, and checks to see if SERVER_ROOT needs
	 * to be removed from the path to make it a valid path.
	 * 
	 * @param path The path of a server-side file.
	 * 
	 * @return The server-side pathname with the SERVER_ROOT string removed from the beginning
	 * of it.  If the root is not included, the path is returned unchanged.
	 */
	public static String convertServerFilePath(String path) {
		
		// A null path passes through as null.
		if (path == null) {
			return null;
		} else if (path.startsWith(SERVER_ROOT)) {
			// This is a plain string prefix test: "/SERVERROOT/usr/x" becomes "/usr/x".
			// SERVER_ROOT_LENGTH is 11, the length of "/SERVERROOT".
			return path.substring(SERVER_ROOT_LENGTH, path.length());
		} else {
			return path;
		}
	}
	
	/**
	 * Sets whether the file is allowed to be read.
	 * 
	 * @param canRead Whether the file should be allowed to be read.
	 */
	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
		// Marks the value as known, so canRead no longer queries the server.
		setCanRead = true;
	}
	
	/**
	 * Sets whether the file is allowed to be written to.
	 * 
	 * @param canWrite Whether the file should be allowed to be written to.
	 */
	public void setCanWrite(boolean canWrite) {
		this.canWrite = canWrite;
		// Marks the value as known, so canWrite no longer queries the server.
		setCanWrite = true;
	}
	
	//File METHODS
	
	/**
	 * Tests whether the application can read the file denoted by this abstract pathname.
	 * 
	 * @return true if and only if the file specified by this abstract pathname exists 
	 * and can be read by the application; false otherwise
	 */
	public boolean canRead() {
		// If the value isn't known already, obtain and cache it.
		if (!setCanRead) {
			// The answer is cached only when the server returns at least one entry. Otherwise the
			// default true is returned and the next call queries again. The returned object has
			// every attribute set, so calling canRead on it does not start another query.
			ServerFile[] tempFiles = ((ServerFileSystemView)SplusSystem.getServerFileHandler().getServerFileSystemView()).clientSideFileInfoQuery(getPath(), false, false);
			if (tempFiles != null && tempFiles.length > 0){
				canRead = tempFiles[0].canRead();
				setCanRead = true;
			}
		}
		return canRead;
	}
	
	/**
	 * Tests whether the application can write to the file denoted by this abstract pathname.
	 * 
	 * @return true if and only if the file specified by this abstract pathname exists 
	 * and can be written to by the application; false otherwise
	 */
	public boolean canWrite() {
		// If the value isn't known already, obtain and cache it.
		if (!setCanWrite) {
			// Same caching rule as canRead: an empty reply keeps the default true, uncached.
			ServerFile[] tempFiles = ((ServerFileSystemView)SplusSystem.getServerFileHandler().getServerFileSystemView()).clientSideFileInfoQuery(getPath(), false, false);
			if (tempFiles != null && tempFiles.length > 0){
				canWrite = tempFiles[0].canWrite();
				setCanWrite = true;
			}
		}
		return canWrite;
	}
	
	/**
	 * Compares two abstract pathnames lexicographically.
	 * 
	 * @return zero if the argument is equal to this abstract pathname, a value less than zero 
	 * if this abstract pathname is lexicographically less than the argument, or a value greater 
	 * than zero if this abstract pathname is lexicographically greater than the argument
	 */
	public int compareTo(File pathname) {
		// Only another ServerFile can be compared. Paths are compared without SERVER_ROOT and
		// case-sensitively.
		if (pathname instanceof ServerFile) {
			return getPath().compareTo(pathname.getPath());	
		} else {
			throw new ClassCastException("pathname is not a ServerFile");
		}
	}
	
	/**
	 * Creates a new empty file named by this abstract pathname if and only if a file with this name 
	 * does not yet exist.
	 * 
	 * @return true if the named file does not exist and was successfully created; false if the 
	 * named file already exists
	 */
	public boolean createNewFile() {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Creates an empty file in the default temporary-file directory, using the given prefix and 
	 * suffix to generate its name.
	 * 
	 * @return An abstract pathname denoting a newly-created empty file
	 */
	public static File createTempFile(String prefix, String suffix) {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Creates an empty file in the given directory, using the given prefix and suffix strings 
	 * to generate its name.
	 * 
	 * @return An abstract pathname denoting a newly-created empty file
	 */
	public static File createTempFile(String prefix, String suffix,
			File dir) {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Deletes the file or directory denoted by this abstract pathname.
	 * 
	 * @return true if and only if the file or directory is successfully deleted; false otherwise
	 */
	public boolean delete() {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Requests that the file or directory denoted by this abstract pathname be deleted when 
	 * the virtual machine terminates.
	 */
	public void deleteOnExit() {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Tests this abstract pathname for equality with the given object.
	 * 
	 * @return true if and only if the pathnames are exactly equal, else false
	 */
	public boolean equals(Object obj) {
		// Equality and hashCode both use getPath(), so equal files hash alike. A plain File is
		// never equal to a ServerFile.
		if (obj instanceof ServerFile) {
			return getPath().equals(((ServerFile)obj).getPath());
		} else {
			return false;
		}
	}
	
	/**
	 * Sets whether the file exists.
	 * 
	 * @param exists Whether the file exists.
	 */
	public void setExists(boolean exists) {
		this.exists = exists;
		// Marks the value as known, so exists no longer queries the server.
		setExists = true;
	}
	
	/**
	 * Tests whether the file or directory denoted by this abstract pathname exists.
	 */
	public boolean exists() {
		// If the value isn't known already, obtain and cache it.
		if (!setExists) {
			// Same caching rule as canRead. When the server reports nothing, exists stays true and
			// is asked again on the next call.
			ServerFile[] tempFiles = ((ServerFileSystemView)SplusSystem.getServerFileHandler().getServerFileSystemView()).clientSideFileInfoQuery(getPath(), false, false);
			if (tempFiles != null && tempFiles.length > 0){
				exists = tempFiles[0].exists();
				setExists = true;
			}
		}
		return exists;
	}
	
	/**
	 * Returns the absolute form of this abstract pathname.
	 * 
	 * @return The absolute abstract pathname denoting the same file or directory as this abstract pathname
	 */
	public File getAbsoluteFile() {
		// Returns this object, not a copy.
		return this;
	}
	
	/**
	 * Returns the absolute pathname string of this abstract pathname.
	 * 
	 * @return The absolute pathname string denoting the same file or directory as this abstract pathname
	 */
	public String getAbsolutePath() {
		// Unlike getPath, the absolute and canonical forms carry the SERVER_ROOT prefix;
		// convertServerFilePath strips it again.
		return getPath(true);
	}
	
	/**
	 * Returns the canonical form of this abstract pathname.
	 * 
	 * @return The canonical pathname string denoting the same file or directory as this abstract pathname
	 */
	public File getCanonicalFile() {
		return this;
	}
	
	/**
	 * Returns the canonical pathname string of this abstract pathname.
	 * 
	 * @return The canonical pathname string denoting the same file or directory as this abstract pathname
	 */
	public String getCanonicalPath() {
		return getPath(true);
	}
	
	/**
	 * Returns the name of the file or directory denoted by this abstract pathname.
	 * 
	 * @return The name of the file or directory denoted by this abstract pathname
	 */
	public String getName() {
		return fileName;
	}
	
	/**
	 * Returns the pathname of this abstract pathname's parent, or null if this pathname 
	 * does not name a parent directory.
	 * 
	 * @return The pathname string of the parent directory named by this abstract pathname, 
	 * or null if this pathname does not name a parent
	 */
	public String getParent() {
		return parentName;
	}
	
	/**
	 * Returns the abstract pathname of this abstract pathname's parent, or null if this 
	 * pathname does not name a parent directory.
	 * 
	 * @return The abstract pathname of the parent directory named by this abstract pathname, 
	 * or null if this pathname does not name a parent
	 */
	public File getParentFile() {
		// The root (empty name) and a bare name with no parent have no parent file. The parent is
		// looked up through the server view, which may return a cached object.
		if (parentName == null || fileName.length() == 0) {
			return null;
		} else {
			return SplusSystem.getServerFileHandler().getServerFileSystemView().createFileObject(parentName);
		}
	}
	
	/**
	 * Converts this abstract pathname into a pathname string.
	 * 
	 * @param withRoot Whether the pathname should be returned with the SERVER_ROOT String prepended.
	 * 
	 * @return The string form of this abstract pathname.
	 */
	private String getPath(boolean withRoot) {
		
		// Determine whether the pathname should be qualitified by the SERVER_ROOT string.
		String initialString;
		if (withRoot) {
			initialString = SERVER_ROOT;
		} else {
			initialString = "";
		}
		
		// A null or "/" parent gives separator plus name. A null parent with name "x" gives "/x",
		// and the root (null parent, empty name) gives "/". Otherwise parent "/usr" and name "x"
		// give "/usr/x", or "/SERVERROOT/usr/x" when withRoot is set.
		if ((parentName == null) || (parentName.equals(sepString))) {
			return initialString + sepString + fileName;
		} else {
			// A parent that already ends in a separator, such as "/usr/", is joined without adding
			// another.
			if (parentName.endsWith(sepString)) {
				return initialString + parentName + fileName;
			} else {
				return initialString + parentName + sepString + fileName;	
			}
		}
	}
	
	/**
	 * Converts this abstract pathname into a pathname string.
	 * 
	 * @return The string form of this abstract pathname.
	 */
	public String getPath() {
		return getPath(false);
	}
	
	/**
	 * Computes a hash code for this abstract pathname.
	 * 
	 * @return A hash code for this abstract pathname.
	 */
	public int hashCode() {
		return getPath().hashCode();
	}
	
	/**
	 * Tests whether this abstract pathname is absolute.
	 * 
	 * @return true if this abstract pathname is absolute, false otherwise
	 */
	public boolean isAbsolute() {
		// Decided by the parent when there is one, otherwise by the name itself.
		if (parentName != null) {
			return parentName.length() == 0 || parentName.startsWith(sepString);
		} else {
			return fileName.length() == 0 || fileName.startsWith(sepString);
		}
	}
	
	/**
	 * Sets whether the file is a directory.
	 * 
	 * @param isDir Whether the file is a directory.
	 */
	public void setIsDir(boolean isDir) {
		this.isDir = isDir;
		// Marks the value as known, so isDirectory no longer queries the server.
		setDir = true;
	}
	
	/**
	 * Tests whether the file denoted by this abstract pathname is a directory.
	 * 
	 * @return true if and only if the file denoted by this abstract pathname exists and is a directory; false otherwise
	 */
	public boolean isDirectory() {
		// A status supplied at construction is used without querying the server.
		if (!setDir && knowDirStatus) {
			isDir = dirStatus;
			setDir = true;
		}
		// If the value isn't known already, obtain and cache it.
		if (!setDir) {
			// Same caching rule as canRead. With no reply, isDir stays at its default true, so
			// isFile reports false.
			ServerFile[] tempFiles = ((ServerFileSystemView)SplusSystem.getServerFileHandler().getServerFileSystemView()).clientSideFileInfoQuery(getPath(), false, false);
			if (tempFiles != null && tempFiles.length > 0){
				isDir = tempFiles[0].isDirectory();
				setDir = true;
			}
		}
		return isDir;
	}
	
	/**
	 * Tests whether the file denoted by this abstract pathname is a normal file.
	 * 
	 * @return true if the file denoted by this abstract pathname is not a directory; false otherwise
	 */
	public boolean isFile() {
		return ! isDirectory();
	}
	
	/**
	 * Tests whether the file named by this abstract pathname is a hidden file.
	 * 
	 * @return true if and only if the file denoted by this abstract pathname is hidden according to the conventions 
	 * of the underlying platform
	 */
	public boolean isHidden() {
		// Hidden means only a leading dot in the name.
		return fileName.startsWith(".");
	}
	
	/**
	 * Returns the time that the file denoted by this abstract pathname was last modified.
	 * 
	 * @return A long value representing the time the file was last modified, measured since 
	 * the epoch (00:00:00 GMT, January 1, 1970), or 0L if the file does not exist or if an I/O 
	 * error occurs
	 */
	public long lastModified() {
		// lastMod should have been set by the initial query if it was a valid file.
		if (lastMod == -1) {
			// -1 marks a value not yet loaded. An empty reply returns 0 without caching, so the
			// next call queries again; setLastModified(-1) also forces a new query.
			ServerFile[] tempStore = ((ServerFileSystemView)SplusSystem.getServerFileHandler().getServerFileSystemView()).clientSideFileInfoQuery(getPath(), false, false);
			if (tempStore != null && tempStore.length > 0) {
				lastMod = tempStore[0].lastModified();
			} else {
				return 0;
			}
		}
		return lastMod;
	}
	
	/**
	 * Returns the length of the file denoted by this abstract pathname.
	 * 
	 * @return The length, in bytes, of the file denoted by this abstract pathname, or 0L if the 
	 * file does not exist
	 */
	public long length() {
		// length should have been set by the initial query if it was a valid file.
		if (length == -1) {
			// Same rule as lastModified: -1 means not loaded, and an empty reply gives 0 uncached.
			ServerFile[] tempStore = ((ServerFileSystemView)SplusSystem.getServerFileHandler().getServerFileSystemView()).clientSideFileInfoQuery(getPath(), false, false);
			if (tempStore != null && tempStore.length > 0) {
				length = tempStore[0].length();
			} else {
				return 0;
			}
		}
		return length;
	}
	
	/**
	 * Returns an array of strings naming the files and directories in the directory denoted 
	 * by this abstract pathname.
	 * 
	 * @return An array of strings naming the files and directories in the directory denoted by this abstract pathname
	 */
	public String[] list() {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Returns an array of strings naming the files and directories in the directory denoted by 
	 * this abstract pathname that satisfy the specified filter.
	 * 
	 * @return An array of strings naming the files and directories in the directory denoted by this abstract pathname
	 */
	public String[] list(FilenameFilter filter) {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Returns an array of abstract pathnames denoting the files in the directory denoted by this abstract pathname.
	 * 
	 * @return An array of Files denoting the files in the directory denoted by this abstract pathname
	 */
	public File[] listFiles() {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Returns an array of abstract pathnames denoting the files and directories in the directory 
	 * denoted by this abstract pathname.
	 * 
	 * @return An array of files denoting the files in the directory denoted by this abstract pathname
	 */
	public File[] listFiles(FileFilter filter) {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Returns an array of abstract pathnames denoting the files and directories in the directory 
	 * denoted by this abstract pathname.
	 * 
	 * @return An array of File denoting the files and directories in the directory denoted by this abstract pathname
	 */
	public File[] listFiles(FilenameFilter filter) {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * List the available filesystem roots.
	 * 
	 * The only root for the server-side filesystem is "/".
	 * 
	 * @return An array of filesystem roots.
	 */
	public static File[] listRoots() {
		// Built on first use, then shared by every caller.
		if (rootFiles == null) {
			File file = SplusSystem.getServerFileHandler().getServerFileSystemView().createFileObject("/");
			rootFiles = new File[] {file};
		}
		return rootFiles;
	}
	
	/**
	 * Creates the directory named by this abstract pathname.
	 * 
	 * @return true if and only if the directory was created; false otherwise
	 */
	public boolean mkdir() {
		return processMkdir(getPath());
	}
	
	/**
	 * Creates the directory named by this abstract pathname, including any necessary but 
	 * nonexistent parent directories.
	 * 
	 * @return true if and only if the directory was created, along with all necessary parent directories; false otherwise
	 */
	public boolean mkdirs() {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Renames the file denoted by this abstract pathname.
	 * 
	 * @return true if and only if the renaming succeeded; false otherwise
	 */
	public boolean renameTo(File dest) {
		boolean success = processRename(getPath(), dest.getPath());
		if (success) {
			// Local names change only after the server reports success, and they are taken from
			// dest as given.
			this.fileName = dest.getName();
			this.parentName = dest.getParent();
		}
		return success;	
	}
	
	/**
	 * Sets the last-modified time of the file or directory named by this abstract pathname.
	 * 
	 * @return true if and only if the operation succeeded; false otherwise
	 */
	public boolean setLastModified(long time) {
		// Only the local copy changes; nothing is sent to the server.
		lastMod = time;
		return true;
	}
	
	/**
	 * Sets the length field of the file or directory named by this abstract pathname.
	 * 
	 * @return true if and only if the operation succeeded; false otherwise
	 */
	public boolean setLength(long length) {
		// Only the local value changes; nothing is sent to the server.
		this.length = length;
		return true;
	}
	
	/**
	 * Marks the file or directory named by this abstract pathname so that only read 
	 * operations are allowed.
	 * 
	 * @return true if and only if the operation succeeded; false otherwise
	 */
	public boolean setReadOnly() {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	/**
	 * Converts this abstract pathname into a pathname string.
	 * 
	 * @return The string form of this abstract pathname.
	 */
	public String toString() {
		return getPath();
	}
	
	/**
	 * Constructs a file: URL that represents this abstract pathname.
	 * 
	 * @return A URL object representing this abstract pathname
	 */
	public URL toURL() {
		throw new UnsupportedOperationException("Method not implemented for ServerFile.");
	}
	
	//OTHER METHODS
	
	/**
	 * Sets whether file read availability should be checked.
	 * 
	 * @return the previous setting.
	 */
	public static boolean setCheckReadable(boolean checkRead) {
		// Returns the previous value so a caller can restore it. These flags are static and apply
		// to every ServerFile.
		boolean tempStore = checkReadable;
		checkReadable = checkRead;
		return tempStore;
	}
	
	/**
	 * Sets whether file write availability should be checked.
	 * 
	 * @return the previous setting.
	 */
	public static boolean setCheckWritable(boolean checkWrite) {
		boolean tempStore = checkWritable;
		checkWritable = checkWrite;
		return tempStore;
	}
	
	/**
	 * Sets whether file existence should be checked.
	 * 
	 * @return the previous setting.
	 */
	public static boolean setCheckExists(boolean checkExist) {
		boolean tempStore = checkExists;
		checkExists = checkExist;
		return tempStore;
	}
	
	/**
	 * Helper method for the constructor to initialize the locally-stored pathname variables.
	 * 
	 * @param filePath The full path of the file, including the filename itself.
	 */
	private void processPathname(String filePath) {
		
		// Check to see if there is a file separator as the last character.
		if (filePath.endsWith(sepString)) {
			// Only one trailing separator is removed. For "/usr/data/" this gives "/usr/data",
			// then lastSep is 4, parentName is "/usr" and fileName is "data". For "/" the result
			// is "", so parentName is null and fileName is "", which getPath turns back into "/".
			// A null filePath throws NullPointerException.
			filePath = filePath.substring(0, filePath.length()-1);
		}
		
		// Find the name of the parent directory and the filename of the pathname, which is
		// everything after the last file separator, if it exist.
		int lastSep = filePath.lastIndexOf(sepString);
		// A bare name such as "data.txt" has no parent, yet getPath still prefixes a separator and
		// gives "/data.txt".
		if (lastSep < 0) {
			// In this case, no file separator was found, so the pathname is just this file.
			this.parentName = null;
			this.fileName = filePath;
		} else {
			// In this case, a file separator was found.  The parent name is everything before the
			// the last file separator, and the file name is everything after the last separator.
			this.parentName = filePath.substring(0, lastSep);
			
			// Check to see if there is a file separator left as the last character.
			if (parentName.endsWith(sepString)) {
				// Collapses one doubled separator before the name, so "/a//b" gives parentName
				// "/a". For "/tmp", lastSep is 0 and parentName becomes the empty string, not
				// null.
				parentName = parentName.substring(0, parentName.length()-1);
			}
			
			this.fileName = filePath.substring(lastSep+1);
		}
	}
	
	/**
	 * Escapes backslashes and single quotes so the value can be placed inside a
	 * single-quoted string of an engine query.
	 */
	private static String quoteForQuery(String value) {
		// Backslashes must be doubled before quotes are escaped. In the other order, "a'b" would
		// first become a\'b, and doubling would then give a\\'b, which closes the quoted string
		// early. Example: it's becomes it\'s, and C:\a becomes C:\\a.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Creates a directory on the server.
	 * 
	 * @param dir The pathname of the directory to be created
	 * 
	 * @return true if and only if the directory is successfully created; false otherwise
	 */
	private static boolean processMkdir(String dir) {
		
		boolean returnVal = false;
		try {
			// For "/tmp/x" the query is as.character(mkdir('/tmp/x')). Only the exact string
			// "TRUE" counts as success. Any exception, including an empty result array, leaves
			// false.
			String query = "as.character(mkdir('" + quoteForQuery(dir) + "'))";
			String resultString = SplusSystem.getEngineQueryHandler().processDataQuery(query).getStringData()[0];
			returnVal = resultString.equals("TRUE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	
	/**
	 * Renames a file on the server.
	 * 
	 * @return true if and only if the renaming succeeded; false otherwise
	 */
	private static boolean processRename(String oldFileName, String newFileName) {
		
		boolean returnVal = false;
		try {
			// The engine compares the rename.files result with 0, so "TRUE" comes back only when
			// that result is 0. renameTo passes getPath() of this file, which has no SERVER_ROOT.
			String query = "as.character(rename.files('" + quoteForQuery(oldFileName) + "', '" + quoteForQuery(newFileName) + "')==0)";
			String resultString = SplusSystem.getEngineQueryHandler().processDataQuery(query).getStringData()[0];
			returnVal = resultString.equals("TRUE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVal;
	}
}
