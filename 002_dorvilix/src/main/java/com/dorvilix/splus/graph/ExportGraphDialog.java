/*
 * Lets the user choose a file and an image format for exporting a graph, and records the choices
 * in the shared ExportGraphCommand. A modal save-mode file chooser lists one filter for each image
 * type the command can encode. Its Options button opens a second modal dialog that edits the
 * command's size, PNG color depth or JPEG quality for the filter currently selected. When the user
 * approves, the chooser's listener copies the chosen type and the server-side file path into the
 * command, then closes the dialog. Callers read m_ok after the modal dialog returns.
 */
package com.dorvilix.splus.graph;

import com.dorvilix.controls.SplusButton;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.client.ServerFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ExportGraphDialog extends JDialog {
	protected ExportGraphCommand	m_cmd;
	protected JFileChooser			m_fileChooser;
	protected AccessoryPanel		m_accessory;
	/**
	 * Set to true only when the chooser reports an approved selection, and to false on any other
	 * chooser action.
	 */
	public boolean					m_ok	= false;

	@SuppressWarnings("serial")
	class AccessoryPanel extends JPanel {
		public AccessoryPanel() {
			SplusButton btnOptions = new SplusButton("Options...");
			// The panel is given the button's own preferred size, so the accessory needs no more
			// room than the button.
			setPreferredSize(btnOptions.getPreferredSize());
			this.add(btnOptions);
			btnOptions.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The type passed in is the filter selected at the moment of the click, so the
					// options shown match the format now chosen rather than the command's earlier
					// type.
					new OptionsDialog(m_cmd, getChosenFilterType(),
						ExportGraphDialog.this).show();
				}
			});
		}
	}

	@SuppressWarnings("serial")
	class OptionsDialog extends JDialog implements ActionListener {
		ExportGraphCommand	m_cmd;
		int					m_type;
		private final int	SPACE_BETWEEN_BUTTONS	= 8;
		private final String sm_strOK				= "OK";
		private final String sm_strCancel			= "Cancel";
		private String		AUTO_SIZE				= "Auto";
		private String		UNITS_INCHES			= "inches";
		private String		UNITS_CM				= "centimeters";
		private String		UNITS_PIXELS			= "pixels";
		private final double PIXELS_PER_INCH		= 96;
		private final double PIXELS_PER_CM			= 37.79527559055118; // 96 / 2.54

		private JComboBox	m_cbColorDepth;
		private JTextField	m_tfQuality;
		private JComboBox	m_cbHeight, m_cbWidth, m_cbUnits;
		private JRadioButton m_jai, m_batik, m_freeHEP;

		String[]	m_PNGColorDepthStrings	= { "Black and White",
												"Grayscale 4 shades",
												"Grayscale 16 shades",
												"Grayscale 256 shades", "Color" };
		/**
		 * These arrays run parallel to the strings, by combo index; 256 shades and Color both use
		 * 8 bits and differ only in the color flag.
		 */
		int[]		m_PNGColorDepthValues	= { 1, 2, 4, 8, 8 };
		boolean[]	m_PNGColorDepthIsColor	= { false, false, false, false,
												true };

		/**
		 * Constructor
		 */
		OptionsDialog(ExportGraphCommand cmd, int type, JDialog owner) {
			super(owner, "Export Options", true);
			this.m_cmd = cmd;
			this.m_type = type;
			this.m_cmd.setImageType(this.m_type); // set the type of the
													// graphics field to reflect
													// which filter was selected

			JPanel options = new JPanel();
			options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
			JPanel row1 = new JPanel();

			// COLOR DEPTH PANEL
			// if it's a PNG of some kind then create the color depth menu
			// (defaulted to the current settings)
			if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_PNG) {
				m_cbColorDepth = new JComboBox(m_PNGColorDepthStrings);
				// The entry chosen must match both the bit depth and the color flag. For example,
				// 8 bits without color selects index 3. If nothing matches, the combo keeps its
				// first entry.
				for (int i = 0; i < m_PNGColorDepthStrings.length; i++) {
					if (m_PNGColorDepthValues[i] == m_cmd.getImageBitDepth()
							&& m_PNGColorDepthIsColor[i] == m_cmd.getImageIsColor()) {
						m_cbColorDepth.setSelectedIndex(i);
						break;
					}
				}
				row1.add(new JLabel("Colors: "));
				row1.add(Box.createHorizontalStrut(10));
				row1.add(m_cbColorDepth);
			}

			if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_JPEG) {
				m_tfQuality = new JTextField(8);
				m_tfQuality.setText(Double.toString(cmd.getImageQuality()));
				row1.add(new JLabel("Q Factor:"));
				row1.add(Box.createHorizontalStrut(10));
				row1.add(m_tfQuality);
			}

			options.add(row1);
			
			options.add(Box.createVerticalStrut(5));
			
			// SIZE PANEL
			m_cbHeight = new JComboBox();
			m_cbWidth = new JComboBox();
			m_cbUnits = new JComboBox();
			m_cbUnits.addItem(UNITS_PIXELS);
			m_cbUnits.addItem(UNITS_INCHES);
			m_cbUnits.addItem(UNITS_CM);
			m_cbUnits.setSelectedIndex(0);
			m_cbUnits.setEditable(false);

			m_cbHeight.addItem(AUTO_SIZE);
			m_cbWidth.addItem(AUTO_SIZE);

			// allow the user to enter any size
			m_cbHeight.setEditable(true);
			m_cbWidth.setEditable(true);

			Dimension imageSize = m_cmd.getImageSize();
			// A negative stored size means automatic, so "Auto" stays selected. Otherwise the
			// editable combo shows the number in pixels.
			if (imageSize.width >= 0) {
				m_cbWidth.setSelectedItem(Integer.toString(imageSize.width));
			}
			if (imageSize.height >= 0) {
				m_cbHeight.setSelectedItem(Integer.toString(imageSize.height));
			}
			JPanel row2 = new JPanel();
			// The size combos still exist for this type even though they are not shown, so OK
			// still passes their values to setImageSize.
			if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_SPJ) { // no size options for this type
				row2.add(new JLabel("There are no export options for this file type"));
			} else {
				row2.add(new JLabel("Height"));
				row2.add(m_cbHeight);
				row2.add(new JLabel("Width"));
				row2.add(m_cbWidth);
				row2.add(new JLabel("Units"));
				row2.add(m_cbUnits);
			}
			options.add(row2);
			// OK/CANCEL BUTTONS
			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(options, BorderLayout.NORTH);
			Box okCancelBtns = Box.createHorizontalBox();
			JButton btnOK = new JButton(sm_strOK);
			btnOK.setActionCommand(sm_strOK);
			btnOK.addActionListener(this);
			JButton btnCancel = new JButton(sm_strCancel);
			btnCancel.setActionCommand(sm_strCancel);
			btnCancel.addActionListener(this);

			okCancelBtns.add(btnOK);
			okCancelBtns.add(Box.createHorizontalStrut(SPACE_BETWEEN_BUTTONS));
			okCancelBtns.add(btnCancel);
			this.getContentPane().add(okCancelBtns, BorderLayout.SOUTH);
			pack();
		}

		/**
		 * Get the selected cased value of the combo box "cbox" this returns -1
		 * for "Auto", an int for pixels, cm, or inches
		 */
		int getDimension(JComboBox cbox) {
			String item = (String) cbox.getSelectedItem();
			// Any text other than "Auto" is read as a number in the selected units and scaled to
			// pixels. For example, 5 inches gives 5 * 96 = 480, and 10 centimeters gives 377.95,
			// truncated to 377.
			if (0 != item.compareTo(AUTO_SIZE)) { // check if the comparison is against
									// the string AUTO_SIZE
				String units = (String) m_cbUnits.getSelectedItem();
				double factor;
				if (units.compareTo(UNITS_INCHES) == 0) {
					factor = PIXELS_PER_INCH;
				} else if (units.compareTo(UNITS_CM) == 0) {
					factor = PIXELS_PER_CM;
				} else {
					// assume pixels
					factor = 1.0;
				}
				try {
					// Text that does not parse falls through to -1, the same value that "Auto"
					// gives.
					return (int) (Double.parseDouble(item) * factor);
				} catch (Exception e) {
				}
			}
			return -1;
		}

		/**
		 * OnOK process what combo/text boxes have to say Note: in the case of a
		 * non-number entered the size falls back to "Auto" and the quality
		 * to 1.0
		 */
		public void actionPerformed(ActionEvent evt) { // called when one of the buttons
												// is pressed
			if (sm_strOK.equals(evt.getActionCommand())) {
				// Width is passed first, then height.
				m_cmd.setImageSize(getDimension(m_cbWidth),
					getDimension(m_cbHeight));

				if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_PNG) {
					// determine the selected type of color depth and whether
					// it is color
					int indx = m_cbColorDepth.getSelectedIndex();
					m_cmd.setImageBitDepth(m_PNGColorDepthValues[indx]);
					m_cmd.setImageIsColor(m_PNGColorDepthIsColor[indx]);
				}

				if (m_cmd.getImageType() == ExportGraphCommand.IMAGE_TYPE_JPEG) {
					// Stays 1.0 when the text is not a number.
					double quality = 1.0;
					try {
						quality = Double.parseDouble(m_tfQuality.getText());
					}
					catch (Exception ex) {
					}
					m_cmd.setImageQuality(quality);
				}
			}

			// Runs for both OK and Cancel. The image type was already written at construction, so
			// it changes even when the user cancels.
			dispose();
		}
	}

	@SuppressWarnings("serial")
	class FileFilter extends javax.swing.filechooser.FileFilter {
		int		m_type;
		String	m_description;

		FileFilter(int type, String description) {
			m_type = type;
			m_description = description;
		}

		/**
		 * Every file is accepted. The filter only carries the format's label and type and hides
		 * nothing in the listing.
		 */
		public boolean accept(File file) {
			return true;
		}

		public String getDescription() {
			return m_description;
		}

		public int getImageType() {
			return m_type;
		}
	}

	/**
	 * Constructor
	 */
	public ExportGraphDialog(ExportGraphCommand cmd, Frame owner) {
		super(owner, true);
		m_cmd = cmd;


		m_accessory = new AccessoryPanel();
		// Starts in the session's current directory and browses through the server's file system
		// view.
		m_fileChooser = new JFileChooser(SplusSystem.getCwd(),
				SplusSystem.getServerFileHandler().getServerFileSystemView());
		m_fileChooser.setAccessory(m_accessory);
		
		// only the image type filters are offered
		m_fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		// Removing the accept-all filter means the selected filter is always one of this class's
		// filters, which getChosenFilterType casts to.
		m_fileChooser.removeChoosableFileFilter(m_fileChooser
				.getAcceptAllFileFilter());
				
		m_fileChooser.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				if (evt.getActionCommand().equals(
						javax.swing.JFileChooser.APPROVE_SELECTION)) {
					m_ok = true;
					// The type comes from the filter selected at approval, which can differ from
					// the one the options dialog was opened with.
					m_cmd.setImageType(getChosenFilterType());
					setImageFilename();
					// Stores the directory so the next chooser opens there.
					SplusSystem.setCwd(m_fileChooser.getCurrentDirectory());
				}
				else {
					m_ok = false;
				}
				dispose();
			}
		});
		getContentPane().add(m_fileChooser);
		pack();

		FileFilter defaultFilter = null;
		// Image types are tried over the inclusive range, and only those the command can encode
		// get a filter. Adding a filter also selects it, so the last one added is the default
		// unless the command's current type is among them.
		for(int i = m_cmd.getFirstImageType(); i <= m_cmd.getLastImageType(); i++) {
			if(cmd.canEncodeType(i)) {
				FileFilter ff = new FileFilter(i, ExportGraphCommand.getImageTypeDescription(i));
				m_fileChooser.addChoosableFileFilter(ff);
				if(i == m_cmd.getImageType()) {
					defaultFilter = ff;
				}
				
			}
		}
		
		if(defaultFilter != null) {
			m_fileChooser.setFileFilter(defaultFilter);
		}

	}

	protected void setImageFilename() {
		File f = m_fileChooser.getSelectedFile();
	
		// The local chooser path is converted to a server file path before it is stored in the
		// command.
		m_cmd.setImageFilename(ServerFile.convertServerFilePath(f.getPath()));
	}

	int getChosenFilterType() {
		// This cast holds because the accept-all filter was removed in the constructor.
		return ((FileFilter) m_fileChooser.getFileFilter()).getImageType();
	}
}
