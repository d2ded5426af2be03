/*
 * Loads the Sqpe and import native libraries from newfun/lib under the splus.shome property, then
 * runs native server initialization; failures are printed to standard output, never thrown.
 */
package com.dorvilix.splus;

/* 
 * The method SybaseInit.initServer(serverName) loads the needed libraries before
 * calling the native server initialization.
 */
public class SybaseInit {
    public static void initServer(String serverName) {
        try {
            String shome = System.getProperty("splus.shome", null);

            // Throwing here lets the catch below report the missing property and skip both loads
            // and initialization.
            if(shome == null) {
                throw new Exception("splus.shome not set");
            }

            tryLoad(serverName, shome, "Sqpe");
            tryLoad(serverName, shome, "import");

            // Runs even when a library load failed, because tryLoad only prints errors.
            init_server(serverName);
        } catch(Throwable t) {
            System.out.println("SybaseInit.initServer(" + serverName + ") exception: " + t);
        }
    }

    private static void tryLoad(String serverName, String shome, String libname) {
        try {
            // mapLibraryName adds the platform's prefix and extension.
            System.load(shome + "/newfun/lib/" + System.mapLibraryName(libname));
        } catch(Throwable t) {
            System.out.println("SybaseInit.initServer(" + serverName + ") loading library " + libname + ": exception " + t);
        }
    }

    private static native void init_server(String serverName);
}
