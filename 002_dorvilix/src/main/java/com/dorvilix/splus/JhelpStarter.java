/*
 * Builds JavaHelp from "default.hs" through one shared SplusHelpManager.
 */
package com.dorvilix.splus;

public class JhelpStarter
{
    static SplusHelpManager helpManager = new SplusHelpManager();
    
    public static void createJhelp() throws Exception
    {
        helpManager.createJhelp("default.hs");
    }
}
