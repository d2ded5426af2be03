/*
 * Static helpers for clients of the splus server web services: they open AdministrationService or
 * ExpressionService connections, log and normalise exceptions, and flatten SplusDataResult and
 * SplusJobs objects into string Vectors. The flattened form uses a fixed layout of ten cells per
 * result, in RESULT_NAMES order, optionally preceded by those ten names as a header. Failures can
 * be returned as results instead of thrown through wrapExceptionInDataResult or
 * wrapExceptionInSplusJobs, whose error text comes from getErrorMessage.
 */
package com.dorvilix.splus.web;

import com.dorvilix.splusserver.api.java.AdministrationService;
import com.dorvilix.splusserver.api.java.ExpressionService;
import com.dorvilix.splusserver.configuration.ServerPropertyManager;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusJobs;
import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.JobDoesNotExistException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.exception.api.BridgeException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public class WebServiceClientUtilities {

    private static final String EMPTY_STRING = "";
    /**
     * Column names for the flattened vector. Their order must match the order in which
     * splusDataResult2Vector adds values, and their count of ten sets how many cells each result
     * takes, including empty ones.
     */
    private static final String[] RESULT_NAMES  = {"splusCode",
        "created",
        "createdBy",
        "jobId",
        "status",
        "resultsDir",
        "error",
        "warnings",
        "output",
        "resultSpxml"
    };
    
       private static final String DEFAULT_ERROR_MESSAGE = "Server Error";
    

    public WebServiceClientUtilities() {
    }

    public static final String DATE_TIME_PATTERN = "MM/dd/yyyy HH:mm:ss z";  




    /**
     * Returns the shared array itself, so anything a caller writes into it changes the header that
     * every later conversion emits.
     */
    protected static String[] resultNames() {
        return RESULT_NAMES;
    }
    
    protected static String emptyString() {
        return EMPTY_STRING;
    }
    
        
    /**
     * Keeps the exception's own message when it has one. Only a null message is replaced: the
     * known types are checked in order, the first match wins, and anything else gets
     * DEFAULT_ERROR_MESSAGE. For example, a NotAuthenticatedException with no message gives
     * "Invalid Credentials".
     */
    protected static String getErrorMessage(Exception e) {
            
        String message = e.getMessage();
        
        if (message == null) {
            if (e instanceof ServerNotRespondingException) {
                message =  "Server Not Responding";
            } else if (e instanceof NotAuthenticatedException) {
                message =  "Invalid Credentials";
            } else if (e instanceof JobDoesNotExistException) {
                message =  "Job Does Not Exist On Server";
            } else if (e instanceof BridgeException) {
                message =  "Server Bridge Exception";
            } else
                message =  DEFAULT_ERROR_MESSAGE;
        }
        
        return message;       
    }

    /**
     * A null password selects the URL-only constructor, and username is then ignored.
     * ServerNotRespondingException and NotAuthenticatedException are logged and rethrown
     * unchanged. An ApiException is logged and replaced by a GenericException carrying only its
     * message, so callers see just the declared exception types.
     */
    protected static AdministrationService getAdministrativeServiceObject(String webServiceURL, String username, String password) throws ServerNotRespondingException, GenericException, NotAuthenticatedException {
        AdministrationService adminObject;
        try {
            if (password == null) {
                adminObject = new AdministrationService(webServiceURL);
            } else {
                adminObject = new AdministrationService(username, password, webServiceURL);
            }
        } catch (ServerNotRespondingException e) {
            logException(WebServiceClientUtilities.class, e);
            throw e;
        } catch (ApiException e) {
            logException(WebServiceClientUtilities.class, e);
            throw new GenericException(e.getMessage());
        } catch (NotAuthenticatedException e) {
            logException(WebServiceClientUtilities.class, e);
            throw e;
        }

        return adminObject;
    }

    /**
     * Same credential choice and exception handling as getAdministrativeServiceObject, applied to
     * ExpressionService.
     */
    protected static ExpressionService getExpressionService(String webServiceURL, String username, String password) throws ServerNotRespondingException, GenericException, NotAuthenticatedException {
        try {
            ExpressionService expressionService;
            if (password == null) {
                expressionService = new ExpressionService(webServiceURL);
            } else {
                expressionService = new ExpressionService(username, password, webServiceURL);
            }
            return expressionService;
        } catch (ServerNotRespondingException e) {
            logException(WebServiceClientUtilities.class, e);
            throw e;
        } catch (ApiException e) {
            logException(WebServiceClientUtilities.class, e);
            throw new GenericException(e.getMessage());
        } catch (NotAuthenticatedException e) {
            logException(WebServiceClientUtilities.class, e);
            throw e;
        }
    }

    /**
     * Logs at SEVERE under a logger named after the given class, passing the exception so that its
     * stack trace is recorded.
     */
    protected static void logException(Class theClass, Exception e) {
        Logger.getLogger(theClass.getName()).log(Level.SEVERE, e.getMessage(), e);
    }

    /**
     * Builds one flat vector: the ten names once, then ten values per job, with no repeated
     * header. Two jobs give 10 + 20 = 30 entries.
     */
    protected static Vector<String> splusJobs2Vector(SplusJobs theJobs) {

        Vector<String> vector = new Vector<String>();

        for (int i = 0; i < RESULT_NAMES.length; i++) {
            vector.add(RESULT_NAMES[i]);
        }

        // theJobs and its job list are read here without null checks.
        List jobs = theJobs.getJobs();

        for (int i = 0; i < jobs.size(); i++) {
            vector.addAll(splusDataResult2Vector((SplusDataResult) jobs.get(i), false));
        }

        return vector;
    }

    /**
     * Flattens one result into ten strings in RESULT_NAMES order, preceded by the names when
     * includeColumnNames is true, which gives 20 entries. Each null field becomes an empty string.
     * A null result becomes ten empty strings, so the cell count per result never changes.
     */
    protected static Vector<String> splusDataResult2Vector(SplusDataResult theDataResult, Boolean includeColumnNames) {
        Vector<String> vector = new Vector<String>();
        if (includeColumnNames) {
            for (int i = 0; i < RESULT_NAMES.length; i++) {
                vector.add(RESULT_NAMES[i]);
            }
        }

        if (theDataResult != null) {
            vector.add((theDataResult.getCode() != null) ? theDataResult.getCode() : emptyString());
            vector.add((theDataResult.getCreated() != null) ? theDataResult.getCreated() : emptyString());
            vector.add((theDataResult.getCreatedBy() != null) ? theDataResult.getCreatedBy() : emptyString());
            vector.add((theDataResult.getJobId() != null) ? theDataResult.getJobId() : emptyString());
            // Status is stored as the name of its enum constant.
            vector.add((theDataResult.getStatus() != null) ? theDataResult.getStatus().name() : emptyString());
            vector.add((theDataResult.getResultsDir() != null) ? theDataResult.getResultsDir() : emptyString());
            vector.add((theDataResult.getError() != null) ? theDataResult.getError() : emptyString());
            vector.add((theDataResult.getWarnings() != null) ? theDataResult.getWarnings() : emptyString());
            vector.add((theDataResult.getTextOutput() != null) ? theDataResult.getTextOutput() : emptyString());

            try {
                // The tenth cell holds the splus value of the return value, serialised to XML by
                // Castor with the server's mapping. It is filled only when hasReturnValue is true
                // and a return value exists.
                if (theDataResult.hasReturnValue() && theDataResult.getReturnValue() != null) {
                    try {                      
                        StringWriter writer = new StringWriter();
                        Marshaller marshaller = new Marshaller(writer);
                        marshaller.setMapping(ServerPropertyManager.getXmlMapping());
                        marshaller.marshal(theDataResult.getReturnValue().getSplusValue());
                        vector.add(writer.toString());
                    } catch (IOException e) {
                        logException(WebServiceClientUtilities.class, e);
                        vector.add(emptyString());
                    } catch (MappingException e) {
                        logException(WebServiceClientUtilities.class, e);
                        vector.add(emptyString());
                    } catch (MarshalException e) {
                        logException(WebServiceClientUtilities.class, e);
                        vector.add(emptyString());
                    } catch (ValidationException e) {
                        logException(WebServiceClientUtilities.class, e);
                        vector.add(emptyString());
                    }
                } else {
                    vector.add(emptyString());
                }
            } catch (NullPointerException e) {
                vector.add(emptyString());
            }
        } else {
            for (int i = 0; i < RESULT_NAMES.length; i++) {
                vector.add(emptyString());
            }
        }

        return vector;
    }

    /**
     * Uses the message from an exception as an error.
     *
     * @param e exception
     * @return SplusDataResult with an error generated from the exception
     */
    protected static SplusDataResult wrapExceptionInDataResult(Exception e) {
        SplusDataResult theResult = getSplusDataResultInstance();
        // Only the error text is set. The has-flags stay FALSE as getSplusDataResultInstance
        // initialised them.
        theResult.setError(getErrorMessage(e));
        return theResult;
    }
    
    /**
     * The single error result goes into a one-element job list, so splusJobs2Vector renders it as
     * the header plus one row whose error cell holds the message.
     */
    protected static SplusJobs wrapExceptionInSplusJobs(Exception e) {
        
        List<SplusDataResult> list = new ArrayList<SplusDataResult>();
        list.add(wrapExceptionInDataResult(e));
        
        SplusJobs jobs = new SplusJobs();
        jobs.setJobs(list);
        return jobs;
    }

    /**
     * Sets all four has-flags to FALSE so that a new result starts with none of them left null.
     */
    private static SplusDataResult getSplusDataResultInstance() {
        SplusDataResult theResult = new SplusDataResult();
        theResult.setHasError(Boolean.FALSE);
        theResult.setHasReturnValue(Boolean.FALSE);
        theResult.setHasTextOutput(Boolean.FALSE);
        theResult.setHasWarnings(Boolean.FALSE);
        return theResult;
    }


    public static void main(String[] args) {

    }

}
