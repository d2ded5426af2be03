package com.dorvilix.splusserver.api.java;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.api.bridge.ExpressionServiceBridgeUrl;
import com.dorvilix.splusserver.api.bridge.IExpressionServiceBridge;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.exception.GenericException;
import com.dorvilix.splusserver.exception.IException;
import com.dorvilix.splusserver.exception.NotAuthenticatedException;
import com.dorvilix.splusserver.exception.ServerNotRespondingException;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.exception.api.BridgeException;
import com.dorvilix.splusserver.util.XmlUtil;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Java API to the Expression Service. It sends commands through an IExpressionServiceBridge and
 * turns the returned XML into SplusDataResult objects.
 */
public class ExpressionService extends CommonApi implements Serializable {

	private static final long serialVersionUID = 5102L;

	/**
	 * The same instance is also registered with setServerBridge, so common operations and
	 * expression calls share one bridge. The constructors and setExpressionServiceBridge keep the
	 * two in step.
	 */
	private IExpressionServiceBridge mExpressionServiceBridge = null;

	/**
	 * Creates an instance of the Java API using the URL to the S+Server
	 * instance.
	 * 
	 * @param serviceUrl
	 * @throws ApiException
	 * @throws NotAuthenticatedException
	 * @throws ServerNotRespondingException
	 */
	public ExpressionService(String serviceUrl) throws ApiException,
			NotAuthenticatedException, ServerNotRespondingException {

		try {
			mExpressionServiceBridge = new ExpressionServiceBridgeUrl(
					serviceUrl);
			setServerBridge(mExpressionServiceBridge);
		} catch (BridgeException e) {
			throw new ApiException("Creation of ServerBridge failed", e);
		}
	}

	/**
	 * Creates an instance of the Java API and authenticates with the URL of the
	 * S+Server instance.
	 * 
	 * @param userName
	 * @param password
	 * @param serviceUrl
	 * @throws ApiException
	 * @throws NotAuthenticatedException
	 * @throws ServerNotRespondingException
	 */
	public ExpressionService(String userName, String password, String serviceUrl)
			throws ApiException, NotAuthenticatedException,
			ServerNotRespondingException {

		try {
			mExpressionServiceBridge = new ExpressionServiceBridgeUrl(userName,
					password, serviceUrl);
			setServerBridge(mExpressionServiceBridge);
		} catch (BridgeException e) {
			throw new ApiException("Creation of ServerBridge failed", e);
		}
	}

	/**
	 * eval and getJob always reach the bridge through this getter, so a bridge set with
	 * setExpressionServiceBridge replaces the URL bridge for them.
	 */
	IExpressionServiceBridge getExpressionServiceBridge() {
		return mExpressionServiceBridge;
	}

	void setExpressionServiceBridge(IExpressionServiceBridge serviceBridge) {
		mExpressionServiceBridge = serviceBridge;
		// Also registers the bridge as the common server bridge, so both references keep pointing
		// to the same object.
		setServerBridge(serviceBridge);
	}

	@Override
	protected Log getLogger() {
		return LogFactory.getLog(ExpressionService.class);
	}

	/**
	 * Allows remote evaluation of S+ commands. This method either executes the
	 * specified S+ command and returns the result, or it creates a new job if
	 * the async flag is set to true.
	 * 
	 * @param cmd
	 *            Command to be evaluated
	 * @param async
	 *            Flag determines if the request is a synchronous or
	 *            asynchronous request. Defaulted to false
	 * @return {@link SplusDataResult} Contents of the errorStream and output of
	 *         the evaluated S+ command
	 * @throws IException 
	 */
	public SplusDataResult eval(String cmd, Boolean async) throws IException {
		SplusDataResult splus = null;
		String xml = null;
		try {
			// reset the connection and read timeouts for synchronous calls
			if (!Boolean.TRUE.equals(async)) {
				// Only calls whose async is not TRUE count as synchronous, so null is treated like
				// false, matching the bridge's default. On success the timeouts are set again
				// after parsing.
				getExpressionServiceBridge().resetTimeouts();
			}
			xml = getExpressionServiceBridge().eval(cmd, async);

			// if Castor recognizes a SplusDataResult, parse it with the own parser

			Object unmarshalledObj = XmlUtil.unmarshal(SplusDataResult.class,
					xml);
			// The first unmarshal only probes the type. When it yields a SplusDataResult, the same
			// XML is parsed again by the dedicated parser.
			if (SplusDataResult.class.isInstance(unmarshalledObj)) {
				splus = XmlUtil.unmarshalSplusDataResult(xml);
			} else {
				splus = (SplusDataResult) XmlUtil.unmarshal(SplusDataResult.class,
						xml);
			}			
			if (!Boolean.TRUE.equals(async)) {
				getExpressionServiceBridge().setTimeouts();
			}
			
		} catch (BridgeException e) {
			throw new GenericException("Evaluation failed", e);
		} catch (MarshalException e) {
			// checkException receives the raw body only when the bridge returned one. A
			// MarshalException with xml still null has nothing to inspect.
			if (xml != null) {
				checkException(xml);
			}					
		} catch (MappingException e) {
			//TODO:optimize error handling
		} catch (ValidationException e) {
			//TODO:optimize error handling
		}

		return splus;
	}

	/**
	 * Evaluates the S+ command at the specified time.
	 * 
	 * @param cmd
	 *            Command to be evaluated
	 * @param date
	 *            Time when command is to be evaluated
	 * @return {@link SplusDataResult} Contents of the errorStream and output of
	 *         the evaluated S+ command
	 * @throws IException 
	 */
	public SplusDataResult eval(String cmd, Date date) throws IException {
		SplusDataResult splus = null;
		String xml = null;
		try {
			// date must not be null. Unlike the Boolean overload, this path leaves the timeouts
			// unchanged.
			xml = getExpressionServiceBridge().eval(cmd, date.getTime());

			// if Castor recognizes a SplusDataResult, parse it with the own parser
			
			Object unmarshalledObj = XmlUtil.unmarshal(SplusDataResult.class, xml);
			if (SplusDataResult.class.isInstance(unmarshalledObj)) { 
				splus = XmlUtil.unmarshalSplusDataResult(xml);
			} else {			
				splus = (SplusDataResult) XmlUtil.unmarshal(SplusDataResult.class, xml);
			}
		} catch (BridgeException e) {
			throw new GenericException("Scheduled evaluation failed", e);
		} catch (MarshalException e) {
			if (xml != null) {
				checkException(xml);
			}			
		} catch (MappingException e) {
			throw new GenericException("Scheduled evaluation failed", e);
		} catch (ValidationException e) {
			//TODO:optimize error handling
		}

		return splus;
	}

	/**
	 * gets the results of a job that is being executed on the S+Server
	 * 
	 * @param jobId The id of the job.
	 * @return the {@link SplusDataResult} of the job
	 * @throws IException 
	 */
	public SplusDataResult getJob(String jobId) throws IException {
		SplusDataResult splus = null;
		String xml = null;
		try {
			// Timeouts are not reset here, so a job fetch runs under the bridge's current
			// settings.
			xml = getExpressionServiceBridge().getJob(jobId);

			// if Castor recognizes a SplusDataResult, parse it with the own parser

			Object unmarshalledObj = XmlUtil.unmarshal(SplusDataResult.class, xml);
			if (SplusDataResult.class.isInstance(unmarshalledObj))	{ 
				splus = XmlUtil.unmarshalSplusDataResult(xml);
			} else {
				splus = (SplusDataResult) XmlUtil.unmarshal(SplusDataResult.class, xml);
			}			
		} catch (BridgeException e) {
			throw new GenericException("Retrieving job failed", e);
		} catch (MarshalException e) {
			if (xml != null) {
				checkException(xml);
			}					
			throw new GenericException("Unmarshalling of job failed", e);
		} catch (MappingException e) {
			throw new GenericException("Unmarshalling of job failed", e);
		} catch (ValidationException e) {
			throw new GenericException("Unmarshalling of job failed", e);
		}

		return splus;		
	}
}
