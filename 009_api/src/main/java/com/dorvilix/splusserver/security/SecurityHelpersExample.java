/*
 * Runs one login-and-call sequence against the server named by the first argument. The provider's
 * API is built with no credentials, while the user-details service's API carries the user's own;
 * api() builds both. After login, the loaded user and the login's authorities go into the Acegi
 * context. The same job-list URL is then fetched twice: once with AcegiAuthenticationUtil set on
 * UrlUtil, and once with DefaultAuthenticationUtil given the user and password.
 */
package com.dorvilix.splusserver.security;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.api.java.AdministrationService;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.util.AcegiAuthenticationUtil;
import com.dorvilix.splusserver.util.DefaultAuthenticationUtil;
import com.dorvilix.splusserver.util.UrlUtil;

import java.util.Arrays;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;

/**
 * Example of the security helpers as a web front end uses them: DaoAuthenticationProvider logs a
 * user in against the job server and grants the roles (or refuses), UserDetailsService gives the
 * session's principal, and AcegiAuthenticationUtil and DefaultAuthenticationUtil call the server as
 * that user. Arguments: server URL, user, password.
 */
public class SecurityHelpersExample
{
  public static void main( String[] args ) throws Exception
  {
    // The first three arguments are read; fewer end in ArrayIndexOutOfBoundsException.
    final String url = args[ 0 ], user = args[ 1 ], password = args[ 2 ];
    DaoAuthenticationProvider provider = new DaoAuthenticationProvider()
    {
      protected CommonApi getApi() throws ApiException
      {
        return api( null, null, url );
      }
    };
    Authentication login;
    try
    {
      login = provider.authenticate( new UsernamePasswordAuthenticationToken( user, password ) );
    }
    catch( AuthenticationException e )
    {
      System.out.println( user + " refused: " + e.getMessage() );
      System.exit( 1 );
      // Never reached after System.exit, but needed so the compiler sees login as assigned below.
      return;
    }
    // Assumes the authenticated principal is a UserDetails.
    System.out.println( user + " logged in, roles " + Arrays.toString( ( (UserDetails) login.getPrincipal() ).getRoles() ) );

    UserDetailsService users = new UserDetailsService()
    {
      protected CommonApi getApi() throws ApiException
      {
        return api( user, password, url );
      }
    };
    // The context is filled before the calls because AcegiAuthenticationUtil, unlike
    // DefaultAuthenticationUtil, is given no credentials of its own.
    SecurityContextHolder.getContext().setAuthentication(
      new UsernamePasswordAuthenticationToken( users.loadUserByUsername( user ), password, login.getAuthorities() ) );
    // The user name is appended unencoded as the userId query value.
    String jobs = url + "/SplusServer/api/administration/getJobs?userId=" + user;
    UrlUtil calls = new UrlUtil();
    calls.setAuthenticationUtil( new AcegiAuthenticationUtil() );
    System.out.println( "jobs through AcegiAuthenticationUtil: " + calls.getStringFromUrl( jobs ) );
    calls.setAuthenticationUtil( new DefaultAuthenticationUtil( user, password ) );
    System.out.println( "jobs through DefaultAuthenticationUtil: " + calls.getStringFromUrl( jobs ) );
  }

  static CommonApi api( String user, String password, String url ) throws ApiException
  {
    try
    {
      // A null user selects the constructor without credentials; any exception it throws comes
      // back wrapped in ApiException.
      return user == null ? new AdministrationService( url ) : new AdministrationService( user, password, url );
    }
    catch( Exception e )
    {
      throw new ApiException( e );
    }
  }
}
