/*
 * Contract for opening a URL connection that already carries the caller's authentication.
 */
package com.dorvilix.splusserver.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLConnection;

public interface AuthenticationUtil
{
	public URLConnection getUrlConnection(String url)
		throws MalformedURLException, IOException;
}
