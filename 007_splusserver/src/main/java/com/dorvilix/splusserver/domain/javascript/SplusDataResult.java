/*
 * Extends the domain SplusDataResult with the JavaScript status fields, which default to
 * authenticated, valid and an empty message. The copy constructor takes only the return value from
 * the given result.
 */
package com.dorvilix.splusserver.domain.javascript;

public class SplusDataResult 
  extends com.dorvilix.splusserver.domain.SplusDataResult
    implements JavaScript
{
    private static final long serialVersionUID = 1L;

    /**
     * Both flags start as TRUE, so a new result counts as authenticated and valid unless a caller
     * sets them to FALSE.
     */
    private Boolean mIsAuthenticated = Boolean.TRUE;
    
    private Boolean mIsValid = Boolean.TRUE; 
    
    private String mMessage = ""; 
    
    public SplusDataResult() 
    {      
    }
    
    /**
     * A null argument throws NullPointerException, because getReturnValue is called on it
     * directly.
     */
    public SplusDataResult( final com.dorvilix.splusserver.domain.SplusDataResult
                            splusDataResult ) 
    {
        this.setReturnValue( splusDataResult.getReturnValue() );
    }
    
    @Override
    public Boolean getIsAuthenticated() {
        return mIsAuthenticated;
    }

    @Override
    public void setIsAuthenticated( final Boolean isAuthenticated ) {
        this.mIsAuthenticated = isAuthenticated;
    }
    
    @Override
    public Boolean getIsValid() 
    {
        return mIsValid;
    }
    
    @Override
    public void setIsValid( final Boolean isValid )
    {
        this.mIsValid = isValid;
    }
    
    @Override
    public String getMessage()
    {
        return mMessage;
    }
    
    @Override
    public void setMessage( final String message ) {
        this.mMessage = message;
    }  
}
