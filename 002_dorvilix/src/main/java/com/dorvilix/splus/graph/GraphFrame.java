package com.dorvilix.splus.graph;

import com.dorvilix.controls.SplusWin32Tools;
import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.gdevice.SGraphicsDeviceReceiver;
import com.dorvilix.splus.PrintCommand;
import com.dorvilix.splus.PrintSetupCommand;
import com.dorvilix.splus.SaveAsable;
import com.dorvilix.splus.SplusPrintable;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.SplusWinSessionImpl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Contains a canvas for S-PLUS graphics plus a menu bar. Handles printing and
 * "save as" of the graphs shown in its tabs.
 */
@SuppressWarnings("serial")
public class GraphFrame extends JFrame implements SplusPrintable, SaveAsable,
		WindowListener {
	/** Panel to hold canvases */
	CanvasTabbedPane		paneTabs;

	/** Counter for unique titles when the title is not provided */
	static int				graphNameCounter	= 0;

	/**
	 * Stays 0 until show() runs with splus.use.win32 set.
	 */
	private int 			m_hwnd 				= 0;


	/**
	 * Create a frame from an existing canvas, generating a unique name.
	 * 
	 * @param canvas
	 *            existing canvas
	 */
	public GraphFrame(SCanvas canvas) {
		this(canvas, null, null, null);
	}

	/**
	 * Create graph frame
	 * 
	 * @param canvas
	 *            canvas for drawing
	 * @param name
	 *            name, if null a unique one is generated
	 * @param icon
	 *            optional icon
	 * @param location
	 *            optional location
	 */
	public GraphFrame(SCanvas canvas, String name, Image icon, Point location) {
		if (name == null) {
			// Static and shared by all frames. It grows only when no name is given, so numbers are
			// never reused after a window closes.
			graphNameCounter++;
			name = "Graph Window " + graphNameCounter;
		}
		setTitle(name);

		if (location == null) {
			location = getNextWindowLocation();
		}

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// Setup tabbed panel
		paneTabs = new CanvasTabbedPane();
		JComponent cont_pane_ptr = (JComponent) getContentPane();

		cont_pane_ptr.setLayout(new BorderLayout());
		cont_pane_ptr.add(paneTabs, BorderLayout.CENTER);

		paneTabs.setActiveCanvas(canvas);
		paneTabs.addCanvasTab(canvas);

		addWindowListener(this);

		// MENU BAR
		JMenuBar menuBar = new JMenuBar();

		// FILE MENU
		JMenu mnuFile = new JMenu("File");
		mnuFile.setMnemonic(KeyEvent.VK_F);
		menuBar.add(mnuFile);

		// Save as
		mnuFile.add(newMenuItem("Save As...", 'A', new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveAs(GraphFrame.this, SplusSystem.getCwd());
			}
		}));

		// Print
		mnuFile.add(newMenuItem("Print...", 'P', new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new PrintCommand(GraphFrame.this, GraphFrame.this).doExecute();
			}
		}));

		// set page setup
		mnuFile.add(newMenuItem("Print Setup...", 'U', new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new PrintSetupCommand().doExecute();
			}
		}));

		mnuFile.addSeparator();

		// Close
		mnuFile.add(newMenuItem("Close", 'C', new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				GraphFrame.this.dispatchEvent(new WindowEvent(GraphFrame.this, WindowEvent.WINDOW_CLOSING));
			}
		}));

		// VIEW MENU
		JMenu mnuView = new JMenu("View");
		mnuView.setMnemonic(KeyEvent.VK_V);
		menuBar.add(mnuView);

		// Zoom options submenu
		JMenu mnuZoom = new JMenu("Zoom Graph");

		mnuZoom.add(newMenuItem("Zoom In", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				paneTabs.zoom(1.5);
			}
		}));
		mnuZoom.add(newMenuItem("Zoom Out", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The inverse of Zoom In, so zooming in and then out returns to about the original
				// scale.
				paneTabs.zoom(1 / 1.5);
			}
		}));
		mnuZoom.add(newMenuItem("Zoom to Rectangle", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				paneTabs.zoomToRect();
			}
		}));
		mnuZoom.add(newMenuItem("Fit in Window", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				paneTabs.zoomToFrame();
			}
		}));

		mnuView.add(mnuZoom);

		// OPTIONS MENU
		JMenu mnuOptions = new JMenu("Options");
		mnuOptions.setMnemonic(KeyEvent.VK_P);
		menuBar.add(mnuOptions);

		// Graph colors
		mnuOptions.add(newMenuItem("Set Graph Colors...", 'C',
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Colours can only be set in legacy graphics mode. Otherwise the user is
						// pointed to palette().
						if (!isLegacyGraphicsMode()) {
							JOptionPane.showMessageDialog(GraphFrame.this, getColorSetErrorMsg(), getColorSetErrorTitle(), JOptionPane.ERROR_MESSAGE);
							return;
						}
						SCanvas canvas = paneTabs.getCanvas();
						new GraphColorsDialog(GraphFrame.this, canvas, false)
								.show();
					}
				}));

		// Graph options
		mnuOptions.add(newMenuItem("Graph Options...", 'G',
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						new GraphOptionsDialog(GraphFrame.this).show();
					}
				}));

		setJMenuBar(menuBar);

		// Set size based on the user size
		Dimension originalSize = null;
		if (canvas != null) {
			// A copy, so the clamping below leaves the canvas's own user size unchanged.
			originalSize = new Dimension(canvas.getUserSize());
		}

		// Used when there is no canvas or either side is below 1.
		if ((originalSize == null) || (originalSize.width < 1)
				|| (originalSize.height < 1)) {
			originalSize = new Dimension(520, 390); // 3:4 ratio
		}

		// Keep each side between 100 and 1000
		originalSize.width = Math.min(1000, Math.max(100, originalSize.width));
		originalSize.height = Math.min(1000, Math.max(100, originalSize.height));

		// room around the canvas for the menu bar and tabs
		setSize(originalSize.width + 10, originalSize.height + 60);

		if (icon != null) {
			setIconImage(icon);
		}

		if (location != null) {
			setLocation(location);
		}

		// The canvas component has its real size only after the frame is shown and laid out. Under
		// Win32 this also registers the window handle.
		show();

		// Adjust the window so that the canvas gets the requested size;
		// skipped when running under Win32
		if(System.getProperty("splus.use.win32") == null)
		{
			Dimension sizeXandY = paneTabs.getCanvasComponent().getSize();
			// Grows or shrinks the frame by the gap between the requested and measured canvas
			// size. For example, a 530 x 450 frame holding a 500 x 340 canvas, with 520 x 390
			// requested, becomes 550 x 500.
			setSize((getWidth() + originalSize.width - sizeXandY.width),
			(getHeight() + originalSize.height - sizeXandY.height));
		}
	}

	public void windowActivated(WindowEvent arg0) {
		if (System.getProperty("splus.use.win32") != null) {
		}
	}

	/**
	 * Under Win32, no dev.off is sent when the Windows GUI itself is closing. Canvases are
	 * unlinked either way.
	 */
	public void windowCloseBase(WindowEvent arg0) {
		boolean closingCmd = true;
		if (System.getProperty("splus.use.win32") != null) {
		        closingCmd = (!SplusWinSessionImpl.isWindowsGUIClosing());
		}

		int deviceNumber = paneTabs.getDeviceNumber();
		// The device is handled only when its number is positive.
		if (deviceNumber > 0) {
			paneTabs.unlinkCanvases();
			if (closingCmd) {
	            if(SplusSystem.getEngineQueryHandler() != null) {
	                // For device 3 this sends {dev.off(3);vector("missing",0)}. The block's value
	                // is the empty vector, not dev.off's result.
	                String closeCmd = 
	                		"{dev.off(" +
	                		deviceNumber + ");vector(\"missing\",0)}\n";
	                SplusSystem.getEngineQueryHandler().processDataQuery(closeCmd, 5);
	            }
	            else {
					// Without a query handler the device stays open, so the user is told how to
					// close it.
					JOptionPane.showMessageDialog(this, "Closing this window does not close the S-PLUS device.\n" +
							"Execute dev.off(" + deviceNumber + ") to close the device.",
							"Warning", JOptionPane.WARNING_MESSAGE);
	            }
			}
		}

		
		// Undoes the registration made in show().
		if (System.getProperty("splus.use.win32") != null)
			    SplusWinSessionImpl.setDialogRegister(m_hwnd,false);  		
	}
	
	public void windowClosed(WindowEvent arg0) {
	}

	/**
	 * Cleanup runs here. DISPOSE_ON_CLOSE disposes the frame after the closing listeners return.
	 */
	public void windowClosing(WindowEvent arg0) {
		windowCloseBase(arg0);

	}

	public void windowDeactivated(WindowEvent arg0) {
		if (System.getProperty("splus.use.win32") != null) {
		}
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowOpened(WindowEvent arg0) {
	}

	/**
	 * Display the frame
	 */
	public void show()
	{
		super.show();
		
		if (System.getProperty("splus.use.win32") != null) {
			// Register the native window handle with the Windows session
			m_hwnd = SplusWin32Tools.getHwnd(this);
			// The handle is read after super.show(), once the window is displayed.
			SplusWinSessionImpl.setDialogRegister(m_hwnd, true);
		}
	}
	
	// ****************************************************************
	// SplusPrintable Interface methods
	// ****************************************************************
	public int getNumberOfPages() {
		// Each tab prints as one page.
		return paneTabs.getTabCount();
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		return GraphWindow.doPrint(g, pageFormat, pageIndex, paneTabs);
	}

	// ****************************************************************
	// SaveAsable Interface methods
	// ****************************************************************
	public void save() {
		// Nothing to do here yet
	}

	public File saveAs(Frame dialogOwner, File initialFile) {
		return GraphWindow.doSaveAs(dialogOwner, initialFile, paneTabs);
	}

	/**
	 * Create new menu item
	 * 
	 * @param name
	 *            name of menu item
	 * @param key
	 *            mnemonic key
	 * @param listener
	 *            listener to attach
	 */
	JMenuItem newMenuItem(String name, char key, ActionListener listener) {
		// Same as the two-argument overload, plus a mnemonic.
		JMenuItem item = newMenuItem(name, listener);
		item.setMnemonic(key);

		return item;
	}

	/**
	 * Create new menu item
	 * 
	 * @param name
	 *            name of menu item
	 * @param listener
	 *            listener to attach
	 */
	JMenuItem newMenuItem(String name, ActionListener listener) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(listener);

		return item;
	}

	// ************************************************************
	// Graph window maintenance
	// ************************************************************
	private static int	g_winCount		= 0;
	public static final int	WINDOW_INIT		= 50;
	public static final int	WINDOW_OFFSET	= 25;
	public static final int	WINDOW_MAX		= 5;

	/**
	 * Get location for next new window. Window offsets by WINDOW_OFFSET each
	 * time and reset at WINDOW_MAX steps
	 */
	public static Point getNextWindowLocation() {
		// Counts 0 to 4 give 50, 75, 100, 125 and 150. Count 5 wraps back to 50.
		int loc = WINDOW_INIT + (g_winCount % WINDOW_MAX) * WINDOW_OFFSET;

		g_winCount++;

		return new Point(loc, loc);
	}

	/** Restart the window location sequence */
	public static void resetNextWindowLocation() {
		g_winCount = 0;
	}

	/**
	 * Check if legacy graphics mode is being used
	 * 
	 * It delegates the check to SGraphicsDeviceReceiver
	 */
	public static boolean isLegacyGraphicsMode() {
		return SGraphicsDeviceReceiver.isLegacyGraphicsMode();
	}

	/**
	 * Get the error message to display when change graphics colors is disabled
	 */
	public static String getColorSetErrorMsg() {
		return "Either use palette() to change graph colors "
				+ "or call use.legacy.graphics(T)";
	}

	/**
	 * Get title for the error message dialog for disabled change graphics
	 * colors
	 */
	public static String getColorSetErrorTitle() {
		return "Change Colors Error";
	}
}
