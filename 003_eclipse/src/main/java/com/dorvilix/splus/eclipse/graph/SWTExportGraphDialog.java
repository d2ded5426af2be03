/*
 * Lets the user pick a save path and image type for a graph export by embedding a Swing
 * JFileChooser in an SWT shell, with one chooser filter per image type of the command. When the
 * chooser is approved, it writes the chosen type, server file path and working directory into the
 * command. It then closes the shell for any chooser action. An Options button opens OptionsDialog
 * on the SWT display thread. OptionsDialog builds SWT controls that depend on the image type and,
 * on OK, writes the size, PNG colour depth or JPEG quality back into the command.
 */
package com.dorvilix.splus.eclipse.graph;

import com.dorvilix.controls.SplusButton;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.client.ServerFile;
import com.dorvilix.splus.graph.ExportGraphCommand;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class SWTExportGraphDialog extends DefaultDialog
{
	SWTExportGraphCommand m_cmd;
	JFileChooser m_fileChooser;
  Dialog m_saveAsDialog;

  AccessoryPanel m_accessory;
	
	/**
	 * Becomes true only on an approved selection and false for any other chooser action, so
	 * callers read it after the shell has closed.
	 */
	public boolean m_ok = false;
	
	public SWTExportGraphDialog(SWTExportGraphCommand cmd, Shell shell)
	{
		super(shell, "Save Graph As");
		
		m_cmd = cmd;
		m_accessory = new AccessoryPanel();
		
		// The chooser starts in the system's current working directory and browses through the
		// server file system view, not the local disk.
		m_fileChooser = new JFileChooser(SplusSystem.getCwd(), SplusSystem.getServerFileHandler().getServerFileSystemView());
		m_fileChooser.setAccessory(m_accessory);
		m_fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		// With the accept-all filter removed, every choosable filter is one of this class's
		// FileFilter objects, which the cast in getChosenFilterType depends on.
		m_fileChooser.removeChoosableFileFilter(m_fileChooser.getAcceptAllFileFilter());
		
		m_fileChooser.addActionListener
		(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e) 
					{
	        	if (e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION ))
	          {
	        		m_ok = true;
	        		// The type comes from whichever filter is current at approval, so switching
	        		// filters after choosing a name still changes the exported type.
	        		m_cmd.setImageType(getChosenFilterType());
	            m_cmd.setImageFilename(ServerFile.convertServerFilePath(m_fileChooser.getSelectedFile().getPath()));   
              SplusSystem.setCwd(m_fileChooser.getCurrentDirectory());

	          }
	        	else
	        	{
	        		m_ok = false;
	        	}
          // Close runs for both approval and any other action command, so one chooser action
          // always ends the dialog.
          close();
				}
			}
		);
		
		// Adds one filter for each type from the first to the last, inclusive, and remembers the
		// one that matches the command's current type so it is preselected. If none matches, the
		// chooser's own default filter stays current.
		FileFilter rememberFilter = null;
		for (int i=m_cmd.getFirstImageType();i<=m_cmd.getLastImageType();i++)
		{
			FileFilter filter = new SWTExportGraphDialog.FileFilter(i, ExportGraphCommand.getImageTypeDescription(i));
			m_fileChooser.addChoosableFileFilter(filter);
			if (i == m_cmd.getImageType())
			{
				rememberFilter = filter;
			}
		}
		if (rememberFilter != null)
			m_fileChooser.setFileFilter(rememberFilter);
		
		// Must run after the chooser is fully configured, because it records the chooser's
		// preferred size, which later sizes the shell when it opens.
		SWT_AWT_fromPanel(m_fileChooser);
	}
	
	/**
	 * Throws ClassCastException if the chooser's current filter is not this class's FileFilter,
	 * which the constructor's filter setup prevents.
	 */
	int getChosenFilterType()
	{
		SWTExportGraphDialog.FileFilter filter = (SWTExportGraphDialog.FileFilter) m_fileChooser.getFileFilter();
		return filter.getImageType();
	}
	
	class AccessoryPanel extends JPanel
	{
		public AccessoryPanel()
		{
			SplusButton optionsButton = new SplusButton("Options...");
			// Sizes the accessory panel to the button alone, so the chooser reserves only that
			// much room beside its file list.
			setPreferredSize(optionsButton.getPreferredSize());
			add(optionsButton);
			optionsButton.addActionListener
			(
					new ActionListener()
					{
						public void actionPerformed(ActionEvent e) 
						{
							// The Swing listener runs on the AWT event thread, but SWT widgets
							// must be created on the display thread, so the work is queued there
							// with asyncExec.
							m_shell.getDisplay().asyncExec(new Runnable()
							{
								public void run() 
								{
										// A temporary child shell parents the options dialog and
										// is disposed in finally even if the dialog throws. The
										// OptionsDialog constructor also sets the command's type
										// to the currently chosen filter type.
										Shell parent = new Shell(m_shell);
										try
										{
											new SWTExportGraphDialog.OptionsDialog
											(parent, m_cmd, getChosenFilterType()).open();
										}
										finally
										{
											parent.dispose();
										}
								}
							});
						}
					}
				);
		}
	}
	
	class FileFilter extends javax.swing.filechooser.FileFilter
  {
    int m_type;
    String m_description;
    
    FileFilter(int type, String description)
    {
    	m_type = type;
    	m_description = description;
    }
    
    public String getDescription()
    {
    	return m_description;
    }
    
    public int getImageType()
    {
    	return m_type;
    }
  	
    /**
     * Accepts every file, so the filters only choose an image type and never hide files from the
     * list.
     */
    public boolean accept(File f)
    {
      return true;
    }
  };
  
  public static class OptionsDialog extends DefaultDialog
  {
    SWTExportGraphCommand m_cmd;
    /**
     * Starts true and only doOK clears it, so Cancel or closing the window counts as cancelled.
     */
    boolean m_cancel = true;
    int m_type;
    
    private final int SPACE_BETWEEN_BUTTONS = 8;
    private final String sm_strOK = "OK";
    private final String sm_strCancel = "Cancel";
    
    private String AUTO_SIZE = "Auto";
    private String UNITS_INCHES = "inches";
    private String UNITS_CM = "centimeters";
    private String UNITS_PIXELS = "pixels";
    private final double PIXELS_PER_INCH = 96.0;
    /**
     * Equals 96 pixels per inch divided by 2.54 cm per inch.
     */
    private final double PIXELS_PER_CM = 37.7952755905511811;

    private Combo m_cbColorDepth;
	private Text m_tfQuality;
    private Combo m_cbHeight; 
    private Combo m_cbWidth;
    private Combo m_cbUnits;

    String[] m_PNGColorDepthStrings = 
      new String[] {"Black and White",
                    "Grayscale 4 shades",
                    "Grayscale 16 shades",
                    "Grayscale 256 shades",
                    "Color"};
    /**
     * Parallel to the strings and colour flags and indexed together. Both "Grayscale 256 shades"
     * and "Color" use 8 bits and differ only in the colour flag.
     */
    int[] m_PNGColorDepthValues = 
      new int[] { 1,
      		        2,
                  4,
                  8,        
                  8};
    boolean[] m_PNGColorDepthIsColor =
      new boolean[] { false,
      		            false, 
                      false,
                      false,
                      true};

    
    public OptionsDialog(Shell parent, SWTExportGraphCommand cmd, int type)
    {
      super(parent,"Export Options");
      m_cmd = cmd;
      m_type = type;
      // Sets the command's type at construction, so the type is kept even if the dialog is later
      // cancelled.
      m_cmd.setImageType(m_type);      
    }
    
    /**
     * Overrides the base version to build the controls before opening and to use a fixed 400 by
     * 200 size instead of a measured one.
     */
    public void openIgnoreResults()
	{
      m_shell.setText(m_title);
      setContents(m_shell);
      m_shell.setSize(400,200);
      m_shell.open();
	}
    
	
	/**
	 * Selects the item equal to value, or appends value and selects it. For example, items
	 * ["Auto"] with value "640" becomes ["Auto", "640"] with index 1 selected.
	 */
	private void initializeCombo(Combo combo, String value)
	{
		boolean found = false;
		for (int i = 0; i < combo.getItemCount(); i++)
  		{
      	final String item = combo.getItem(i);
      	if (!item.equals(value))
      		continue;
      	
  			// The currrent value exists in the pull down list, so select it.
      	combo.select(i);
  	    found = true;
  	    break;
  		}
  			
  		if (!found)
  		{
      	  // The current value is not in the pull down list, so add it.
      	  combo.add(value);
      	  combo.select(combo.getItemCount() - 1);
  		}			
	}
	
   private void  setContents(Shell shell)
	{
      shell.setLayout(new GridLayout(1, false));
      
      Composite optionList = new Composite(shell, SWT.NONE);
      optionList.setLayout(new GridLayout(1, false));
      GridData gd = new GridData(GridData.FILL_BOTH);
      optionList.setLayoutData(gd);

      // number of colors (PNG)
      if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_PNG)
      {
        
        Composite colorGroup = new Composite(optionList, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        colorGroup.setLayoutData(gd);
        colorGroup.setLayout(new GridLayout(2,false));
        new Label(colorGroup, SWT.NONE).setText("Colors: ");
        m_cbColorDepth = new Combo(colorGroup, SWT.READ_ONLY);
        m_cbColorDepth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        int currentIndex = -1;
        for (int i=0;i<m_PNGColorDepthStrings.length;i++)
        {
          m_cbColorDepth.add(m_PNGColorDepthStrings[i]);
          // Preselects the entry whose bit depth and colour flag both match the command. For
          // example, depth 8 with colour true selects "Color" at index 4. If nothing matches,
          // nothing is selected and doOK leaves the colour settings unchanged.
          if (m_PNGColorDepthValues[i] == m_cmd.getImageBitDepth() &&
             m_PNGColorDepthIsColor[i] == m_cmd.getImageIsColor())
             currentIndex = i;
        }
        if (currentIndex != -1)
          m_cbColorDepth.select(currentIndex);
      }    
      // quality factor (JPEG)
      else if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_JPEG)
      {
        Composite qGroup = new Composite(optionList, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        qGroup.setLayoutData(gd);
        qGroup.setLayout(new GridLayout(2,false));
        new Label(qGroup, SWT.NONE).setText("Q Factor:");
        m_tfQuality = new Text(qGroup, SWT.BORDER );
        m_tfQuality.setText(Double.toString(m_cmd.getImageQuality()));
        m_tfQuality.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      }
      


      Composite imageSizeGroup = new Composite(optionList, SWT.NONE);
      gd = new GridData(GridData.FILL_BOTH);
      imageSizeGroup.setLayoutData(gd);

      Composite buttonGroup = new Composite(optionList, SWT.NONE);
      gd =  new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
      buttonGroup.setLayoutData(gd);
      // image size
      
      if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_SPJ) 
      {
    	  // For SPJ only a label is shown, so the size combos stay null, which doOK checks before
    	  // reading sizes.
    	  imageSizeGroup.setLayout(new GridLayout(1,false));
    	  Label emfSizeLbl = new Label(imageSizeGroup, SWT.NONE);
          emfSizeLbl.setText("There are no export options for this file type");
      }
      else
      {
    	  
    	  
  	  // Six columns hold the three label and combo pairs on a single row.
  	  imageSizeGroup.setLayout(new GridLayout(6,false));
  	  
  	  new Label(imageSizeGroup, SWT.NONE).setText("Height");
  	  m_cbHeight = new Combo(imageSizeGroup, SWT.NONE );
  	  new Label(imageSizeGroup, SWT.NONE).setText("Width");
  	  m_cbWidth = new Combo(imageSizeGroup, SWT.NONE );
  	  
  	  new Label(imageSizeGroup, SWT.NONE).setText("Units");
  	  m_cbUnits = new Combo(imageSizeGroup, SWT.NONE );
  	  m_cbUnits.add(UNITS_PIXELS);
  	  m_cbUnits.add(UNITS_INCHES);
  	  m_cbUnits.add(UNITS_CM);
  	  m_cbUnits.select(0);
  	  
  	  // The units combo is disabled and fixed at pixels, so getDimension's factor stays 1.0 unless
  	  // this changes.
  	  m_cbUnits.setEnabled(false);
  	  
  	  m_cbHeight.add(AUTO_SIZE);
  	  m_cbWidth.add(AUTO_SIZE);
  	  m_cbHeight.setEnabled(true);
  	  m_cbWidth.setEnabled(true);

  	  
  	  Dimension size = m_cmd.getImageSize();
  	  // A negative size is treated as automatic and is not put into the combo. The combo then has
  	  // no selection and empty text, which getDimension reads as -1.
  	  if (size.width >= 0)
  	  {
  		  String value = Integer.toString(size.width);
  		  initializeCombo(m_cbWidth, value);
  	  }
  	  if (size.height >= 0)
  	  {
  		  String value = Integer.toString(size.height);
  		  initializeCombo(m_cbHeight, value);
  	  }
      }

	  // setup the button layout manager for the bottom row of buttons
  	  buttonGroup.setLayout(new GridLayout(2,false));
	  Button ok = new Button(buttonGroup, SWT.NONE);
	  ok.setText(sm_strOK);
	  Button cancel = new Button(buttonGroup, SWT.NONE);
	  cancel.setText(sm_strCancel);
	  
	  ok.addListener(SWT.Selection,
		        new Listener() {
				    public void handleEvent(Event event) {
				      doOK();
				    }
	      		});

	  cancel.addListener(SWT.Selection,
		        new Listener() {
				    public void handleEvent(Event event) {
						// Closes without clearing m_cancel, so wasCancelled stays true.
						close();
				    }
	      		});
	}
    
    public boolean wasCancelled()
    {
      return m_cancel;
    }
    
    /**
     * Returns a size in pixels, or -1 for automatic or unreadable input. Typed text with no
     * selection is parsed as a plain integer without the unit factor, so "640" gives 640 and "abc"
     * gives -1. A selected item is scaled by the unit, so "2" in inches gives 192 and "2" in
     * centimeters gives 75. "Auto" gives -1.
     */
    int getDimension(Combo sizeCombo)
    {
    	String selectItem = null;
		int selectionIndex = sizeCombo.getSelectionIndex();
		
    	if (selectionIndex == -1)
    	{
    		// The user can create a custom value, so if none of the items are selected, assume 
    		// there's a user-defined value in the combo, and just use that.
    		selectItem = sizeCombo.getText();
    		if (selectItem.length() == 0)
    			return -1;
    		
    		try
    		{
    			return Integer.parseInt(selectItem);
    		}
    		catch (NumberFormatException e)
    		{
    			// Fall through and return -1.
    		}
    	}
    	else
    	{
    		selectItem = sizeCombo.getItem(selectionIndex);
    	
    		if (0 == selectItem.compareTo(AUTO_SIZE)) {
    			return -1;
    		}
    		double factor = 1.0;
    		final String selectedUnit = m_cbUnits.getItem(m_cbUnits.getSelectionIndex());
    		if (selectedUnit.compareTo(UNITS_INCHES) == 0) {
    			factor = PIXELS_PER_INCH;
    		}
    		else if (selectedUnit.compareTo(UNITS_CM) == 0) {
    			factor = PIXELS_PER_CM;
    		}
    			
    		try {
    			// The int cast truncates, so 2 cm becomes 75.59 and then 75.
    			return (int)(Double.parseDouble(selectItem) * factor);
    		}
    		catch (Exception e) {
    			return -1;
    		}
    	}
    	return -1;
    }
    
    public void doOK() 
    {
      // Cleared first, so the dialog counts as accepted even if a later step reads no usable
      // value.
      m_cancel = false;

      // The size combos don't exist for file types without export options.
      if (m_cbWidth != null && m_cbHeight != null)
        m_cmd.setImageSize(getDimension(m_cbWidth), getDimension(m_cbHeight));

      // PNG Color Depth
      if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_PNG)
      {
        // The combo exists here because setContents created it for PNG, and the command's type has
        // not changed since then.
        int selection = m_cbColorDepth.getSelectionIndex();
        if (selection != -1)
        {
          m_cmd.setImageBitDepth(m_PNGColorDepthValues[selection]);
          m_cmd.setImageIsColor(m_PNGColorDepthIsColor[selection]);
        }
      }
    
      // JPEG Quality
      if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_JPEG)
      {
        double q;
        try
        {
          q = Double.parseDouble(m_tfQuality.getText());
        }	
        catch(Exception e)
        {
          // A quality that does not parse as a double falls back to 1.0.
          q = 1.0;
        }
        m_cmd.setImageQuality(q);
      }

      // Closes only after every value has been written, so the caller sees complete settings when
      // the dialog's event loop ends.
      close();
    }
  }
}
