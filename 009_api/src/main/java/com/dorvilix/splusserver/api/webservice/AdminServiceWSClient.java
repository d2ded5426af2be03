package com.dorvilix.splusserver.api.webservice;

import com.dorvilix.splusserver.util.UrlUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class AdminServiceWSClient extends WebServiceClientCommon implements IAdminService {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	
	public static final String WEBSERVICE_URL = "admin.webservice.url";
	/** uses the WEBSERVICE_URL property key */
	public AdminServiceWSClient() throws MalformedURLException {
		super(WEBSERVICE_URL);
	}
	
	/**
	 * Set up proxy object for the server with the specified URL
	 * @param serviceUrl the server host
	 */
	public AdminServiceWSClient(String serviceUrl) throws MalformedURLException {
		// The service path is appended after the host-and-context URL; a malformed result throws
		// MalformedURLException.
		super(new URL(UrlUtil.createUrlFromHostAndPath(serviceUrl, "SplusServer") + "/services/AdminService"));
	}

	/**
	 * Webservice client constructor
	 * @param serviceEndpointURI the webservice endpoint URL
	 */
	public AdminServiceWSClient(URL serviceEndpointURI) {
		super(serviceEndpointURI);
	}

	
	@Override
	public String getJob(String jobId) throws Exception {
		// Arguments go positionally in an Object array under the operation name.
		return invokeCall("getJob", new Object[] { jobId });
	}

	@Override
	public String getJobs(String userid) throws Exception {
		return invokeCall("getJobs", new Object[] { userid });
	}

	@Override
	public boolean interrupt(String jobId) throws Exception {
		// new Boolean(String) is true only for "true", ignoring case; any other reply, null
		// included, gives false.
		Boolean val = new Boolean(invokeCall("interrupt", new Object[] { jobId }));
		return (val != null ? val : false);
	}

	@Override
	public boolean purge(String jobId) throws Exception {
		// Same parsing as interrupt: only a "true" reply counts.
		Boolean val = new Boolean(invokeCall("purge", new Object[] { jobId }));
		return (val != null ? val : false);
	}
}
