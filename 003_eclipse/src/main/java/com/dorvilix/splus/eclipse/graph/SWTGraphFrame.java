/*
 * Shows S-PLUS graph canvases in an SWT shell by embedding an AWT frame that holds a
 * CanvasTabbedPane. The constructor builds the shell and an embedded composite, then creates the
 * nested handler, which fills the AWT frame, listens to the shell and builds the File, View and
 * Options menus. show opens the shell and registers its handle. Closing flows from the frame's
 * windowClosed listener or the Close menu item into doClose, which closes the shell
 * asynchronously; shellClosed then runs deregisterJavaGraph to shut the device and free the
 * canvases. Printing and export render each canvas into a 576x432 offscreen image.
 */
package com.dorvilix.splus.eclipse.graph;

import com.dorvilix.controls.SplusWin32Tools;
import com.dorvilix.gdevice.SCanvas;
import com.dorvilix.splus.SaveAsable;
import com.dorvilix.splus.SplusPrintable;
import com.dorvilix.splus.SplusSystem;
import com.dorvilix.splus.SplusWinSessionImpl;
import com.dorvilix.splus.graph.CanvasTabbedPane;
import com.dorvilix.splus.graph.GraphFrame;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Top level container for an S-PLUS graphics device running under SWT.
 */
public class SWTGraphFrame {
	/**
	 * Owns the tabbed pane, menus and close logic; created once in the constructor and used by
	 * show.
	 */
	private SWTJavaGraphHandler javaGraphHandler;
	private Shell m_shell = null;

	/**
	 * Constructor for SWTGraphFrame. Creates the frame to display the graphics device with a
	 * specified canvas.
	 * 
	 * @param d  the display interacting with the user
	 * @param scanvas the S-PLUS GraphicsDevice
	 */
	public SWTGraphFrame(Display d, SCanvas scanvas) {
		this(d,scanvas,null,null, null, null);
	}

	/**
	 * Constructor for SWTGraphFrame. Creates the frame to display the graphics device with a
	 * specified canvas and icon.
	 * 
	 * @param d  the display interacting with the user
	 * @param scanvas the S-PLUS GraphicsDevice
	 * @param image a standard-size image icon for the graph window.
	 * @param images an array of images (SWT) to use as the graph window's icon
	 * @param title window text.
	 * @param offset graph's frame offset from upper-left of possible screen area
	 */
	public SWTGraphFrame(Display d, SCanvas scanvas, Image image, Image[] images, String title, Point offset) {
		// The shell is created on the given display, so construction must run on that display's UI
		// thread.
		m_shell = new Shell(d);
		if(image != null)
			m_shell.setImage(image);	// may override image of the shell
		if(images != null && images.length != 0)
			m_shell.setImages(images);	// may override images of the shell
		m_shell.setLayout(new FillLayout());
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame in the handler to place an AWT frame
		// inside this composite.
		Composite compositeCanvas = new Composite(m_shell, SWT.EMBEDDED);
		javaGraphHandler = new SWTJavaGraphHandler(m_shell, compositeCanvas, scanvas);
		// A null or empty title becomes a numbered default such as "Graph Window 1".
		m_shell.setText(SWTJavaGraphHandler.getTitle(title));

		Dimension d0 = null;
		{
			if (scanvas != null)
				d0 = new Dimension(scanvas.getUserSize());
			// A missing canvas, or a user size with a zero or negative side, falls back to 520x390
			// before clamping.
			if ((d0 == null || d0.width < 1 || d0.height < 1))
				d0 = new Dimension(520, 390);
			{
				// Each side is clamped to 100..1000; a user size of 1200x80 becomes 1000x100,
				// giving a 1010x160 shell on the next line.
				d0.width = Math.min(1000, Math.max(100, d0.width));
				d0.height = Math.min(1000, Math.max(100, d0.height));
			}
		}
		// The extra 10 and 60 pixels leave room for the shell's borders, title bar and menu bar
		// around the canvas area.
		m_shell.setSize(d0.width + 10, d0.height + 60);
		show();
	}

	/**
	 * Display the frame in which this device resides.
	 */
	public void show(){
		// The shell is opened before the handle is looked up, so registration reads the frame of a
		// visible window.
		m_shell.open();
		javaGraphHandler.registerJavaGraph();
	}

	/**
	 * Splus JavaGraph code for GraphFrame
	 * 
	 * @see com.dorvilix.splus.graph.GraphFrame
	 *
	 */
	public static class SWTJavaGraphHandler implements SplusPrintable, SaveAsable, ShellListener {
		/**
		 * Shared by every frame and increased only when a default title is made, so untitled
		 * windows are numbered 1, 2, 3 in creation order.
		 */
		protected static int graphNameCounter = 0; // static counter initialized to 0
		protected Shell m_shell;
		protected Composite m_canvasComposite;
		protected SCanvas m_canvas;
		protected CanvasTabbedPane m_paneTabs;
		/**
		 * AWT frame created by SWT_AWT inside the composite; set to null by the cleanup thread
		 * once disposed.
		 */
		protected java.awt.Frame m_frame;

		/** The hWnd value for this S-PLUS Java Graphics Device, */
		private int m_hwnd=0;

		/**
		 * Constructor
		 * 
		 * @param shell the shell hosting the graph
		 * @param canvasComposite the composite embedding the AWT frame
		 * @param scan the S-PLUS canvas to display
		 */
		public SWTJavaGraphHandler(Shell shell, Composite canvasComposite, SCanvas scan) {
			m_shell = shell;
			m_canvas = scan;
			m_canvasComposite = canvasComposite;
			// init needs all three fields set first, because it builds the frame in the composite
			// and hangs listeners and menus on the shell.
			init();
		}

		/**
		 * Returns the title unchanged unless it is null or empty, which is the only case that
		 * advances graphNameCounter.
		 */
		public static String getTitle(String title) {
			String t = title;
			if(t == null || t.length() == 0) {
				graphNameCounter++;
				t = "Graph Window " + graphNameCounter;
			}
			return t;
		}

		public void addCanvas(SCanvas canvas) {
			getTabbedPane().addCanvasTab(canvas);
		}

		public CanvasTabbedPane getTabbedPane() {
			return m_paneTabs;
		}

		/**
		 * The tabbed pane must exist before menus are made, since the zoom and options handlers
		 * read m_paneTabs when they fire.
		 */
		protected void init() {
			setupJavaGraphGUI();
			addShellListeners();
			createMenuBar();
		}

		protected void setupJavaGraphGUI() {
			m_paneTabs = new CanvasTabbedPane();
			// new_Frame returns an AWT Frame that lives inside the embedded composite and resizes
			// with it through the shell's FillLayout.
			m_frame = SWT_AWT.new_Frame(m_canvasComposite); 
			
			m_frame.add(m_paneTabs);
			// Disposing the AWT frame from the AWT side also closes the SWT shell, keeping both
			// windows in step.
			m_frame.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent event) {
					doClose();
				}
			});
			
			// The initial canvas is made active before it is added as the first tab.
			m_paneTabs.setActiveCanvas(m_canvas);
			// Next, add SCanvas
			m_paneTabs.addCanvasTab(m_canvas);
		}

		protected void addShellListeners() {
			m_shell.addShellListener(this);
		}

		/**
		 * The labels, accelerators and adapters are parallel arrays read by index in
		 * createMenuBar, so an override must keep all three the same length and order.
		 */
		protected String[] getFileStrings() {
			return new String[] {"Save As...", "Print...", "Close"};
		}

		protected String[] getFileAccelerators() {
			return new String[] {"A", "P", "C"};
		}

		protected SelectionAdapter[] getFileAdapters() {
			return new SelectionAdapter[] {
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							saveAs(m_frame, SplusSystem.getCwd());
						}
					},
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// Printing is queued on the display thread rather than run inside the
							// selection callback; PrintCommand then opens its own modal dialog.
							m_shell.getDisplay().asyncExec(new PrintCommand(SWTJavaGraphHandler.this));
						}
					},
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							doClose();
						}
					}
			};
		}

		/**
		 * No accelerator array exists for zoom, so these items are made with the four-argument
		 * newMenuItem.
		 */
		protected String[] getZoomStrings() {
			return new String[] {"Zoom In", "Zoom Out", "Zoom to Rectangle", "Fit in Window"};
		}

		protected SelectionAdapter[] getZoomAdapters(){ 
			return new SelectionAdapter[] {    	
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// Zoom In and Zoom Out use reciprocal factors, so 1.5 followed by 2/3
							// gives a net factor of 1.0 and returns to the same scale.
							m_paneTabs.zoom(1.5);
						}
					},
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							m_paneTabs.zoom(2.0 / 3.0);
						}
					},
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							m_paneTabs.zoomToRect();
						}
					},
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							m_paneTabs.zoomToFrame();
						}
					}
			};
		}

		protected String[] getOptionsStrings() {
			return new String[] {"Set Graph Colors...", "Graph Options..."};
		}

		protected String[] getOptionsAccelerators() {
			return new String[] {"C", "G"};
		}

		protected SelectionAdapter[] getOptionsAdapters(){ 
			return new SelectionAdapter[] {
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							m_shell.getDisplay().asyncExec(
									new Runnable(){

										public void run() {
											// Outside legacy graphics mode, a message box is shown
											// in place of the color dialog.
											if( !GraphFrame.isLegacyGraphicsMode() ) {
												MessageBox mb = new MessageBox(m_shell, SWT.NONE);
												mb.setMessage(GraphFrame.getColorSetErrorMsg());
												mb.setText(GraphFrame.getColorSetErrorTitle());
												mb.open();
												return;
											}
											SCanvas sc = m_paneTabs.getCanvas();
											SWTGraphColorsDialog cd = new SWTGraphColorsDialog(m_shell, sc, false);
											cd.open();
										}
									});
						}
					},
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							m_shell.getDisplay().asyncExec(
									new Runnable(){

										public void run() {
											SWTGraphOptionsDialog god = new SWTGraphOptionsDialog(m_shell);
											god.open();
										}
									});
						}
					}
			};
		}

		/**
		 * Builds File, View (with a Zoom Graph submenu) and Options menus from the getter arrays,
		 * so subclasses can change items by overriding those getters.
		 */
		protected void createMenuBar() {
			Menu mbMain = new Menu(m_shell, SWT.BAR);
			m_shell.setMenuBar(mbMain);
			MenuItem miFile = new MenuItem(mbMain, SWT.CASCADE);
			miFile.setText("File");
			miFile.setAccelerator('F');
			Menu mFile = new Menu(m_shell, SWT.DROP_DOWN);
			miFile.setMenu(mFile);
			String[] fStrings = getFileStrings();
			String[] fAccels = getFileAccelerators();
			SelectionAdapter[] fAdapters = getFileAdapters();

			for (int i = 0; i < fStrings.length; i++) {
				// A separator is placed before any item labelled "Close", which sets it apart from
				// Save As and Print.
				if (fStrings[i].equals("Close")) {
					new MenuItem(mFile, SWT.SEPARATOR);
				}
				newMenuItem(mFile, SWT.NONE, fStrings[i], fAccels[i].charAt(0), fAdapters[i]);
			}

			MenuItem miView = new MenuItem(mbMain, SWT.CASCADE);
			miView.setText("View");
			miView.setAccelerator('V');
			Menu mView = new Menu(m_shell, SWT.DROP_DOWN);
			miView.setMenu(mView);
			MenuItem miZoom = new MenuItem(mView, SWT.CASCADE);
			miZoom.setText("Zoom Graph");
			Menu mZoom = new Menu(m_shell, SWT.DROP_DOWN);
			miZoom.setMenu(mZoom);
			String[] zStrings = getZoomStrings();
			SelectionAdapter[] zAdapters = getZoomAdapters();

			for (int i = 0; i < zStrings.length; i++) {
				newMenuItem(mZoom, SWT.NONE, zStrings[i], zAdapters[i]);
			}

			MenuItem miOptions = new MenuItem(mbMain, SWT.CASCADE);
			miOptions.setText("Options");
			miOptions.setAccelerator('P');
			Menu mOptions = new Menu(m_shell, SWT.DROP_DOWN);
			miOptions.setMenu(mOptions);
			String[] oStrings = getOptionsStrings();
			String[] oAccels = getOptionsAccelerators();
			SelectionAdapter[] oAdapters = getOptionsAdapters();

			for (int i = 0; i < oStrings.length; i++) {
				newMenuItem(mOptions, SWT.NONE, oStrings[i], oAccels[i].charAt(0), oAdapters[i]);
			}
		}

		/**
		 * Registers windows handle with the S-PLUS windows engine so that the object is handled as 
		 * a window. 
		 * 
		 */
		public void registerJavaGraph() {
			// Registration happens only when the splus.use.win32 system property is set, whatever
			// its value; the handle is kept in m_hwnd so deregistration removes the same one.
			if( ! ( System.getProperty("splus.use.win32") == null) ) {
				m_hwnd = SplusWin32Tools.getHwnd(this.m_frame);
				SplusWinSessionImpl.setDialogRegister(m_hwnd, true);
			}
		}

		/**
		 * Deregisters the device's handle with the S-PLUS windows engine. 
		 * 
		 * 
		 */
		public void deregisterJavaGraph() {
			boolean doConfirm = true;
			// Under win32, no dev.off request is sent while the Windows GUI itself is closing.
			if( ! ( System.getProperty("splus.use.win32") == null) ) {
				doConfirm = !SplusWinSessionImpl.isWindowsGUIClosing();
			}
			// A positive device number means some canvas is still linked to a live S-PLUS device;
			// 0 means none is.
			int devNum = getDeviceNumber();
			if (devNum > 0) {
				// Canvases are unlinked before the device is closed through the engine query.
				unlinkCanvases();
				if (doConfirm) {
					if (SplusSystem.getEngineQueryHandler() != null) {
						// The query closes device devNum and evaluates to an empty missing vector;
						// 5 is passed through to processDataQuery as given.
						String c = "{dev.off(" + devNum + ");vector(\"missing\",0)}\n"; 
						SplusSystem.getEngineQueryHandler().processDataQuery(c, 5);
					} else {
						String c = "Closing this window does not close the S-PLUS device.\nExecute dev.off(" + devNum + ") to close the device.";
					}
				}
			}
			else {
				// unlinkCanvases already ends with cleanUpCanvasMemory, so this second call finds
				// m_paneTabs null and skips the pane step.
				unlinkCanvases();
				cleanUpCanvasMemory();
			}

			if( ! ( System.getProperty("splus.use.win32") == null) ) {
				SplusWinSessionImpl.setDialogRegister(m_hwnd, false);
			}
		}

		/**
		 * Returns at once if the shell is gone; otherwise the close is posted to the display
		 * thread, so this may be called from the AWT thread by the frame listener.
		 */
		public void doClose() { 
			if (m_shell == null || m_shell.isDisposed() || m_shell.getDisplay() == null)
				return;
			m_shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// The disposed check is repeated inside the runnable because the shell may
					// have been closed between posting and running; closing it fires shellClosed
					// and so deregisterJavaGraph.
					if (m_shell != null && !m_shell.isDisposed())
						m_shell.close();
					m_shell = null;
				}
			});
		}

		public void shellActivated(ShellEvent e) {
			if( ! ( System.getProperty("splus.use.win32") == null) ) {
			}
		}

		/**
		 * Scans the tabs in order and returns the first positive device number, or 0 if there are
		 * no tabs or none is positive.
		 */
		public int getDeviceNumber() {
			for(int i = 0; i < m_paneTabs.getTabCount(); i++) {
				int n = m_paneTabs.getCanvas(i).getDeviceNumber();
				if (n > 0)
					return n;
			} 
			return 0;
		}

		/**
		 * Can be called more than once: the pane step runs only while m_paneTabs is non-null, and
		 * the frame and composite are checked before disposal.
		 */
		protected void cleanUpCanvasMemory() {
			if(m_paneTabs != null) {
				m_paneTabs.removeAllTabs();
				m_paneTabs.removeAll();
				m_paneTabs = null;
			}
			// The AWT frame is disposed on a separate thread, synchronized on the handler, so that
			// only one cleanup disposes it and sets m_frame to null.
			new Thread("SWTGraphFrame-memoryCleanUp") {
				public void run() {
					synchronized (SWTJavaGraphHandler.this) {
						if(m_frame != null) {
							m_frame.removeAll();
							m_frame.dispose();
							m_frame = null;
						}
					}
				}
			}.start();
			if (!m_canvasComposite.isDisposed()) {
				m_canvasComposite.setVisible(false);
				m_canvasComposite.dispose();
			}
	    }

		/**
		 * Must run while m_paneTabs is still set, because it loops over the tabs and then calls
		 * cleanUpCanvasMemory, which clears that field.
		 */
		public void unlinkCanvases() {
			for(int i = 0; i < m_paneTabs.getTabCount(); i++) {
				SCanvas sc = m_paneTabs.getCanvas(i);
				sc.unlinkGraphicsDevice();
				sc.clearBackgroundRGBA();
				sc.releaseMemory();
				sc.clear();
			}
			cleanUpCanvasMemory();
		}

		/**
		 * Covers every path that closes the shell, including the Close menu item and the window's
		 * own close box.
		 */
		public void shellClosed(ShellEvent event) {
			deregisterJavaGraph();
		}

		public void shellDeactivated(ShellEvent e) {
			if( ! ( System.getProperty("splus.use.win32") == null) ) {
			}
		}

		public void shellDeiconified(ShellEvent e) {
		}

		public void shellIconified(ShellEvent e) {
		}

		public void shellOpened(ShellEvent event) {
		}

		public int getNumberOfPages() {
			return m_paneTabs.getTabCount();
		}

		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
			return -1;
		}

		/**
		 * A non-null file first becomes the working directory; the directory returned is read
		 * after the export command has run.
		 */
		public File saveAs(Frame f, File file) {
			if (file != null) {
				SplusSystem.setCwd(file);
			}

			SWTExportGraphCommand cmd = new SWTExportGraphCommand(f, m_paneTabs, m_shell);
			cmd.doExecute();
			return SplusSystem.getCwd();
		}

		public void save() {
		}

		/**
		 * Sets the accelerator to the character's code, for example 'A' for Save As, on top of the
		 * basic item.
		 */
		MenuItem newMenuItem(Menu mParent, int style, String label, int accel, SelectionListener listener) {
			MenuItem mi = this.newMenuItem(mParent, style, label, listener);
			mi.setAccelerator(accel);
			return mi;
		}

		MenuItem newMenuItem(Menu mParent, int style, String label, SelectionListener listener) {
			MenuItem mi = new MenuItem(mParent,style);
			mi.setText(label);
			mi.addSelectionListener(listener);
			return mi;
		}

		public class PrintCommand implements Pageable, Runnable{

			private SplusPrintable m_printable = null;
			private PrinterJob m_printerJob;
			private PageFormat m_pageFormat;
			
			public PrintCommand(SplusPrintable aPrintable) {
				m_printable = aPrintable;
			}
			
			/**
			 * Runs on the display thread via asyncExec.
			 */
			public void run() {
				doExecute();
			}
			
			public boolean doExecute() {
			
				if (m_printable != null) {
					// The dialog is modal to the graph shell.
					PrintDialog dialog = new PrintDialog(m_shell, SWT.PRIMARY_MODAL);
					PrinterData data = dialog.open();
					// a null result means the user cancelled the dialog
					if (data != null) {
						Printer myPrinter = new Printer(data);

						Display display = m_shell.getDisplay();

						// Each tab is printed as its own job with a single page.
						for(int i = 0; i < m_paneTabs.getTabCount(); i++) {

							SCanvas canvas = m_paneTabs.getCanvas(i);
							Image i1 = createImage(canvas, display);	

							ImageData imageDa = i1.getImageData();
							imageDa.transparentPixel = -1; 

							Point p1 = display.getDPI();
							// Integer division sets the scale factor; a 600 DPI printer over a 96
							// DPI screen gives 6, so a 576x432 image prints at 3456x2592 printer
							// pixels.
							int scale = myPrinter.getDPI().x / p1.x;
							// A zero-sized trim gives the offsets between the paper edge and the
							// printable area; their negatives are used as the draw origin.
							Rectangle rect = myPrinter.computeTrim(0, 0, 0, 0);
							// The GC is made and disposed only when the job starts, and the image
							// is disposed after each tab either way.
							if (myPrinter.startJob("Test Print")) {
								GC gc = new GC(myPrinter);
								if (myPrinter.startPage()) {
									gc.drawImage(i1, 0, 0, imageDa.width, imageDa.height, 
											-rect.x, -rect.y, scale * imageDa.width, scale * imageDa.height);
									myPrinter.endPage();
								}
								myPrinter.endJob();
								gc.dispose();
							}
							i1.dispose();
						}
						myPrinter.dispose();
					}
					return true;
				}
				return false;
			}
			
			public int getNumberOfPages() {
				return m_printable.getNumberOfPages();
			}

			public PageFormat getPageFormat(int pageIndex) {
				return m_pageFormat;
			}

			public Printable getPrintable(int pageIndex) {
				return m_printable;
			}
		}
		
		public BufferedImage createBufferedImage(SCanvas aCanvas){
			// Renders the canvas, centred at its best fit size, into an offscreen image
			
			int width = 576;
			// (int)(576/1.33333) gives 432, a 4:3 image.
			int height = Math.max(1,(int)(width/1.33333));
			BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
			
			// The best-fit size for 576x432 sets how large the canvas is drawn; the leftover space
			// is split equally on both sides by the translate below.
			Dimension bestFitDimension = aCanvas.getBestFitSize(new Dimension(width, height));
			// Save the previous bounds of the Canvas
			int cw = aCanvas.getWidth();
			int ch = aCanvas.getHeight();
			
			try {
				Graphics2D g2d = bi.createGraphics();
				g2d.setColor(aCanvas.getBackgroundColor());
				g2d.fillRect(0, 0, width, height);
				// For a best fit of 500x432 the origin moves by (38, 0), centring the plot on the
				// background fill.
				g2d.translate((width - bestFitDimension.width) / 2, (height - bestFitDimension.height) / 2); 
				aCanvas.setSize(bestFitDimension.width, bestFitDimension.height);
				aCanvas.paint(g2d);
				g2d.dispose();
			} finally {
				// The canvas's on-screen size is restored even if painting throws, so rendering
				// for print or export never leaves it resized.
				aCanvas.setSize(cw, ch);
			} // end try/finally

			return bi;
		}
		
		public Image createImage(SCanvas aCanvas, Display aDisplay){
			// Converts the canvas' offscreen AWT image into an SWT image
			BufferedImage bi = createBufferedImage(aCanvas);
			int aHeight = bi.getHeight();
			int aWidth = bi.getWidth();
				 
				DataBufferInt db = (DataBufferInt)bi.getRaster().getDataBuffer(); 
				// The masks match TYPE_INT_BGR's layout, with red in the low byte and blue in the
				// third, so the int pixels can be copied unchanged into a 32-bit SWT image.
				PaletteData pal = new PaletteData(0xFF, 0xFF00, 0xFF0000);
				ImageData imgData = new ImageData(aWidth, aHeight, 32, pal);
				// Each bank's int array is written with setPixels starting at column 0 of row i.
				for (int i = 0; i < db.getNumBanks(); i++) {
				int[] data = db.getData(i);
				imgData.setPixels(0, i, data.length, data, 0); 
				}
			return new Image(aDisplay, imgData);
		}
		
	}


}
