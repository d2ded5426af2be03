package com.dorvilix.splusserver.api.webservice;

import com.dorvilix.splusserver.util.UrlUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class ExpressionServiceWSClient extends WebServiceClientCommon implements IExpressionService {

	private static final long serialVersionUID = 1L;	
	
	/**
	 * This is the configuration key name, not an endpoint URL; the superclass constructor receives
	 * the key itself.
	 */
	public static final String WEBSERVICE_URL = "expression.webservice.url";

	/**
	 * Constructs a new Client whose URL endpoint is taken from the
	 * configuration entry <code>WEBSERVICE_URL</code>.
	 * 
	 * @throws MalformedURLException
	 *             If the configured endpoint is not a valid URL
	 */
	public ExpressionServiceWSClient() throws MalformedURLException {
		super(WEBSERVICE_URL);
	}

	/**
	 * Constructs a new Client based on the supplied <code>serviceUrl</code>.
	 * 
	 * @param serviceUrl
	 *            URL pointing to a <code>Splus server</code> instance e.g.
	 *            "http://localhost:8080/SplusServer"
	 * @throws MalformedURLException
	 *             If endpoint cannot be obtained from the <code>serviceUrl</code>
	 */
	public ExpressionServiceWSClient(String serviceUrl)
			throws MalformedURLException {
		// The endpoint is the URL built from serviceUrl and the "SplusServer" path with
		// "/services/ExpressionService" appended. The URL constructor throws MalformedURLException
		// for an invalid result.
		super(new URL(UrlUtil.createUrlFromHostAndPath(serviceUrl,
				"SplusServer") + "/services/ExpressionService"));
	}

	/**
	 * Constructs new Webservice Client with the supplied endpoint.
	 * 
	 * @param serviceEndpointURI
	 *            endpoint of the webservice.
	 */
	public ExpressionServiceWSClient(URL serviceEndpointURI) {
		super(serviceEndpointURI);

	}

	@Override
	public String eval(String cmd, boolean isAsync) throws Exception {
		// The operation name and argument order must match the remote "eval" operation: command
		// first, then the flag boxed as Boolean.
		return invokeCall("eval", new Object[] { cmd,
				new Boolean(isAsync) });
	}

	@Override
	public String getJob(String jobId) throws Exception {
		return invokeCall("getJob", new Object[] { jobId });
	}
}
