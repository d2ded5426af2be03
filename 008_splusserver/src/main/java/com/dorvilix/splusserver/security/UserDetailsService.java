/*
 * Acegi user-details lookup that answers only for the user name currently held by the API object a
 * subclass supplies through getApi, and returns a user with that API's stored password and no
 * granted authorities.
 */
package com.dorvilix.splusserver.security;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.exception.api.ApiException;

import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.userdetails.UsernameNotFoundException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;

public abstract class UserDetailsService implements
		org.acegisecurity.userdetails.UserDetailsService {

	public UserDetails loadUserByUsername(String username)
			throws UsernameNotFoundException, DataAccessException {

		com.dorvilix.splusserver.security.UserDetails userDetails = null;
		CommonApi api = null;
		try {
			// A failure to create the API is wrapped in a DataAccessResourceFailureException,
			// matching the exceptions this method declares.
			api = getApi();
		} catch (ApiException e) {
			throw new DataAccessResourceFailureException(
					"Api was not created", e);
		}
		String repUsername = api.getUserName();

		// The match is case-sensitive; any other name, or an API with no stored user name, ends in
		// UsernameNotFoundException.
		if (username.equals(repUsername)) {
			String password = api.getPassword();

			// No roles are assigned here
			final String[] activeRoles = new String[] {};

			GrantedAuthority[] authorities = new GrantedAuthority[activeRoles.length];
			int i = 0;
			for (String role : activeRoles) {
				authorities[i++] = new GrantedAuthorityImpl(role);
			}

			userDetails = new com.dorvilix.splusserver.security.UserDetails(
					username, password, true, true, true, true, authorities);
		} else {
			throw new UsernameNotFoundException("Username not found: "
					+ username);
		}

		return userDetails;
	}

	abstract protected CommonApi getApi() throws ApiException;
}
