/*
 * Builds a graph color dialog whose Swing panels are embedded in an SWT shell through
 * SWT_AWT_fromPanel. The outer dialog applies one of the shared standard color schemes to a
 * canvas, and Cancel restores the scheme captured at construction. Its nested editor shows a
 * scheme in three ColorGrid panels and edits cells through a color-chooser dialog. Edited schemes
 * are staged per index and written to the list held by GraphColorsDialog only on OK. Dialogs
 * opened from Swing button handlers are started through the SWT display's asyncExec, so they are
 * created on the SWT UI thread.
 */
package com.dorvilix.splus.eclipse.graph;

import com.dorvilix.gdevice.ColorScheme;
import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.graph.GraphColorsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.MouseInputAdapter;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class SWTGraphColorsDialog extends DefaultDialog {

	/**
	 * Set to true only by the OK button and to false by Cancel, so callers can read it after the
	 * dialog closes to learn how it was dismissed.
	 */
	public boolean m_ok = false;

	JButton okButton;

	JButton cancelButton;

	JButton helpButton;

	public SWTGraphColorsDialog(Shell shell, SCanvas canvas, boolean splusCallable) {
		super(shell, "Set Graph Colors");
		// A null canvas falls back to the handler's active canvas; if that is also null, scheme
		// changes are skipped and the initial scheme is a new empty ColorScheme.
		m_canvas = canvas;
		if (m_canvas == null)
			m_canvas = SplusSystem.getCanvasHandler().getActiveCanvas();
		// Captured before any button can change the canvas, so Cancel can put back exactly what
		// the canvas showed when the dialog opened.
		m_initCanvasColorScheme = getCanvasColorScheme();
		m_splusCallable = splusCallable;
		// When the engine may be called, it is asked to evaluate this query before the scheme
		// names below are read from the shared list.
		if (m_splusCallable)
			SplusSystem.getEngineQueryHandler().processDataQuery("java.colorscheme.update.java()");

		// outer structure
		JPanel outerPanel = new JPanel();
		JPanel mainPanel = new JPanel();

		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		mainPanel.setLayout(new BorderLayout());
		outerPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		outerPanel.add(Box.createVerticalStrut(10));

		// set graph color scheme buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(0, 1, 0, 0));
		buttonPanel.add(new JLabel("Set Graph Color Scheme"));
		String[] standardColorSchemeName = getStandardColorSchemeNames();
		// Each numbered button's action command is its index in the standard scheme list, so the
		// index can be parsed back from the command; a command that fails to parse is ignored.
		ActionListener numberedSchemeButtonListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					int i = Integer.parseInt(evt.getActionCommand());
					applySchemeToActiveCanvas(i);
				} catch (Exception e) {
				}
			}
		};
		for (int i = 0; i < standardColorSchemeName.length; i++) {
			buttonPanel.add(createJButton(standardColorSchemeName[i], Integer.toString(i), numberedSchemeButtonListener));
		}
		outerPanel.add(buttonPanel);
		outerPanel.add(Box.createVerticalStrut(10));

		// Edit colors button
		Box editColorspanel = new Box(BoxLayout.X_AXIS);
		editColorspanel.add(Box.createHorizontalGlue());
		editColorspanel.add(createJButton("Edit Colors...", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The handler runs on the Swing event thread, so the nested SWT dialog is queued
				// to the SWT UI thread instead of being created here.
				m_shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						try {
							EditColorsDialog editColorsDialog = new EditColorsDialog(m_shell);
							editColorsDialog.open();
						} catch (Exception e) {
							e.printStackTrace(System.out);
							System.out.flush();
						}
					}
				});
			}
		}));
		outerPanel.add(editColorspanel);
		outerPanel.add(Box.createVerticalStrut(10));

		// finish it up
		mainPanel.add(Box.createHorizontalStrut(8), BorderLayout.WEST);
		mainPanel.add(Box.createHorizontalStrut(8), BorderLayout.EAST);
		mainPanel.add(outerPanel, BorderLayout.CENTER);
		JPanel okCancelHelpPanel = new JPanel();
		okButton = createJButton("OK", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_ok = true;
				close();
			}
		});
		okCancelHelpPanel.add(okButton);
		// Reverting on Cancel undoes any scheme applied by the numbered buttons or by the nested
		// editor while this dialog was open.
		cancelButton = createJButton("Cancel", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_ok = false;
				applySchemeToActiveCanvas(m_initCanvasColorScheme);
				close();
			}
		});
		okCancelHelpPanel.add(cancelButton);
		mainPanel.add(okCancelHelpPanel, BorderLayout.SOUTH);
		SWT_AWT_fromPanel(mainPanel);
	}

	/**
	 * Every scheme change in both dialogs goes through this method; exceptions from the graphics
	 * device are printed to standard output and not rethrown.
	 */
	void applySchemeToActiveCanvas(ColorScheme colorScheme) {
		try {
			if (m_canvas != null)
				m_canvas.getGraphicsDevice().setColorScheme(colorScheme);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			System.out.flush();
		}
	}

	void applySchemeToActiveCanvas(int index) {
		// An out-of-range index yields a new empty ColorScheme, which is then applied like any
		// other scheme.
		ColorScheme cs = getStandardColorScheme(index);
		applySchemeToActiveCanvas(cs);
	}

	JButton createJButton(String name, String command, ActionListener listener) {
		JButton b = new JButton(name);
		b.setActionCommand(command);
		b.addActionListener(listener);
		return b;
	}

	JButton createJButton(String name, ActionListener listener) {
		// The label doubles as the action command, so listeners that dispatch on the command must
		// compare against the exact label text.
		return createJButton(name, name, listener);
	}

	ColorScheme getCanvasColorScheme() {
		if (m_canvas == null)
			return new ColorScheme();
		return m_canvas.getColorScheme();
	}

	/**
	 * m_modifiedColorSchemes holds one slot per standard scheme; a null slot means that scheme has
	 * not been changed. Buttons only stage changes there, and OK copies the non-null slots into
	 * the shared list.
	 */
	class EditColorsDialog extends DefaultDialog {

		private JComboBox m_cbColorScheme = null;

		private ColorGrid m_backgroundColorGrid;

		private ColorGrid m_paletteColorGrid;

		private ColorGrid m_imageColorGrid;

		private JTextField m_tfName;
		private ColorScheme m_initCS;

		private ColorScheme[] m_modifiedColorSchemes;
		
		public EditColorsDialog(Shell shell) {
			super(shell, "Edit Graph Colors");
			// The canvas scheme at open time is both the first content shown and what Cancel
			// re-applies.
			m_initCS = getCanvasColorScheme();
			int css = getStandardColorSchemeSize();
			m_modifiedColorSchemes = new ColorScheme[css];
			for (int i = 0; i < css; i++)
				m_modifiedColorSchemes[i] = null;
			JPanel outerPanel = new JPanel();
			outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
			outerPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

			// row 0: color scheme name
			JPanel r = new JPanel();
			r.setLayout(new BoxLayout(r, BoxLayout.X_AXIS));
			r.setBorder(BorderFactory.createTitledBorder("Color Scheme Name"));
			m_tfName = new JTextField();
			m_tfName.setText(m_initCS.getName());
			r.add(m_tfName);
			outerPanel.add(r);
			outerPanel.add(Box.createVerticalStrut(2));

			// row 1: background color
			r = new JPanel();
			r.setLayout(new BoxLayout(r, BoxLayout.Y_AXIS));
			r.setBorder(BorderFactory.createTitledBorder("Background Color"));
			// The background is a single color, so it is wrapped in a one-element array to reuse
			// ColorGrid with one column.
			Color[] c = new Color[1];
			c[0] = m_initCS.getBackgroundColor();
			m_backgroundColorGrid = new ColorGrid(c, 1);
			m_backgroundColorGrid.setPreferredSize(new Dimension(450, 20));
			r.add(m_backgroundColorGrid);
			r.add(Box.createVerticalStrut(4));
			r.add(createJButton("Edit Background Color..."));
			outerPanel.add(r);
			outerPanel.add(Box.createVerticalStrut(2));

			// row 2: line colors
			r = new JPanel();
			r.setLayout(new BoxLayout(r, BoxLayout.Y_AXIS));
			r.setBorder(BorderFactory.createTitledBorder("Line Colors"));
			// Four columns: with ten palette colors the grid gets three rows, since 10/4 = 2 and
			// 2*4 < 10 adds a row.
			m_paletteColorGrid = new ColorGrid(m_initCS.getPaletteColors(), 4);
			m_paletteColorGrid.setPreferredSize(new Dimension(450, 40));
			r.add(m_paletteColorGrid);
			r.add(Box.createVerticalStrut(4));
			r.add(createJButton("Edit Selected Line Color..."));
			outerPanel.add(r);
			outerPanel.add(Box.createVerticalStrut(2));

			// row 3: image colors
			r = new JPanel();
			r.setLayout(new BoxLayout(r, BoxLayout.Y_AXIS));
			r.setBorder(BorderFactory.createTitledBorder("Image Colors"));
			m_imageColorGrid = new ColorGrid(m_initCS.getImageColors(), 32);
			m_imageColorGrid.setPreferredSize(new Dimension(450, 80));
			r.add(m_imageColorGrid);
			r.add(Box.createVerticalStrut(4));
			r.add(createJButton("Edit Selected Image Color..."));
			outerPanel.add(r);
			outerPanel.add(Box.createVerticalStrut(2));

			// row 4: color scheme combobox
			String[] names = getStandardColorSchemeNames();
			// Combo entries are numbered from 1 ("1: name"), but the selected index still lines up
			// with the standard list index used by the staging methods.
			for (int i = 0; i < names.length; i++) {
				names[i] = Integer.toString(i + 1) + ": " + names[i];
			}
			m_cbColorScheme = new JComboBox(names);
			// If no scheme has the default index name, the index is -1 and the combo starts with
			// nothing selected.
			m_cbColorScheme.setSelectedIndex(getDefaultColorSchemeIndex());
			m_cbColorScheme.setEditable(false);
			r = new JPanel(new FlowLayout(FlowLayout.LEFT));
			r.setBorder(BorderFactory.createTitledBorder("Color Schemes"));
			r.add(m_cbColorScheme);
			// The visible label differs from the action command here; the listener matches on the
			// command constant, not on the text.
			r.add(createJButton("Get Colors", BUTTON_GET_KNOWN_COLORSCHEME));
			r.add(createJButton("Set Color Scheme", BUTTON_SET_KNOWN_COLORSCHEME));
			outerPanel.add(r);
			outerPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			outerPanel.add(Box.createVerticalStrut(7));

			// row 5: Get/Set Graph Colors
			r = new JPanel();
			r.add(createJButton("Get Graph Colors", BUTTON_GET_GRAPH_COLORS));
			r.add(createJButton("Set Graph Colors", BUTTON_SET_GRAPH_COLORS));
			r.add(createJButton("Set Default Color Scheme", BUTTON_SET_DEFAULT_COLORSCHEME));
			outerPanel.add(r);
			outerPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

			// outer structure
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(Box.createHorizontalStrut(8), BorderLayout.WEST);
			mainPanel.add(Box.createHorizontalStrut(8), BorderLayout.EAST);
			mainPanel.add(outerPanel, BorderLayout.CENTER);
			JPanel okCancelPanel = new JPanel();
			okCancelPanel.add(createJButton(BUTTON_OK));
			okCancelPanel.add(createJButton(BUTTON_CANCEL));
			mainPanel.add(okCancelPanel, BorderLayout.SOUTH);
			SWT_AWT_fromPanel(mainPanel);
		}
		
		ColorScheme getModifiedColorScheme(int index) {
			// A staged edit takes precedence over the shared scheme, so "Get Colors" shows unsaved
			// changes made earlier in this dialog session.
			ColorScheme cs = ((index >= 0) && (index < m_modifiedColorSchemes.length)) ? m_modifiedColorSchemes[index] : null;
			if (cs != null)
				return cs;
			else
				return getStandardColorScheme(index);				
		}

		void setModifiedColorScheme(int index, ColorScheme scheme) {
			// An out-of-range index, including -1 when no combo item is selected, is dropped
			// silently.
			if ((index < 0) || (index >= m_modifiedColorSchemes.length))
				return;
			m_modifiedColorSchemes[index] = scheme;
		}
		
		void updateModifiedColorSchemes() {
			// The engine is notified only when at least one slot was staged, so OK without staged
			// edits sends no query and shows no warning.
			boolean atLeastOneChanged = false;
			ColorScheme cs;
			for (int i = 0; i < m_modifiedColorSchemes.length; i++) {
				cs = m_modifiedColorSchemes[i];
				if (cs != null) {
					atLeastOneChanged = true;
					setStandardColorScheme(i, cs);
				}
			}
			if (atLeastOneChanged)
				updateSplusStandardColorSchemes();
		}
		
		ColorScheme getColorScheme() {
			// Builds a new scheme from what the grids currently show; getColors returns fresh
			// arrays, so later grid edits do not write into the arrays passed here.
			return new ColorScheme(m_tfName.getText(), m_backgroundColorGrid.getColor(0),
					m_paletteColorGrid.getColors(), m_imageColorGrid.getColors());
		}

		JButton createJButton(String command) {
			return createJButton(command, command);
		}
		
		JButton createJButton(String name, String command) {
			// All buttons of this dialog share m_buttonListener, which dispatches on the action
			// command string.
			return SWTGraphColorsDialog.this.createJButton(name, command, m_buttonListener);
		}

		void chooseColor(final int source) {
			final String fTitle;
			// Any source other than the background and palette constants is treated as the image
			// grid.
			if (source == BACKGROUND_GRID)
				fTitle = "Edit Background Color";
			else if (source == PALETTE_GRID)
				fTitle = "Edit Line Color";
			else
				fTitle = "Edit Image Color";
			// The starting color is read now, on the Swing thread, before the chooser is queued on
			// the SWT thread.
			final Color fColor = (source == BACKGROUND_GRID) ? m_backgroundColorGrid.getColor(0) :
					(source == PALETTE_GRID) ? m_paletteColorGrid.getFirstSelectedColor() :
					m_imageColorGrid.getFirstSelectedColor();
			m_shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					SWTColorChooserDialog colorDialog = new SWTColorChooserDialog(m_shell, fTitle, fColor);
					colorDialog.open();
					// The result is used only after open() returns and only if the chooser's OK
					// was pressed; Cancel leaves m_ok false, and a null selection changes nothing.
					if (!colorDialog.m_ok)
						return;
					Color newColor = colorDialog.m_colorChooser.getSelectionModel().getSelectedColor();
					if (newColor == null)
						return;
					if (source == BACKGROUND_GRID)
						m_backgroundColorGrid.setColor(0, newColor);
					else if (source == PALETTE_GRID)
						m_paletteColorGrid.setSelectedColors(newColor);
					else
						m_imageColorGrid.setSelectedColors(newColor);
				}
			});
		}

		/**
		 * Wraps a JColorChooser with OK and Cancel; the caller reads m_ok and the chooser's
		 * selection model after the dialog closes.
		 */
		public class SWTColorChooserDialog extends DefaultDialog {
			JColorChooser m_colorChooser;

			Color m_initColor;

			boolean m_ok;

			public SWTColorChooserDialog(Shell shell, String title, Color initColor) {
				super(shell, title);
				m_initColor = initColor;
				m_ok = false;
				m_colorChooser = new JColorChooser(m_initColor);
				JPanel r = new JPanel();
				r.setLayout(new BorderLayout());
				r.add(m_colorChooser, BorderLayout.CENTER);

				JPanel p = new JPanel();
				p.setLayout(new GridLayout());
				p.add(Box.createHorizontalStrut(5));
				JButton b = new JButton("OK");
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						 m_ok = true;
						 close();
					}});
				p.add(b);
				p.add(Box.createHorizontalStrut(5));
				b = new JButton("Cancel");
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						close();
					}});
				p.add(b);
				p.add(Box.createHorizontalStrut(5));
				r.add(p, BorderLayout.SOUTH);
				SWT_AWT_fromPanel(r);
			}
		}

		/**
		 * These strings must match the labels passed to the one-argument createJButton calls
		 * above, because those labels are the action commands the listener compares against.
		 */
		final String BUTTON_EDIT_BACKGROUND = "Edit Background Color...";

		final String BUTTON_EDIT_LINE_COLOR = "Edit Selected Line Color...";

		final String BUTTON_EDIT_IMAGE_COLOR = "Edit Selected Image Color...";
		
		final String BUTTON_OK = "OK";
		
		final String BUTTON_CANCEL = "Cancel";
		
		final String BUTTON_GET_GRAPH_COLORS = "Get Colors From Current Graph";
		
		final String BUTTON_SET_GRAPH_COLORS = "Set Current Graph Colors";

		final String BUTTON_SET_DEFAULT_COLORSCHEME = "Set Default Color Scheme";

		final String BUTTON_GET_KNOWN_COLORSCHEME = "Get Known Color Scheme";
		
		final String BUTTON_SET_KNOWN_COLORSCHEME = "Set Known Color Scheme";
		
		final int BACKGROUND_GRID = 0;

		final int PALETTE_GRID = 1;

		final int IMAGE_GRID = 2;

		/**
		 * This is a field initializer, so it runs before the constructor body and is already set
		 * when the buttons are created there.
		 */
		ActionListener m_buttonListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String s = evt.getActionCommand();
				// The combo index is read for every command, but only the known-scheme commands
				// use it.
				final int selectedIndex = m_cbColorScheme.getSelectedIndex();
				if (s.equals(BUTTON_EDIT_BACKGROUND)) {
					chooseColor(BACKGROUND_GRID);
				} else if (s.equals(BUTTON_EDIT_LINE_COLOR)) {
					chooseColor(PALETTE_GRID);
				} else if (s.equals(BUTTON_EDIT_IMAGE_COLOR)) {
					chooseColor(IMAGE_GRID);
				} else if (s.equals(BUTTON_OK)) {
					applySchemeToActiveCanvas(getColorScheme());
					// The edited scheme is applied to the canvas first, then staged schemes are
					// written to the shared list and the engine is updated or a warning is queued.
					updateModifiedColorSchemes();
					close();
				} else if (s.equals(BUTTON_CANCEL)) {
					applySchemeToActiveCanvas(m_initCS);
					close();
				} else if (s.equals(BUTTON_GET_KNOWN_COLORSCHEME)) {
					updateDisplay(getModifiedColorScheme(selectedIndex));
				} else if (s.equals(BUTTON_SET_KNOWN_COLORSCHEME)) {
					setModifiedColorScheme(selectedIndex, getColorScheme());
				} else if (s.equals(BUTTON_SET_DEFAULT_COLORSCHEME)) {
					// Stages the current colors into the slot whose index name is the default; if
					// there is none, the index is -1 and nothing is staged.
					setModifiedColorScheme(getDefaultColorSchemeIndex(), getColorScheme());
				} else if (s.equals(BUTTON_GET_GRAPH_COLORS)) {
					updateDisplay(getCanvasColorScheme());
				} else if (s.equals(BUTTON_SET_GRAPH_COLORS)) {
					applySchemeToActiveCanvas(getColorScheme());
				}
			}
		};

		void updateDisplay(ColorScheme colorScheme) {
			m_tfName.setText(colorScheme.getName());
			Color[] c = new Color[1];
			c[0] = colorScheme.getBackgroundColor();
			// setColors stores the array it is given, so later cell edits write into that array.
			m_backgroundColorGrid.setColors(c);
			m_paletteColorGrid.setColors(colorScheme.getPaletteColors());
			m_imageColorGrid.setColors(colorScheme.getImageColors());
		}
		
		void updateSplusStandardColorSchemes() {
			// Without engine access the shared Java list is still updated, but the user is warned
			// that the engine's variables were not.
			if (m_splusCallable) {
				SplusSystem.getEngineQueryHandler().processDataQuery("java.colorscheme.update.splus()");
			} else {
				final String title = "Warning";
				final String message = "The S-PLUS color scheme variables have not been updated.\n" +
						"To update them, execute java.colorscheme.update.splus()";
				// The warning uses the outer dialog's shell and is queued on the SWT display
				// because this code runs from a Swing handler.
				final Shell parentShell = SWTGraphColorsDialog.this.m_shell;
				parentShell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openWarning(parentShell, title, message);
					}
				});
			}
		}

	}

 	public static Vector m_standardColorSchemeIndexNames = new Vector();
 	
	/**
	 * Static helpers read and write the list shared through GraphColorsDialog; out-of-range
	 * indices return a new empty ColorScheme here, or an empty name below, rather than throwing.
	 */
	public static ColorScheme getStandardColorScheme(int index) {
		if ((index < 0) || (index >= getStandardColorSchemeSize())) return new ColorScheme();
		return ((ColorScheme)GraphColorsDialog.m_standardColorSchemes.get(index));
	}

	public static String getStandardColorSchemeIndexName(int index) {
		if ((index < 0) || (index >= GraphColorsDialog.m_standardColorSchemeIndexNames.size())) return "";
		return ((String)GraphColorsDialog.m_standardColorSchemeIndexNames.get(index));
	}
	
	public static int getStandardColorSchemeSize() {
		return GraphColorsDialog.m_standardColorSchemes.size();
	}
	
	/**
	 * Scans the index names in step with the scheme list and returns the first position named
	 * "java.colorscheme.default", or -1; getDefaultColorScheme then yields a new empty
	 * ColorScheme.
	 */
	public static int getDefaultColorSchemeIndex() {
		int css = getStandardColorSchemeSize();
		String n;
		for (int i = 0; i < css; i++) {
			n = getStandardColorSchemeIndexName(i);
			if (n.equals("java.colorscheme.default")) return i;
		}
		return -1;
	}
	
	public static ColorScheme getDefaultColorScheme() {
		return getStandardColorScheme(getDefaultColorSchemeIndex());
	}
	
	public static String[] getStandardColorSchemeNames() {
		int css = getStandardColorSchemeSize();
		int dcsi = getDefaultColorSchemeIndex();
		String[] names = new String[css];
		ColorScheme cs;
		String sn;
		for (int i = 0; i < css; i++) {
			cs = getStandardColorScheme(i);
			sn = cs.getName();
			// The default scheme's own name is replaced in the button and combo labels by a fixed
			// marker.
			if (i == dcsi) sn = "** Default **";
			names[i] = sn;
		}
		return names;
	}
	
	public static void setStandardColorScheme(int index, ColorScheme colorScheme) {
		// Only replaces existing slots; the list is never grown, so an index at or past its size
		// is ignored.
		if ((index < 0) || (index >= getStandardColorSchemeSize())) return;
		GraphColorsDialog.m_standardColorSchemes.set(index, colorScheme);
	}
	
	private SCanvas m_canvas = null;
	
	private ColorScheme m_initCanvasColorScheme = null;

	/**
	 * Overwritten by the constructor; it decides whether saving edited schemes calls the engine or
	 * only shows a warning.
	 */
	private boolean m_splusCallable = true;

	/*
	 * ColorGrid class: implements the display for color arrays, and allows
	 * selecting contiguous sub-groups of colors for editing. To use create the
	 * object and add it to a panel. Use getFirstSelectedColor and
	 * setSelectedColors to get and set the selected range.
	 */
	class ColorGrid extends JPanel {
		// data structure
		Color[] m_colors = null;

		// geometry
		int m_maxColumns = 16;

		// editing state
		int m_selectFrom = 0;

		/**
		 * m_selectFrom is the anchor of the selection and m_selectTo its moving end; they may be
		 * in either order, so readers use selectMin and selectMax.
		 */
		int m_selectTo = 0;

		// listeners
		MouseInputAdapter m_mouseListener = new MouseInputAdapter() {
			public void mousePressed(MouseEvent evt) {
				int x = evt.getX();
				int y = evt.getY();
				// xyToItemNum maps clicks outside the cells to item 0, so such a click selects the
				// first color rather than being ignored.
				int i = xyToItemNum(x, y);
				int selectFrom = selectMin();
				int selectTo = selectMax();
				if ((i < 0) || (i >= getNumberColors()))
					return;
				// Shift-click keeps the end farther from the click as the anchor; with selection
				// 3..7, a click on 6 gives 3..6 (6-3 > 7-6), and a click on 4 gives 7..4, that is
				// 4..7.
				if (evt.isShiftDown()) {
					if (i < selectFrom) {
						setFromTo(selectTo, i);
					} else if (i > selectTo) {
						setFromTo(selectFrom, i);
					} else if ((i - selectFrom) > (selectTo - i)) {
						setFromTo(selectFrom, i);
					} else {
						setFromTo(selectTo, i);
					}
				} else {
					setFromTo(i, i);
				}
			}

			public void mouseDragged(MouseEvent evt) {
				int x = evt.getX();
				int y = evt.getY();
				int i = xyToItemNum(x, y);
				if ((i < 0) || (i >= getNumberColors()))
					return;
				// Dragging keeps the anchor from the press and moves only the other end.
				setFromTo(m_selectFrom, i);
			}
		};

		// constructor
		ColorGrid(Color[] colors, int maxColumns) {
			m_colors = colors;
			m_maxColumns = maxColumns;
			addMouseListener(m_mouseListener);
			addMouseMotionListener(m_mouseListener);
		}

		// color accessor
		void setColors(Color[] colors) {
			m_colors = colors;
			// The argument is the maximum delay in milliseconds before the repaint is performed.
			repaint(1000);
		}

		Color[] getColors() {
			// Returns a new array so callers can keep it while this grid goes on being edited.
			Color[] colors = new Color[m_colors.length];
			for (int i = 0; i < m_colors.length; i++) {
				colors[i] = m_colors[i];
			}
			return colors;
		}

		Color getFirstSelectedColor() {
			int i = selectMin();
			return m_colors[i];
		}

		void setSelectedColors(Color color) {
			for (int i = selectMin(); i <= selectMax(); i++) {
				m_colors[i] = color;
			}
			repaint(1000);
		}

		Color getColor(int i) {
			return m_colors[i];
		}

		void setColor(int i, Color c) {
			m_colors[i] = c;
			repaint(1000);
		}

		// update methods
		public void paint(Graphics g) {
			// Clears the whole panel, then draws every cell.
			g.clearRect(0, 0, getSize().width, getSize().height);
			for (int i = 0; i < getNumberColors(); i++) {
				updateMapItem(g, i);
			}
		}

		int getNumberColors() {
			return m_colors.length;
		}

		int getBoxWidth() {
			// Integer division: with a width of 450 and 32 columns each cell is 14 pixels wide,
			// leaving a strip at the right that is never drawn.
			return getSize().width / m_maxColumns;
		}

		int getBoxHeight() {
			// Rounds up the number of rows, for example 32 image colors in 32 columns give 1 row,
			// so each cell is the full 80-pixel height.
			int rows = getNumberColors() / m_maxColumns;
			if ((rows * m_maxColumns) < getNumberColors())
				rows++;
			return getSize().height / rows;
		}

		int itemNumToX(int i) {
			return ((i % m_maxColumns) * getBoxWidth());
		}

		int itemNumToY(int i) {
			return ((i / m_maxColumns) * getBoxHeight());
		}

		int xyToItemNum(int x, int y) {
			int j = x / getBoxWidth();
			int k = y / getBoxHeight();
			// Cells are numbered row by row, so with 4 columns and 20-pixel cells the point (25,
			// 30) is column 1, row 1, item 5.
			int i = j + (k * m_maxColumns);
			if ((k < 0) || (j < 0) || (i >= getNumberColors()))
				i = 0;
			return i;
		}

		void updateMapItem(Graphics g, int itemNum) {
			int x = itemNumToX(itemNum);
			int y = itemNumToY(itemNum);
			int w = getBoxWidth();
			int h = getBoxHeight();
			setBackground(Color.white);
			g.setColor(Color.white);
			// A selected cell gets a red frame only when the grid has more than one color, so the
			// one-color background grid never shows a selection.
			if (!((itemNum < selectMin()) || (itemNum > selectMax())) && (getNumberColors() > 1)) {
				g.setColor(Color.red);
			}
			g.fillRect(x, y, w, h);
			g.setColor(m_colors[itemNum]);
			// The swatch is inset 2 pixels on each side, so the red or white fill below shows as a
			// frame around it.
			g.fillRect(x + 2, y + 2, w - 4, h - 4);
			g.setColor(Color.black);
			g.drawRect(x + 2, y + 2, w - 4, h - 4);
		}

		void updateMapItem(int itemNum) {
			// Draws straight onto the component outside paint(); if the component has no graphics
			// context yet, getGraphics returns null and nothing is drawn.
			Graphics g = getGraphics();
			if (g != null) {
				updateMapItem(g, itemNum);
			}
		}

		void updateMapItems(int min, int max) {
			for (int i = min; i <= max; i++) {
				updateMapItem(i);
			}
		}

		void setFromTo(int a, int b) {
			int oldSelectFrom = selectMin();
			int oldSelectTo = selectMax();
			int newSelectFrom = Math.min(a, b);
			int newSelectTo = Math.max(a, b);
			m_selectFrom = a;
			m_selectTo = b;
			// Repaints only cells whose selected state may have changed; old 0..1 and new 4..6
			// repaint both ranges, old 2..5 and new 2..8 repaint 5..8, and other overlaps repaint
			// the union.
			if ((oldSelectTo < newSelectFrom) || (oldSelectFrom > newSelectTo)) {
				updateMapItems(oldSelectFrom, oldSelectTo);
				updateMapItems(newSelectFrom, newSelectTo);
			} else if (newSelectFrom == oldSelectFrom) {
				updateMapItems(Math.min(newSelectTo, oldSelectTo), Math.max(newSelectTo, oldSelectTo));
			} else if (newSelectTo == oldSelectTo) {
				updateMapItems(Math.min(newSelectFrom, oldSelectFrom), Math.max(newSelectFrom, oldSelectFrom));
			} else {
				updateMapItems(Math.min(newSelectFrom, oldSelectFrom), Math.max(newSelectTo, oldSelectTo));
			}
		}

		int selectMin() {
			return Math.min(m_selectFrom, m_selectTo);
		}

		int selectMax() {
			return Math.max(m_selectFrom, m_selectTo);
		}
	}

}
