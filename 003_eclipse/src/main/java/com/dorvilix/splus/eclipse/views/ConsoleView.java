package com.dorvilix.splus.eclipse.views;

//This class does not have any overriding functionality.
public class ConsoleView extends org.eclipse.ui.internal.console.ConsoleView {

    /**
     * Workbench view ID; it must match the ID this view is registered under.
     */
    public static final String ID = "com.dorvilix.splus.eclipse.views.ConsoleView";  //$NON-NLS-1$
    
}
