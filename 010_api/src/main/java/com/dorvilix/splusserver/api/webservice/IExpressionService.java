package com.dorvilix.splusserver.api.webservice;

public interface IExpressionService extends IWebServiceSecurity {
	/**
	 * Allows remote Evaluation of S+ commands.
	 * 
	 * @param cmd
	 *            Command to execute
	 * @param isAsync
	 *            Flag determines if the request is a synchronous or
	 *            asynchronous request.
	 * @return XML result of the evaluation
	 * @throws Exception
	 */
	public String eval(String cmd, boolean isAsync) throws Exception;

	/**
	 * gets the results of a job that is being executed on the SplusServer
	 * 
	 * @param jobId
	 *            The id of the job
	 * @return XML result of the job
	 * @throws Exception
	 */
	public String getJob(String jobId) throws Exception;

}
