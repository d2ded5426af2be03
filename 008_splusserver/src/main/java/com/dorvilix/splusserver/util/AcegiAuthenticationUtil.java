/*
 * Opens a URL connection that carries HTTP Basic credentials taken from the user in the current
 * Acegi security context, so an outgoing request is made as the logged-in user.
 */
package com.dorvilix.splusserver.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.userdetails.UserDetails;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

/**
 * AuthenticationUtil that uses Acegi Security to authenticate.
 *
 */
@SuppressWarnings("restriction")
public class AcegiAuthenticationUtil implements AuthenticationUtil
{

	/**
	 * @see com.dorvilix.splusserver.util.AuthenticationUtil#getUrlConnection(java.lang.String)
	 */
	public URLConnection getUrlConnection(String url)
		throws MalformedURLException, IOException
	{
		URLConnection urlConnection = null;
		Object principal = SecurityContextHolder.getContext().getAuthentication()
			.getPrincipal();
		// When the principal is missing or is not a UserDetails, only an error is logged and the
		// method returns null, so callers must check for null before using the connection.
		if (principal == null || !(principal instanceof UserDetails))
		{
			Log log = LogFactory.getLog(AcegiAuthenticationUtil.class);
			log.error("Null or invalid principal: " + principal);
		}
		else
		{
			UserDetails userDetails = (UserDetails) principal;
			URL server = new URL(url);
			urlConnection = server.openConnection();
			String userNamePassword = userDetails.getUsername() + ":"
				+ userDetails.getPassword();

			// The header value is the Base64 form of "name:password", built with the platform
			// default charset.
			String encoding = Base64.getEncoder().encodeToString(userNamePassword
				.getBytes());
			urlConnection.setRequestProperty("Authorization", "Basic "
				+ encoding);
		}

		return urlConnection;
	}

}
