package com.dorvilix.splus;

/*********************************************************************************
        The root exception class in the Java Gui.
*********************************************************************************/

public class

	SplusException
extends
	Exception
{
        public  SplusException  (           ) { super();	}
	/**
	 * Package-private, so code outside this package can only use the no-argument form.
	 */
	SplusException(String msg)              { super(msg); }
}
