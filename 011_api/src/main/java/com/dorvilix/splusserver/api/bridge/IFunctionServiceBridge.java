package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.exception.api.BridgeException;

import java.util.Map;

/**
 * Interface for the Functions Bridge
 */
public interface IFunctionServiceBridge extends ICommonServerBridge {
    /**
     * Evaluates a function and and returns the result xml.
     *
     * @param functionName
     * @param packageName
     * @param args
     * Arguments to function where the key is the name of the
     * argument and the value is the value of the argument
     * @param dataSet
     * @param async
     * @return
     * @throws com.dorvilix.splusserver.exception.api.BridgeException
     * @throws com.dorvilix.splusserver.exception.api.ApiException
     * @throws com.dorvilix.splusserver.exception.NotAuthenticatedException
     */
	public String eval(String functionName, String packageName, Map<String, String[]> args, String dataSet, Boolean async) throws BridgeException, ApiException, NotAuthenticatedException;

    /**
     * Evaluates a function and and returns the result xml.
     *
     * @param functionName
     * @param packageName
     * @param args
     * Arguments to function where the key is the name of the
     * argument and the value is the value of the argument
     * @param dataSet
     * @param startAt The start time in milliseconds
     * @return
     * @throws com.dorvilix.splusserver.exception.api.BridgeException
     * @throws com.dorvilix.splusserver.exception.api.ApiException
     * @throws com.dorvilix.splusserver.exception.NotAuthenticatedException
     */
	public String eval(String functionName, String packageName, Map<String, String[]> args, String dataSet, long startAt) throws BridgeException, ApiException, NotAuthenticatedException;

    /**
     * Returns a job
     *
     * @param jobId
     * @return
     * @throws com.dorvilix.splusserver.exception.api.BridgeException
     * @throws com.dorvilix.splusserver.exception.JobDoesNotExistException
     * @throws com.dorvilix.splusserver.exception.NotAuthenticatedException
     */
	public String getJob(String jobId) throws BridgeException, JobDoesNotExistException, NotAuthenticatedException;
}
