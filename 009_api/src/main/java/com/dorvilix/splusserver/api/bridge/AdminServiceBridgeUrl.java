package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.util.UrlUtil;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The implementation of the interface <code> IAdminServiceBridge </code> which
 * is used to connect to the administration service. The connection happens with
 * an URL that is used to reach the servlet responsible for handling the calls
 * to administration service.
 *
 */
public class AdminServiceBridgeUrl extends CommonServerBridge implements
		IAdminServiceBridge {
	/**
	 * The constructor with the server URL that points to the S-PLUS web module.
	 *
	 * @param serviceUrl
	 *            the service URL of the S-PLUS web module to use
	 * @exception BridgeException
	 *                if there is something wrong with creating the connection
	 * @exception ServerNotRespondingException
	 *                if the server is not reached at the specified service URL
	 */
	public AdminServiceBridgeUrl(String serviceUrl) throws BridgeException,
			ServerNotRespondingException {
		// The service URL is stored before the ping so that the ping has a server to reach; a
		// failing ping makes construction fail.
		setServiceUrl(serviceUrl);
		// ping to check that server is alive
		ping();
	}

	/**
	 * The constructor with username, password and URL of the S-PLUS web module.
	 *
	 * @param userName
	 *            the user name used with this connection
	 * @param password
	 *            the password used with this connection
	 * @param serviceUrl
	 *            the service URL of the S-PLUS web module to use
	 * @exception BridgeException
	 *                if there is something wrong with creating the connection
	 * @exception NotAuthenticatedException
	 *                if the credentials are not valid
	 * @exception ServerNotRespondingException
	 *                if the server is not reached at the specified service URL
	 */
	public AdminServiceBridgeUrl(String userName, String password,
			String serviceUrl) throws BridgeException,
			NotAuthenticatedException, ServerNotRespondingException {
		// The service URL is stored first because the ping and the credential check both run
		// against the server.
		setServiceUrl(serviceUrl);
		// ping to check that server is alive
		if (ping()) {
			// The credentials are stored before validation because validateUserCredentials takes
			// no arguments and works from the stored state.
			setUserName(userName);
			setPassword(password);
			if (!validateUserCredentials()) {
				throw new NotAuthenticatedException("Invalid credentials");
			}
		}
	}

	/**
	 * See <code>IAdminServiceBridge</code> for details about this method.
	 *
	 */
	public String getJob(String jobId) throws BridgeException,
			JobDoesNotExistException, NotAuthenticatedException {
		try {
			// The job id goes into the query as given, with no encoding. For example, "42" becomes
			// ".../api/administration/getJob?jobId=42", and a null id becomes "jobId=null".
			String url = getServiceUrl() + "/api/administration/"
					+ "getJob" + "?" + "jobId" + "=" + jobId;
			String xml = readUrlResult(url);

			// if the server rejected the credentials, throw an exception
			if ("<authentication status=\"false\" />".equals(xml)) {
				throw new NotAuthenticatedException();
			}
			// A missing reply or a server error page containing "HTTP Status 500" is reported as a
			// job that does not exist.
			if (xml == null || xml.indexOf("HTTP Status 500") >= 0) {
				throw new JobDoesNotExistException(
						"Job does not exists for: " + jobId);
			}

			return xml;
		} catch (MalformedURLException e) {
			throw new BridgeException("Creation of URL failed", e);
		} catch (IOException e) {
			throw new BridgeException("Creation of URL failed", e);
		} catch (NotAuthenticatedException e) {
			throw e;
		} catch (Exception e) {
			throw new JobDoesNotExistException(e);
		}
	}

	/**
	 * See <code>IAdminServiceBridge</code> for details about this method.
	 *
	 */
	public String getJobs(String userId) throws NotAuthenticatedException,
			BridgeException {
		try {
			String url = getServiceUrl()
					+ "/api/administration/"
					+ "getJobs"
					+ (!StringUtils.isEmpty(userId) ? "?userId="
							+ UrlUtil.escapeUrl(userId) : "");

			String xml = readUrlResult(url);

			// if the server rejected the credentials, throw an exception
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

	/**
	 * See <code>IAdminServiceBridge</code> for details about this method.
	 *
	 */
	public String interrupt(String jobId) throws BridgeException,
			NotAuthenticatedException {
		try {
			String url = getServiceUrl() + "/api/administration/"
					+ "interrupt" + "?" + "jobId" + "=" + jobId;
			String xml = readUrlResult(url);

			// if the server rejected the credentials, throw an exception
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

	/**
	 * See <code>IAdminServiceBridge</code> for details about this method.
	 *
	 */
	public String purge(String jobId) throws BridgeException,
			NotAuthenticatedException {
		try {
			String url = getServiceUrl() + "/api/administration/"
					+ "purge" + "?" + "jobId" + "=" + jobId;
			String xml = readUrlResult(url);

			// if the server rejected the credentials, throw an exception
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

	/**
	 * See <code>IAdminServiceBridge</code> for details about this method.
	 *
	 */
	public String getServerTime() throws BridgeException,
			NotAuthenticatedException {
		try {
			String url = getServiceUrl() + "/api/administration/"
					+ "getServerTime";
			String xml = readUrlResult(url);

			// if the server rejected the credentials, throw an exception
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

	protected Log getLogger() {
		return LogFactory.getLog(AdminServiceBridgeUrl.class);
	}

}
