/*
 * Helpers for building URL strings and reading URL content; the instance methods open connections
 * through a pluggable AuthenticationUtil (DefaultAuthenticationUtil unless set), while the static
 * reader uses a plain connection without credentials.
 */
package com.dorvilix.splusserver.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

public class UrlUtil {

	private AuthenticationUtil mAuthenticationUtil = new DefaultAuthenticationUtil();

	public UrlUtil() {
	}

	/**
	 * @param url
	 * @return true if the url could be opened and read
	 */
	public Boolean checkUrlConnection(String url) {
		Boolean result = Boolean.FALSE;
		try {
			// A null connection, returned when credentials are missing, and any IOException both
			// yield FALSE; TRUE means the input stream opened.
			URLConnection urlConnection = mAuthenticationUtil
					.getUrlConnection(url);

			// Simple GET
			if (urlConnection != null) {
				InputStream inputStream = urlConnection.getInputStream();
				result = Boolean.TRUE;
				inputStream.close();
			}
		} catch (IOException e) {

		}
		return result;
	}

	public URLConnection getUrlConnection(String url)
			throws MalformedURLException, IOException {
		return mAuthenticationUtil.getUrlConnection(url);
	}

	public String getStringFromUrl(String url) throws IOException {
		URLConnection urlConnection = getUrlConnection(url);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				urlConnection.getInputStream()));
		try {
			String line = null;
			StringBuffer result = new StringBuffer();
			// Lines are joined with no separator, so a body of "a", newline, "b" comes back as
			// "ab".
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			return result.toString();
		} finally {
			reader.close();
		}
	}

	/**
	 * 
	 * Helper method that takes in a host URL, and a host
	 * Path and generates a URL. For instance, if you have a host URL of 
	 * http://myhost.example:8080, and a host Path of myurl, this method would
	 * result in http://myhost.example:8080/myurl
	 * 
	 * @return Complete URL
	 */
	public static URL createUrlFromHostAndPath(String host, String path)
		throws MalformedURLException
	{
		return new URL(createUrlStringFromHostAndPath(host, path));
	}

	public static String createUrlStringFromHostAndPath(String host, String path)
	{
		String result = "";

		// Either part null or empty gives an empty string, which createUrlFromHostAndPath then
		// rejects with MalformedURLException.
		if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(path))
		{
			String separator = "";

			if ( host.charAt( host.length() - 1 ) != '/' )
			{
				separator = "/";
			}
			result = host + separator + path;
		}

		return result;
	}

	public static String readUrlResult( URL url )
		throws IOException
	{
		URLConnection urlConnection = url.openConnection();
		urlConnection.connect();
		BufferedReader reader = new BufferedReader
		( new InputStreamReader
		( urlConnection.getInputStream() ) );
		try
		{
			String line = null;
			StringBuffer result = new StringBuffer();
			// As in getStringFromUrl, line breaks are dropped from the result.
			while ( (line = reader.readLine()) != null )
			{
				result.append( line );
			}

			return result.toString();
		}
		finally
		{
			reader.close();
		}
	}

	public static String escapeUrl( String url )
	{
		String newUrl = url;
		try {
			// Encodes as HTML form data in UTF-8, so "a b/c" becomes "a+b%2Fc"; on failure the
			// input is returned unchanged.
			newUrl = URLEncoder.encode(url, "UTF-8");
		} catch( Exception ex ) {
		}

		return newUrl;
	}

	public AuthenticationUtil getAuthenticationUtil() {
		return mAuthenticationUtil;
	}

	public void setAuthenticationUtil(AuthenticationUtil authenticationUtil) {
		this.mAuthenticationUtil = authenticationUtil;
	}


}
