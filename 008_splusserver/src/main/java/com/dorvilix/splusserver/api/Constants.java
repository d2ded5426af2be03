package com.dorvilix.splusserver.api;

/**
 * Constants used by the API classes.
 */
public interface Constants {

    /*
     * Constants used in the Global Properties.
     */
    /**
     * The uri to the S+Results server: http[s]://hostname:port/
     */
    public static final String ANALYTIC_RESULTS_URL     = "analytic.results.url";

    /**
     * The uri to the command service: http[s]://hostname:port/
     */
    public static final String COMMAND_SERVICE_URL     = "command.service.url";

    /*
     * Paths of web apps.
     */

    /**
     * Web application name for the SplusServer.
     */
    public static final String SPLUS_SERVER_NAME = "SplusServer";
    
    /**
     * Administration API path.
     */
    public static final String ADMIN_SERVICE_PATH = "/api/administration/";

    /**
     * Expression API path.
     */
    public static final String EXPRESSION_SERVICE_PATH = "/api/expression/"; 

    /**
     * Function API path.
     */
    public static final String FUNCTION_SERVICE_PATH = "/api/function/";
    
    /**
     * Public API path.
     */
    public static final String PUBLIC_SERVICE_PATH = "/api/public/";
    
    /**
     * Administration web service path.
     */
    public static final String ADMIN_WEB_SERVICE_PATH = "/services/AdminService";
    
    /**
     * Expression web service path.
     */
    public static final String EXPRESSION_WEB_SERVICE_PATH = "/services/ExpressionService"; 
    
    /**
     * Function web service path.
     */
    public static final String FUNCTION_WEB_SERVICE_PATH = "/services/FunctionService";
    
    

    /*
     * Methods for services.
     */
    
    /** <code>"cmd"</code> */
    public static final String CMD = "cmd";
    
    /** <code>"eval"</code> */
    public static final String EVAL = "eval";
    
    /** <code>"evalAsync"</code> */
    public static final String EVAL_ASYNC = "evalAsync";
    
    /** <code>"getJob"</code> */
    public static final String GET_JOB = "getJob";

    /** <code>"getJobs"</code> */
    public static final String GET_JOBS = "getJobs";
    
    /** <code>"interrupt"</code> */
    public static final String INTERRUPT = "interrupt";
    
    /** <code>"jobId"</code> */
    public static final String JOB_ID = "jobId";
    
    /** <code>"purge"</code> */
    public static final String PURGE = "purge";
    
    /** <code>"ping"</code> */
    public static final String PING = "ping";

    /** <code>"getServerTime"</code> */
    public static final String GET_SERVER_TIME = "getServerTime";

    /** <code>"userId"</code> */
    public static final String USER_ID = "userId";
    
    /** <code>"newJobResourcesUrl"</code> */
    public static final String NewJobResourcesUrl = "newJobResourcesUrl";

    /** <code>"newJobResourcesUsername"</code> */
    public static final String NewJobResourcesUsername = "newJobResourcesUsername";

    
    /*
     * Misc constants.
     */
    
    /**
     * Result from the server if the user is not authenticated.
     */
    public static final String XML_NOT_AUTHENTICATED = "<authentication status=\"false\" />";

    /**
     * URL encoding type constant.
     */
    public static final String URL_ENCODING = "UTF-8";
    
}
