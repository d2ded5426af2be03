package com.dorvilix.splus.web;

import com.dorvilix.splusserver.api.java.ExpressionService;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.IException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Client of the Expression Service through web interfaces. It's prepared to interact with diferent versions
 * of the Expression Service API.  
 */
public class ExpressionServiceClient {
  /**
   * Calls the eval(expression, assignResult) method of the Expression Service through the web interface.
   * Returns a Vector with the returned values.
   * You need to pass connection information, an expression to be evaluated and say if the result should be assigned
   * to a global variable in S+ (assignResult = true) or not (assignResult = false) 
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @param expression
   * @param assignResult
   * @return
   * @throws IException
   */
  
  public static Vector<String> eval(String url, String user, String password, String expression, String assignResult) throws IException {
    // Every IException, including the three listed first, comes back inside the Vector. Despite
    // the throws clause, only unchecked exceptions escape. IException must stay the last catch, or
    // Java rejects the narrower clauses after it.
    try {
      ExpressionService expressionService = WebServiceClientUtilities.getExpressionService(url, user, password);
      // Boolean.valueOf(String) is true only for "true" in any letter case. "TRUE" gives true,
      // while "yes", "1" or null give false.
      SplusDataResult result =  expressionService.eval(expression, Boolean.valueOf(assignResult));
      return WebServiceClientUtilities.splusDataResult2Vector(result, true);
    } catch (ServerNotRespondingException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    } catch (NotAuthenticatedException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    } catch (GenericException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    } catch (IException e) {
     return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }
  }
  
  /**
   * Calls the eval(expression, date) method of the Expression Service through the web interface.
   * Returns a Vector with the returned values.
   * You need to pass connection information, an expression to be evaluated and a date in which the expression
   * should be evaluated. This will call a scheduled execution of the expression. 
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @param expression
   * @param dateString - date in the format MM/dd/yyyy HH:mm:ss z
   * @return
   * @throws IException
   */
  
  public static Vector<String> scheduledEval (String url, String user, String password, String expression, String dateString) throws IException {
    try {
      // This must match the pattern AdministrationServiceClient.getServerTime formats. The date is
      // parsed before connecting, so a malformed date is reported without contacting the server.
      // Parsing is lenient by default, so month 13 rolls over into January of the next year. A
      // null dateString throws NullPointerException, not ParseException, and is not caught.
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
      Date date = sdf.parse(dateString);
      ExpressionService expressionService = WebServiceClientUtilities.getExpressionService(url, user, password);
      SplusDataResult result =  expressionService.eval(expression, date);
      return WebServiceClientUtilities.splusDataResult2Vector(result, true);
    } catch (ParseException e) {
      // A parse failure is wrapped like a server error, so the caller also sees it in the Vector.
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    } catch (ServerNotRespondingException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    } catch (NotAuthenticatedException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    } catch (GenericException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    } catch (IException e) {
      return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
    }
  }
  
  /**
   * Calls the getJob(jobId) method of the Expression Service through the web interface.
   * Returns a Vector with the returned values.
   * You need to pass connection information, and the jobId to the job you wish to get info on.
   * @param url - HTTP url of the S+Server
   * @param user - user name to be authenticated at the S+Server
   * @param password - password of the user
   * @param jobId
   * @return
   * @throws IException
   */
  
  public static Vector<String> getJobByJobId (String url, String user, String password, String jobId) throws IException {
      try {
          // This goes through the Expression Service's getJob.
          // AdministrationServiceClient.getJobByJobId fetches an id through the Administration
          // Service and lets other IExceptions propagate.
          ExpressionService expressionService = WebServiceClientUtilities.getExpressionService(url, user, password);
          SplusDataResult result =  expressionService.getJob(jobId);
          return WebServiceClientUtilities.splusDataResult2Vector(result, true);
        } catch (ServerNotRespondingException e) {
          return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
        } catch (NotAuthenticatedException e) {
          return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
        } catch (GenericException e) {
          return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
        } catch (IException e) {
          return WebServiceClientUtilities.splusDataResult2Vector(WebServiceClientUtilities.wrapExceptionInDataResult(e), true);
        }
  }
  
  public static void main(String[] args) {
  }
}
