/*
 * JavaHelp default broker whose getFrame always returns null and whose doSelect always returns
 * false.
 */
package com.dorvilix.splus;

import javax.help.DefaultHelpBroker;
import javax.swing.JFrame;

public class SplusHelpBroker extends DefaultHelpBroker {

    public javax.swing.JFrame getFrame() {
        return null;
    }

    public boolean doSelect() {
        return false;
    }
}
