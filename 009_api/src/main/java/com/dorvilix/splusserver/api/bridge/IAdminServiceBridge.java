/*
 * Declares the administration calls a server bridge offers on top of ICommonServerBridge; each
 * returns the server's reply as a string.
 */
package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.BridgeException;

/**
 * An interface for connecting the java api and the administration service.
 *
 */
public interface IAdminServiceBridge extends ICommonServerBridge {
	/**
	 * Only this call declares JobDoesNotExistException besides the bridge and authentication
	 * failures all five share.
	 */
	String getJob(String jobId) throws BridgeException,
			JobDoesNotExistException, NotAuthenticatedException;

	String getJobs(String userId) throws BridgeException,
			NotAuthenticatedException;

	String interrupt(String jobId) throws BridgeException,
			NotAuthenticatedException;

	String purge(String jobId) throws BridgeException,
			NotAuthenticatedException;

	String getServerTime() throws BridgeException,
			NotAuthenticatedException;

}
