package com.dorvilix.splusserver.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnvironmentUtil
{

	private static final Log	log	= LogFactory
												.getLog(EnvironmentUtil.class);

	/**
	 * @param urlPropName Name of the property to retrieve the endpoint URL of
	 * @return Endpoint URL from the java:comp/env context, or null on failure
	 */
	public static String getEnviromentUrl(String urlPropName)
	{
		// Returns null on any failure, including a missing name or a non-String value. Failures
		// are logged only at debug level.
		String endpointUri = null;
		try
		{
			Context initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			endpointUri = (String) envCtx.lookup(urlPropName);

			// A null lookup result throws inside getTrueHostName. That exception is caught below,
			// so the method returns null.
			endpointUri = getTrueHostName(endpointUri);
		}
		catch (Exception e)
		{
			log.debug("Retrieving global property: " + urlPropName
				+ "  failed with exception: ", e);
		}
		return endpointUri;
	}

	/**
	 * Method that fixes url host names by replacing the url's //localhost
	 * with the real hostname
	 * @param connectString
	 * @return Fixed URL, with the real hostname
	 */
	public static String getTrueHostName(String connectString)
	{
		// Firstly, determine if we need to find our real host name
		if (!connectString.contains("//localhost"))
		{
			// URLs without "//localhost" are returned unchanged.
			return connectString;
		}

		// If we made it this far, let's try to get the real host name
		InetAddress addr;
		try
		{
			addr = InetAddress.getLocalHost();
			String trueHostName = "//" + addr.getHostName();
			return connectString.replace("//localhost", trueHostName);
		}
		catch (UnknownHostException e)
		{
			EnvironmentUtil
				.log
				.error("Could not get local host name!", e);

			// If the host name cannot be resolved, the caller still gets the original URL.
			return connectString;
		}
	}
}
