package com.dorvilix.splusserver.api.java;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.api.bridge.AdminServiceBridgeUrl;
import com.dorvilix.splusserver.api.bridge.IAdminServiceBridge;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusJobs;
import com.dorvilix.splusserver.domain.Value;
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
 * Object representation of the administration service. It is for handling
 * management operations against the S-PLUS web module. Operations include
 * getting status of jobs using <code>getJobs()</code> and
 * <code>getJob()</code>, interrupting the job using <code>interrupt()</code>
 * or deleting the job from the engine using <code>purge()</code>
 *
 */
public class AdministrationService extends CommonApi implements Serializable {
	/**
	 * Changing this value breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 5102L;

	/**
	 * This field and the base class server bridge must be the same object. Every assignment below
	 * sets both.
	 */
	private IAdminServiceBridge mAdminServiceBridge = null;

	/**
	 * Creates the AdministrationService with the given URL.
	 *
	 * @param serviceUrl
	 *            the URL of the S-PLUS web module to use
	 * @exception ServerNotRespondingException
	 *                if the server doesn't answer the requests
	 * @exception ApiException
	 *                if the creation of the server bridge fails
	 */
	public AdministrationService(String serviceUrl)
			throws ApiException, ServerNotRespondingException {
		try {
			mAdminServiceBridge = new AdminServiceBridgeUrl(serviceUrl);
			// The bridge is registered with the base class only after construction succeeds,
			// including the ping and any credential check.
			setServerBridge(mAdminServiceBridge);
		} catch (BridgeException e) {
			throw new ApiException("Creation of ServerBridge failed", e);
		}
	}

	/**
	 * Creates the AdministrationService with the given URL, username and
	 * password. It also validates the user credential with the server.
	 *
	 * @param userName
	 *            the user name used to connect the S-PLUS webmodule
	 * @param password
	 *            the password for the user attempting to connect
	 * @param serviceUrl
	 *            the URL of the S-PLUS web module to use
	 * @exception ServerNotRespondingException
	 *                if the server doesn't answer the requests
	 * @exception ApiException
	 *                if the creation of the server bridge fails
	 * @exception NotAuthenticatedException
	 *                if the credentials didn't match
	 */
	public AdministrationService(String userName, String password,
			String serviceUrl)
			throws ApiException,
			NotAuthenticatedException, ServerNotRespondingException {
		try {
			mAdminServiceBridge = new AdminServiceBridgeUrl(userName, password,
					serviceUrl);
			setServerBridge(mAdminServiceBridge);
		} catch (BridgeException e) {
			throw new ApiException("Creation of ServerBridge failed", e);
		}
	}

	/**
	 * Returns the <code>IAdminServiceBridge</code> used by this
	 * <code>AdministrationService</code>.
	 *
	 * @return an instance of <code>IAdminServiceBridge</code>
	 */
	IAdminServiceBridge getAdminServiceBridge() {
		return mAdminServiceBridge;
	}

	/**
	 * Sets the <code>IAdminServiceBridge</code> to use for this instance of the
	 * <code>AdministrationService</code> object.
	 *
	 * @param serviceBridge
	 *            is a bridge of type <code>IAdminServiceBridge</code>.
	 */
	void setAdminServiceBridge(IAdminServiceBridge serviceBridge) {
		mAdminServiceBridge = serviceBridge;
		// Both references are updated together so that the shared base operations and the admin
		// calls use the same bridge.
		setServerBridge(serviceBridge);
	}

	protected Log getLogger() {
		return LogFactory.getLog(AdministrationService.class);
	}

	/**
	 * Gets all data of a job, controller, session and executor e.g. return code
	 * of the S-PLUS code, result configurations and so on.
	 *
	 * @param runId
	 *            the id of the job that status should be get
	 * @return an object that contains data about a job, or <code>null</code>
	 *         if it could not be retrieved
	 * @exception IException
	 *                if the server reports an error
	 */
	public SplusDataResult getJob(String runId) throws IException {
		// initialize return value
		SplusDataResult splus = null;
		String xml = null;

		try {
			xml = getAdminServiceBridge().getJob(runId);

			// The reply is parsed once here just to test its type, and parsed again in one of the
			// branches below.
			Object unmarshalledObj = XmlUtil.unmarshal(SplusDataResult.class,
					xml);
			if (SplusDataResult.class.isInstance(unmarshalledObj)) {
				// unmarshal SplusDataResult
				splus = XmlUtil.unmarshalSplusDataResult(xml);
			} else {
				// unmarshal SplusDataResult
				splus = (SplusDataResult) XmlUtil.unmarshal(
						SplusDataResult.class, xml);
			}
		} catch (BridgeException e) {
			throw new GenericException("Retrieving job failed", e);
		} catch (MarshalException e) {
			// A non-null reply that does not parse is handed to checkException, so that error
			// replies from the server can be reported. Mapping and validation failures are
			// swallowed.
			if (xml != null) {
				checkException(xml);
			}
		} catch (MappingException e) {
		} catch (ValidationException e) {
		}

		// Null means the job data could not be parsed.
		return splus;
	}

	/**
	 * Gets the status of all the jobs for the user/project specified.
	 *
	 * @param userid
	 *            is the user id for the user or alternatively the project name
	 *            to return information for.
	 * @return the list of jobs stored represented as an object
	 * @exception IException
	 *                if the server reports an error
	 */
	public SplusJobs getJobs(String userid) throws IException {
		// initialize return value
		SplusJobs jobs = null;
		String xml = null;

		try {
			xml = getAdminServiceBridge().getJobs(userid);
			// unmarshal SplusJobs
			jobs = (SplusJobs) XmlUtil.unmarshal(SplusJobs.class, xml);
		} catch (BridgeException e) {
			throw new GenericException("Retrieving jobs failed", e);
		} catch (MarshalException e) {
			if (xml != null) {
				// As in getJob, only a reply that fails to parse is examined for a server error.
				// Other failures return null.
				checkException(xml);
			}
		} catch (MappingException e) {
		} catch (ValidationException e) {
		}

		return jobs;
	}

	/**
	 * This method will interrupt a run already executing a S-PLUS code.
	 *
	 * @param runId
	 *            is the id of the run for which the S-PLUS code should be
	 *            interrupted.
	 * @return a <code>Boolean</code> value, <code>true</code> if the operation
	 *         succeeds and <code>false</code> if the interrupt request have
	 *         been rejected.
	 * @exception IException
	 *                if the server reports an error
	 */
	public Boolean interrupt(String runId) throws IException {
		// initialize return value
		Boolean success = false;
		String xml = null;

		try {
			xml = getAdminServiceBridge().interrupt(runId);
			// unmarshal value
			Value v = (Value) XmlUtil.unmarshal(Value.class, xml);
			// Success requires a value equal to "true" in any letter case. A null value counts as
			// failure.
			success = v.getValue() != null
					&& v.getValue().toLowerCase().equals("true");
		} catch (BridgeException e) {
			throw new GenericException("Interrupt request failed", e);
		} catch (MarshalException e) {
			if (xml != null) {
				checkException(xml);
			}
		} catch (MappingException e) {
		} catch (ValidationException e) {
		}

		// False covers both a rejected request and a swallowed mapping or validation failure, so
		// the caller cannot tell them apart.
		return success;
	}

	/**
	 * All information related to the run given as parameter will be deleted
	 * from the S-PLUS engine.
	 *
	 * @param runId
	 *            is the id of the run that should be purged.
	 * @return a <code>Boolean</code> value, <code>true</code> if the operation
	 *         succeeds and <code>false</code> if the operation was not possible
	 *         to execute.
	 * @exception IException
	 *                if the server reports an error
	 */
	public Boolean purge(String runId) throws IException {
		// initialize return value
		Boolean success = false;
		String xml = null;

		try {
			xml = getAdminServiceBridge().purge(runId);
			// unmarshal value
			Value v = (Value) XmlUtil.unmarshal(Value.class, xml);
			success = v.getValue() != null
					&& v.getValue().toLowerCase().equals("true");
		} catch (BridgeException e) {
		} catch (MarshalException e) {
			if (xml != null) {
				checkException(xml);
			}
		} catch (MappingException e) {
		} catch (ValidationException e) {
		}

		return success;
	}

	/**
	 * Gets the time and date that is currently set on the server. This could
	 * typically be used to check that the client is in time synch with the
	 * server before trying to use other services that would depend on the time
	 * synchronization between the client and server.
	 *
	 * @return the server's current date and time, or the local current date if it could not be read
	 * @exception IException if the server reports an error
	 */
	public Date getServerTime() throws IException {
		// initialize return value
		String xml = null;

		try {
			xml = getAdminServiceBridge().getServerTime();
			// unmarshal value
			Value v = (Value) XmlUtil.unmarshal(Value.class, xml);

			// The server value is read as milliseconds since the epoch; for example, "1500" gives
			// 1.5 seconds past it. A null or non-numeric value falls back to the local clock.
			long time = -1;
			try {
				time = Long.parseLong(v.getValue());
				return new Date(time);
			} catch (Exception ex) {
				return new Date();
			}
		} catch (BridgeException e) {
			throw new GenericException("Server time request failed", e);
		} catch (MarshalException e) {
			if (xml != null) {
				checkException(xml);
			}
		} catch (MappingException e) {
			throw new GenericException("Server time request failed", e);
		} catch (ValidationException e) {
		}

		// On any swallowed failure the local clock is returned. A time-sync check cannot tell this
		// result from a real server time.
		return new Date();
	}

}
