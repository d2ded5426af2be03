/*
 * Stops the session factory at the port given first (decimal, 0x hex or leading-0 octal), else at
 * 1099; unparsable input keeps 1099.
 */
package com.dorvilix.splus;

public class FactoryStop {

    public static void main (String[] args) {

	int port = 1099;
	try {
	    if (args.length > 0)
		port = Integer.decode(args[0]).intValue();
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	SplusSessionFactoryFloor.stop(port);	
    }
}
