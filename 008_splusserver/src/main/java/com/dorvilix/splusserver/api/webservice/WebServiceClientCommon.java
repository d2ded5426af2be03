package com.dorvilix.splusserver.api.webservice;

import com.dorvilix.splusserver.configuration.ServerPropertyManager;

import java.io.Serializable;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Common class for SplusServer web service clients.
 */
public class WebServiceClientCommon 
    implements IWebServiceSecurity, Serializable 
{

    /**
     * Serializable version.
     */
    private static final long serialVersionUID = 1L;

    private final URL endpointURI;
    
    private final Service service = new Service();

    /**
     * Name of user checking credentials.
     */
    private String userName;

    /**
     * User's password.
     */
    private String password;
    
    private static Log log = LogFactory.getLog(WebServiceClientCommon.class);
    
    /**
     * Create an instance from the URL held in the named JNDI environment property.
     *
     */
    protected WebServiceClientCommon(String urlPropOrString) 
        throws MalformedURLException 
    {
      String propValue = getPropertyValue(urlPropOrString);
      endpointURI = new URL(propValue != null ? propValue : urlPropOrString);
    }
    
    /**
     * Create an instance for the given URL.
     *
     */
    protected WebServiceClientCommon(URL url) 
    {    	
        endpointURI = url;
    }

    public String getEndpointURI() {
        
        return endpointURI.toString();
    }
    
    /**
     * Get the user's password.
     * 
     * @return User's password, used to validate credentials.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set the user password.
     * 
     * @param userPassword User's password, used to validate credentials.
     */
    public void setPassword(String userPassword) {
        this.password = userPassword;
    }

    /**
     * Get the user's name.
     * 
     * @return The name of the user checking credentials.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Set the user's name.
     * 
     * @param userName The name of the user checking credentials.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    } 
    
    /**
     * Checks if credentials are good.
     * 
     * Service API.
     * 
     * @return <code>true</code> if credentials are good, false otherwise.
     * @exception Exception Any exception thrown by the service.
     */ 
    public boolean validateUserCredentials() throws Exception {
        
        // create the call to the server
        Call call = createCall("validateUserCredentials");
        return (Boolean) call.invoke(new Object[] { });
    }
    
    /**
     * Gets the current roles assigned to the user name and password.
     * 
     * Service API.
     * 
     * @return list of user roles
     * @exception Exception Any exception thrown by the service.
     */
    public String[] getUserRoles() throws Exception {
        
        // create the call to the server
        Call call = createCall("getUserRoles");

        return (String[]) call.invoke(new Object[] { });
    }
    
    public static String getPropertyValue(String globalPropertyName) 
    {
        String endpointUri = null;
        
        Context initCtx = null;
        
        try {
          initCtx = new InitialContext();
            
          // look the property up under the 'java:comp/env' context
          Context envCtx = (Context) initCtx.lookup("java:comp/env");
          log.debug("Looking up: " + globalPropertyName + " in java:comp/env");
          endpointUri = (String) envCtx.lookup(globalPropertyName);
          endpointUri = getTrueHostName(endpointUri);
        } 
        catch (Exception e) {
          log.error("Retrieving global property: " + globalPropertyName + 
                    "  failed with exception: ", e);
        } 
        finally {
          if (initCtx != null) {
            try {
              initCtx.close();
            }
            catch (NamingException e) {
              log.debug("Closing naming context failed: ", e);
            }
          }
        }

        return endpointUri;
      }

    /**
     * @return Returns a string of the machine name if the passed in connect string contains
     *  elements that map back to localhost.
     */
    public static String getTrueHostName(String pstrConnectString) 
    {
        if (pstrConnectString.contains("//localhost") == false) 
        {
            return pstrConnectString;
        }
        
        try 
        {
            InetAddress addr = InetAddress.getLocalHost();
            String strHostName = "//" + addr.getHostName();
            return pstrConnectString.replace("//localhost", strHostName);
        } 
        catch (UnknownHostException ex) 
        {
            log.error("Could not get local host name!", ex);
        }
        
        return pstrConnectString;
    }
    
    protected Call createCall(String pstrCmdName) 
        throws Exception
    {

        // create the call to the server
        Call call = (Call) service.createCall();

        // set the endpoint url
        call.setTargetEndpointAddress(endpointURI);
        
        // set the operation to call
        call.setOperationName(new QName(endpointURI.toString(), pstrCmdName));

        // if a username has been set, then add it and the password to the call
        if (userName != null)
        {
            call.setUsername(userName);
            call.setPassword(password);
        }
        
        return (call);
    }
    
    public String invokeCall(String funcName, Object[] args) 
        throws Exception 
    {

        // create the call to the server
        Call call = createCall(funcName);
        
        return (String) call.invoke(args);
    }

    public Object unmarshal(Class pclazz, String pstrResult)
        throws MarshalException, MappingException, ValidationException 
    {
        Unmarshaller unm = new Unmarshaller(pclazz);
        unm.setMapping(ServerPropertyManager.getXmlMapping());
        StringReader sr = new StringReader(pstrResult);
        
        return unm.unmarshal(sr);
    }

}
