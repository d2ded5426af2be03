/*
 * Keeps one shared client editor, created lazily from the client object factory, and forwards page
 * and edit requests to it. The constructor creates the editor early if it does not exist yet. Any
 * failure, whether in obtaining the editor or in the forwarded call, is replaced by a
 * SplusException with a fixed message.
 */
package com.dorvilix.splus;

public class SplusEditManager
{
    /**
     * Set only when the splus.session.id property is present and the factory supplies an editor.
     */
    static private SplusClientEditor instance = null;

    public SplusEditManager() throws SplusException
    {
       if( instance == null ) getInstance();
    }

    public static void page( String type, String file ) throws SplusException
    {
	if( instance == null ) getInstance();
	try
	{
	   instance.page( type, file );
	}
	catch( Exception e)
	{
	    throw new SplusException ("Failure in client pager" );
	}
    }

    public static String edit( String name, String type ) throws SplusException
    {

	if( instance == null )
		getInstance();
	try
	{
		return( instance.edit(name, type ));

	}
	catch( Exception e)
	{
	    throw new SplusException ("Failure in client pager" );
	}


    }


 /**
  * When splus.session.id is unset, instance stays null and the null check throws; that exception,
  * like any other here, is caught and replaced with the generic message.
  */
 private static void getInstance() throws SplusException
{
    		 try
	 	{
			// If running in client/server environment
			if( System.getProperty("splus.session.id") != null )
			{
	  			ClientObjectFactory cof;
	  			cof = SplusSessionImpl.getClientObjectFactory();

	  			if( cof == null )
	    				throw new SplusException ( "Can't instance ClientObjectFactory" );


				instance = cof.getEditor();
			}
			
			if (instance == null)
				throw new SplusException ( "Can't instance SplusEditManager" );
		}
		catch( Exception ey )
		{
	  		throw new SplusException("Problem in instancing SplusEditManager" );
		}
}
}
