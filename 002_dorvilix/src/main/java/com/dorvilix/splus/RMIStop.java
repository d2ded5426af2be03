/*
 * Stops RMI on the port given as the first argument, or on 1099. An unparsable argument is printed
 * and the default is kept.
 */
package com.dorvilix.splus;

public class RMIStop
{
    public RMIStop()
    {
    }

    public static void main(String[] args)
    {
	int port = 1099;
	try {
	    if (args.length > 0)
		port = Integer.decode( args[0] ).intValue();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	SplusSessionFactoryFloor.stopRMI(port);
    }
}
