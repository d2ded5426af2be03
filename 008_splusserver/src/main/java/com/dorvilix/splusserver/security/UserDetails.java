/*
 * Acegi User subclass built by the authentication code in this package, adding a role-name view of
 * its authorities and a settable base URL.
 */
package com.dorvilix.splusserver.security;

import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.userdetails.User;

public class UserDetails extends User {
	/**
	 * Starts null and changes only through setBaseUrl.
	 */
	private String mBaseUrl = null;

    public UserDetails(String username, String password, boolean enabled,
            boolean accountNotExpired, boolean credentialsNotExpired,
            boolean accountNotLocked, GrantedAuthority[] authorities)
            throws IllegalArgumentException {
        super(username, password, enabled, accountNotExpired, credentialsNotExpired, accountNotLocked, authorities);
    }

    /**
     * Returns the authority strings in the same order as getAuthorities; for example, a user
     * granted ROLE_BU yields the one-element array {"ROLE_BU"}.
     */
    public String[] getRoles() {
        GrantedAuthority[] grantedAuthorities = getAuthorities();
        String[] roles = new String[grantedAuthorities.length];
        for (int i = 0; i < grantedAuthorities.length; i++) {
            GrantedAuthority ga = grantedAuthorities[i];
            roles[i] = ga.getAuthority();
        }
        return roles;
    }

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		mBaseUrl = baseUrl;
	}
}
