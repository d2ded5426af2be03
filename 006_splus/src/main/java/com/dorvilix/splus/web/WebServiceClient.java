/*
 * Calls the S+Server administration and expression services directly and flattens each
 * SplusDataResult into a fixed-shape Vector for a web caller. queryServer, queryExpressionService
 * and callExpressionService turn the server exceptions they catch into a result carrying only an
 * error message via handleSevereException, instead of propagating them. packageSplusDataResult
 * then builds the Vector: the column-name array first, then ten values, with nulls turned into
 * empty strings. main exercises these calls against the URL in the splus.server.url property.
 */
package com.dorvilix.splus.web;

import com.dorvilix.splusserver.api.java.AdministrationService;
import com.dorvilix.splusserver.api.java.ExpressionService;
import com.dorvilix.splusserver.configuration.ServerPropertyManager;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusJobs;
import com.dorvilix.splusserver.exception.IException;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.exception.api.BridgeException;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * UTILITY CLASS FOR TESTING THE WEB INTERFACE OF SPLUS SERVER
 *                      NOT IN PRODUCTION
 */

public class WebServiceClient {
  
  public static Vector queryServer(String url, String user, String password) {
    
    // Holds one packaged Vector per job, so the caller gets a Vector of Vectors.
    final Vector results;
    List splusJobs = null;
    
    try {
      AdministrationService aService = new AdministrationService(user, password, url);
  
      Method m;
      SplusJobs sJobs = null;
      
      // getJobs has a different signature depending on the server API version
      try {
         // The two-parameter getJobs is tried first; only a NoSuchMethodException moves on to the
         // one-parameter form.
         m = aService.getClass().getMethod("getJobs", String.class, String.class);
         sJobs = (SplusJobs) m.invoke(aService, null, null);
      }catch (NoSuchMethodException e) {
        try {
          m = aService.getClass().getMethod("getJobs", String.class);
          // The cast makes null a single argument; a bare null would be read as the whole varargs
          // array, meaning no arguments, and the call would not match the one-parameter method.
          sJobs = (SplusJobs) m.invoke(aService, (Object) null);
        }catch (NoSuchMethodException e1) {
          splusJobs = new Vector();
          splusJobs.add(handleSevereException(e));
        }catch (IllegalAccessException | InvocationTargetException e1) {
          splusJobs = new Vector();
          splusJobs.add(handleSevereException(e1));
        }
    }catch (IllegalArgumentException e) {
      splusJobs = new Vector();
      splusJobs.add(handleSevereException(e));
    }catch (IllegalAccessException e) {
      splusJobs = new Vector();
      splusJobs.add(handleSevereException(e));
    }catch (InvocationTargetException e) {
      splusJobs = new Vector();
      splusJobs.add(handleSevereException(e));
    }
    // sJobs stays null whenever reflection failed, which keeps the one-element error list built in
    // a catch.
    if (sJobs != null) {
      splusJobs = sJobs.getJobs(); 
    }
      
  }catch (ApiException e) {
    // Server failures before any job list is read become a single error entry, so the caller still
    // receives one packaged row.
    splusJobs = new Vector();
    splusJobs.add(handleSevereException(e));
  }catch (NotAuthenticatedException e) {
    splusJobs = new Vector();
    splusJobs.add(handleSevereException(e));
  }catch (IException e) {
    splusJobs = new Vector();
    splusJobs.add(handleSevereException(e));
  }

  
  results = new Vector();
  
  // If the invoked method returned null, or getJobs() returns null, splusJobs stays null and an
  // empty Vector is returned.
  for(int i = 0; splusJobs != null && i < splusJobs.size(); i++) {
      
      // The cast requires every list element to be a SplusDataResult; the error entries added
      // above are.
      results.add(packageSplusDataResult((SplusDataResult)splusJobs.get(i)));
  }
  
  return results;
}

  public static Vector queryExpressionService(String url, String user, String password,

      String jobId) {
    SplusDataResult job = null;
    try {
      ExpressionService eService = new ExpressionService(user, password, url);
      // On failure job becomes an error result, so the returned Vector has the same eleven-element
      // shape as a real job.
      job = eService.getJob(jobId);
    } catch (ApiException e) {
      job = handleSevereException(e);
    } catch (NotAuthenticatedException e) {
      job = handleSevereException(e);
    } catch (IException e) {
      job = handleSevereException(e);
    }
    
    return packageSplusDataResult(job);
  }

  public static Vector callExpressionService(String url, String user, String password, String expression,

      boolean assignResult) {
    SplusDataResult result = null;
    try {
      ExpressionService eService = new ExpressionService(user, password, url);
      result = eService.eval(expression, assignResult ? Boolean.TRUE : Boolean.FALSE);
      
    } catch (ApiException e) {
      result = handleSevereException(e);
    } catch (NotAuthenticatedException e) {
      result = handleSevereException(e);
    } catch (IException e) {
      result = handleSevereException(e);
    }
    
    return packageSplusDataResult(result);
  }

  private static SplusDataResult handleSevereException(Exception e) {
    
    // The logger name is the Class.toString() form, "class
    // com.dorvilix.splus.web.WebServiceClient", not the bare class name. Logging configuration
    // must use that string.
    Logger.getLogger(WebServiceClient.class.toString()).log(Level.SEVERE,e.getMessage(),e);
    
    // A fresh result is used so nothing from the failed call leaks into the returned data.
    SplusDataResult result = getSplusDataResultInstance();
    
    result.setError(getErrorMessage(e));
    
    return result;
  }
  
  /**
   * Names are offset by one from the packaged values: name i describes element i+1, e.g. "jobId"
   * at 3 labels element 4 and "resultSpxml" at 9 labels element 10.
   */
  private static String[] RESULT_NAMES = { "splusCode", "created", "createdBy", "jobId", "status", "resultsDir",
      "error", "warnings", "output", "resultSpxml" };

  private static String DEFAULT_ERROR_MESSAGE = "Server Error";
  
  /**
   * Returns the exception's own message when present; only a null message is replaced, by the
   * first matching type in the order below. E.g. a ServerNotRespondingException with no message
   * yields "Server Not Responding".
   */
  protected static String getErrorMessage(Exception e) {
    
    String error = e.getMessage();
    
    if(error == null) {
    
      if(e instanceof ServerNotRespondingException) {
        error = "Server Not Responding";
      } else if(e instanceof NotAuthenticatedException) {
        error = "Invalid Credentials";
      } else if(e instanceof JobDoesNotExistException) {
        error = "Job Does Not Exist On Server";
      } else if(e instanceof BridgeException) {
        error = "Server Bridge Exception";
      } else {
        error = DEFAULT_ERROR_MESSAGE;
      }
    }
    
    return error;
  }
  
  private static Vector packageSplusDataResult(SplusDataResult result) {
    
    Vector vResult = new Vector();
    
    // Element 0 is the name array itself, not a string, so value indices start at 1.
    vResult.add(RESULT_NAMES);
    
    if(result != null) {
      vResult.add( result.getCode() );
      vResult.add( result.getCreated() );
      vResult.add( result.getCreatedBy() );
      vResult.add( result.getJobId() );
      // Status is stored as the enum constant's name.
      vResult.add( result.getStatus() != null ? result.getStatus().name() : null );
      vResult.add( result.getResultsDir() );
      vResult.add( result.getError() );
      vResult.add( result.getWarnings() );
      vResult.add( result.getTextOutput() );
      try {
      // Element 10 is the return value written as XML by Castor with the server's mapping; every
      // branch below adds exactly one element for it.
      if(result.hasReturnValue() && result.getReturnValue() != null) {
        try {
          
          StringWriter s = new StringWriter();
          
          Marshaller marshall = new Marshaller(s);
          
          marshall.setMapping( ServerPropertyManager.getXmlMapping());
          
          marshall.marshal(result.getReturnValue().getSplusValue());
          
          vResult.add(s.toString());
        } catch (IOException e) {
          // The error result returned here is discarded; the failure is only logged and the slot
          // left null.
          handleSevereException(e);
          vResult.add(null);
        } catch (MappingException e) {
          handleSevereException(e);
          vResult.add(null);
        } catch (MarshalException e) {
          handleSevereException(e);
          vResult.add(null);
        } catch (ValidationException e) {
          handleSevereException(e);
          vResult.add(null);
        }
      } else {
        vResult.add(null);
      }
      } catch(NullPointerException e) {
      vResult.add(null);
    }
      
      // i runs from 1 through 10, so all ten values, including the XML slot, turn from null into
      // "".
      for(int i = 1; i < RESULT_NAMES.length +1; i++) {
        if(vResult.get(i) == null) {
          vResult.set(i, "");
        }
      }
    } else {
      // A null result gets ten empty strings, giving the same eleven-element shape as a filled
      // one.
      for(int i = 0; i < RESULT_NAMES.length; i++) {
        vResult.add("");
      }
    }
    
    return vResult;
  }
  
  private static SplusDataResult getSplusDataResultInstance() {
    SplusDataResult result = new SplusDataResult();
    // All four flags start false; handleSevereException only sets the error text afterwards.
    result.setHasError(false);
    result.setHasReturnValue(false);
    result.setHasTextOutput(false);
    result.setHasWarnings(false);
    
    return result;
  }
  
  public static void main(String[] args) {

    Vector result;
    String host = System.getProperty("splus.server.url", "http://localhost:8080");
    
    System.out.println(callExpressionService(host, "test", "fooasdf", "source(auto.print=T, echo=T, exprs.literal={1})", false));

    result = callExpressionService(host, "test", "foo", "2:10", false);
    result = callExpressionService(host, "test", "foo", "2:10", false);
    result = callExpressionService(host, "test", "foo", "2:10", false);
    
    result = null;
    
    try {
      ExpressionService expr = new ExpressionService("admin", "admin", host);
      SplusDataResult tmp = expr.eval("1:10\nvalidate()\n1:10\n", true);
      // Pauses ten seconds before fetching the job created by the eval with assignResult true, by
      // its job id.
      Thread.sleep(10000);
      SplusDataResult jres = (new ExpressionService("admin", "admin", host)).getJob(tmp.getJobId());
      String out = jres.getCode();
      System.out.println(out);
      System.out.println(jres.getTextOutput());
      tmp = (new ExpressionService("admin", "admin", host)).eval("1:10\nvalidate()\n1:10\n", false);
      out = tmp.getCode();
      
      System.out.println(out);
      
      // Any exception in this block skips the remaining prints of the block without output.
      System.out.println(tmp.getTextOutput());
    } catch (Exception e) {
      
    }
    
    
    result = queryExpressionService(host, "admin", "admin", "487");
    // Index 9 is the text output, per the offset described at RESULT_NAMES.
    String resxml = (String)(result.get(9));
    
  System.out.println(queryExpressionService(host, "admin", "admin", "487").get(9));

    System.out.println(callExpressionService(host, "sampleuser", "foo", "", true));
    result = callExpressionService(host, "sampleuser", "foo", "lm(fuel.frame)", false);
    System.out.println(result.get(9));
    result = callExpressionService(host, "admin", "admin", "lm(fuel.frame)", true);
    queryServer(host, "admin", "admin");
  
    System.out.println(result);
    System.out.println(queryExpressionService(host, "admin", "admin", "487"));
    // Index 4 of the last result is its job id, reused to query that job with several credential
    // pairs.
    System.out.println(queryExpressionService(host, "admin", "admin", (String)result.get(4)));
    System.out.println(queryExpressionService(host, "test", "test", (String)result.get(4)));
    System.out.println(queryExpressionService(host, "admin", "test", (String)result.get(4)));
    
    System.out.println(callExpressionService(host, "sampleuser", "foo", "1:5", false));
    System.out.println(callExpressionService(host, "sampleuser", "foo", "list(a=1)$a", false));
    System.out.println(callExpressionService(host, "sampleuser", "foo", "validate()", false));
    System.out.println(callExpressionService(host, "sampleuser", "foo", "{\nx<-5\nx}", true));
    System.out.println(callExpressionService(host, "sampleuser", "foo", "\"asdf\"", true));
  }

}
