/*
 * Shows one shared properties dialog for a worksheet document. It displays file name, path, size
 * and dates read from disk, a cache size asked of the engine, editable author and version, and an
 * advanced worksheet-properties tab. When the system property parameters.gui is "visible" it also
 * shows a parameters tab. showFileProperties stores the document in m_document, and
 * restoreProperties, saveProperties and onComments all read that field, so they act on whichever
 * document was passed last. The create methods build the fields those methods later fill and read.
 * saveProperties marks the engine network dirty only when some value differs from the document's.
 */
package com.dorvilix.miner;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

public class FilePropertiesDialog extends NodeDialog
{
	/**
	 * The single instance, built lazily by getInstance; every caller shares this dialog and its
	 * fields.
	 */
	private static FilePropertiesDialog m_instance = null;
	/**
	 * Replaced on each showFileProperties call and read by every restore, save and comments
	 * action.
	 */
	private WorksheetDocument           m_document;
	
	private WorksheetPropertiesPanel    m_worksheetPropertyPanel;
    /**
     * Created only when parameters.gui is "visible" and otherwise left null, which is why each use
     * repeats the same property check.
     */
    private SplusScriptDialog.NameValuePanel m_worksheetParameterPanel;
	private JTextField                  m_name;
	private JTextField                  m_path;
	private JTextField                  m_size;
	private JTextField                  m_cacheSize;
	private JTextField                  m_created;
	private JTextField                  m_modified;
	private JTextField                  m_author;
	private JTextField                  m_version;
	
	static public FilePropertiesDialog getInstance()
	{
		if (m_instance == null) m_instance = new FilePropertiesDialog();
		return m_instance;
	}

	/**
	 * Shows up the dialog
	 */
	public void showFileProperties (WorksheetDocument doc)
	{
		// Assigned before show so that the methods reading m_document work on this document rather
		// than the one passed earlier.
		m_document = doc;
		show(null);
	}
	
	/**
	 * Constructor
	 */
	protected FilePropertiesDialog ()
	{
		setTitle(MinerApp.getText("FilePropertiesDialog_title"));
		getApplyButton().setVisible(false);
		getAddButton().setVisible(false);
		// 600 by 580 serves as both the minimum and the starting size.
		Dimension min = new Dimension(600, 580);
		setMinimumSize(min);
		setSize(min);
		setLocationRelativeTo(MinerApp.getMainFrame());
	}
	
	/**
	 * Creates the "Advanced" panel
	 */
	public JPanel createAdvancedPanel()
	{
		// Kept in a field because restoreProperties and saveProperties move the advanced
		// properties in and out through this panel.
		m_worksheetPropertyPanel = new WorksheetPropertiesPanel(false);
		return m_worksheetPropertyPanel;
	}

	public Vector createOtherTabs()
	{
		Vector otherTabs = new Vector();
        // Any other value of the property, or its absence, returns an empty vector, so no extra
        // tab is added.
        if ("visible".equals(System.getProperty("parameters.gui")))
        {
            m_worksheetParameterPanel = new SplusScriptDialog.NameValuePanel(true);
            m_worksheetParameterPanel.setName(MinerApp.getText("FilePropertiesDialog_parameters"));
            otherTabs.add(m_worksheetParameterPanel);
        }
        return otherTabs;
	}
	
	/**
	 * Creates the Options panel
	 */
	public JPanel createOptionsPanel()
	{
		// The six file-information fields are plain read-only fields; author and version come from
		// WorksheetPropertiesPanel helpers that also attach a label and hotkey, since those two
		// are the only values edited here.
		m_name = new JTextField(35);
        m_path = new JTextField(35);
        m_size = new JTextField(35);
        m_cacheSize = new JTextField(35);
        m_created = new JTextField(35);
        m_modified = new JTextField(35);

		JPanel generalPanel = new JPanel(new GridBagLayout());

		JLabel nameLabel = new JLabel(MinerApp.getText("FilePropertiesDialog_fileNameLabel"));
		JLabel pathLabel = new JLabel(MinerApp.getText("FilePropertiesDialog_pathLabel"));
		JLabel sizeLabel = new JLabel(MinerApp.getText("FilePropertiesDialog_sizeLabel"));
		JLabel cacheSizeLabel = new JLabel(MinerApp.getText("FilePropertiesDialog_cacheSizeLabel"));
		JLabel createdLabel = new JLabel(MinerApp.getText("FilePropertiesDialog_createdLabel"));
		JLabel modifiedLabel = new JLabel(MinerApp.getText("FilePropertiesDialog_modifiedLabel"));
		
		JButton commentsButton = WorksheetPropertiesPanel.createButton("FilePropertiesDialog_commentsButtonLabel", 
															"FilePropertiesDialog_commentsButtonHotkey", 
			 												new AbstractAction()
			 												{
			 													// The button calls onComments, which writes to the
			 													// document right away instead of waiting for
			 													// saveProperties.
			 													public void actionPerformed(ActionEvent e) {onComments();}
			 												});

		m_author = WorksheetPropertiesPanel.createTextField(35, null);
		JLabel authorLabel = WorksheetPropertiesPanel.createLabel(m_author, "FilePropertiesDialog_authorLabel", "FilePropertiesDialog_authorHotkey");
		m_version = WorksheetPropertiesPanel.createTextField(35, null);
		JLabel versionLabel = WorksheetPropertiesPanel.createLabel(m_version, "FilePropertiesDialog_versionLabel", "FilePropertiesDialog_versionHotkey");

		m_name.setOpaque(false);
        m_name.setEditable(false);
        m_path.setOpaque(false);
        m_path.setEditable(false);
        m_size.setOpaque(false);
        m_size.setEditable(false);
        m_created.setOpaque(false);
        m_created.setEditable(false);
        m_modified.setOpaque(false);
        m_modified.setEditable(false);
        m_cacheSize.setOpaque(false);
        m_cacheSize.setEditable(false);

        generalPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(MinerApp.getText("FilePropertiesDialog_borderTitle")),
                               												BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Each addGBLabelText call takes the next gridy, so rows appear in call order; the
        // comments button sits in the row after version with 10-pixel insets on every side.
        int gridy = 0;
        Insets separatorIndent = new Insets(10, 10, 10, 10);
        GridBagConstraints constraints = new GridBagConstraints();
        WorksheetPropertiesPanel.addGBLabelText(generalPanel, nameLabel, m_name, gridy++, constraints);
        WorksheetPropertiesPanel.addGBLabelText(generalPanel, pathLabel, m_path, gridy++, constraints);
        WorksheetPropertiesPanel.addGBLabelText(generalPanel, sizeLabel, m_size, gridy++, constraints);
        WorksheetPropertiesPanel.addGBLabelText(generalPanel, createdLabel, m_created, gridy++, constraints);
        WorksheetPropertiesPanel.addGBLabelText(generalPanel, modifiedLabel, m_modified, gridy++, constraints);
        WorksheetPropertiesPanel.addGBLabelText(generalPanel, cacheSizeLabel, m_cacheSize, gridy++, constraints);
        WorksheetPropertiesPanel.addGBLabelText(generalPanel, authorLabel, m_author, gridy++, constraints);
        WorksheetPropertiesPanel.addGBLabelText(generalPanel, versionLabel, m_version, gridy++, constraints);
        WorksheetPropertiesPanel.addGB(generalPanel, commentsButton, constraints, 0, gridy++, 0, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, separatorIndent);
	    
	    return generalPanel;
	}

	public void restoreProperties()
	{
        // Restore advanced properties from the worksheetprops
		try
		{
			// A failure here is printed and skipped so the remaining fields are still filled.
			m_worksheetPropertyPanel.restoreProperties(m_document.getWorksheetProperties());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

        if ("visible".equals(System.getProperty("parameters.gui")))
        {
            // Guarded by the same check that created the panel, since the field is null otherwise.
            m_worksheetParameterPanel.restoreProperties(m_document.getWorksheetParameters(), new String[0]);
        }
        
        m_author.setText(m_document.getAuthor());
        m_version.setText(m_document.getVersion());
	
        String filePath = m_document.getLocation();
        File file = filePath != null ? new File(filePath) : null;

        // The short-circuit keeps file from being used when the path is null; a null or empty
        // location or a missing file leaves name, path, size, modified and created blank.
        boolean fileExists = filePath != null && !filePath.equals("") && file.exists();
        m_name.setText(!fileExists ? "" : file.getName());
        m_path.setText(!fileExists ? "" : file.getAbsolutePath());

        String fileSize = ""; 
        String fileModified = "";
        String fileCreated = "";
        if (fileExists)
        {
            long fileLength = file.length();
            // Example: 2048 bytes gives Math.round(2.0) = 2, printed through Double as "2.0KB
            // (2048 bytes)", while exactly 1024 bytes stays "1024 bytes". The int cast below
            // therefore only sees values up to 1024.
            if (fileLength > 1024)
            {
                fileSize = new Double(Math.round(fileLength / 1024.0)).toString() + "KB (" + (new Long(fileLength)).toString() + " bytes)";
            }
            else
            {
                fileSize = (new Long((int)fileLength)).toString() + " bytes";
            }
            fileModified = (new Date(file.lastModified())).toString();
            
            // The created date comes from the document, not the file system; a stored 0 is treated
            // as unknown and leaves the field blank.
            long temp = m_document.getCreatedDate();
            if (temp!=0)
            {
            	fileCreated = (new Date(temp)).toString(); 
            }
        }
        m_size.setText(fileSize);
        m_modified.setText(fileModified);
        m_created.setText(fileCreated);
        
        // Filled even when the file is missing, since the value comes from the engine rather than
        // the disk.
        String cacheSize = askEngineForCacheSize();
        m_cacheSize.setText(cacheSize);
	}
	
	// Asks the engine for the approximate size of the cache.  Returns a blank string
	// if there is no engine connection or no usable answer.
	private String askEngineForCacheSize()
	{
		String id = m_document.getWorksheetID();
		// No engine message is sent for a null or empty worksheet ID or a dummy engine connection.
		if (id==null || id.equals("") || m_document.isDummyEngineConnection()) return "";
		
		// A null or non-String reply falls through to the blank result.
		Object obj = GuiMessageHandler.sendMessageToEngine(id, null, "getTotalCacheSizeString", null);
		if (obj!=null && obj instanceof String)
			return (String)obj;

		return "";
	}
	
	public void saveProperties() throws DialogException
	{
        boolean isDirty = false;
        XTProps oldProps = m_document.getWorksheetProperties();
		XTProps newProps = null;
		
		try
		{
			// Save worksheet properties
			newProps = new XTProps();
			m_worksheetPropertyPanel.saveProperties(newProps);
            if ("visible".equals(System.getProperty("parameters.gui")))
            {
                XTProps oldWorksheetParameters = m_document.getWorksheetParameters();
                XTProps worksheetParameters = new XTProps();
                m_worksheetParameterPanel.saveProperties(worksheetParameters, new String[0]);
                // Parameters are compared and applied on their own, before the directory check,
                // and they mark the network dirty directly instead of through isDirty.
                if (!XTMetaData.nullCognizantCompare(oldWorksheetParameters, worksheetParameters))
                {
                    m_document.setWorksheetParameters(worksheetParameters);
                    m_document.setEngineNetworkDirty();
                }
            }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any failure while reading the panels becomes a DialogException with the cause's
			// message, and nothing after this point runs.
			throw new DialogException("Can't save worksheet properties: " + ex.getMessage());
		}
		
		String oldWSD = WorksheetPropertiesManager.getWSDDirectoryFromProps(oldProps);
		String newWSD = WorksheetPropertiesManager.getWSDDirectoryFromProps(newProps);
		// A directory change is refused while MinerApp reports a run in progress; this throw comes
		// before properties, author and version are written to the document.
		if (!oldWSD.equals(newWSD) && MinerApp.isRunning())
			throw new DialogException("Can't change worksheet directory while executing the worksheet");
		
		// Fill blank worksheet properties from the global options.
		WorksheetPropertiesManager.copyBlankWorksheetPropsFromGlobalProps(newProps, MinerApp.getGlobalOptions());

		// If anything in saved advanced property changes, we will need to regenerate the engine net.
		if (!newProps.equals(oldProps))
		{
			// newProps already holds the global fills, so both the comparison and the stored value
			// include them.
			m_document.setWorksheetProperties(newProps);
			isDirty = true;
		}

		// If author or version changes, we will need to regenerate the engine net.
		String newAuthor = m_author.getText();
		String newVersion = m_version.getText();
		if (!newAuthor.equals(m_document.getAuthor()) ||
			!newVersion.equals(m_document.getVersion()))
		{
			isDirty = true;
		}
		// Author and version are written back on every save; isDirty only decides whether the
		// network is marked dirty and the document modified.
		m_document.setAuthor(newAuthor);
		m_document.setVersion(newVersion);
		
		if (isDirty)
		{
			m_document.setEngineNetworkDirty();
			m_document.setModified(true);
		}
		// Runs on every save that gets this far, whether or not anything changed.
		MinerApp.updateWorksheetPropertiesManager();
		
		// If the worksheet dir was changed without an exception being thrown, we need to actually bring
		// it into effect.
		if (!oldWSD.equals(newWSD))
			MinerApp.changeDocWorksheetDir(m_document, true);
	}
	
	protected void onComments()
	{
		try
		{
			// If the editor throws, setComments is skipped and the old comments stay; the
			// exception is only printed.
			Element newComments = CommentUtilities.editComments(m_document.getComments(), m_document.getName());
			m_document.setComments(newComments);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
