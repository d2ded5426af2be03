/*
 * Dialog that shows S-PLUS version text fetched once, at construction, from the engine via
 * "javaGuiAboutInfo()".
 */
package com.dorvilix.splus;

import javax.swing.JOptionPane;

public class SplusAboutBox
{
    String text;

    SplusAboutBox()
    {
	    try{
	        String []temp = SplusSystem.getEngineQueryHandler().
		    processDataQuery("javaGuiAboutInfo()").getStringData();
	        // Only the first string of the query result is shown; any failure, including an empty
	        // result, falls back to the fixed message.
	        text = temp[0];
	    }catch (Exception e ){
	        text = "Error obtaining version information.  Type 'version'\n" +
		        "in the Commands Window for version information.";
	    }

    }

    public void show()
    {
	JOptionPane.showMessageDialog( SplusSystem.getDefaultFrame(), 
				       text, 
				       "About S-PLUS", 
				       JOptionPane.INFORMATION_MESSAGE );
    }

}
