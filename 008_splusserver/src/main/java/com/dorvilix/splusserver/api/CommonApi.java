package com.dorvilix.splusserver.api;

import com.dorvilix.splusserver.api.bridge.ICommonServerBridge;
import com.dorvilix.splusserver.domain.Authentication;
import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.IException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.util.XmlUtil;

import org.apache.commons.logging.Log;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Representation of the common functionalities of all SplusServer services.
 */
public abstract class CommonApi {

    /**
     * Client for the server.
     */
    private ICommonServerBridge mServerBridge = null;
    
    /**
     * @return Password for accessing the server.
     */
    public String getPassword() {
        
        return mServerBridge.getPassword();
    }

    /**
     * Set the password to use in communications with the server.
     * 
     * @param password The user-specific password.
     */
    public void setPassword(String password) {
        
        mServerBridge.setPassword(password);
    }

    /**
     * @return The user whose credentials are used to call the server.
     */
    public String getUserName() {
        
        return mServerBridge.getUserName();
    }

    /**
     * Set the username to use in communications with the server.
     * 
     * @param userName The credentials for the user.
     */
    public void setUserName(String userName) {
        
        mServerBridge.setUserName(userName);
    }
    
    /**
     * Checks if credentials are good by asking the server bridge.
     * 
     * Service API.
     * 
     * @return true if the credentials are good, false otherwise
     * @throws ApiException, API Exception
     */
    public Boolean validateUserCredentials() throws ApiException {
        
        try {
            
            return mServerBridge.validateUserCredentials();
        }
        catch (BridgeException e) {
            
            getLogger().error("validateUserCredentials threw an exception", e);
            throw new ApiException(e);
        }
    }
    
    /**
     * Checks if credentials are good by asking the server bridge.
     * 
     * Service API.
     * 
     * @param userName    The user name. [in]
     * @param password    The user's password. [in]
     * @return true if the credentials are good, false otherwise
     * @throws ApiException, API Exception
     */
    public Boolean validateUserCredentials(String userName, String password) 
        throws ApiException {
        
        try {
            
            return mServerBridge.validateUserCredentials(userName, password);
        }
        catch (BridgeException e) {
            
            getLogger().error("validateUserCredentials threw an exception", e);
            throw new ApiException(e);
        }
    }

    /**
     * Check that an authentication XML object says the operation was not authenticated,
     * if so throw a NotAuthenticatedException.
     * 
     * @param xml Authentication XML object.
     */
    protected void checkAuthentication(String xml) 
        throws NotAuthenticatedException, GenericException {
        
        try {

            Authentication auth = (Authentication) XmlUtil.unmarshal(Authentication.class, xml);

            if (auth.getStatus() == false) {
                throw new NotAuthenticatedException("Not authenticated");
            }
        }
        catch (MarshalException e) {
            throw new GenericException("XML marshal error: " + xml);
        }
        catch (ValidationException e) {
            throw new GenericException("XML validation error: " + xml);
        }
        catch (MappingException e) {
            throw new GenericException("XML mapping error: " + xml);
        }
    }

    /**
     * Checks the XML to see if it is an exception object. 
     * If it is, throw it. If not, check it as an authentication object.
     * 
     * @param xml XML to check for exception object.
     * @throws IException If the XML is an exception object, this throws the
     *                    deserialized exception.
     */
    protected void checkException(String xml) 
        throws IException {
        
        try {

            com.dorvilix.splusserver.domain.Exception ex = 
                (com.dorvilix.splusserver.domain.Exception)
                    XmlUtil.unmarshal(com.dorvilix.splusserver.domain.Exception.class, xml);
            
            throw ex.getException();
        }
        
        // If it is not an exception object, check for an authentication object
        // and do nothing if not there.
        catch (MarshalException e) {
            checkAuthentication(xml);
        }
        catch (ValidationException e) {
            throw new GenericException("XML validation error: " + xml);
        }
        catch (MappingException e) {
            throw new GenericException("XML mapping error: " + xml);
        }
    }
    
    /**
     * Get the server bridge for this API.
     * 
     * @return Server bridge API being used to communicate with the server.
     */
    protected ICommonServerBridge getServerBridge() {
        
        return mServerBridge;
    }
    
    /**
     * Set the server bridge client reference.
     * 
     * @param client Server bridge that is to be used the talk to the server.
     */
    protected void setServerBridge(ICommonServerBridge client) {
        
        mServerBridge = client;
    }
    
    protected abstract Log getLogger();
}
