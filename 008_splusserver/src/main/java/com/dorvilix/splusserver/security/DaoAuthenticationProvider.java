package com.dorvilix.splusserver.security;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.exception.api.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.acegisecurity.AuthenticationException;
import org.acegisecurity.AuthenticationServiceException;
import org.acegisecurity.BadCredentialsException;
import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.dao.AbstractUserDetailsAuthenticationProvider;
import org.acegisecurity.providers.dao.SaltSource;
import org.acegisecurity.providers.encoding.PasswordEncoder;
import org.acegisecurity.providers.encoding.PlaintextPasswordEncoder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;

/**
 * An authentication provider implementation that retrieves user details
 * by validating the credentials against the api.
 */
public abstract class DaoAuthenticationProvider extends
		AbstractUserDetailsAuthenticationProvider {
	//~ Instance fields ================================================================================================

	private PasswordEncoder passwordEncoder = new PlaintextPasswordEncoder();
	private SaltSource saltSource;
	private boolean includeDetailsObject = true;
	private Log mLog = LogFactory.getLog(DaoAuthenticationProvider.class);

	//~ Methods ========================================================================================================

	protected void additionalAuthenticationChecks(org.acegisecurity.userdetails.UserDetails userDetails,
		UsernamePasswordAuthenticationToken authentication)
		throws AuthenticationException {
		// Salt stays null unless a SaltSource has been set.
		Object salt = null;

		if (saltSource != null) {
			salt = this.saltSource.getSalt(userDetails);
		}

		// Checks the details' password against the presented credentials with the configured
		// encoder, which is PlaintextPasswordEncoder by default.
		if (!passwordEncoder.isPasswordValid(userDetails.getPassword(),
				authentication.getCredentials().toString(), salt)) {
			// The UserDetails is attached to the exception only when includeDetailsObject is true.
			throw new BadCredentialsException(messages.getMessage(
					"AbstractUserDetailsAuthenticationProvider.badCredentials",
					"Bad credentials"),
				includeDetailsObject ? userDetails : null);
		}
	}

	public PasswordEncoder getPasswordEncoder() {
		return passwordEncoder;
	}

	public SaltSource getSaltSource() {
		return saltSource;
	}

	/**
	 * Authenticates by asking the api to validate the credentials, rather than by loading a stored
	 * user. The credentials must be non-null, because toString is called on them. The returned
	 * details carry the password the caller presented.
	 */
	protected final org.acegisecurity.userdetails.UserDetails retrieveUser(String username,
		UsernamePasswordAuthenticationToken authentication)
		throws AuthenticationException {
		org.acegisecurity.userdetails.UserDetails loadedUser;

		try {
			String password = authentication.getCredentials().toString();
			CommonApi api = getApi();
			api.setUserName(username);
			api.setPassword(password);
			if (!api.validateUserCredentials()) {
				throw new BadCredentialsException("User not authenticated");
			}

			// Every authenticated user gets the BU role
			final String BUSINESS_USER = "BU";
			// The list always starts empty, so the contains check never finds BU. The user ends up
			// with exactly one authority, "ROLE_BU".
			List<String> activeRoles = new ArrayList<String>();
			if (!activeRoles.contains(BUSINESS_USER)) {
				activeRoles.add(BUSINESS_USER);
			}

			// Sized to the role list and filled in the same order. Each entry gets the "ROLE_"
			// prefix, so "BU" becomes "ROLE_BU".
			GrantedAuthority[] authorities = new GrantedAuthority[activeRoles
					.size()];
			int i = 0;
			for (String role : activeRoles) {
				authorities[i++] = new GrantedAuthorityImpl("ROLE_" + role);
			}

			loadedUser = new com.dorvilix.splusserver.security.UserDetails(
					username, password, true, true, true, true, authorities);

		} catch (DataAccessException repositoryProblem) {
			throw new AuthenticationServiceException(repositoryProblem
					.getMessage(), repositoryProblem);
		} catch (ApiException e) {
			// ApiException comes from getApi. It is thrown from inside a catch clause, so the
			// general handler below does not rewrap it.
			throw new AuthenticationServiceException(
					"Api was not created", e);
		} catch (Exception e) {
			// Also catches the BadCredentialsException thrown above when validation fails. That
			// exception is logged and rethrown as a new BadCredentialsException. Any other failure
			// is reported as an authentication service problem.
			mLog.error(e);
			if (e instanceof BadCredentialsException) {
				throw new BadCredentialsException("User not authenticated", e);
			}
			throw new AuthenticationServiceException("Credentials could not be validated", e);
		}

		if (loadedUser == null) {
			throw new AuthenticationServiceException(
					"UserDetailsService returned null, "
							+ "which is an interface contract violation");
		}

		return loadedUser;
	}

	/**
	 * Sets the PasswordEncoder instance to be used to encode and validate
	 * passwords. If not set, {@link PlaintextPasswordEncoder} will be used by
	 * default.
	 * 
	 * @param passwordEncoder
	 *            The passwordEncoder to use
	 */
	public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
		this.passwordEncoder = passwordEncoder;
	}

	public void setSaltSource(SaltSource saltSource) {
		this.saltSource = saltSource;
	}

	public boolean isIncludeDetailsObject() {
		return includeDetailsObject;
	}

	/**
	 * Determines whether the bad credentials exceptions include the full
	 * UserDetails instance that caused the problem. Defaults to true.
	 * 
	 * @param includeDetailsObject
	 *            set to true to include the UserDetails
	 */
	public void setIncludeDetailsObject(boolean includeDetailsObject) {
		this.includeDetailsObject = includeDetailsObject;
	}

	//
	// Abstract Methods
	//

	abstract protected CommonApi getApi() throws ApiException;
}
