/*
 * Opens URL connections carrying HTTP Basic credentials from a user name and password fixed on the
 * instance, by constructor or setters, rather than from the security context; UrlUtil uses it
 * unless another AuthenticationUtil is set.
 */
package com.dorvilix.splusserver.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

@SuppressWarnings("restriction")
public class DefaultAuthenticationUtil implements AuthenticationUtil
{
	private String	mUserName	= null;
	private String	mPassword	= null;

	public DefaultAuthenticationUtil()
	{
	}

	public DefaultAuthenticationUtil(String userName, String password)
	{
		mUserName = userName;
		mPassword = password;
	}

	/**
	 * @see com.dorvilix.splusserver.util.AuthenticationUtil#getUrlConnection(java.lang.String)
	 */
	public URLConnection getUrlConnection(String url)
		throws MalformedURLException, IOException
	{
		URLConnection urlConnection = null;

		// If either value is null or empty no connection is opened and null is returned; the log
		// shows the user name but masks the password as **** or <empty>.
		if (StringUtils.isEmpty(mUserName) || StringUtils.isEmpty(mPassword))
		{
			Log log = LogFactory.getLog(DefaultAuthenticationUtil.class);
			log.error("Empty userName or password: " + mUserName + ", "
				+ (StringUtils.isEmpty(mPassword) ? "<empty>" : "****"));
		}
		else
		{
			URL server = new URL(url);
			urlConnection = server.openConnection();
			String userNamePassword = mUserName + ":" + mPassword;

			// For example, user a and password b encode "a:b" to YTpi, giving the header value
			// Basic YTpi.
			String encoding = Base64.getEncoder().encodeToString(userNamePassword
				.getBytes());
			urlConnection.setRequestProperty("Authorization", "Basic "
				+ encoding);
		}

		return urlConnection;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String password)
	{
		this.mPassword = password;
	}

	public String getUserName()
	{
		return mUserName;
	}

	public void setUserName(String userName)
	{
		this.mUserName = userName;
	}

}
