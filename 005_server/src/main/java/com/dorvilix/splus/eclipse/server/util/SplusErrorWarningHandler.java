package com.dorvilix.splus.eclipse.server.util;

import com.dorvilix.splus.SplusDataResult;

/**
 * Interface for handling S-PLUS® Server warnings and errors.
 *  
 */
public interface SplusErrorWarningHandler {

    /**
     * Handles an error from the S-PLUS® Server. 
     *
     * @param result the S-PLUS® data results.
     */
    public void handleSplusError(SplusDataResult result);

    /**
     * Handles warnings from the S-PLUS® Server 
     * 
     * @param result the S-PLUS® data results.
     */
    public void handleSplusWarnings(SplusDataResult result);

}
