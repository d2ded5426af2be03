/*
 * Starts a job server with the user test:test, then checks the login side and the calling side of
 * the security helpers in one test. A provider whose API carries no credentials must accept the
 * right password and throw BadCredentialsException for a wrong one. A UserDetailsService whose API
 * logs in as test loads the principal that is put into the Acegi context. Both authentication
 * utils must then fetch the job list, and wrong credentials must get the server's refusal body
 * instead.
 */
package com.dorvilix.splusserver.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvilix.splusserver.api.CommonApi;
import com.dorvilix.splusserver.api.java.AdministrationService;
import com.dorvilix.splusserver.exception.api.ApiException;
import com.dorvilix.splusserver.util.AcegiAuthenticationUtil;
import com.dorvilix.splusserver.util.DefaultAuthenticationUtil;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.Scanner;

import jobserver.JobServer;

import org.acegisecurity.Authentication;
import org.acegisecurity.BadCredentialsException;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A web front end's use of the security helpers: a user logs in through DaoAuthenticationProvider
 * (checked by the server), and the helpers then call the server as that user.
 */
public class SecurityHelpersTest
{
  static JobServer server;
  static String url;

  @BeforeClass
  public static void start() throws Exception
  {
    System.setProperty( "jobserver.users", "test:test" );
    server = JobServer.start( 0 );
    url = "http://localhost:" + server.getPort();
  }

  @AfterClass
  public static void stop()
  {
    server.stop();
    // The context holder is thread-bound by default, so without clearing, the principal set in the
    // test would stay on this thread for later tests.
    SecurityContextHolder.clearContext();
  }

  @Test
  public void userLogsInAndCallsTheServer() throws Exception
  {
    DaoAuthenticationProvider provider = new DaoAuthenticationProvider()
    {
      protected CommonApi getApi() throws ApiException
      {
        try
        {
          return new AdministrationService( url );
        }
        catch( Exception e )
        {
          throw new ApiException( e );
        }
      }
    };
    Authentication auth = provider.authenticate( new UsernamePasswordAuthenticationToken( "test", "test" ) );
    // jobserver.users names no role for test, yet the login grants ROLE_BU as its first authority.
    assertEquals( "ROLE_BU", auth.getAuthorities()[ 0 ].getAuthority() );
    try
    {
      provider.authenticate( new UsernamePasswordAuthenticationToken( "test", "wrong" ) );
      // Thrown outside the catch below, since AssertionError is not a BadCredentialsException;
      // reaching the empty catch is the pass.
      throw new AssertionError( "wrong password accepted" );
    }
    catch( BadCredentialsException expected )
    {
    }

    UserDetailsService users = new UserDetailsService()
    {
      protected CommonApi getApi() throws ApiException
      {
        try
        {
          return new AdministrationService( "test", "test", url );
        }
        catch( Exception e )
        {
          throw new ApiException( e );
        }
      }
    };
    SecurityContextHolder.getContext().setAuthentication(
      new UsernamePasswordAuthenticationToken( users.loadUserByUsername( "test" ), "test" ) );
    String jobs = url + "/SplusServer/api/administration/getJobs";
    assertTrue( read( new AcegiAuthenticationUtil().getUrlConnection( jobs ) ).startsWith( "<SplusJobs>" ) );
    assertTrue( read( new DefaultAuthenticationUtil( "test", "test" ).getUrlConnection( jobs ) ).startsWith( "<SplusJobs>" ) );
    // A wrong password throws nothing on connecting; the server sends this body instead of the job
    // list.
    assertEquals( "<authentication status=\"false\" />",
                  read( new DefaultAuthenticationUtil( "test", "x" ).getUrlConnection( jobs ) ) );
  }

  static String read( URLConnection c ) throws Exception
  {
    try( InputStream in = c.getInputStream(); Scanner s = new Scanner( in, "UTF-8" ) )
    {
      // \\A matches only at the start of input, so the whole stream is read as one token; an empty
      // body makes next throw NoSuchElementException.
      return s.useDelimiter( "\\A" ).next();
    }
  }
}
