package com.dorvilix.splusserver.api.bridge;

import com.dorvilix.splusserver.api.Constants;
import com.dorvilix.splusserver.domain.Authentication;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.util.UrlUtil;
import com.dorvilix.splusserver.util.XmlUtil;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.logging.Log;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * This implementation uses the Apache HTTPClient to get data from the server.
 * The user name and password are set into the implementation object to access
 * servers that are protected by HTTP authentication.
 * <p>
 * The getLogger() method must be implemented by subclasses.  
 */
public abstract class CommonServerBridge implements
        ICommonServerBridge {
    /**
     * The default amount of time for socket timeouts (60 secs).
     */
    private static final int SOCKET_TIMEOUT_MS = 60000;
    
    /**
     * The default amount of time for connection timeouts (60 secs).
     */ 
    private static final int CONNECTION_TIMEOUT_MS = 60000;
    
    /**
     * Url for the service.
     */
    private String mServiceUrl = null;
    
    /**
     * User name connecting to the server.
     */
    private String mUserName = null;
    
    /**
     * Password for connecting to the server.
     */
    private String mPassword = null;
    
    private String mSessionId = null;

    /**
     * Constructor
     */
    public CommonServerBridge() {
        
        // set basic client parameters
        HttpConnectionManager mgr = new SimpleHttpConnectionManager();
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        params.setSoTimeout(SOCKET_TIMEOUT_MS); 
        params.setConnectionTimeout(CONNECTION_TIMEOUT_MS);
        mgr.setParams(params);
        httpClient = new HttpClient(mgr); 
        httpClient.getParams().setAuthenticationPreemptive(true);
    }
    
    /**
     * @return The server access password.
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Set the server access password.
     * 
     * @param password Password to access the server with.
     */
    public void setPassword(String password) {
        
        mPassword = password;
    }

    /**
     * @return The server access username.
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * Set the server access username.
     * 
     * @param userName Username to access the server with.
     */
    public void setUserName(String userName) {
        
        mUserName = userName;
    }

    public String getSessionId() 
    {
      return mSessionId;
    }

    public void setSessionId(String sessionId) 
    {
      mSessionId = sessionId;
    }
    
    /**
     * Checks if credentials are good by asking the server for authentication.
     * 
     * Service API.
     * 
     * @return true if the credentials are good, false otherwise
     * @throws BridgeException
     */
    public Boolean validateUserCredentials() 
        throws BridgeException {
        
        String result;
        Boolean passes = Boolean.FALSE;
        
        try {
            
            String url = getServiceUrl() + "/api/authentication/validateUserCredentials";
            
            result = readUrlResult(url, credentialsForm(mUserName, mPassword));
            
            passes = this.checkValidation(result.toString());
        }
        catch (MalformedURLException e) {
            throw new BridgeException("Creation of URL failed", e);
        }
        catch (IOException e) {
            throw new BridgeException("Validation of user credentials failed", e);
        }
        
        return passes;
    }
    
    /**
     * Checks if credentials are good by asking the server for authentication
     * 
     * Service API.
     * 
     * @return true if the credentials are good, false otherwise
     * @throws BridgeException API Exception
     */
    public Boolean validateUserCredentials(String userName, String password) 
        throws BridgeException {
        
        String result;
        Boolean passes = Boolean.FALSE;
        try {
            
            String url = getServiceUrl() + "/api/authentication/validateUserCredentials";
            
            result = readUrlResult(url, credentialsForm(userName, password));
            
            passes = this.checkValidation(result);
        }
        catch (MalformedURLException e) {
            throw new BridgeException("Creation of URL failed", e);
        }
        catch (IOException e) {
            throw new BridgeException("Validation of user credentials failed", e);
        }
        
        return passes;
    }
    
    /**
     * Checks the result of a credentials request to see if authentication was successful.
     * 
     * @return true if the credentials are good, false otherwise
     */
    Boolean checkValidation(String xml) {
        
        Boolean result = Boolean.FALSE;
        try {
            
            Authentication auth = (Authentication)XmlUtil.unmarshal(Authentication.class, xml);
            result = new Boolean(auth.getStatus().booleanValue());
        }
        catch (MarshalException e) {
        }
        catch (MappingException e) {
        }
        catch (ValidationException e) {
        }
        
        return result;
    }
    
    /**
     * Get a login page from the server.
     * 
     * @return String HTML that is the response from the server.
     * @throws BridgeException API Exception
     */
    public String loginRequest() 
        throws BridgeException {
        
        String result = null;
        
        try {

            String url = getServiceUrl() + "/public/validateUserCredentials.html";
            
            result = readUrlResult(url, credentialsForm(mUserName, mPassword));
        }
        catch (MalformedURLException e) {
            throw new BridgeException("Creation of URL failed", e);
        }
        catch (IOException e) {
            throw new BridgeException("Login request failed", e);
        }
        
        return result;
    }
    
    /**
     * Gets the current roles assigned to the user name and password
     * 
     * @return list of user roles
     * @throws BridgeException API Exception
     */
    public String[] getUserRoles() 
        throws BridgeException {
        
        return new String[0];
    }
    
    /**
     * @return URL for the service.
     */
    public String getServiceUrl() {
        return mServiceUrl;
    }

    /**
     * Sets the base url for the service.
     * 
     * @param serviceUrl URL including domain, port and path of the service.
     */
    public void setServiceUrl(String serviceUrl) {
        
        mServiceUrl = UrlUtil.createUrlStringFromHostAndPath(
                serviceUrl, Constants.SPLUS_SERVER_NAME);
    }

       
    /**
     * Get the logger for the extending class
     * @return
     */
    protected abstract Log getLogger();

    /**
     * Ping the server and report back any issues.
     * 
     * @return Boolean.TRUE is server responds, throw ServerNoRespondingException if fails.
     */
      protected Boolean ping() 
        throws ServerNotRespondingException {
            
        Boolean result = Boolean.TRUE;
        
        try {
            
            String url = getServiceUrl() + Constants.PUBLIC_SERVICE_PATH + Constants.PING;
            
            result = Boolean.parseBoolean(readUrlResult(url));
        }
        catch (IOException ioe) {
            throw new ServerNotRespondingException();
        }
        
        return result;
    }
    
       /**
     * Reads the response body from the URL.
     * 
     * @param url Url to call to get the results.
     * 
     * @return The response body that came back from the read of the URL.
     * @throws IOException 
     */
    protected String readUrlResult(String url)
        throws  IOException {
        return readUrlResult(url, null);
    }

    /**
     * The user name and password as the form fields of a login request.
     */
    private static NameValuePair[] credentialsForm(String userName, String password) {
        return new NameValuePair[] {
            new NameValuePair("j_username", String.valueOf(userName)),
            new NameValuePair("j_password", String.valueOf(password)) };
    }

    /**
     * Reads the response body from the URL, posting the form fields if there are any, so that
     * they stay out of the URL.
     * 
     * @param url Url to call to get the results.
     * @param form Fields to post, or null for a GET.
     * 
     * @return The response body that came back from the read of the URL.
     * @throws IOException 
     */
    protected String readUrlResult(String url, NameValuePair[] form)
        throws  IOException {
               
        // if we have credentials set, then preauthorize calls from this http client
        if (mUserName != null && mPassword != null) 
        {
          HttpState state = httpClient.getState();
          Credentials credentials = new UsernamePasswordCredentials(mUserName, mPassword);
          state.setCredentials(AuthScope.ANY, credentials);
        }
        
        HttpMethod method;
        if (form == null) {
            method = new GetMethod(url);
        } else {
            PostMethod post = new PostMethod(url);
            // Encoded in UTF-8 as the query used to be
            post.getParams().setContentCharset(Constants.URL_ENCODING);
            post.setRequestBody(form);
            method = post;
        }

        String result = null;
        try
        {
          // execute method and manage cookies
          httpClient.executeMethod(method);
          result = method.getResponseBodyAsString();
        } 
        catch(Exception e)
        {
          throw new IOException(e.getMessage());
        } 
        finally 
        {
          // make sure that the connection is released
          method.releaseConnection();
        }

        return result;
    }

    /**
     * HttpClient
     */
    private final HttpClient httpClient;
    
    /**
     * Allow overrides of timeouts by caller-specific code, eg. webservices.
     */
    public void setTimeouts() {
        
        HttpConnectionManagerParams params = httpClient.getHttpConnectionManager().getParams();
        
        params.setConnectionTimeout(CONNECTION_TIMEOUT_MS); 
        params.setSoTimeout(SOCKET_TIMEOUT_MS); 
        httpClient.getHttpConnectionManager().setParams(params);
    }

    /**
     * Reset transport timeouts to be infinite.
     */
    public void resetTimeouts() {
        
        HttpConnectionManagerParams params = httpClient.getHttpConnectionManager().getParams();
        
        params.setConnectionTimeout(0); 
        params.setSoTimeout(0); 
        httpClient.getHttpConnectionManager().setParams(params);
    }

    
}
