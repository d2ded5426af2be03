package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.BridgeException;

/**
 * 
 * Bridge to the Expression Service through this interface you can interact with
 * the Expression service.
 * 
 */
public interface IExpressionServiceBridge extends ICommonServerBridge {

	/**
	 * Evaluates a S+ command on the S+Server. With this method you can also adjust if this call *should* be an asynchronous call
	 * 
	 * @param cmd
	 *            th command to evaluate
	 * @param async
	 *            if the request should not wait for completion, i.e. the call
	 *            will return a jobId
	 * @return the XML result (either a SplusDataResult or a SplusError)
	 * @throws BridgeException
	 * @throws NotAuthenticatedException
	 */
	public String eval(String cmd, Boolean async) throws BridgeException,
			NotAuthenticatedException;

	/**
	 * Evaluates a S+ command on the S+Server, but not before the provided parameter
	 * 
	 * @param cmd
	 *            th command to evaluate
	 * @param startTime
	 *            the command will be started at this point in time and not before
	 * @return the XML result (either a SplusDataResult or a SplusError)
	 * @throws BridgeException
	 * @throws NotAuthenticatedException
	 */    
	public String eval(String cmd, long startTime) throws BridgeException,
	NotAuthenticatedException;
	
	/**
	 * gets the results of a job that is being executed on the S+Server
	 * 
	 * @param jobId The id of the job.
	 * @return the XML result (either a SplusDataResult or a SplusError)
	 * @throws BridgeException 
	 * @throws JobDoesNotExistException 
	 * @throws NotAuthenticatedException
	 */
	public String getJob(String jobId) throws BridgeException, JobDoesNotExistException, NotAuthenticatedException;

}
