/*
 * Builds the main tool bar with six image buttons in three groups split by separators, each
 * loading its icon from a file under the splus.shome directory. Every button sends its command
 * string to the one ActionListener passed in, using the same command strings as the matching File
 * and View items in SplusMainMenuBar.
 */
package com.dorvilix.splus;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class SplusMainToolBar
extends JToolBar {
    ActionListener actionListener;

    public SplusMainToolBar( ActionListener al ) {
        super();
        actionListener = al;

        // Read once here; if the property is unset, string concatenation makes each icon path
        // start with the text null.
        String shome = System.getProperty( "splus.shome" );

        add( newButton( "ViewCommandsWindow",
            shome + "/java/res/comwin.gif",
            "Commands Window" ) );

        add( newButton( "ViewObjectsSummary",
            shome + "/java/res/objexp.gif",
            "Objects Summary Window" ) );

        add( newButton( "ViewReportWindow",
            shome + "/java/res/reptwin.gif",
            "Report Window" ) );

        addSeparator();

        add( newButton( "NewDataViewer",
            shome + "/java/res/datawin.gif",
            "New Data Viewer" ) );

        add( newButton( "NewGraphWindow",
            shome + "/java/res/graphwin.gif",
            "New Graph Window" ) );

        addSeparator();

        add( newButton( "Print",
            shome + "/java/res/print.gif",
            "Print" ) );
    }

    public JButton newButton( String command,
        String iconPath, String toolTipText ) {
            // The icon is loaded from a file system path, not from a class-path resource.
            JButton  button = new JButton( new ImageIcon( iconPath ) );

            button.setToolTipText( toolTipText );
            button.setMargin( new Insets( 2, 2, 2, 2 ) );
            button.setActionCommand( command );
            button.addActionListener( actionListener );

            return button;
    }

            
}
