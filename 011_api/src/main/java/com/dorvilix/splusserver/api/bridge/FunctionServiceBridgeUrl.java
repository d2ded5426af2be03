package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.util.UrlUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Function-service bridge that calls the server through HTTP GET URLs. Both constructors ping the
 * service before anything else.
 */
public class FunctionServiceBridgeUrl extends CommonServerBridge implements
		IFunctionServiceBridge {

	/**
	 * Constructor
	 *
	 * @param serviceUrl
	 * @throws com.dorvilix.splusserver.exception.api.BridgeException
	 *             If creation of the bridge fails
	 * @throws com.dorvilix.splusserver.exception.ServerNotRespondingException
	 */
	public FunctionServiceBridgeUrl(String serviceUrl) throws BridgeException,
			ServerNotRespondingException {
		// Set the Service URL
		setServiceUrl(serviceUrl);

		// Ping
		ping();
	}

	/**
	 * Constructor
	 *
	 * @param userName
	 * @param password
	 * @param serviceUrl
	 * @throws com.dorvilix.splusserver.exception.api.BridgeException
	 * @throws com.dorvilix.splusserver.exception.NotAuthenticatedException
	 * @throws com.dorvilix.splusserver.exception.ServerNotRespondingException
	 */
	public FunctionServiceBridgeUrl(String userName, String password,
			String serviceUrl) throws BridgeException,
			NotAuthenticatedException, ServerNotRespondingException {
		// Set the URL
		setServiceUrl(serviceUrl);

		// When ping() returns false, no credentials are stored or checked, and the constructor
		// still returns normally.
		if (ping()) {
			// Set to the parent
			setUserName(userName);
			setPassword(password);

			// Validate user credentials
			if (!validateUserCredentials()) {
				// Credentials are already stored on the parent when this is thrown.
				throw new NotAuthenticatedException("Invalid credentials");
			}
		}
	}

	/**
	 * Evaluates a function and and returns the result xml.
	 *
	 * @param functionName
	 * @param packageName
	 * @param args
	 *            Arguments to function where the key is the name of the
	 *            argument and the value is the value of the argument
	 * @param dataSet
	 * @param async
	 * @return
	 * @throws com.dorvilix.splusserver.exception.api.BridgeException
	 * @throws com.dorvilix.splusserver.exception.api.ApiException
	 * @throws com.dorvilix.splusserver.exception.NotAuthenticatedException
	 */
	@Override
	public String eval(String functionName, String packageName,
			Map<String, String[]> args,
			String dataSet, Boolean async) throws BridgeException, ApiException,
			NotAuthenticatedException {
		// Make sure all the information is here
		if (StringUtils.isEmpty(functionName)) {
			throw new ApiException("Unspecified Function Name");
		}

		// Call the URL
		try {
			// Build the arguments if there are any
			StringBuffer argSet = new StringBuffer();
			if (args != null) {
				// Each value in the array becomes its own pair, so {"x": ["1","2"]} gives
				// "x=1&x=2". Only the value is escaped; the argument name goes in as it is.
				for (String argName : args.keySet()) {
					String[] values = args.get(argName);

					for (String value : values) {
						// The "&" goes only between pairs, never before the first one.
						if (argSet.length() > 0) {
							argSet.append("&");
						}

						argSet.append(argName + "=" + UrlUtil.escapeUrl(value));
					}
				}
			}

			// Construct the URL
			String url = getServiceUrl() + "/api/function/"
					+ (!StringUtils.isEmpty(packageName) ? packageName + "/" : "") // Optional packageName
					+ functionName + "?" + argSet.toString()
					+ (!StringUtils.isEmpty(dataSet) ? "&dataSet=" + UrlUtil.escapeUrl(dataSet) : "") // Optional dataSet
					+ "&async="
					+ (async != null ? async : Boolean.FALSE); // defaults to false

			// Read it and return the result
			String xml = readUrlResult(url);

			// Return exception if not authenticated
			if ("<authentication status=\"false\" />".equals(xml)) {
				// The match is on the exact string, so a differently formatted denial is returned
				// as ordinary XML.
				throw new NotAuthenticatedException();
			}

			// Return it
			return xml;

		} catch (MalformedURLException e) {
			throw new BridgeException("Creation of URL failed", e);
		} catch (IOException e) {
			// Read failures from readUrlResult end up here too, under the same message as URL
			// creation.
			throw new BridgeException("Creation of URL failed", e);
		}
	}


	/**
	 * Scheduled variant: the start time goes as "at" in epoch milliseconds, and no async flag is
	 * sent.
	 */
	@Override
	public String eval(String functionName, String packageName, Map<String, String[]> args, String dataSet, long startTime) throws BridgeException, ApiException, NotAuthenticatedException {
		// Make sure all the information is here
		if (StringUtils.isEmpty(functionName)) {
			throw new ApiException("Unspecified Function Name");
		}

		// Call the URL
		try {
			// Build the arguments if there are any
			StringBuffer argSet = new StringBuffer();
			if (args != null) {
				for (String argName : args.keySet()) {
					String[] values = args.get(argName);

					for (String value : values) {
						if (argSet.length() > 0) {
							argSet.append("&");
						}

						argSet.append(argName + "=" + UrlUtil.escapeUrl(value));
					}
				}
			}

			// Construct the URL
			String url = getServiceUrl() + "/api/function/"
					+ (!StringUtils.isEmpty(packageName) ? packageName + "/" : "") // Optional packageName
					+ functionName + "?" + argSet.toString()
					+ (!StringUtils.isEmpty(dataSet) ? "&dataSet=" + UrlUtil.escapeUrl(dataSet) : "") // Optional dataSet
					+ "&at=" + startTime;

			// Read it and return the result
			String xml = readUrlResult(url);

			// Return exception if not authenticated
			if ("<authentication status=\"false\" />".equals(xml)) {
				throw new NotAuthenticatedException();
			}

			// Return it
			return xml;

		} catch (MalformedURLException e) {
			throw new BridgeException("Creation of URL failed", e);
		} catch (IOException e) {
			throw new BridgeException("Creation of URL failed", e);
		}
	}

	/**
	 * Returns a job
	 *
	 * @param jobId
	 * @return
	 * @throws com.dorvilix.splusserver.exception.api.BridgeException
	 * @throws com.dorvilix.splusserver.exception.JobDoesNotExistException
	 * @throws com.dorvilix.splusserver.exception.NotAuthenticatedException
	 */
	@Override
	public String getJob(String jobId) throws BridgeException,
			JobDoesNotExistException, NotAuthenticatedException {
		// Get the Job
		try {
			// Construct the URL
			String url = getServiceUrl() + "/api/function/" + "getJob" + "?"
					+ "jobId" + "=" + jobId;

			// Read it and return the result
			String xml = readUrlResult(url);

			// Return exception if not authenticated
			if ("<authentication status=\"false\" />".equals(xml)) {
				throw new NotAuthenticatedException();
			}

			// If XML is null or throws an exception then throw the JobDNE
			// Exception
			if (xml == null || xml.indexOf("HTTP Status 500") >= 0) {
				// A null body, or one that contains the server's error page text, counts as an
				// unknown job.
				throw new JobDoesNotExistException("Job does not exists for: "
						+ jobId);
			}

			// Return it
			return xml;
		} catch (NotAuthenticatedException e) {
			throw e;
		} catch (MalformedURLException e) {
			throw new BridgeException("Creation of URL failed", e);
		} catch (IOException e) {
			throw new BridgeException("Creation of URL failed", e);
		} catch (Exception e) {
			// If any sort of Exception was thrown and the ones of specific
			// interest in the above blocks was not thrown then we'll assume the
			// JobDNE
			throw new JobDoesNotExistException(e);
		}
	}

	/**
	 * Returns the Logger
	 *
	 * @return
	 */
	@Override
	protected Log getLogger() {
		return LogFactory.getLog(FunctionServiceBridgeUrl.class);
	}
}
