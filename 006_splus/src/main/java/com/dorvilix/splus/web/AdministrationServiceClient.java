package com.dorvilix.splus.web;

import com.dorvilix.splusserver.api.java.AdministrationService;
import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.IException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.ApiException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Wrapper for methods of the Administrative Service through the web interface.
 * Each of the methods of this class is prepared to interact with diferent versions of the 
 * Administrative Service. 
 */
public class AdministrationServiceClient {
  private static final String[] RESULT_NAMES = WebServiceClientUtilities.resultNames();
  private static final String EMPTY_STRING = WebServiceClientUtilities.emptyString();
  
  /**
   * Calls the getJob(String jobId) method of the Administrative Service through the web interface,
   * and returns a Vector with the result.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @param jobId
   * @return
   * @throws IException
   */
  public static Vector<String> getJobByJobId(String url, String user, String password, String jobId) throws IException {
    // Only ServerNotResponding, Generic and NotAuthenticated failures come back inside the Vector.
    // Any other IException from getJob reaches the caller as an exception.
    try {
      AdministrationService service = WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
      return WebServiceClientUtilities.splusDataResult2Vector(service.getJob(jobId), true);
    }catch (ServerNotRespondingException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (GenericException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (NotAuthenticatedException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }	
  }
  
  /**
   * Calls the getJobs() method of the Administrative Service through the web interface.
   * In the versions of the Administrative Service API supported by this method, this particular implementation 
   * is not supported by the server. So, this method returns the error wrapped in a Vector.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @return
   * @throws IException
   */
  public static Vector<String> getJobs(String url, String user, String password) throws IException {
    // Keep the IException catch last. Java rejects a catch clause that follows a catch of one of
    // its supertypes, so moving it up would make the narrower clauses unreachable.
    try {
    	// The returned service is discarded. The call is kept so that an unreachable server or bad
    	// credentials are reported as such, before the unsupported-method error.
    	WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
      // This is caught by the ApiException clause below, so callers receive it inside the Vector
      // and never as a thrown exception.
      throw new ApiException("This particular version of getJobs method is not supported by this version os the Administrative Service API");
    }catch (ServerNotRespondingException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (ApiException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (NotAuthenticatedException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (IException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }	
  }
  
  /**
   * Calls the getJobs(String user) method of the Administrative Service through the web interface,
   * and returns a Vector with the result.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @return
   * @throws IException
   */
  
  public static Vector<String> getJobsByUser(String url, String user, String password) throws IException {
    // Unlike getJobByJobId, every IException is turned into a Vector here, so server-side failures
    // are returned rather than thrown.
    try {
      AdministrationService service = WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
      // The login name is also the owner passed to getJobs, and there is no parameter for another
      // user's jobs. Success goes through splusJobs2Vector, while failures go through
      // splusDataResult2Vector.
      return WebServiceClientUtilities.splusJobs2Vector(service.getJobs(user));
    }catch (ServerNotRespondingException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (NotAuthenticatedException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (IException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }	
  }
  
  /**
   * Calls the getJobs(String user, String status) method of the Administrative Service through the web interface.
   * In the versions of the Administrative Service API supported by this method, this particular implementation 
   * is not supported by the server. So, this method returns the error wrapped in a Vector.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @return
   * @throws IException
   */
  
  public static Vector<String> getJobsByUserAndStatus(String url, String user, String password, String status) throws IException {
    try {
    	// status is never read. Only the connection and authentication are exercised before the
    	// unsupported error is returned in the Vector.
    	WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
      throw new ApiException("This particular version of getJobs method is not supported by this version os the Administrative Service API");
    }catch (ServerNotRespondingException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (ApiException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (NotAuthenticatedException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (IException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }	
  }
  
  /**
   * Calls the getJobs(String[] jobId) method of the Administrative Service through the web interface.
   * In the versions of the Administrative Service API supported by this method, this particular implementation 
   * is not supported by the server. So, this method returns the error wrapped in a Vector.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @return
   * @throws IException
   */
  
  public static Vector<String> getJobsByJobIds(String url, String user, String password, String[] jobIds) throws IException {
    try {
    	  // jobIds is never read. As in getJobs, the connection is checked and then the
    	  // unsupported error is returned in the Vector.
    	  WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
      throw new ApiException("This particular version of getJobs method is not supported by this version os the Administrative Service API");
    }catch (ServerNotRespondingException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (ApiException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (NotAuthenticatedException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }catch (IException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }	
  }
  
  /**
   * Calls the interrupt(String jobId) method of the Administrative Service through the web interface,
   * and returns a Boolean with the result.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @param jobId
   * @return
   * @throws IException
   */
  
  public static Boolean interrupt(String url, String user, String password, String jobId) throws IException {
    // There is no catch here. Every failure, including an unreachable server or bad credentials,
    // reaches the caller as an IException instead of a wrapped Vector.
    AdministrationService service = WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
    return service.interrupt(jobId);
  }
  
  /**
   * Calls the purge(String jobId) method of the Administrative Service through the web interface,
   * and returns a Boolean with the result.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @param jobId
   * @return
   * @throws IException
   */
  
  public static Boolean purgeByJobId(String url, String user, String password, String jobId) throws IException {
    // Failures are handled as in interrupt. The Boolean comes straight from the server's purge.
    AdministrationService service = WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
    return service.purge(jobId);
  }
  
  /**
   * Calls the purge(String user, String status) method of the Administrative Service through the web interface.
   * In the versions of the Administrative Service API supported by this method, this particular implementation 
   * is not supported by the server. So, this method throws a GenericException.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @return
   * @throws IException
   */
  
  public static Boolean purgeByUserAndStatus(String url, String user, String password, String status) throws IException {
    try {
    		// status is never read. Connection or authentication failures from this call propagate
    		// unchanged; only the unsupported-method ApiException is logged and converted below.
    		WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
      throw new ApiException("This method is not supported by this version of the Administrative Service API");
    }catch (ApiException e) {
      WebServiceClientUtilities.logException(AdministrationServiceClient.class, e);
      // The GenericException is built from the message alone.
      throw new GenericException(e.getMessage());
    }
  }
  
  /**
   * Calls the getServerTime() method of the Administrative Service through the web interface,
   * and returns a String with the result.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @return
   * @throws IException
   */
  
  public static String getServerTime(String url, String user, String password) throws IException {
    AdministrationService service = WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
    Date serverTime = service.getServerTime();
    // This is the same pattern ExpressionServiceClient.scheduledEval parses, so the string can be
    // passed back as a schedule date. No time zone is set, so output is in the JVM default zone,
    // with its abbreviation from 'z'. SimpleDateFormat keeps mutable state, so it is created per
    // call instead of being shared.
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
    return sdf.format(serverTime);
  }
  
  /**
   * Calls the getServerName() method of the Administrative Service through the web interface.
   * In the versions of the Administrative Service API supported by this method, this particular implementation 
   * is not supported by the server. So, this method throws a GenericException.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @return
   * @throws IException
   */
  
  public static String getServerName(String url, String user, String password) throws IException {
    try {
    		// Only the connection and authentication are checked. The server name is never
    		// requested.
    		WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
      throw new ApiException("This method is not supported by this version of the Administrative Service API");
    }catch (ApiException e) {
      WebServiceClientUtilities.logException(AdministrationServiceClient.class, e);
      throw new GenericException(e.getMessage());
    }
  }
  
  /**
   * Calls the getJobTextOutput(String jobId, long timeout) method of the Administrative Service through the web interface.
   * In the versions of the Administrative Service API supported by this method, this particular implementation 
   * is not supported by the server. So, this method throws a GenericException.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @return
   * @throws IException
   */
  
  public static String getJobTextOutput(String url, String user, String password, String jobId, long timeout) throws IException {
    try {
    		// jobId and timeout are never read. If the connection succeeds, the call ends in a
    		// GenericException.
    		WebServiceClientUtilities.getAdministrativeServiceObject(url, user, password);
      throw new ApiException("This method is not supported by this version of the Administrative Service API");
    }catch (ApiException e) {
      WebServiceClientUtilities.logException(AdministrationServiceClient.class, e);
      throw new GenericException(e.getMessage());
    }
  }
  
  /**
   * JUST FOR TESTING - DO NOT USE IN PRODUCTION
   * @param args
   * @throws IException
   */
  
  public static void main(String[] args) throws IException {
    // This test driver runs against a live server. It interrupts job 719 and purges job 731 there,
    // so running it changes server state.
    String url = System.getProperty("splus.server.url", "http://localhost:8080");
    String user = "test";
    String password = "test";
    String jobId = "719";
    Vector<String> job = getJobByJobId(url, user, password, jobId);
    Vector<String> jobs = getJobsByUser(url, user, password);
    Boolean result;
    result = interrupt(url, user, password, jobId);
    result = purgeByJobId(url, user, password, "731");
    jobs = getJobsByUser(url, user, password);
    String serverTime = getServerTime(url, user, password);
    System.out.println("stop here");
  }
}
