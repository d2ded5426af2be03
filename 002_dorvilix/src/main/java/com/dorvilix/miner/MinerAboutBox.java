package com.dorvilix.miner;

import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.SplusSystem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * This class is responsible for loading the AboutBox data
 * from resource bundles and displaying it in a dialog.
 *
 */
public class MinerAboutBox
{

/**
 * Private data...
 *
 */
private String m_text = null;
private static final String DATE_CHECK_OBJECT_RELATIVE_PATH = "bin\\WinLink.dll";

/**
 * Returns a string giving full version information for the
 * current executable that is display at the top of the dialog.
 *
 */
public String getVersionInfoText()
{
    // An exception anywhere in the outer block, including a missing bundle or key, throws away any
    // text built so far and returns only the placeholder.
    String retStr = "";
    ResourceBundle bundle = null;
    try
    {
    	// Obtaining a license info object
    	MinerApp.getLicenseInfo();
        bundle = ResourceBundle.getBundle("minerBuild");
		retStr += bundle.getString("minerProduct");
		retStr += " ";
		retStr += bundle.getString("minerVersion");
		retStr += "\nBuild Date:  ";
		retStr += bundle.getString("minerBuildDate");
            // Add build number if "build.number" function is defined on S-PLUS worker
            retStr += "\nBuild Number:  ";
            try 
            {
                // This query has its own try, so a failed query, a null result or an empty string
                // array replaces only the number with a placeholder and keeps the product, version
                // and date lines.
                SplusDataResult result = SplusSystem.getEngineQueryHandler().processDataQuery("build.number()");
                String buildNumber[] = result.getStringData();
                retStr += buildNumber[0];
            }
            catch (Exception e) 
            {
                retStr += "[Build Number information not available]";
            }
        retStr += "\n\n";
    }
    catch (Exception e)
    {
		retStr = "[Version information not available]\n\n";
    }
    return retStr;
}

// ==========================================================================
public String getCopywriteInfoText()
{
	String retStr = "";
    ResourceBundle bundle = null;
    try
    {
        bundle = ResourceBundle.getBundle("minerBuild");
		retStr += bundle.getString("minerCopyright");
    }
    catch (Exception e)
    {
		retStr += "[Copyright information not available]\n";
    }
    return retStr;
}

// ==========================================================================
/**
 * Returns a string giving some "About" info
 * for the form displayed in detail dialog.
 *
 */
private String getAboutText()
{

	// The text is built on the first call only, and later calls on the same instance return the
	// cached text, so later license or OS changes are not seen. The about handlers in the GUI
	// classes create a new instance each time, so each opening rebuilds it.
	if (m_text == null)
	{
		m_text = getVersionInfoText();
		// Add OS name and version
		m_text += "OS Name:  ";
		m_text += System.getProperty("os.name");
		m_text += "\nOS Version:  ";
		m_text += System.getProperty("os.version");
		m_text += "\n\n";
            try
            {
                MinerLicenseInfo info = MinerApp.getLicenseInfo();
                String serialNumber = info.getSerialNumber();
                String sExpiration = "[licensed]";
                long lDaysLeft = info.getDaysLeft();
                // Zero and the unset default of -1 both fall through to "[licensed]"; for example,
                // 12 days left gives "[expires in 12 day(s)]".
                if ( lDaysLeft > 0 )
                {
                    sExpiration = "[expires in " + lDaysLeft + " day(s)]";
                }
                m_text += "Serial Number:  " + serialNumber + "\n"
                    + sExpiration + "\n" + "\n";
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
		m_text += getCopywriteInfoText();
	}

    return m_text;
}

// ==========================================================================
public void show()
{
    // The application main frame owns the dialog, through the one-argument dialog constructor.
    new TextAndImageDialog(getAboutText()).setVisible(true);
}

// ==========================================================================
public void show(JFrame frame)
{
    // The given frame owns the dialog, but the constructor still centres it on the main frame.
    new TextAndImageDialog(frame, getAboutText()).setVisible(true);
}

// ==========================================================================
// A dialog showing the about text with an OK button below it
private class TextAndImageDialog extends JDialog
{
    public TextAndImageDialog(String text)
    {
    	this(MinerApp.getMainFrame(), text);
    }

    public TextAndImageDialog(Frame frame, String text)
    {
        // This superclass constructor makes a modeless dialog, so setVisible in show returns at
        // once instead of waiting for OK.
        super(frame, "About Insightful Miner");

            // Create text area for about text
            JTextArea aboutText = new JTextArea(text);
            JPanel aboutTextPanel = new JPanel(new BorderLayout());
            aboutTextPanel.setBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createTitledBorder(""),
                 BorderFactory.createEmptyBorder(5,5,5,5)));
            aboutTextPanel.add(aboutText, BorderLayout.CENTER);
            aboutText.setEditable(false);
            // Copies the dialog's background so the read-only text does not look like an input
            // field.
            aboutText.setBackground(getBackground());

            // Create Ok button and actions...
            Action okAction = new AbstractAction("OK")
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Hiding then disposing releases the dialog's window resources; each show
                    // builds a new dialog, so none is reused.
                    setVisible(false);
                    dispose();
                }
            };
            JButton ok = new JButton(okAction);
            ok.setMnemonic('O');
            // Escape fires the same action as clicking OK whenever the dialog window has focus,
            // and the default button set below makes Enter fire it too.
            ok.registerKeyboardAction(okAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
            getRootPane().setDefaultButton(ok);

            // Create Ok button panel
            JPanel okPanel = new JPanel();
            okPanel.setLayout(new BoxLayout(okPanel, BoxLayout.X_AXIS));
            // The glue takes the free width, so the button sits at the right edge.
            okPanel.add(Box.createHorizontalGlue());
            okPanel.add(ok);

            // Create main panel
            JPanel cont = new JPanel();
            cont.setLayout(new GridBagLayout());
            cont.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(2,2,2,2);
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
			gbc.gridy = 0;
            cont.add(aboutTextPanel, gbc);

            gbc.insets = new Insets(2,2,2,2);
            // Weight zero keeps the button row at its preferred height, so extra vertical space
            // goes to the text in row 0; weightx 1 and fill BOTH still stretch the row across.
            gbc.weighty = 0.0;
			gbc.gridy = 1;
            cont.add(okPanel, gbc);

        // Add main panel to frame
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(cont, BorderLayout.CENTER);
		
		// Prepare the dialog for display
        pack();
        this.setLocationRelativeTo(MinerApp.getMainFrame());
    }

} // end inner private class TextAndImageDialog

}
