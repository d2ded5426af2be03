/*
 * Contract for the authentication flag, validity flag and message accessors that SplusDataResult
 * in this package implements.
 */
package com.dorvilix.splusserver.domain.javascript;

public interface JavaScript
{ 
    public Boolean getIsAuthenticated();
    
    public void setIsAuthenticated( final Boolean isAuthenticated );
    
    public Boolean getIsValid();
    
    public void setIsValid( final Boolean isValid );
    
    public String getMessage();
    
    public void setMessage( final String message);
}
