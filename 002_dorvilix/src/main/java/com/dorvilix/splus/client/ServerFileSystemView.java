package com.dorvilix.splus.client;

import com.dorvilix.splus.ClientUtilities;
import com.dorvilix.splus.SplusSystem;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * This class provides access to the remote file system 
 * as though the user were accessing it from the local client file system.
 * 
 * @see com.dorvilix.splus.client.ServerFile
 */

public class ServerFileSystemView extends FileSystemView {

	private static int queryTimeout = 600000;

	private static ServerFile homeDir = null;

	private String lastGetFilesName;

	private java.io.File[] lastGetFilesValue;

	private boolean lastGetFilesHiding;

	private static final String thisClassName = "com/dorvilix/splus/client/ServerFileSystemView";

	private ClientUtilities m_utils = null;

	private boolean cacheLastGetFiles = true;

	private Hashtable m_storedFiles = new Hashtable();

	private Hashtable m_storedTimes = new Hashtable();

	private long m_threshholdTime = 5000; // five seconds

	/**
	 * Entries are keyed by the exact path string and stay fresh for m_threshholdTime, 5000 ms. A
	 * stale or absent entry gives null when activeQuery is false. When the server reports nothing,
	 * an uncached ServerFile with default attributes is returned.
	 */
	private File getFileObject(String pathname, boolean activeQuery) {
		File result = null;
		result = (File) m_storedFiles.get(pathname);
		boolean stale = false;
		if (result != null) {
			// m_storedTimes always holds a key whenever m_storedFiles does, since both are written
			// together below.
			long lastCheck = ((Long) m_storedTimes.get(pathname)).longValue();
			if ((System.currentTimeMillis() - lastCheck) > m_threshholdTime) {
				result = null;
				stale = true;
			}
		} else {
			stale = true;
		}
		if (activeQuery && stale) {
			ServerFile[] files = clientSideFileInfoQuery(pathname, false, false);
			if (files != null && files.length != 0) {
				result = files[0];
				m_storedFiles.put(pathname, result);
				m_storedTimes.put(pathname, new Long(System.currentTimeMillis()));
			} else {
				result = new ServerFile(pathname);
			}
		}
		return result;
	}

	/**
	 * Constructor that queries the files of the current working directory.
	 * 
	 */
	public ServerFileSystemView() {

		super();
		this.lastGetFilesName = "";
		this.lastGetFilesValue = new ServerFile[0];
		// Fills the getFiles cache with the working directory's listing up front.
		getFiles(SplusSystem.getCwd(), true);
	}

	public ServerFileSystemView(ClientUtilities utils) {

		super();
		this.lastGetFilesName = "";
		this.lastGetFilesValue = new ServerFile[0];
		m_utils = utils;
		getFiles(SplusSystem.getCwd(), true);
	}

	/**
	 * Returns a new File object with the given pathname.
	 * 
	 * @param filename
	 *            The name of the new File to be made.
	 * 
	 * @return A File object containing the specified pathname.
	 */
	public File createFileObject(String filename) {
		return getFileObject(filename, true);
	}

	/**
	 * Creates a new File object with the given parent and filename.
	 * 
	 * @param dir
	 *            A File object denoting the parent of the new File to be made.
	 * @param filename
	 *            The name of the new File to be made.
	 * 
	 * @return A File object containing the specified pathname.
	 */
	public File createFileObject(File dir, String filename) {
		String newDir = dir.getPath();
		// Joins with "/" unless dir already ends with one: "/usr" and "x" give "/usr/x", and "/"
		// and "x" give "/x". A null dir throws NullPointerException.
		if (!newDir.endsWith("/")) {
			newDir = newDir + "/";
		}
		return getFileObject(newDir + filename, true);
	}

	/**
	 * Creates a new directory.
	 * 
	 * @param containingDir
	 *            The File object denoting the parent of the new directory to be
	 *            made.
	 * 
	 * @return A File object containing the newly created directory.
	 * 
	 * @throws IOException
	 *             If an error occurs while creating the folder.
	 */
	public File createNewFolder(File containingDir) throws IOException {

		if (containingDir == null) {
			throw new IOException("Containing directory is null");
		}

		File newFolder = null;
		// Create a File object representing the proposed name of the new
		// directory.  The "NewFolder" is a prepended string used to imply
		// that it is a new folder to be made.  Check to see whether this
		// name exists within the containingDir.
		File directory = new ServerFile(containingDir, "NewFolder", true);

		// Default a max of 100 attempts to give the new ServerFile a name
		// before throwing an IOException.
		int maxFileChecks = 100;
		// The names tried are NewFolder, then NewFolder.1 up to NewFolder.99, 100 in all. Each
		// exists() call is one server query.
		int n = 1;

		// Entering into the loop itself requires us to initialize the returned
		// boolean variable of the file existence function.
		boolean fileAlreadyExists = directory.exists();

		// Keep checking the possible names of the directory, so long as it is
		// named but there are still checks to be made.
		while ((fileAlreadyExists) && (n < maxFileChecks)) {
			// Sets the name of the file to be checked to be the String
			// "NewFolder" dot the number tested. 
			directory = new ServerFile(containingDir, "NewFolder." + n, true);
			fileAlreadyExists = directory.exists();
			n++;
		}
		if (fileAlreadyExists) {
			throw new IOException("Directory already exists: " + directory.getAbsolutePath());
		} else if (directory.mkdir()) {
			newFolder = directory;
		} else {
			throw new IOException("Cannot create directory:\n" + directory.getAbsolutePath());
		}

		if (cacheLastGetFiles) {
			// Clear out the values to avoid super-cacheing of the new directory
			// files data.
			lastGetFilesName = "";
			// A blank name makes the next getFiles query the server again, even for containingDir.
			lastGetFilesValue = new ServerFile[0];
		}

		return newFolder;
	}

	/**
	 * Returns an array of all files in the specified directory. Does not filter
	 * based on whether the pathname is meant to be a directory or a file.
	 * 
	 * @param dir
	 *            a File containing the files to return -- must be a directory
	 * @param useFileHiding
	 *            an boolean as to whether to filter out files whose filenames
	 *            begin with a "."
	 * 
	 * @return an empty array if dir is null, otherwise a One-dimensional Java
	 *         array containing the files of the specified directory.
	 */
	public File[] getFiles(File dir, boolean useFileHiding) {
		ServerFile[] store;
		if (dir == null) {
			store = new ServerFile[0];
		} else {
			String path = dir.getPath();
			// Only the most recent directory listing is kept, with no time limit. It is reused
			// while the same path is requested.
			if (cacheLastGetFiles) {
				if (!lastGetFilesName.equals(path) || lastGetFilesHiding != useFileHiding) {
					lastGetFilesValue = clientSideFileInfoQuery(path, true, useFileHiding);
					lastGetFilesName = path;
					lastGetFilesHiding = useFileHiding;
				}
				store = (ServerFile[]) lastGetFilesValue;
			} else {
				store = clientSideFileInfoQuery(path, true, useFileHiding);
			}
		}
		return store;
	}

	/**
	 * Returns the home directory.
	 * 
	 * @return the path to the home directory.
	 */
	public File getHomeDirectory() {
		// homeDir is static, so the first lookup is shared by every view.
		if (homeDir == null) {
			homeDir = queryHomeDir();
		}
		return homeDir;
	}

	/**
	 * Returns the parent directory of <code>dir</code>.
	 * 
	 * @param dir
	 *            the File being queried.
	 * 
	 * @return the parent directory of dir. Returns null if dir has no parent
	 *         directory.
	 */
	public File getParentDirectory(File dir) {
		return dir.getParentFile();
	}

	/**
	 * Returns the root directories.
	 * 
	 * @return the system root directories.
	 */
	public File[] getRoots() {
		return ServerFile.listRoots();
	}

	/**
	 * Returns true if f is hidden (eg begins with a "." on Unix systems.)
	 */
	public boolean isHiddenFile(File f) {
		return f.isHidden();
	}

	/**
	 * Returns true if pathname is a root of a filesystem.
	 * 
	 * @param pathname
	 *            the file being queried.
	 * 
	 * @return boolean true if pathname is a root.
	 */
	public boolean isRoot(File pathname) {

		// Only the exact path "/" is a root.
		return pathname.getPath().equals("/");
	}

	/**
	 * Creates a new File object representing the file system root.
	 */
	protected File createFileSystemRoot(File file) {
		return new ServerFile("/");
	}

	/* NOTE OVERRIDDEN FUNCTIONS */
	/**
	 * Gets a child of a parent directory, relative to a name.
	 * 
	 * @param parent
	 *            the File containing the parent directory path.
	 * @param fileName
	 *            the name of the child file relative to parent's path.
	 * 
	 * @return a File object representing the child named fileName
	 */
	public File getChild(File parent, String fileName) {
		return createFileObject(parent, fileName);
	}

	/**
	 * Gets the default directory.
	 */
	public File getDefaultDirectory() {
		return getHomeDirectory();
	}

	/**
	 * Gets the system display name.
	 */
	public String getSystemDisplayName(File f) {
		return (f == null) ? null : f.getName();
	}

	/**
	 * Gets the System Icon.
	 */
	public Icon getSystemIcon(File f) {
		// Uses the look-and-feel icons because f names a server-side file; isDirectory may query
		// the server.
		return f == null ? null : UIManager.getIcon(f.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
	}

	/**
	 * Gets the file system's type description.
	 */
	public String getSystemTypeDescription(File f) {
		return null;
	}

	/**
	 * Returns true if f is a computer node (eg MyComputer or Network
	 * Neighborhood).
	 */
	public boolean isComputerNode(File f) {
		return false;
	}

	/**
	 * Returns true if f is a drive (eg C:\).
	 */
	public boolean isDrive(File f) {
		return false;
	}

	/**
	 * Returns true if f is a FileSystem.
	 */
	public boolean isFileSystem(File f) {
		return true;
	}

	/**
	 * Returns true if f is a root of the file system.
	 */
	public boolean isFileSystemRoot(File f) {
		// Any file without a parent counts. For a ServerFile this covers "/" and also a bare name
		// with no separator.
		return f != null && (f.getParent() == null);
	}

	/**
	 * Returns true if f is a floppy drive (eg A:\).
	 */
	public boolean isFloppyDrive(File f) {
		return false;
	}

	/**
	 * Returns true if pathname is the parent of the child file.
	 * 
	 * @param pathname
	 *            the Client-side file being queried.
	 * @param child
	 *            the File object that contains the name of the directory.
	 * 
	 * @return a boolean as to whether the file is the parent of the child
	 *         directory.
	 */
	public boolean isParent(File pathname, File child) {
		if (pathname == null || child == null) {
			return false;
		}
		return pathname.equals(child.getParentFile());
	}

	/**
	 * Returns true if <code>f</code> is a traversable directory (eg Folder in
	 * Windows).
	 * 
	 * @param f
	 *            the Client-side file being queried.
	 * 
	 * @return a Boolean as to whether the <code>f</code> is a traversable
	 *         directory.
	 */
	public Boolean isTraversable(File f) {
		return f.isDirectory();
	}

	private ServerFile queryHomeDir() {

		String result = "/";
		String queryHomeDir = "getenv('PWD')";
		try {
			// If the engine query fails, the home directory stays "/".
			result = SplusSystem.getEngineQueryHandler().processDataQuery(queryHomeDir, queryTimeout).getStringData()[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ServerFile(result, true);
	}

	/**
	 * Parameters for the invokeStaticMethod call to be done by
	 * <code>clientSideFileInfoQuery</code>.
	 */
	private static Class[] INVOKE_PARAMETER_TYPES = null;

	/**
	 * The lock object used to synchronize the call to
	 * <code>clientSideFileInfoQuery</code>.
	 */
	private Object lockObject = new Object();

	/**
	 * Returns information about the files in the specified directory on the
	 * server.
	 * 
	 * @param pathname
	 *            the server-side directory to query.
	 * @param removeHiddenFiles
	 *            whether to leave out files that begin with a "." character.
	 * 
	 * @return an ServerFile[] containing ServerFile objects representing each file.
	 */
	public ServerFile[] clientSideFileInfoQuery(String pathname, boolean removeHiddenFiles) {
		return clientSideFileInfoQuery(pathname, true, removeHiddenFiles);
	}

	/**
	 * Returns information about a file on the server, or about the files in a
	 * directory on the server.
	 * 
	 * The server reports seven strings per file: the name, whether it exists,
	 * whether it can be read, whether it can be written, whether it is a
	 * directory, its length and its last-modified time.
	 * 
	 * @param pathname
	 *            the server-side path to query.
	 * @param listFiles
	 *            whether to list the files in the directory pathname rather
	 *            than querying pathname itself.
	 * @param removeHiddenFiles
	 *            whether to leave out files that begin with a "." character.
	 * 
	 * @return an ServerFile[] containing ServerFile objects representing each file.
	 */
	public ServerFile[] clientSideFileInfoQuery(String pathname, boolean listFiles, boolean removeHiddenFiles) {

		String result[] = null;
		int trys = 0;
		int maxTrys = 10;
		// Any exception counts as one failed try. After 10 failures the result stays empty, and an
		// empty array is returned instead of an exception.
		while (trys < maxTrys) {
			try {
				if (INVOKE_PARAMETER_TYPES == null) {
					INVOKE_PARAMETER_TYPES = new Class[] {
							Class.forName("java.lang.String"),
							boolean.class,
							boolean.class };
				}
				// The lock belongs to this view, so calls through one view are serialized but
				// calls through different views are not.
				synchronized (lockObject) {
					// thisClassName, the method name and INVOKE_PARAMETER_TYPES must match
					// serverSideFileInfoQuery exactly. Renaming or moving this class, or changing
					// that method's parameters, breaks this call.
					result = (String[]) m_utils.invokeStaticMethod(
							thisClassName,
							"serverSideFileInfoQuery",
							INVOKE_PARAMETER_TYPES,
							new Object[] {
									pathname,
									new Boolean(listFiles),
									new Boolean(removeHiddenFiles) });
				}
				if (result == null) {
					result = new String[0];
				}
				break;
			} catch (Exception e) {
				result = new String[0];
				trys++;
			}
		}

		// There are seven strings per file. A count that is not a multiple of seven drops the
		// leftovers; for example, 15 strings give 2 files.
		int fileQuantity = result.length / 7;

		ServerFile[] files = new ServerFile[fileQuantity];
		boolean bIsDirectory = false;
		int idx = 0;
		for (int i = 0; i < fileQuantity; i++) {
			String name = result[idx++];
			String bExists = result[idx++];
			String bCanRead = result[idx++];
			String bCanWrite = result[idx++];
			String bIsDir = result[idx++];
			String length = result[idx++];
			String lastModified = result[idx++];
			// Flags come from Boolean.toString, so only a leading 't' means true. An empty flag
			// string throws StringIndexOutOfBoundsException, and a non-numeric length or time
			// throws NumberFormatException; neither is caught here.
			bIsDirectory = (bIsDir.charAt(0) == 't');
			int nameLength = name.length();
			if (listFiles) {
				files[i] = new ServerFile(pathname, name, bIsDirectory);
			} else {
				// In single-file mode the server returns only the last segment of the path. When
				// pathname equals that name it is used whole. Otherwise the parent is the text
				// before the name: "/usr/data" with name "data" gives parent "/usr/" and path
				// "/usr/data". If name is not found past the start, the whole pathname becomes the
				// parent.
				if (pathname.equals(name)) {
					files[i] = new ServerFile(pathname, bIsDirectory);
				} else {
					int loc = pathname.lastIndexOf(name);
					files[i] = new ServerFile(pathname.substring(0, loc > 0 ? loc : pathname.length()), name, bIsDirectory);
				}
			}
			// Setting every attribute marks it known, so later getters on these objects never
			// query the server.
			files[i].setLastModified(Long.parseLong(lastModified));
			files[i].setLength(Long.parseLong(length));
			files[i].setExists(bExists.charAt(0) == 't');
			files[i].setIsDir(bIsDirectory);
			files[i].setCanRead(bCanRead.charAt(0) == 't');
			files[i].setCanWrite(bCanWrite.charAt(0) == 't');
		}

		return files;
	}

	private static FileSystemView m_serverSideFileSystemView = FileSystemView.getFileSystemView();

	/**
	 * Returns information about a directory's files or about the file itself.
	 * 
	 * Seven strings are reported per file: the name, whether it exists,
	 * whether it can be read, whether it can be written, whether it is a
	 * directory, its length and its last-modified time.
	 * 
	 * @param fileName
	 *            the path to query.
	 * @param listFiles
	 *            whether or not the query is for a directory.
	 * @param removeHiddenFiles
	 *            whether the system will remove any hidden files from a
	 *            returning list.
	 * 
	 * @return a String[] containing seven entries for each file queried.
	 */
	public static String[] serverSideFileInfoQuery(String fileName, boolean listFiles, boolean removeHiddenFiles) {
		// With splus.client.mode set to "true", nothing is reported.
		if (System.getProperty("splus.client.mode", "").equals("true")) {
			return new String[0];
		}
		String files[] = null;
		if (listFiles) {
			files = getServerFilesInDir(fileName, removeHiddenFiles);
		} else {
			files = new String[] { fileName };
		}
		if (files == null) {
			return new String[0];
		}
		String result[] = new String[7 * files.length];
		int idx = 0;
		File selectedFile = null;
		for (int i = 0; i < files.length; i++) {
			if (listFiles) {
				if (fileName.endsWith("/")) {
					selectedFile = new File(fileName + files[i]);
				} else {
					selectedFile = new File(fileName + "/" + files[i]);
				}
			} else {
				// getName keeps only the last segment, so the client rebuilds the full path from
				// pathname.
				selectedFile = new File(files[i]);
			}
			// The order of these seven strings must match the order in which
			// clientSideFileInfoQuery reads them.
			result[idx++] = selectedFile.getName();
			result[idx++] = Boolean.toString(selectedFile.exists());
			result[idx++] = Boolean.toString(selectedFile.canRead());
			result[idx++] = Boolean.toString(selectedFile.canWrite());
			result[idx++] = Boolean.toString(selectedFile.isDirectory());
			result[idx++] = Long.toString(selectedFile.length());
			result[idx++] = Long.toString(selectedFile.lastModified());
		}
		return result;
	}

	/**
	 * Reports the filenames of all the files in the specified directory on the
	 * server.
	 * 
	 * @param dirName
	 *            the name of the directory to query.
	 * @param removeHiddenFiles
	 *            a boolean as to whether a returning file is hidden or not.
	 * 
	 * @return a String[] containing the filenames of each file queried, or
	 *         dirName itself if it is not a directory.
	 */
	private static String[] getServerFilesInDir(String dirName, boolean removeHiddenFiles) {
		File dir = new File(dirName);
		String files[] = null;
		if (dir.isDirectory()) {
			File fileArray[] = dir.listFiles();
			if (fileArray == null) {
				fileArray = new File[0];
			}
			String filenameArray[] = new String[fileArray.length];
			for (int i = 0; i < fileArray.length; i++) {
				filenameArray[i] = fileArray[i].getName();
			}

			if (removeHiddenFiles) {
				int cnt = 0;
				int i;
				for (i = 0; i < fileArray.length; i++) {
					if (!filenameArray[i].startsWith(".")) {
						cnt++;
					}
				}

				// The first pass counts visible names so the result array is sized exactly.
				files = new String[cnt];
				cnt = 0;
				for (i = 0; i < fileArray.length; i++) {
					if (!filenameArray[i].startsWith(".")) {
						files[cnt++] = filenameArray[i];
					}
				}
			} else {
				files = filenameArray;
			}
		} else {
			// A path that is not a directory is reported as itself.
			files = new String[] { dirName };
		}
		return files;
	}
}
