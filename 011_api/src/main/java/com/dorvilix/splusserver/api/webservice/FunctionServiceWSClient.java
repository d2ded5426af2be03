package com.dorvilix.splusserver.api.webservice;

import com.dorvilix.splusserver.util.UrlUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * that's the client API to call function externally from other java program. 
 *
 */
public class FunctionServiceWSClient  extends WebServiceClientCommon implements IFunctionService {

	private static final long serialVersionUID = 1L;
	
	/** webservice url property name */
	public static final String  WEBSERVICE_URL = "function.webservice.url";

	/**
	 * constructor that reads the service url from the property
	 *
	 * @throws MalformedURLException URL format issue
	 */
	public FunctionServiceWSClient () throws MalformedURLException
	{
		// The base class resolves this property name into the endpoint.
		super(WEBSERVICE_URL);
	}
	
	/**
	 * constructor that used arguments called at runtime
	 *
	 * @param serviceUrl the serviceUrl
	 *
	 * @throws MalformedURLException URL format issue
	 */
	public FunctionServiceWSClient (String serviceUrl) throws MalformedURLException
	{
		// The service path is appended after the host and context are combined.
		super(new URL(UrlUtil.createUrlFromHostAndPath(serviceUrl, "SplusServer") + "/services/FunctionService" ));
	}

	/**
	 * constructor that used arguments called at runtime
	 *
	 * @param serviceUrl the serviceUrl
	 */
	public FunctionServiceWSClient (URL serviceUrl)
	{
		super(serviceUrl);
	}

	public String eval(String functionName, String packageName, String params, String inputData, boolean isAsync) throws Exception
	{
		// The array order must match the server's eval parameters.
		return invokeCall("eval", new Object [] { functionName, packageName,  params, inputData, new Boolean (isAsync)}); 
	}
	
	public String getJob(String jobId) throws Exception
	{
		return  invokeCall("getJob", new Object [] { jobId }); 
		 
	}

}
