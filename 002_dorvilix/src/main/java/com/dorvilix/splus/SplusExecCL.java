package com.dorvilix.splus;

public class SplusExecCL
{
// Native method implementation (calls S C-interface)
// args: a String[] containing the command line arguments
    private synchronized native int JavaMain(String[] args);



// Initialization of static native data:

    static 
    {

        // Only systems whose name contains neither "windows" nor starts with "mac" load the native
        // library here.
        String osName = System.getProperty("os.name","unknown").toLowerCase();

        if((osName.indexOf("windows")==-1)&&(!osName.startsWith("mac")))
        {
            try
            {
                System.loadLibrary("SplusExecCL");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

	}

    public static void main(String[] args)
    {
	// The minimal GUI is built before the command line goes to the native entry point.
	new SplusMinGui();

        SplusExecCL ecl = new SplusExecCL();
        ecl.JavaMain(args);
    }
}
