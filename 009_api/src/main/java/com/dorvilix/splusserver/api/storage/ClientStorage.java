/*
 * Provides storage operations over WebDAV by handing each call to one WebdavClient created in the
 * constructor, with or without credentials. Every operation method wraps its client call in a try
 * block that logs the failure and rethrows it as a StorageException, so callers handle a single
 * checked exception type. The two status getters skip this wrapping and read the client's current
 * status code and message directly.
 */
package com.dorvilix.splusserver.api.storage;

import com.dorvilix.splusserver.exception.StorageException;
import com.dorvilix.splusserver.storage.IClientStorage;
import com.dorvilix.splusserver.util.ISerializableIds;
import com.dorvilix.webdavaccess.client.WebdavClient;
import com.dorvilix.webdavaccess.client.WebdavInfo;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the <code>IClientStorage</code> interface.
 * <p>
 * It uses the <code>WebdavClient</code> to communicate with the server in
 * order to manage the underlying Webdav storage.
 *
 */
public class ClientStorage implements IClientStorage, Serializable {
    /**
     * The serialization id comes from the shared ISerializableIds constants instead of a literal
     * in this class.
     */
    private static final long serialVersionUID = ISerializableIds.CLIENT_STORAGE;
    /**
     * Being static, the logger is not part of the serialized state of an instance.
     */
    private static Log log = LogFactory.getLog(ClientStorage.class);

    /**
     * Final and set once per constructor, so every call on one instance goes through the same
     * client and sees the same status it reports.
     */
    private final WebdavClient client;

    /**
     * Constructor without credentials.
     *
     * @throws StorageException
     */
    public ClientStorage() throws StorageException {
        // No user or password is given to the client here.
        client = new WebdavClient();
    }

    /**
     * Constructor with credentials.
     *
     * @param user
     * @param password
     * @throws StorageException
     */
    public ClientStorage(String user, String password) throws StorageException {
        // The user and password are handed straight to the client; this constructor does no check
        // of them.
        client = new WebdavClient(user, password);
    }

    public boolean copy(String source, String destination, boolean overwrite)
            throws StorageException {
        try {
            // The client's boolean result is returned as is, and the overwrite flag is passed
            // through unchanged.
            return client.doCopy(source, destination, overwrite);
        } catch (Exception e) {
            log.error("Unable to copy resource", e);
            // Catching Exception also catches runtime exceptions, so any failure from the client
            // reaches the caller wrapped in a StorageException, after it has been logged at error
            // level.
            throw new StorageException(e);
        }
    }

    public Vector findProperties(String url, String[] propNames)
            throws StorageException {
        try {
            // Returns the client's Vector unchanged; its element type is left to the client.
            return client.findProperties(url, propNames);
        } catch (Exception e) {
            log.error("Unable to find properties", e);
            throw new StorageException(e);
        }
    }

    /**
     * The namespace URI and prefix are passed to the client without any check.
     */
    public Vector findProperties(String uri, String[] propNames, String namespaceUri,
            String prefix) throws StorageException {
        try {
            return client.findProperties(uri, propNames, namespaceUri, prefix);
        } catch (Exception e) {
            log.error("Unable to find properties", e);
            throw new StorageException(e);
        }
    }

    public boolean move(String source, String destination, boolean overwrite)
            throws StorageException {
        try {
            // Like copy, the boolean from the client and the overwrite flag pass through
            // unchanged.
            return client.doMove(source, destination, overwrite);
        } catch (Exception e) {
            log.error("Unable to move resource", e);
            throw new StorageException(e);
        }
    }

    public boolean setProperties(String url, String[] propNames,
            String[] propValues) throws StorageException {
        try {
            return client.setProperties(url, propNames, propValues);
        } catch (Exception e) {
            log.error("Unable to set properties", e);
            throw new StorageException(e);
        }
    }

    public boolean downloadFile(String url, File file) throws StorageException {
        try {
            return client.doDownloadFile(url, file);
        } catch (Exception e) {
            log.error("Unable to create download file", e);
            throw new StorageException(e);
        }
    }

    public boolean createFolder(String url) throws StorageException {
        try {
            // Only the URL is supplied; the three remaining client arguments are passed as null.
            return client.doMkcol(url, null, null, null);
        } catch (Exception e) {
            log.error("Unable to create folder", e);
            throw new StorageException(e);
        }
    }

    public boolean delete(String url) throws StorageException {
        try {
            return client.doDelete(url);
        } catch (Exception e) {
            log.error("Unable to delete resource", e);
            throw new StorageException(e);
        }
    }

    public Vector getList(String url) throws StorageException {
        try {
            return client.getList(url);
        } catch (Exception e) {
            log.error("Unable to get list", e);
            throw new StorageException(e);
        }
    }

    public WebdavInfo getInfo(String url) throws StorageException {
        try {
            return client.getInfo(url);
        } catch (Exception e) {
            log.error("Unable to get info", e);
            throw new StorageException(e);
        }
    }

    public boolean uploadFile(String url, File file) throws StorageException {
        try {
            return client.doUploadFile(url, file);
        } catch (Exception e) {
            log.error("Unable to upload file", e);
            throw new StorageException(e);
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    public int getStatusCode() {
        // Not wrapped in a try block, so anything the client throws here reaches the caller
        // unwrapped.
        return client.getCurrentStatusCode();
    }

    /**
     * 
     * {@inheritDoc}
     */
    public String getStatusMessage() {
        return client.getCurrentStatusMessage();
    }

    /**
     * 
     * {@inheritDoc}
     */
    public boolean exists(String url) throws StorageException {
        try {
            // A failure of the check itself becomes a StorageException, which is distinct from a
            // false result returned by the client.
            return client.doExists(url);
        } catch (Exception e) {
            log.error("Unable to check if resource exists", e);
            throw new StorageException(e);
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    public boolean isCollection(String url) throws StorageException {
        try {
            return client.doIsCollection(url);
        } catch (Exception e) {
            log.error("Unable to check if resource is collection", e);
            throw new StorageException(e);
        }
    }
}
