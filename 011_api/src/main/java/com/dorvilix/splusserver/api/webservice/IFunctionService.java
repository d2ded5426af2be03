package com.dorvilix.splusserver.api.webservice;

/**
 * interface for client and server calling interface between client and server 
 *
 */
public interface IFunctionService extends IWebServiceSecurity {
	
	/**
	 * Performs an eval.
	 *
	 * @param functionName
	 * @param packageName
	 * @param args Arguments to the function where the is the argument name and
	 * 		the value is the argument value ( xml format)
	 * @param dataSet
	 * @param async  
	 * @return SplusDataResult in xml format
	 * @throws Exception
	 */
	public String eval(String functionName, String packageName, String args ,
			String dataSet, boolean async) throws Exception;


	/**
	 * Gets a Job
	 *
	 * @param jobId
	 * @return
	 * @throws Exception
	 */
	public String getJob(String jobId) throws Exception;

}
