package com.dorvilix.splusserver.api.webservice;

/**
 * An interface for common security-related methods used by SplusServer web services.
 */
public interface IWebServiceSecurity {

    /**
     * Checks if credentials are good.
     * 
     * Service API.
     * 
     * @return <code>true</code> if credentials are good, false otherwise.
     * @exception Exception Any exception thrown by the service.
     */
    boolean validateUserCredentials() throws Exception;
    
    /**
     * Gets the current roles assigned to the user name and password.
     * 
     * Service API.
     * 
     * @return list of user roles
     * @exception Exception Any exception thrown by the service.
     */
    String[] getUserRoles() throws Exception;

}
