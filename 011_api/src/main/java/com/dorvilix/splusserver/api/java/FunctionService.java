package com.dorvilix.splusserver.api.java;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.api.bridge.FunctionServiceBridgeUrl;
import com.dorvilix.splusserver.api.bridge.IFunctionServiceBridge;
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
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Java API to functions
 */
public class FunctionService extends CommonApi implements Serializable {
	/**
	 * Changing this breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 5102L;

	/** Bridge */
	private IFunctionServiceBridge mFunctionServiceBridge = null;

	/**
	 * Constructor
	 *
	 * @param serviceUrl
	 * @throws com.dorvilix.splusserver.exception.api.ApiException
	 * Thrown if construction of the bridge fails
	 * @throws com.dorvilix.splusserver.exception.ServerNotRespondingException
	 */
	public FunctionService(String serviceUrl) throws ApiException,
			ServerNotRespondingException {
		// Only BridgeException is wrapped. ServerNotRespondingException and
		// NotAuthenticatedException reach the caller unchanged.
		try {
			// Create the Function Service Bridge
			mFunctionServiceBridge = new FunctionServiceBridgeUrl(serviceUrl);

			// Set this here
			setServerBridge(mFunctionServiceBridge);
		} catch (BridgeException e) {
			throw new ApiException("Creation of ServerBridge failed", e);
		}
	}

	/**
	 * Constructor
	 *
	 * @param userName
	 * @param password
	 * @param serviceUrl
	 * @throws com.dorvilix.splusserver.exception.api.ApiException
	 * @throws com.dorvilix.splusserver.exception.NotAuthenticatedException
	 * @throws com.dorvilix.splusserver.exception.ServerNotRespondingException
	 */
	public FunctionService(String userName, String password, String serviceUrl)
			throws ApiException, NotAuthenticatedException,
			ServerNotRespondingException {
		try {
			// Create the Function Service Bridge
			mFunctionServiceBridge = new FunctionServiceBridgeUrl(userName,
					password, serviceUrl);

			// Set this here
			setServerBridge(mFunctionServiceBridge);
		} catch (BridgeException e) {
			throw new ApiException("Creation of ServerBridge failed", e);
		}
	}

	/**
	 * Returns the Function Service Bridge
	 *
	 * @return
	 */
	IFunctionServiceBridge getFunctionServiceBridge() {
		return mFunctionServiceBridge;
	}

	/**
	 * Sets the Function Service Bridge
	 *
	 * @param serviceBridge
	 */
	void setFunctionServiceBridge(IFunctionServiceBridge serviceBridge) {
		// Both references must be set together so that this class and CommonApi talk to the same
		// bridge.
		mFunctionServiceBridge = serviceBridge;
		setServerBridge(serviceBridge);
	}

	/**
	 * Returns the Logger
	 *
	 * @return
	 */
	@Override
	protected Log getLogger() {
		return LogFactory.getLog(FunctionService.class);
	}

	/**
	 * Performs an eval.
	 *
	 * @param functionName
	 * @param packageName
	 * @param args
	 *            Arguments to the function where the is the argument name and
	 *            the value is the argument value
	 * @param dataSet
	 * @param async
	 * @return
	 * @throws com.dorvilix.splusserver.exception.IException
	 * @throws com.dorvilix.splusserver.exception.api.ApiException
	 */
	public SplusDataResult eval(String functionName, String packageName,
			Map<String, String[]> args,
			String dataSet, Boolean async) throws IException, ApiException {
		SplusDataResult splus = null; // Result
		String xml = null;
		try {
			// Reset the timeouts
			if (!Boolean.TRUE.equals(async)) {
				getFunctionServiceBridge().resetTimeouts();
			}

			xml = getFunctionServiceBridge().eval(functionName, packageName,
					args, dataSet,
					async);

			// Unmarshalling of all other elements
			Object unmarshalledObj = XmlUtil.unmarshal(SplusDataResult.class,
					xml);

			// The XML is parsed twice. The first pass only decides which unmarshaller builds the
			// returned object.
			if (SplusDataResult.class.isInstance(unmarshalledObj)) {
				splus = XmlUtil.unmarshalSplusDataResult(xml);
			} else {
				splus = (SplusDataResult) XmlUtil.unmarshal(
						SplusDataResult.class, xml);
			}

			// Set the timeouts
			if (!Boolean.TRUE.equals(async)) {
				// Reached only when the call and the unmarshalling both succeed. Any exception
				// skips this step.
				getFunctionServiceBridge().setTimeouts();
			}
		} catch (BridgeException e) {
			throw new ApiException("Eval failed", e);
		} catch (MarshalException e) {
			if (xml != null) {
				// A marshalling failure is the signal that the body may hold a server error rather
				// than a result.
				checkException(xml); // If marshalling fails, see if it contains
				// and exception and thrown it
			}
			throw new ApiException("Unmarshalling of eval result failed", e);
		} catch (MappingException e) {
			throw new ApiException("Unmarshalling of eval result failed", e);
		} catch (ValidationException e) {
			throw new ApiException("Unmarshalling of eval result failed", e);
		}

		// A failure of the bridge, marshalling, mapping or validation step has thrown before this
		// point.
		return splus;
	}
	/**
	 * Performs an eval.
	 *
	 * @param functionName
	 * @param packageName
	 * @param args
	 *            Arguments to the function where the is the argument name and
	 *            the value is the argument value
	 * @param dataSet
	 * @param startAt the date when the computation should be started
	 * @return
	 * @throws com.dorvilix.splusserver.exception.IException
	 * @throws com.dorvilix.splusserver.exception.api.ApiException
	 */
	public SplusDataResult eval(String functionName, String packageName, Map<String, String[]> args, String dataSet, Date startAt) throws IException, ApiException {
		SplusDataResult splus = null; // Result
		String xml = null;
		try {
			// startAt must be non-null. Only its millisecond value is sent, and no timeout reset
			// happens on this path.
			xml = getFunctionServiceBridge().eval(functionName, packageName, args,dataSet,
					startAt.getTime());

			// Unmarshalling of all other elements
			Object unmarshalledObj = XmlUtil.unmarshal(SplusDataResult.class, xml);

			if (SplusDataResult.class.isInstance(unmarshalledObj)) {
				splus = XmlUtil.unmarshalSplusDataResult(xml);
			} else {
				splus = (SplusDataResult) XmlUtil.unmarshal(SplusDataResult.class, xml);
			}
		} catch (BridgeException e) {
			throw new ApiException("Eval failed", e);
		} catch (MarshalException e) {
			if (xml != null) {
				checkException(xml); // If marshalling fails, see if it contains
				// and exception and thrown it
			}
			throw new ApiException("Unmarshalling of eval result failed", e);
		} catch (MappingException e) {
			throw new ApiException("Unmarshalling of eval result failed", e);
		} catch (ValidationException e) {
			throw new ApiException("Unmarshalling of eval result failed", e);
		}

		return splus;
	}

	/**
	 * Gets a Job
	 *
	 * @param jobId
	 * @return
	 * @throws com.dorvilix.splusserver.exception.IException
	 */
	public SplusDataResult getJob(String jobId) throws IException {
		SplusDataResult splus = null; // Result
		String xml = null;

		try {
			// Any exception from getJob reaches the caller as an IException.
			xml = getFunctionServiceBridge().getJob(jobId);

			// Unmarshalling of all other elements
			Object unmarshalledObj = XmlUtil.unmarshal(SplusDataResult.class,
					xml);

			if (SplusDataResult.class.isInstance(unmarshalledObj)) {
				splus = XmlUtil.unmarshalSplusDataResult(xml);
			} else {
				splus = (SplusDataResult) XmlUtil.unmarshal(
						SplusDataResult.class, xml);
			}
		} catch (BridgeException e) {
			throw new GenericException("Retrieving job failed", e);
		} catch (MarshalException e) {
			if (xml != null) {
				checkException(xml); // If marshalling fails, see if it contains
				// and exception and thrown it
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
