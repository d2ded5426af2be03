/*
 * Exposes help operations as static calls that forward to one shared help manager instance, which
 * is looked up lazily on first use. Each forwarding method resolves the instance while it is null,
 * calls it, and prints any exception rather than throwing. Which implementation is used depends on
 * system properties read at lookup time.
 */
package com.dorvilix.splus;

public class SplusHelpManager {
    private static SplusHelpManagerInstance instance = null;

    public SplusHelpManager() {
        if (instance == null) getInstance();
    }
    public static void addHelpSet(String helpPath, String helpSetName) {
        // If the lookup failed, instance is still null, so the call below throws
        // NullPointerException, which is printed, and the next call retries the lookup.
        if (instance == null) getInstance();
        try {
            instance.addHelpSet(helpPath, helpSetName);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    public static void removeHelpSet(String helpSetName) {
        if (instance == null) getInstance();
        try {
            instance.removeHelpSet(helpSetName);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    public static void openJhelp() {
        if (instance == null) getInstance();
        try {
            instance.openJhelp();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    public static void openJhelp(String id) {
        if (instance == null) getInstance();
        try {
            instance.openJhelp(id);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    public static void displayJhelp(String topic) {
        if (instance == null) getInstance();
        try {
            instance.displayJhelp(topic);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    public static void closeJhelp() {
        if (instance == null) getInstance();
        try {
            instance.closeJhelp();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    public static void createJhelp(String helpURL) {}
    public static void createJhelp(String helpURL, int width, int height)  {}
    private static void getInstance() {
        try {
        // Without splus.session.id, a standalone manager is built unless splus.gui is set, in
        // which case the registered help query handler supplies it.
        if (System.getProperty("splus.session.id") == null) {
            if (System.getProperty("splus.gui") == null) {
                instance = new SplusHelpManagerInstanceImpl();
            } else {
                SplusHelpQueryHandler handler = SplusSystem.getHelpQueryHandler();
                instance = handler.getHelpManagerInstance();
            }
        } else {
            // With a session id the instance comes from the client object factory, and a missing
            // factory is raised as an exception.
            ClientObjectFactory cof = SplusSessionImpl.getClientObjectFactory();
            if (cof == null) {
                throw(new Exception("Can't instance ClientObjectFactory"));
            }
            instance = cof.getHelpManagerInstance();
        }
        if (instance == null) {
            throw(new Exception("Can't instance SplusHelpManager"));
        }
        } catch (Exception e) {
            // Every failure, including a null result, is only printed here, which leaves instance
            // null.
            e.printStackTrace(System.out);
        }
    }
}
