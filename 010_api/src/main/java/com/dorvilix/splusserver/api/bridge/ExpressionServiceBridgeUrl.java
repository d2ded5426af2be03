/*
 * Calls a server's expression endpoints over HTTP: each method builds a GET URL from the base
 * service URL held by the parent bridge, reads the reply with readUrlResult and returns the raw
 * XML. Both constructors set the service URL before pinging. The credentialed one stores and
 * validates the user name and password only after ping returns true, so bad credentials fail at
 * construction. All three calls treat the exact reply "<authentication status=\"false\" />" as
 * NotAuthenticatedException.
 */
package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.util.UrlUtil;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpressionServiceBridgeUrl extends CommonServerBridge implements IExpressionServiceBridge {

	public ExpressionServiceBridgeUrl(String serviceUrl)
			throws BridgeException, ServerNotRespondingException {
		super();
		setServiceUrl(serviceUrl);
		ping();
	}

	public ExpressionServiceBridgeUrl(String userName, String password,
			String serviceUrl) throws BridgeException,
			NotAuthenticatedException, ServerNotRespondingException {
		super();
		setServiceUrl(serviceUrl);

		// If ping returns false, credentials are neither stored nor checked, and construction
		// still completes.
		if (ping()) {
			setUserName(userName);
			setPassword(password);
			if (!validateUserCredentials()) {
				throw new NotAuthenticatedException("Invalid credentials");
			}
		}
	}

	public String eval(String cmd, Boolean async) throws BridgeException,
			NotAuthenticatedException {
		try {
			String baseUrl = getServiceUrl();
			// A null async is sent as false, so the query always carries a true or false value,
			// e.g. "...eval?cmd=<escaped cmd>&async=false".
			String urlStr = baseUrl + "/api/expression/"
					+ "eval?cmd=" + UrlUtil.escapeUrl(cmd)
					+ "&async="
					+ (async != null ? async : Boolean.FALSE);

			String xml = readUrlResult(urlStr);
			if ("<authentication status=\"false\" />".equals(xml)) {
				throw new NotAuthenticatedException();
			}
		
			return xml;
		} catch (MalformedURLException e) {
			throw new BridgeException("Creation of URL failed", e);
		} catch (IOException e) {
			throw new BridgeException("Creation of URL failed", e);
		}
	}

	public String eval(String cmd, long startTime) throws BridgeException,
			NotAuthenticatedException {
		try {
			String baseUrl = getServiceUrl();
			// The time goes in unformatted, e.g. startTime 1000 gives "&at=1000".
			String urlStr = baseUrl + "/api/expression/"
					+ "eval?cmd=" + UrlUtil.escapeUrl(cmd)
					+ "&at=" + startTime;

			String xml = readUrlResult(urlStr);
			if ("<authentication status=\"false\" />".equals(xml)) {
				throw new NotAuthenticatedException();
			}
		
			return xml;
		} catch (MalformedURLException e) {
			throw new BridgeException("Creation of URL failed", e);
		} catch (IOException e) {
			throw new BridgeException("Creation of URL failed", e);
		}
	}

	@Override
	public String getJob(String jobId) throws BridgeException,
			JobDoesNotExistException, NotAuthenticatedException {
		try {
			String baseUrl = getServiceUrl();
			String urlStr = baseUrl + "/api/expression/"
					+ "getJob" + "?"
					+ "jobId" + "=" + jobId;

			String xml = readUrlResult(urlStr);
			if ("<authentication status=\"false\" />".equals(xml)) {
				throw new NotAuthenticatedException();
			}
			// A null reply, or one containing a status 500 page, is reported as an unknown job.
			if (xml == null || xml.indexOf("HTTP Status 500")>=0) {
				throw new JobDoesNotExistException("Job does not exists for: "+ jobId);
			}
			return xml;
		} catch (NotAuthenticatedException e) {
			throw e;
		} catch (MalformedURLException e) {
			throw new BridgeException("Creation of URL failed", e);
		} catch (IOException e) {
			throw new BridgeException("Creation of URL failed", e);
		}catch (Exception e) {
			throw new JobDoesNotExistException(e);
		}
	}

	@Override
	protected Log getLogger() {
		return LogFactory.getLog(ExpressionServiceBridgeUrl.class);
	}

}
