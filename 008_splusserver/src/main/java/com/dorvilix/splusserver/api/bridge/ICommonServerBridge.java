package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.exception.api.BridgeException;

import java.io.Serializable;

/**
 * This interface is what any communications protocol class must implement to
 * give access to the common functionality of all the SplusServer service APIs.
 * <p>
 * This uses a <em>bridge</em>
 * design pattern to allow multiple protocols to implement the same API,
 * which frees the API from changes in protocol client structures.
 * 
 */
public interface ICommonServerBridge 
    extends Serializable {
    
    /**
     * @return URL for the service.
     */
    public String getServiceUrl();
    
    /**
     * Set the URL for the service.
     * @param serviceUrl
     */
    public void setServiceUrl(String serviceUrl);
    
    /**
     * @return The server access password.
     */
    public String getPassword();

    /**
     * Set the server access password.
     * 
     * @param password Password to access the server with.
     */
    public void setPassword(String password);

    /**
     * @return The server access username.
     */
    public String getUserName();

    /**
     * Set the server access username.
     * 
     * @param userName Username to access the server with.
     */
    public void setUserName(String userName);

    /**
     * Gets the session id
     * @return the session id
     */
    public String getSessionId();

    /**
     * Sets the session id
     * @param sessionId session id to set
     */
    public void setSessionId(String sessionId);
    /**
     * Checks if credentials are good by asking the server.
     * 
     * Service API.
     * 
     * @return true if the credentials are good, false otherwise
     * @throws BridgeException API Exception
     */
    public Boolean validateUserCredentials() 
        throws BridgeException;
    
    /**
     * Checks if credentials are good by asking the server.
     * 
     * Service API.
     * 
     * @param userName User name to check [in]
     * @param password Password to check [in]
     * 
     * @return true if the credentials are good, false otherwise
     * @throws BridgeException API Exception
     */
    public Boolean validateUserCredentials(String userName, String password) 
        throws BridgeException;
    
    /**
     * Gets the current roles assigned to the user name and password
     * 
     * @return list of user roles
     * @throws BridgeException API Exception
     */
    public String[] getUserRoles() 
        throws BridgeException;
    
    /**
     * Allow overrides of timeouts by caller-specific code, eg. webservices.
     */
    public void setTimeouts();
    
    /**
     * Reset timeouts to zero (block).
     */
    public void resetTimeouts();
    
}
