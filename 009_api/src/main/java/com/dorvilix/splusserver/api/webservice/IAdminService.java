/*
 * Admin operations on server jobs, which AdminServiceWSClient carries out as remote web-service
 * calls by operation name.
 */
package com.dorvilix.splusserver.api.webservice;

public interface IAdminService extends IWebServiceSecurity {

	public String getJob(String jobId) throws Exception;
	
	public String getJobs(String userid) throws Exception;

	/**
	 * AdminServiceWSClient returns true only when the reply string is "true", in any letter case.
	 */
	public boolean interrupt(String jobId) throws Exception;
	
	public boolean purge(String jobId) throws Exception;   
}
